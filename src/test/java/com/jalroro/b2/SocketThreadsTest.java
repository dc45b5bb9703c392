/*
 * Runs ServerSocketThread and ClientSocketThread against real loopback sockets on port 54000. The
 * Handler overrides sendMessageAtTime to drop each message's obj into a blocking queue instead of
 * posting it. Tests read that queue with timeouts, so the threads' messages are seen without
 * running the main looper. Both sides exchange UTF-8 lines ended by a newline.
 */
package com.jalroro.b2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.jalroro.guppi.socket.ClientSocketThread;
import com.jalroro.guppi.socket.ServerSocketThread;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The plain socket threads on port 54000: the phone as server of its clients, or as client. */
@RunWith(B2TestRunner.class)
public class SocketThreadsTest {
	private static final int PORT = 54000;

	/** What the threads hand to their handler. */
	private final LinkedBlockingQueue<String> handed = new LinkedBlockingQueue<String>();
	/**
	 * Handler's sendMessage and its delayed forms all end in sendMessageAtTime, so this override
	 * catches every message sent. obj passes through String.valueOf, so a null obj is queued as
	 * "null", which the client test checks for.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
			handed.add(String.valueOf(msg.obj));
			return true;
		}
	};

	private static Socket client() throws Exception {
		Socket socket = new Socket(InetAddress.getLoopbackAddress(), PORT);
		// A 5 s read timeout makes a missing line fail the test instead of hanging it.
		socket.setSoTimeout(5000);
		return socket;
	}

	private static String line(Socket socket) throws Exception {
		// A new BufferedReader is made on each call, so any bytes it reads past the line are lost.
		// Callers therefore read at most one line per socket before any raw read.
		return new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8)).readLine();
	}

	private static void send(Socket socket, String line) throws Exception {
		OutputStream out = socket.getOutputStream();
		out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
		out.flush();
	}

	@Test
	public void theServerSendsToEveryClientAndClosesTheOneThatLeaves() throws Exception {
		ServerSocketThread server = new ServerSocketThread(handler);
		server.start();
		try (Socket one = client(); Socket two = client()) {
			send(one, "ONE");
			send(two, "TWO");
			for (int i = 0; i < 2; i++) {
				// The two lines may arrive in either order, so each one only has to be ONE or TWO.
				assertTrue(handed.poll(5, TimeUnit.SECONDS).matches("ONE|TWO"));
			}
			Thread.sleep(200);
			server.setData("DATA");
			assertEquals("DATA", line(one));
			assertEquals("DATA", line(two));
			// Shutting the output ends one's stream at the server, which is expected to close that
			// client. The read then returns −1, end of stream.
			one.shutdownOutput();
			assertEquals(-1, one.getInputStream().read());
		} finally {
			server.interrupt();
		}
	}

	@Test
	public void aServerWhosePortIsTakenEnds() throws Exception {
		// The port is held before the thread starts. The thread is expected to end within 2 s
		// rather than keep waiting for the port.
		try (ServerSocket taken = new ServerSocket(PORT)) {
			ServerSocketThread server = new ServerSocketThread(handler);
			server.start();
			server.join(2000);
			assertFalse(server.isAlive());
		}
	}

	@Test
	public void theClientConnectsAgainWhenTheServerClosesAndEndsWhenInterrupted() throws Exception {
		try (ServerSocket server = new ServerSocket(PORT, 50, InetAddress.getLoopbackAddress())) {
			server.setSoTimeout(5000);
			ClientSocketThread client = new ClientSocketThread(InetAddress.getLoopbackAddress().getHostAddress(), handler);
			client.start();
			try (Socket first = server.accept()) {
				// The first connection sends BYE and closes. The client is expected to connect
				// again, which the second accept sees.
				send(first, "BYE");
			}
			server.accept().close();
			assertEquals("BYE", handed.poll(5, TimeUnit.SECONDS));
			client.interrupt();
			client.join(3000);
			assertFalse(client.isAlive());
			// No "null" entry may be queued, so neither the closed connection nor the interrupt
			// may send a message with a null obj.
			assertFalse(handed.contains("null"));
		}
	}
}
