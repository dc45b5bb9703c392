/*
 * Checks the phone's networking from several sides. A screen may poll the XHR server instead of
 * using the WebSocket. A screen web server that does not answer produces error broadcasts.
 * Stopping the service frees the phone port and the WebSocket receivers, and a screen joins again
 * after the Wi-Fi goes off and on. The tests reach the XHR server over real loopback HTTP and fake
 * the connectivity news through Robolectric's ConnectivityManager shadow.
 */
package com.jalroro.b2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.jalroro.guppi.Guppi;
import com.jalroro.guppi.net.GuppiXHRServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowNetworkInfo;
import screen.Screen;

/** The phone's XHR server and its HTTP calls to the screen's web server. */
@RunWith(B2TestRunner.class)
public class NetTest {
	@Rule
	public final Host host = new Host();

	/** A screen's XHR poll: the body, if any, is its message; the answer is the phone's data. */
	private static String poll(String message) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + GuppiXHRServer.XHR_PORT + "/").openConnection();
		// "Connection: close" keeps HttpURLConnection from reusing a kept-alive socket, so each
		// poll is a separate request.
		connection.setRequestProperty("Connection", "close");
		if (message != null) {
			// Only a message turns on output, which makes HttpURLConnection send a POST with that
			// body. A null message leaves the poll a GET.
			connection.setDoOutput(true);
			try (OutputStream out = connection.getOutputStream()) {
				out.write(message.getBytes(StandardCharsets.UTF_8));
			}
		}
		try {
			return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		} finally {
			connection.disconnect();
		}
	}

	@Test
	public void aScreenThatPollsGetsTheAnswersInsteadOfTheWebSocket() throws Exception {
		host.joined(MainActivity.class);
		assertEquals("OPEN", poll("CHK"));
		String[] answer = new String[1];
		// The ACK for the CHK arrives on some later poll, so the test keeps polling until one
		// answer equals ACK. A checked exception can't leave the lambda, so a failed request is
		// rethrown as an AssertionError.
		host.waitFor(() -> {
			try {
				answer[0] = poll(null);
			} catch (Exception e) {
				throw new AssertionError(e);
			}
			return answer[0].equals("ACK");
		});
		// The ACK went to the poller, so the screen's WebSocket side must not also have received
		// it.
		assertFalse(host.screen.received.contains("ACK"));
	}

	@Test
	public void aServerThatDoesNotAnswerGivesAnError() throws Exception {
		MainActivity main = host.open(MainActivity.class).get();
		List<String> answers = new ArrayList<String>();
		host.app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				answers.add(intent.getStringExtra("TYPE") + " " + intent.getStringExtra("DATA"));
			}
		}, new IntentFilter(Guppi.ACTION_AJAX_RECEIVE));
		// The test takes loopback port 1 as a server that does not answer. Joining it is expected
		// to broadcast exactly one error answer.
		main.join("http://127.0.0.1:1/");
		host.waitFor(() -> answers.size() == 1);
		host.app.sendBroadcast(new Intent(Guppi.ACTION_AJAX_SEND).putExtra("TYPE", "GET_IMAGE_URL").putExtra("CODE", "PIC1"));
		host.waitFor(() -> answers.size() == 2);
		// Each answer is stored as TYPE, a space, then DATA, in arrival order. The list's text
		// therefore shows the execute error first and the image-URL error second.
		assertEquals("[EXECUTE ERROR, GETIMAGEURL ERROR]", answers.toString());
		assertFalse(main.isFinishing());
	}

	private static boolean portIsFree() {
		// Tries to bind Screen.PHONE_PORT on loopback with a backlog of 1, then closes it at once.
		// If the bind fails, another socket holds the port, and in these tests that socket is the
		// service's.
		try (ServerSocket socket = new ServerSocket(Screen.PHONE_PORT, 1, InetAddress.getLoopbackAddress())) {
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	@Test
	public void aServiceThatEndsFreesItsPortAndItsReceivers() throws Exception {
		// The service may not hold its port yet when the test starts, so the test first waits for
		// the port to be taken before stopping the service.
		host.waitFor(() -> !portIsFree());
		host.stop();
		host.waitFor(NetTest::portIsFree);
		// Any receiver whose class name contains "Websocket" that is still registered after the
		// stop fails the check.
		assertTrue(shadowOf(host.app).getRegisteredReceivers().stream().noneMatch(w -> w.broadcastReceiver.getClass().getName().contains("Websocket")));
	}

	/** The system's news that the Wi-Fi is on or off. */
	private void wifi(boolean on) {
		// The new Wi-Fi state is set on the running service's ConnectivityManager shadow before
		// CONNECTIVITY_ACTION is sent. Receivers that read the state on that broadcast therefore
		// see the new value.
		ConnectivityManager connectivity = (ConnectivityManager) host.service.get().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(on ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, on, on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
		host.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		host.idle();
	}

	@Test
	public void aScreenJoinsAgainWhenTheWiFiComesBack() throws Exception {
		host.joined(MainActivity.class);
		wifi(false);
		// The Screen is stopped while the Wi-Fi is off, so the join after the Wi-Fi returns has to
		// make a new connection rather than keep the old one.
		host.screen.stop();
		wifi(true);
		host.join(host.open(MainActivity.class).get());
	}
}
