/*
 * Runs an HTTP server on port 42010 in its own thread and hands each accepted connection to a
 * GuppiXHRService thread, together with the data that setData last stored. The single handler
 * passes any request body to the service's handler as a WHAT_XHR_RECEIVE message. It answers every
 * request, with or without a body, with the context attribute DATA. interrupt() stops the loop by
 * closing the listening socket.
 */
package com.jalroro.guppi.net;

import android.os.Message;

import com.jalroro.guppi.Guppi;
import com.jalroro.guppi.service.GuppiService;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.DefaultBHttpServerConnection;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpProcessorBuilder;
import org.apache.http.protocol.HttpRequestHandler;
import org.apache.http.protocol.HttpService;
import org.apache.http.protocol.ResponseConnControl;
import org.apache.http.protocol.ResponseContent;
import org.apache.http.protocol.UriHttpRequestHandlerMapper;
import org.apache.http.util.EntityUtils;

/**
 * The server for screens that poll over HTTP (XHR mode). Each request's body is a message from the
 * screen; each answer carries what the phone set last.
 */
public class GuppiXHRServer extends Thread {
	public static final int XHR_PORT = 42010;

	private GuppiService service = null;
	private HttpService httpService = null;
	private ServerSocket serverSocket = null;
	private String data = null;

	public GuppiXHRServer(GuppiService service) {
		this.service = service;
		UriHttpRequestHandlerMapper mapper = new UriHttpRequestHandlerMapper();
		mapper.register("*", new HttpRequestHandler() {
			@Override
			public void handle(HttpRequest request, HttpResponse response, HttpContext context) throws IOException {
				if (request instanceof HttpEntityEnclosingRequest) {
					String message = EntityUtils.toString(((HttpEntityEnclosingRequest) request).getEntity(), "UTF-8");
					// The message is posted to handlerService rather than handled here, so it is
					// dealt with on that handler's thread, not on the connection's.
					Message msg = GuppiXHRServer.this.service.handlerService.obtainMessage(Guppi.WHAT_XHR_RECEIVE, message);
					GuppiXHRServer.this.service.handlerService.sendMessage(msg);
				}
				response.setEntity(new StringEntity((String) context.getAttribute("DATA"), "UTF-8"));
			}
		});
		// ResponseContent sets the length headers from the entity, and ResponseConnControl sets
		// the Connection header.
		httpService = new HttpService(HttpProcessorBuilder.create().add(new ResponseContent()).add(new ResponseConnControl()).build(), mapper);
	}

	public void setData(String data) {
		this.data = data;
	}

	@Override
	public void run() {
		try (ServerSocket socketOfServer = new ServerSocket(XHR_PORT)) {
			serverSocket = socketOfServer;
			while (!isInterrupted()) {
				Socket socket = serverSocket.accept();
				DefaultBHttpServerConnection conn = new DefaultBHttpServerConnection(8 * 1024);
				conn.bind(socket);
				// data is read when the connection is accepted, so a later setData reaches only
				// connections accepted after it.
				new GuppiXHRService(httpService, conn, data).start();
			}
		} catch (IOException e) {
			// The socket is closed by interrupt(), or the port is taken.
		}
	}

	@Override
	public void interrupt() {
		// accept() does not return on an interrupt, so closing the socket is what makes it throw
		// and lets run end.
		super.interrupt();
		try {
			if (serverSocket != null) {
				serverSocket.close();
			}
		} catch (IOException e) {
		}
	}
}
