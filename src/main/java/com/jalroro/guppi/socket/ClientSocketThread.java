/*
 * Keeps a TCP connection to ipAddr on port 54000 and reconnects whenever it drops. run opens the
 * socket and starts a SendThread and a ReceiveThread on it, then checks every 500 ms whether
 * either has cleared isConnected. Each line read from the server is posted to handler with what
 * 1300. Outgoing text is left in data by setData and written one line at a time by SendThread.
 * interrupt closes the socket and stops both helpers.
 */
package com.jalroro.guppi.socket;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.Socket;

public class ClientSocketThread extends Thread {
	private static final int HANDLER_WHAT_RECEIVE_DATA_FROM_SERVER = 1300;
	private static final int PORT = 54000;
	private static final String TAG_NAME = ClientSocketThread.class.getSimpleName();
	
	
	private ClientSocketThread self = null;
	private Handler handler = null;
	private String ipAddr = null;
	
	private Socket mainClient = null;
	private BufferedWriter bfw = null;
	private BufferedReader bfr = null;
	
	private boolean debug = false;
	private boolean isConnected = false;

	/**
	 * Single-slot outbox: a newer setData overwrites an unsent value, so setData("A") then
	 * setData("B") within one poll sends only B.
	 */
	private volatile String data = null;
	
	// 쓰레드
	private Thread send = null;
	private Thread receive = null;
	
	// 생성자
	public ClientSocketThread(String ipAddr, Handler handler){
		// 초기화
		self = this;
		this.handler = handler;
		this.ipAddr = ipAddr;
	}
	
	/**
	 * Locks this, the same object SendThread locks through self while it takes and clears data.
	 */
	synchronized public void setData(String data){
		this.data = data;
	}

	/**
	 * ReceiveThread reads this field for each line, so a new handler gets the next line received.
	 */
	public void setHandler(Handler handler){
		this.handler = handler;
	}

	
	// 쓰레드 시작!!
	public void run(){
		while(!isInterrupted()){
			try{
				try{
					// sub thread 생성!! 송신 수신!!
					while(true){
						// Either helper thread clears isConnected on error or end of stream, which
						// makes this check open a new socket and new helpers.
						if (isConnected == false) {
							mainClient = new Socket(ipAddr, PORT);
							
							send = new SendThread(mainClient);
							receive = new ReceiveThread(mainClient);
							
							send.setDaemon(true);
							receive.setDaemon(true);

							send.start();
							receive.start();
							
							isConnected = true;
							
							if(debug) {
								Log.d(TAG_NAME, "Client Thread Connected!!!");
							}
							
							if (debug) {
								Log.d(TAG_NAME, "client.isConnected() = " + mainClient.isConnected());
					        }
						}

						// The usual place where interrupt() surfaces as InterruptedException.
						Thread.sleep(500);
					}
				} catch(Exception e){
					if(debug) {
						e.printStackTrace();
					}
					// A failed connect, such as to an unreachable server, also lands here; the
					// outer loop then tries again at once.
					isConnected = false;
					
					if(debug) {
						Log.d(TAG_NAME, "Error Occured.");
					}
					// interrupt() stops the thread: no reconnect
					if (e instanceof InterruptedException) {
						return;
					}
				} finally {
					// Also runs before the return above, so an interrupted thread always closes
					// its socket and stops both helpers.
					try {
						if (mainClient != null) {
							mainClient.close();
						}
						
						if (send != null) {
							send.interrupt();
						}
						
						if (receive != null) {
							receive.interrupt();
						}
					} catch (Exception e2) {
						if(debug) {
							e2.printStackTrace();
						}
					}
				}
			} catch (Exception e) {
				if(debug) {
					e.printStackTrace();
				}
			}
		}
	}
	
	public void interrupt() {
		super.interrupt();
		// Closing the socket ends the blocking readLine in ReceiveThread, which Thread.interrupt
		// alone does not.
		try {
			if (mainClient != null) {
				mainClient.close();
			}
			
			if (send != null) {
				send.interrupt();
			}
			
			if (receive != null) {
				receive.interrupt();
			}
		} catch (Exception e2) {
			if(debug) {
				e2.printStackTrace();
			}
		}
	}
	
	synchronized public void setDebug(boolean debug) {
		this.debug = debug;
	}
	
	
	/****************************************
	 * inner class
	 ****************************************/
	// 소켓 수신기
	class ReceiveThread extends Thread{
		private Socket client = null;
	    private BufferedReader bfr = null;
	    private Message msg = null;
		
	    public ReceiveThread(Socket client){
	        // If getInputStream throws, bfr stays null and run fails at its first readLine, which
	        // counts as a disconnect.
	        try{
	        	
	        	this.client = client;
	        	this.bfr = new BufferedReader(new InputStreamReader(this.client.getInputStream()));
	        }
	        catch(IOException ioe) {
	        	if(debug) {
	        		ioe.printStackTrace();
	        	}
	        }
	    }
	    
	    public void run() {
	        super.run();

	        try{
				while(true){
					msg = new Message();
					msg.what = HANDLER_WHAT_RECEIVE_DATA_FROM_SERVER;
					msg.obj = bfr.readLine();
					// null: the server closed the connection
					if (msg.obj == null) {
						isConnected = false;
						break;
					}
					
					// A new Message is made for each line because a sent Message belongs to the
					// queue until it is handled.
					handler.sendMessage(msg);
					
					msg = null;

					Thread.sleep(1);
				}
			}catch(Exception e){
				if(debug) {
		        	e.printStackTrace();
		        }
				
				isConnected = false;
			} finally {
				try {
					if(debug) {
			        	Log.d(TAG_NAME, "ReceiveThread finally");
			        }
					if (bfr != null) {
						bfr.close();
					}
					if (client != null) {
						client.close();
					}
				} catch (Exception e2) {
					if(debug) {
			        	e2.printStackTrace();
			        }
				}
			}
	    }

	    public void interrupt() {
	        super.interrupt();
	        
	        try {
	            if (bfr != null) {
	            	bfr.close();
	            }
	            
	            if (client != null) {
	            	client.close();
	            }
	        } catch(Exception e) {
	        	if (debug) {
	        		e.printStackTrace();
	        	}
	        }
	    }
	}
	
	
	// 소켓 송신기
	class SendThread extends Thread{
		private Socket client = null;
	    private BufferedWriter bfw = null;
	    
		public SendThread(Socket client){
			try {
				this.client = client;
				this.bfw = new BufferedWriter(new OutputStreamWriter(this.client.getOutputStream()));
			} catch (IOException ioe) {
				if (debug) {
					ioe.printStackTrace();
				}
			}
		}
		
		public void run(){
			super.run();
			
			try{
				while(true) {
					// Checked without the lock; the take-and-clear below is atomic with setData.
					if(data != null) {
						// taken and cleared at once, so data set meanwhile is sent next time
						String sending;
						synchronized (self) {
							sending = data;
							data = null;
						}
						// Each value is sent as one line: for example, A is written as A followed
						// by a line separator and flushed at once.
						bfw.write(sending);
						bfw.newLine();
						bfw.flush();
					}
					Thread.sleep(1);
				}
			}catch(Exception e){
				if(debug) {
					e.printStackTrace();
				}
				
				// Also reached when interrupted during the sleep. Either way run sees isConnected
				// false and reconnects, unless run itself has been stopped.
				isConnected = false;
			} finally {
				try {
					if (bfw != null) {
						bfw.close();
					}
					if (client != null) {
						client.close();
					}
				} catch (Exception e2) {
					if(debug) {
						e2.printStackTrace();
			        }
				}
			}
		}
	    
	    public void interrupt() {
	    	super.interrupt();
	    	
	        try {
	            if (bfw != null) {
	            	bfw.close();
	            }
	            
	            if (client != null) {
	            	client.close();
	            }
	        } catch(Exception e) {
	        	if (debug) {
	        		e.printStackTrace();
	        	}
	        }
	    }
	}
}
