/*
 * Stand-in for the screen: the web page on a TV or PC and its web server, another program that
 * is not rebuilt here. JDK only. Run it as `java stubs/screen/Screen.java <port>`: it serves
 * http://127.0.0.1:<port>/, connects to the phone's WebSocket server when the phone joins,
 * sends each line typed on standard input to the phone and prints each line the phone sends.
 *
 * Its requests, under the URL that the phone was given:
 *   GET  set_ip?ip=<ip>     the phone's address; the screen connects to ws://<ip>:42009
 *   GET  image_url?code=<c> the URL of the picture to draw on (image.png, served here)
 *   POST upload?name=<n>&…  the saved drawing as the body, kept in memory
 */
package screen;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.http.HttpClient;
import java.net.http.WebSocket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

import javax.imageio.ImageIO;

public class Screen {
	public static final int PHONE_PORT = 42009;
	/** The colour of the picture that image.png shows. */
	public static final int IMAGE_COLOR = 0xFF2E7D32;

	/** Each line that the phone sent, in order. */
	public final LinkedBlockingQueue<String> received = new LinkedBlockingQueue<String>();
	/** Each uploaded file by its name. */
	public final Map<String, byte[]> uploads = new ConcurrentHashMap<String, byte[]>();

	private final HttpServer server;
	private volatile WebSocket webSocket = null;

	public Screen(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	/** Connects to the phone's WebSocket server, without waiting for it: see isConnected. */
	public void connect(String ip) {
		final StringBuilder text = new StringBuilder();
		HttpClient.newHttpClient().newWebSocketBuilder()
				.buildAsync(URI.create("ws://" + ip + ":" + PHONE_PORT), new WebSocket.Listener() {
					@Override
					public CompletionStage<?> onText(WebSocket ws, CharSequence data, boolean last) {
						text.append(data);
						if (last) {
							System.out.println(text);
							received.add(text.toString());
							text.setLength(0);
						}
						ws.request(1);
						return null;
					}
				}).thenAccept(ws -> {
					webSocket = ws;
					System.out.println("phone connected from " + ip);
				});
	}

	public boolean isConnected() {
		return webSocket != null && !webSocket.isOutputClosed();
	}

	/** Sends a line to the phone. */
	public void send(String line) {
		webSocket.sendText(line, true).join();
	}

	/** Closes the WebSocket, as a screen that leaves. */
	public void disconnect() {
		if (webSocket != null) {
			webSocket.sendClose(WebSocket.NORMAL_CLOSURE, "").exceptionally(e -> null).join();
			webSocket = null;
		}
	}

	public void stop() {
		try {
			disconnect();
		} finally {
			server.stop(0);
		}
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> query = new HashMap<String, String>();
		String rawQuery = exchange.getRequestURI().getRawQuery();
		if (rawQuery != null) {
			for (String pair : rawQuery.split("&")) {
				String[] kv = pair.split("=", 2);
				query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
			}
		}
		byte[] body = exchange.getRequestBody().readAllBytes();
		String type = "text/plain";
		byte[] answer;
		if (path.endsWith("/set_ip")) {
			connect(query.get("ip"));
			answer = "OK".getBytes(StandardCharsets.UTF_8);
		} else if (path.endsWith("/image_url")) {
			answer = (url() + "image.png").getBytes(StandardCharsets.UTF_8);
		} else if (path.endsWith("/image.png")) {
			BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB);
			for (int y = 0; y < 64; y++) {
				for (int x = 0; x < 64; x++) {
					image.setRGB(x, y, IMAGE_COLOR);
				}
			}
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			ImageIO.write(image, "png", png);
			answer = png.toByteArray();
			type = "image/png";
		} else if (path.endsWith("/upload")) {
			uploads.put(query.get("name"), body);
			System.out.println("uploaded " + query.get("name") + " (" + body.length + " bytes)");
			answer = "OK".getBytes(StandardCharsets.UTF_8);
		} else {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, answer.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(answer);
		}
	}

	public static void main(String[] args) throws IOException {
		Screen screen = new Screen(Integer.parseInt(args[0]));
		System.out.println("screen at " + screen.url() + ", waiting for the phone to join");
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while ((line = in.readLine()) != null) {
			if (screen.isConnected()) {
				screen.send(line);
			} else {
				System.out.println("no phone connected yet");
			}
		}
		screen.stop();
	}
}
