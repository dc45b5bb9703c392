/*
 * Runs in the background and relays text between the app and two servers: a websocket server on
 * port 42009, bound to every local address, and an XHR server. Outgoing text comes in through the
 * AIDL sendMessage call, the com.jalroro.guppi.send broadcast or a WHAT_SEND message to
 * handlerService, and it goes to whichever server mode names. Incoming data arrives as
 * handlerService messages. Each one switches mode to the transport it came on and is rebroadcast
 * to the app. Wi-Fi connectivity broadcasts stop the websocket server or create a new one.
 */
package com.jalroro.guppi.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.Process;
import android.os.RemoteException;

import com.jalroro.guppi.Guppi;
import com.jalroro.guppi.net.GuppiAjax;
import com.jalroro.guppi.net.GuppiXHRServer;
import com.jalroro.guppi.websocket.GuppiWebsocketServer;

import java.io.File;
import java.net.InetSocketAddress;

@SuppressLint("HandlerLeak")
public class GuppiService extends Service {
	private final static int WEBSOCKET_PORT	= 42009;
	private final static int MODE_WEBSOCKET	= 0;
	private final static int MODE_XHR		= 1;
	
	private static final boolean debug = false;

	/** Held by this app alone (signature level): only its own broadcasts reach the receiver. */
	private static final String PERMISSION = "com.jalroro.b2.permission.GUPPI";
	
	/**
	 * Wildcard address on WEBSOCKET_PORT, shared by every instance and reused each time
	 * startWebsocketServer creates a server.
	 */
	private static InetSocketAddress address = new InetSocketAddress(WEBSOCKET_PORT);
	private GuppiService self = this;
	
	private GuppiServiceBroadcastReceiver receiver = null;
	private GuppiWebsocketServer webSocketServer = null;
	private GuppiXHRServer xhrServer = null;
	private GuppiAjax ajax = null;
	
	private SharedPreferences pref = null;
	private SharedPreferences.Editor editor = null;
	
	/**
	 * The transport that send and WHAT_SEND use. It follows whichever server last delivered
	 * incoming data, and it starts as the websocket server.
	 */
	private int mode = MODE_WEBSOCKET;
	
	private ConnectivityManager connectivityManager = null;
	private HandlerThread thread = null;
	
	@Override
	public void onCreate() {
		super.onCreate();
		// All steps share one try, so an exception stops the rest. For example, if the XHR server
		// fails to start, ajax, receiver and connectivityManager stay null and the receiver is
		// never registered.
		try {
			// 쓰레드 시작
			thread = new HandlerThread("ServiceStartArguments", Process.THREAD_PRIORITY_BACKGROUND);
			thread.start();
			
			// sharedpreference 생성
			pref = getSharedPreferences("GUPPI", Context.MODE_PRIVATE);
			editor = pref.edit();
			
			// server 시작
			editor.putBoolean("SERVER_IS_STARTED", true);
			editor.commit();
			
			startWebsocketServer();
			
			xhrServer = new GuppiXHRServer(this);
			xhrServer.start();
			xhrServer.setData("OPEN");

			ajax = new GuppiAjax(self);
			
			// 리시버 등록
			receiver = new GuppiServiceBroadcastReceiver();
			registerReceiver(receiver, new IntentFilter("com.jalroro.guppi.start"), PERMISSION, null);
			registerReceiver(receiver, new IntentFilter("com.jalroro.guppi.stop"), PERMISSION, null);
			registerReceiver(receiver, new IntentFilter("com.jalroro.guppi.send"), PERMISSION, null);
			registerReceiver(receiver, new IntentFilter("com.jalroro.guppi.ajax.send"), PERMISSION, null);
			registerReceiver(receiver, new IntentFilter("com.jalroro.guppi.connectioncheck"), PERMISSION, null);
			// Registered without a permission because the system sends this action, not this app.
			registerReceiver(receiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
			
			if (pref == null) {
				pref = getSharedPreferences("GUPPI", Context.MODE_PRIVATE);
				editor = pref.edit();
			}
			
			connectivityManager = (ConnectivityManager) self.getSystemService(Context.CONNECTIVITY_SERVICE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Asks the system to recreate the service after it is killed; the intent and start id are
		// not used.
		return START_STICKY;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();

		if (pref == null) {
			pref = getSharedPreferences("GUPPI", Context.MODE_PRIVATE);
			editor = pref.edit();
		}
		
		// EXIT reaches the XHR server before it is interrupted below.
		xhrServer.setData("EXIT");
		
		// Server Stop
		unregisterReceiver(receiver);
		
		// The receiver is unregistered first, so a connectivity broadcast cannot create a new
		// websocket server after this stop.
		stopWebsocketServer();
		if (xhrServer != null) {
			xhrServer.interrupt();
		}
		thread.quit();
		
		ajax = null;
		xhrServer = null;
		webSocketServer = null;
		pref = null;
		editor = null;
	}
	
	
	/******************************
	 * AIDL 
	 * *****************************/

	private GuppiServiceAidl.Stub serviceAidl = new GuppiServiceAidl.Stub() {
		@Override
		public void sendMessage(String m) throws RemoteException {
			// When called from another process this runs on a binder thread, and it calls send
			// directly instead of posting to handlerService.
			send(m);
		}
	};
	
	@Override
	public IBinder onBind(Intent intent) {
		return serviceAidl;
	}
	
	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}
	
	
	@Override
	public boolean bindService(Intent service, ServiceConnection conn, int flags) {
		// Runs only when this service itself calls bindService. The websocket server is stopped
		// and dropped first, and the next Wi-Fi-available broadcast creates a new one.
		stopWebsocketServer();
		return super.bindService(service, conn, flags);
	}

	@Override
	public ComponentName startService(Intent service) {
		return super.startService(service);
	}

	@Override
	public boolean stopService(Intent name) {
		return super.stopService(name);
	}
	
	
	private void startWebsocketServer() {
		try {
			// A null field means there is no server or a stopped one. An existing server is
			// restarted only if it reports not started. Exceptions are swallowed, so if start
			// throws, the field keeps an unstarted server.
			if (webSocketServer == null) {
				webSocketServer = new GuppiWebsocketServer(self.getApplicationContext(), address);
				webSocketServer.start();
			} else {
				if (!webSocketServer.isStarted()) {
					webSocketServer.start();
				}
			}
		} catch (Exception e) {
		}
	}

	private void stopWebsocketServer() {
		try {
			if (webSocketServer != null) {
				// If setStop throws, the catch below skips the reset and the old server stays in
				// the field.
				webSocketServer.setStop();
				// a stopped server cannot start again: startWebsocketServer makes a new one
				webSocketServer = null;
			}
		} catch (Exception e) {
		}
	}
	
	/******************************
	 * inner class 
	 * *****************************/
	public class GuppiServiceBroadcastReceiver extends BroadcastReceiver {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			
			// Runs on the main thread. Any exception, such as one from a missing extra, is printed
			// by the outer catch, and the broadcast is otherwise ignored.
			try {
				if (pref == null) {
					pref = getSharedPreferences("GUPPI", Context.MODE_PRIVATE);
					editor = pref.edit();
				}
				
				String tempAction = intent.getAction();
				
				if (tempAction.equals("com.jalroro.guppi.start") || tempAction.equals("com.jalroro.guppi.stop")) {
					// start / stop 요청은 여기서 처리하지 않음
					
				} else if (tempAction.equals("com.jalroro.guppi.send")) {
					send(intent.getStringExtra("DATA"));
					
				} else if (tempAction.equals("com.jalroro.guppi.ajax.send")) {
					
					// IP 설정
					if(intent.getStringExtra("TYPE").equals("SET_IPADDRESS")) {
						// A missing TYPE extra throws NullPointerException in the comparison
						// above; an unknown TYPE does nothing.
						ajax.setIPAddress(
							intent.getStringExtra("URL"),
							intent.getStringExtra("IP")
						);
					
					// image URL 조회
					} else if (intent.getStringExtra("TYPE").equals("GET_IMAGE_URL")) {
						ajax.getImageURL(intent.getStringExtra("CODE"));
					
					// image 업로드
					} else if (intent.getStringExtra("TYPE").equals("UPLOAD_IMAGE")) {
						// Files are taken from the DCIM/B2 folder under external storage, passed
						// as an absolute path string.
						ajax.uploadImage(
							intent.getStringExtra("SCREEN_MAC_ADDRESS"),
							intent.getStringExtra("PHONE_MAC_ADDRESS"),
							intent.getStringExtra("IMAGE_CODE"),
							intent.getStringExtra("GUBUN"),
							Environment.getExternalStorageDirectory().getAbsoluteFile() + File.separator + Environment.DIRECTORY_DCIM + File.separator + "B2",
							intent.getStringExtra("FILE_NAME")
						);
					}
					
				} else if (tempAction.equals("com.jalroro.guppi.connectioncheck")) {
					//Websocket 연결 확인
					if (webSocketServer != null) {
						// When getSize() returns 0, the app is told with ws.close carrying CHECK.
						// The extra sets it apart from the plain ws.close that WHAT_WS_CLOSE
						// sends.
						if (webSocketServer.getSize() == 0) {
							Intent connectionCloseIntent = new Intent("com.jalroro.guppi.ws.close");
							connectionCloseIntent.putExtra("CHECK", "CHECK");
							
							sendBroadcast(connectionCloseIntent);
						}
					}
				
				} else if (tempAction.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
					// Wifi
					NetworkInfo info = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
					// Any connectivity change triggers this Wi-Fi check. If Wi-Fi is unavailable,
					// the websocket server is stopped and dropped. If it is available and there is
					// no server, one is created. Otherwise the running server is left alone.
					if (!info.isAvailable()) {
						stopWebsocketServer();
					} else if (webSocketServer == null) {
						startWebsocketServer();
					}
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	
	private void send(String d) {
		// A missing or unstarted websocket server drops the text without notice; the XHR path only
		// needs a non-null server.
		if (mode == MODE_WEBSOCKET) {
			if (webSocketServer != null) {
				if (webSocketServer.isStarted()) {
					webSocketServer.setData(d);
				}
			}
		} else {
			if (xhrServer != null) {
				xhrServer.setData(d);
			}
		}
	}
	
	
	/**
	 * Created with the no-argument constructor while the service is built, so it runs on that
	 * thread's looper, the main thread. Example: after WHAT_XHR_RECEIVE, WHAT_SEND goes to
	 * xhrServer until a WHAT_WS_RECEIVE switches mode back.
	 */
	public Handler handlerService = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			// Other what values are ignored. obj is cast to String, so a non-String obj throws
			// ClassCastException.
			switch(msg.what) {
			case Guppi.WHAT_SEND:
				if (mode == MODE_WEBSOCKET) {
					if (webSocketServer != null) {
						if (webSocketServer.isStarted()) {
							webSocketServer.setData((String)msg.obj);
						}
					}
				} else {
					if (xhrServer != null) {
						xhrServer.setData((String)msg.obj);
					}
				}
				break;

			case Guppi.WHAT_WS_RECEIVE:
				mode = MODE_WEBSOCKET;

				Intent receiveIntent = new Intent("com.jalroro.guppi.ws.receive");
				receiveIntent.putExtra("DATA", (String)msg.obj);
				sendBroadcast(receiveIntent);
				
				break;

			case Guppi.WHAT_WS_CLOSE:
				Intent connectionCloseIntent = new Intent("com.jalroro.guppi.ws.close");
				sendBroadcast(connectionCloseIntent);
				break;

			case Guppi.WHAT_XHR_RECEIVE:
				mode = MODE_XHR;

				Intent xhrReceiveIntent = new Intent("com.jalroro.guppi.xhr.receive");
				xhrReceiveIntent.putExtra("DATA", (String)msg.obj);
				sendBroadcast(xhrReceiveIntent);
				break;
			}
		}
	};
}
