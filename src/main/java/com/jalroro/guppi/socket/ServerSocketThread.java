/*
 * Runs a TCP server on port 54000 that gives every connected client its own receive thread and
 * send thread. The server thread loops on accept and registers each new pair in two lists. Each
 * line a client sends is posted to the handler as message 1400. Text passed to setData is placed
 * in every send thread, and each of them writes it out as one line. Calling interrupt closes the
 * listening socket, which ends the accept loop, and also closes each client's reader or writer and
 * socket.
 */
package com.jalroro.guppi.socket;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;

/**
 * 클라이언트의 접속을 기다리는 스레드.
 * 클라이언트 접속 시, 각각의 클라이언트에 대해 전송(SendThread), 수신(ReceiveThread) 쓰레드를
 * 생성합니다.
 */
public class ServerSocketThread extends Thread {

    /** TAG 이름 */
    private static final String TAG_NAME = ServerSocketThread.class.getSimpleName();

    /** 클라이언트와 연결할 포트 번호 */
    private static final int PORT = 54000;

    /** 클라이언트로 부터 수신한 데이터를 메인쓰레드로 전송하는 메시지 ID */
    private static final int HANDLER_WHAT_RECEIVE_DATA_FROM_CLIENT = 1400;
    /** 메인쓰레드로 데이터를 전달하기 위한 핸들러  */
    private Handler handler = null;

    /** Stacktrace 출력 필요에 대한 플래그 */
    private boolean debug = false;

    /** 소켓서버 */
    private ServerSocket server = null;

    /** 클라이언트 접속 카운팅 */
    private int count = 0;

    /** 클라이언트 당 한개씩 생성된 SendThread 를 저장하는 배열 */
    private ArrayList<Thread> listSendThread = new ArrayList<Thread>();

    /** 클라이언트 당 한개씩 생성된 ReceiveThread 를 저장하는 배열 */
    private ArrayList<Thread> listReceiveThread = new ArrayList<Thread>();

    /**
     * 생성자.
     * @param {Handler} h 핸들러
     */
    public ServerSocketThread(Handler h) {
        // If binding the port fails, server stays null, so run returns at once without accepting
        // anyone.
        try {
            handler = h;

            // 소캣 생성
            server = new ServerSocket(PORT);

            // 클라이언트 접속 대기 타임아웃 제거
            server.setSoTimeout(0);

        } catch (Exception e) {
            if (debug) e.printStackTrace();
        }
    }

    /** {@link Thread#run()} */
    public void run() {
        super.run();

        try {

            // The loop ends only when accept throws, for example after interrupt closes the server
            // socket.
            while (server != null) {
                // 클라이언트 접속 대기
                if (server != null) {
                    // Blocks with no timeout until a client connects.
                    Socket client = server.accept();
                    if (debug) Log.d(TAG_NAME, "The Client has connected.");

                    // 전송, 수신 스레드 생성 및 실행
                    Thread send = new SendThread(client, count);
                    // Both threads share the socket and the same connection number, so index 0 is
                    // the first client, 1 the second, and so on.
                    Thread receive = new ReceiveThread(client, count);
                    // Daemon threads do not keep the process alive once the non-daemon threads
                    // finish.
                    send.setDaemon(true);
                    receive.setDaemon(true);
                    send.start();
                    receive.start();

                    // 각각의 스레드 관리를 위해 스레드 리스트에 추가
                    synchronized (this) {
                        // Guarded by this object's lock, which setData also holds, so setData
                        // never walks the list while a thread is being added to it.
                        listSendThread.add(send);
                    }
                    listReceiveThread.add(receive);

                    // 연결 카운트 증가
                    count++;
                }
            }
        } catch (Exception e) {
            if (debug) e.printStackTrace();
        } finally {
            try {
                // 소켓 닫음
                if (server != null) {
                    server.close();
                }
            } catch (Exception e) {
                if (debug) e.printStackTrace();
            }
        }
    }

    /** {@link Thread#interrupt()} */
    public void interrupt() {
        // Closing the server socket below wakes the blocked accept in run with an exception, and
        // that ends the loop.
        super.interrupt();

        try {

            // SendThread 종료
            for (Thread temp : listSendThread) {
                // Each client thread also closes its own stream and socket, which unblocks any
                // read or write it is waiting on.
                temp.interrupt();
            }

            // ReceiveThread 종료
            for (Thread temp : listReceiveThread) {
                temp.interrupt();
            }

            // 소켓 닫음
            if (server != null) {
                server.close();
            }

        } catch (Exception e) {
            if (debug) e.printStackTrace();
        }
    }

    /**
     * 수신(Receive) 쓰레드
     */
    class ReceiveThread extends Thread {
        /** 소켓 */
        private Socket client = null;
        /** 버퍼 리더 */
        private BufferedReader bfr = null;
        /** 클라이언트 접속 카운팅 번호 */
        private int index = 0;
        /** 수신한 문자열 */
        private String str = null;

        /**
         * 생성자.
         * 버퍼 리더 생성
         * @param s 클라이언트와 연결된 소켓
         * @param index 접속 카운팅 번호
         */
        public ReceiveThread(Socket s, int index) {
            try {
                // 소켓 저장
                client = s;
                this.index = index;

                // 버퍼 리더 생성
                bfr = new BufferedReader(new InputStreamReader(client.getInputStream()));

            } catch (Exception e) {
                if (debug) e.printStackTrace();
            }
        }

        /** {@link Thread#run()}. */
        public void run() {
            super.run();

            try {

                // Runs until readLine returns null (the peer closed the connection), an I/O error
                // occurs, or an interrupt lands during the sleep.
                while (client.isConnected() && bfr != null) {
                    // 클라이언트로 부터 전달받은 데이터를 메인쓰레드로 전달
                    str = bfr.readLine();

                    if (str != null) {
                        Message msg = new Message();
                        msg.what = HANDLER_WHAT_RECEIVE_DATA_FROM_CLIENT;
                        msg.obj = str;
                        // One message per received line, with the line's text as obj and the line
                        // terminator stripped.
                        handler.sendMessage(msg);
                    } else {
                        // 클라이언트가 연결을 닫음
                        break;
                    }
                    // Cleared after each forwarded line, so the EXIT check in finally matches only
                    // if the loop left between reading "EXIT" and this reset.
                    str = null;

                    // CPU 양보
                    Thread.sleep(1);
                }

            } catch (Exception e) {
                if (debug) e.printStackTrace();

            } finally {
                try {
                    // 종료 명령 수신 시 해당 메시지를 전달
                    if ("EXIT".equals(str)) {
                        Message msg = new Message();
                        msg.what = HANDLER_WHAT_RECEIVE_DATA_FROM_CLIENT;
                        msg.obj = "EXIT";
                        handler.sendMessage(msg);
                    }

                    // 버퍼 닫음
                    if (bfr != null) {
                        bfr.close();
                    }

                    // 소켓 닫음
                    if (client != null) {
                        client.close();
                    }

                } catch (Exception e) {
                    if (debug) e.printStackTrace();
                }
            }
        }

        /** {@link Thread#interrupt()} */
        public void interrupt() {
            super.interrupt();

            try {

                // 버퍼 닫음
                if (bfr != null) {
                    // Closing the reader or socket makes a blocked readLine throw, so the loop
                    // exits even though it is not sleeping.
                    bfr.close();
                }

                // 소켓 닫음
                if (client != null) {
                    client.close();
                }
            } catch (Exception e) {
                if (debug) e.printStackTrace();
            }
        }
    }

    /**
     * 전송(Send) 스레드.
     */
    class SendThread extends Thread {
        /** 소켓 */
        private Socket client = null;
        /** 버퍼 라이터 */
        private BufferedWriter bfw = null;
        /** 스레드 동작 제어 */
        private boolean isRunning = true;
        /** 클라이언트 접속 카운팅 번호 */
        private int index = 0;
        /** 이 클라이언트에 보낼 문자열: 클라이언트마다 따로 두어 한 스레드가 지워도 다른 클라이언트는 받는다 */
        private volatile String data = null;

        /**
         *
         * @param s 클라이언트와 연결된 소켓
         * @param index 접속 카운팅 번호
         */
        public SendThread(Socket s, int index) {
            try {
                // 소켓 저장
                client = s;
                this.index = index;

                // 버퍼 라이터 생성
                bfw = new BufferedWriter(new OutputStreamWriter(client.getOutputStream()));

                // 스레드 동작 제어 플래그 초기화
                isRunning = true;

            } catch (Exception e) {
                if (debug) e.printStackTrace();
            }
        }

        /** {@link Thread#run()} */
        public void run() {
            super.run();

            try {

                // The flag is never cleared here, so the loop ends only by an exception, such as
                // an interrupt during the sleep or a write to a closed socket.
                while (isRunning) {
                    // 메인쓰레드는 이 클래스의 start 함수를 호출한 이후
                    // data 변수에 문자열을 할당하여 전송할 수 있다.
                    // 해당 조건문을 만족할 때만 클라이언트로 문자열 전송한다.
                    if (data != null && !data.equals("START")) {
                        if (bfw != null) {
                            // 문자열을 꺼내며 초기화 (전송 중 설정된 문자열은 다음에 전송)
                            String sending;
                            // Taken and cleared under this thread's lock, which setData also
                            // holds, so a value set during the write below is kept for the next
                            // pass and not lost.
                            synchronized (this) {
                                sending = data;
                                data = null;
                            }

                            // 문자열 전송 및 플러시
                            bfw.write(sending);
                            bfw.newLine();
                            // Without the flush, the line could sit in the buffer and never reach
                            // the client.
                            bfw.flush();
                        }
                    }

                    // CPU 양보
                    Thread.sleep(1);
                }

            } catch (Exception e) {
                if (debug) e.printStackTrace();

            } finally {
                try {
                    // 버퍼 닫음
                    if (bfw != null) {
                        bfw.close();
                    }

                    // 소켓 닫음
                    if (client != null) {
                        client.close();
                    }
                } catch (Exception e) {
                    if (debug) e.printStackTrace();
                }
            }
        }

        /** {@link Thread#interrupt()} */
        public void interrupt() {
            super.interrupt();

            try {
                // 버퍼 닫음
                if (bfw != null) {
                    // Closing the writer and socket makes a pending write fail and ends the loop.
                    bfw.close();
                }

                // 소켓 닫음
                if (client != null) {
                    client.close();
                }
            } catch (Exception e) {
                if (debug) e.printStackTrace();
            }
        }
    }

    /** 핸들러 변수를 설정 */
    public void setHandler(Handler h) {
        // Replaces the handler that receive threads post to; threads already running read the
        // field when they post, so they use the new one.
        handler = h;
    }

    /**
     * 데이터 변수 설정
     * @param sendData 전송할 문자열 데이터
     */
    public synchronized void setData(String sendData) {
        // Sends the same text to every client ever connected, since the list never shrinks. Each
        // thread keeps only the latest value: setData("A") then setData("B") within one sleep tick
        // means only "B" is sent.
        for (Thread temp : listSendThread) {
            SendThread send = (SendThread) temp;
            synchronized (send) {
                send.data = sendData;
            }
        }
    }

    /** Stacktrace 출력 여부 설정 */
    public synchronized void setDebug(boolean enable) {
        debug = enable;
    }
}
