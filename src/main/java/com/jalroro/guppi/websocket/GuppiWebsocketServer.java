/*
 * WebSocket server that relays incoming client text messages to the app as package-scoped
 * broadcasts, and sends data to every connected client. Client open and close events become
 * broadcasts too. A pause broadcast makes onMessage queue messages instead of broadcasting them. A
 * resume broadcast flushes the queue in order and reopens direct delivery, with both paths
 * synchronized on the server so no message overtakes the flush. setStop closes all clients, stops
 * the server and unregisters the receiver.
 */
package com.jalroro.guppi.websocket;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.jalroro.guppi.Guppi;

import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.util.Collection;
import java.util.concurrent.LinkedBlockingQueue;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

public class GuppiWebsocketServer extends WebSocketServer {
	private InetSocketAddress address = null;
	private boolean debug = false;
	private boolean isStarted = false;
	private Context context = null;
	private Intent intent = null;
	private LinkedBlockingQueue<String> messageQueue = new LinkedBlockingQueue<String>();
	/**
	 * Cleared by the pause broadcast and set again by resume, open or close; while it is false,
	 * messages go to messageQueue.
	 */
	private boolean isReceivedASK = true;
	private GuppiWebsocketReceiver receiver = new GuppiWebsocketReceiver();
	
	public GuppiWebsocketServer(Context context, InetSocketAddress address) throws UnknownHostException {
		
		super(address);
		// as the platform's default for server sockets: a new server can bind the port that a
		// stopped one still has connections closing on
		setReuseAddr(true);
		try {
			this.context = context;
			this.address = address;
			// One receiver is registered twice, once per action, and the single unregister in
			// setStop removes both registrations.
			this.context.registerReceiver(receiver, 
					new IntentFilter("com.jalroro.guppi.ws.resume"));
			this.context.registerReceiver(receiver, 
					new IntentFilter("com.jalroro.guppi.ws.pause"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onStart() {
	}

	@Override
	public void onOpen(WebSocket conn, ClientHandshake handshake) {
		try{
			// A new connection returns to direct delivery even if a pause was in effect.
			isReceivedASK = true;
			if(debug)
				Log.d(Guppi.TAG_NAME,"WebServer onClientOpen");
			// send connection action
			intent = new Intent("com.jalroro.guppi.ws.open");
			intent.setPackage(this.context.getPackageName());
			this.context.sendBroadcast(intent);
			intent = null;
			isStarted = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public synchronized void onMessage(WebSocket ws, String message) {
		Log.d(Guppi.TAG_NAME,"========================= onMessage   " + message+", "+isReceivedASK);
		try {
			// intent is a shared field that is non-null only while onOpen is building its
			// broadcast, so in that window the message is queued rather than overwriting it.
			if(intent == null && isReceivedASK){
			// send message action
				intent = new Intent("com.jalroro.guppi.ws.receive");
				intent.setPackage(this.context.getPackageName());
				intent.putExtra("DATA", message);
				this.context.sendBroadcast(intent);
				intent = null;
			}else{
				// Queued messages wait for the resume broadcast, which is the only place the queue
				// is drained.
				messageQueue.add(message);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
			
	}

	@Override
	public void onClose(WebSocket conn, int code, String reason,
			boolean remote) {
		if(debug)
			Log.d(Guppi.TAG_NAME,"WebServer onClientClose");
		isReceivedASK = true;
		Intent closeIntent = new Intent("com.jalroro.guppi.ws.close");
		closeIntent.setPackage(this.context.getPackageName());
		this.context.sendBroadcast(closeIntent);
		isStarted = false;
	}

	@Override
	public void onError(WebSocket conn, Exception e) {
		e.printStackTrace();
		isStarted = false;
	}

	/**
	 * set data for all client
	 */
	public synchronized void setData(String data) {
		try {
			// Sends the same text to every connected client, holding the same lock as onMessage
			// and the resume flush.
			Collection<WebSocket> cons = connections();
			for (WebSocket temp : cons) {
				temp.send(data);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setStop() {
		try {
			// all close connection
			Collection<WebSocket> cons = connections();
			for (WebSocket temp : cons) {
				// Clients are closed before the server stops, so each gets a close handshake
				// first.
				temp.close();
			}

			// close server
			stop();
			context.unregisterReceiver(receiver);
			isStarted = false;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public synchronized void setDebug(boolean val) {
		debug = val;
	}

	public boolean isStarted() {
		// Reports true while at least one client is connected, independent of the isStarted field.
		return connections().size() > 0;
	}

	public int getSize() {
		return connections().size();
	}

	class GuppiWebsocketReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("com.jalroro.guppi.ws.resume")){
				// deliver messages queued while paused; onMessage waits until the flag is set
				synchronized (GuppiWebsocketServer.this) {
					// The size is taken once, so the loop polls exactly the messages queued before
					// the flush; holding the server lock keeps onMessage from adding more
					// meanwhile.
					int length = messageQueue.size();
					for(int i=0; i<length; i++){
						Intent receiveIntent  = new Intent("com.jalroro.guppi.ws.receive");
						receiveIntent.setPackage(context.getPackageName());
						receiveIntent.putExtra("DATA", messageQueue.poll());
						context.sendBroadcast(receiveIntent);
					}
					isReceivedASK = true;
				}
			}else if(intent.getAction().equals("com.jalroro.guppi.ws.pause")){
				isReceivedASK = false;
			}
			
		}
		
	}
}
