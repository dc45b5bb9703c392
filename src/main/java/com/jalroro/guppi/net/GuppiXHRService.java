/*
 * Serves HTTP requests on one connection in its own thread, handing each request to the given
 * HttpService until the thread is interrupted or the connection closes.
 */
package com.jalroro.guppi.net;

import org.apache.http.HttpServerConnection;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpService;

public class GuppiXHRService extends Thread {
	private static final String TAG_NAME = GuppiXHRService.class.getSimpleName();
	
	private HttpService httpService;
	private HttpServerConnection conn;
	private String data = null;
	private boolean debug = false;
	
	public GuppiXHRService(
			final HttpService httpService, 
			final HttpServerConnection conn,
			final String data) {
		super();
		this.httpService = httpService;
		this.conn = conn;
		this.data = data;
	}
	
    public void run() {
        try {
            HttpContext context = new BasicHttpContext(null);
            while (!Thread.interrupted() && this.conn.isOpen()) {
            	// The same data string is put into the context before every request, so request
            	// handlers can read it under the key DATA.
            	context.setAttribute("DATA", this.data);
                this.httpService.handleRequest(this.conn, context);
            }
        } catch (Exception e) {
        	if(debug) { e.printStackTrace(); }
        	// Any failure ends the loop, and the finally block below still shuts the connection
        	// down.
        	interrupt();
        } finally {
            try {
                this.conn.shutdown();
            } catch (Exception e) {
            	if(debug) { e.printStackTrace(); }
            }
        }
    }
}
