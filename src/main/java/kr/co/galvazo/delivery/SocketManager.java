package kr.co.galvazo.delivery;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.UnknownHostException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 소켓 연결 담당
 */
public class SocketManager implements Runnable {

    /**
     * The first context passed is kept for the life of the instance; later calls ignore their
     * argument.
     */
    private static SocketManager _instance = null;
    public static SocketManager getInstance(Context context) {
        if (null == _instance) {
            _instance = new SocketManager(context);
        }

        return _instance;
    }

    private volatile boolean isConnected;
    private InputStream in;
    private OutputStream out;
    private Socket socket;

    private Context context;

    private Thread connectThread;
    private Thread writeThread;
    private Thread readThread;
    private Thread noopThread;

    private Object writeLock;
    private Object readLock;

    private byte[] readBuffer;

    public interface ReceiveListener {
        public void onReceive(String message);

        public void onConnectChanged(boolean isConnected);
    }

    private List<ReceiveListener> receiveListeners;

    public static final byte STX = (byte) 0x40;
    /**
     * Each incoming message ends at this byte in receive(); it is never stored in readBuffer.
     */
    public static final byte ETX = (byte) 0x0A;

    /**
     * A message longer than this many bytes is dropped whole rather than cut.
     */
    private static final int MAX_READ_BUFFER = 4096;
    /**
     * Used for both encoding sent text and decoding received bytes.
     */
    private static final String CHAR_SET = "KSC5601";

    private long lastSendTime;
    /**
     * The keep-alive thread wakes every 15000 ms and sends NOOP only if nothing was sent in the
     * last 15000 ms.
     */
    private static final long NOOP_GAP = 15000;
    private String lastSendMessage;
    private String lastIp;
    private int lastPort;
    private boolean lastReconnectable;

    private static final String NOOP = "NOOP";
    private Handler handler;

    private SocketManager(Context context) {
        this.context = context;

        writeLock = new Object();
        readLock = new Object();
        receiveListeners = new CopyOnWriteArrayList<ReceiveListener>();

        // new Handler() binds to the looper of the thread that first calls getInstance, so that
        // thread needs one.
        handler = new Handler();
    }

    private boolean isState() {
        ConnectivityManager cManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiNetwork = cManager
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mobileNetwork = cManager
                .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        // A phone without a mobile radio has no mobile info; then Wi-Fi alone decides.
        if (mobileNetwork == null) {
            return wifiNetwork.isAvailable() && wifiNetwork.isConnected();
        }

        // True only when mobile or Wi-Fi is both available and connected.
        return (mobileNetwork.isAvailable() && mobileNetwork.isConnected())
                || (wifiNetwork.isAvailable() && wifiNetwork.isConnected());
    }

    /**
     * Connect asynchronously. Calls the available listeners when it's done
     * connecting
     */
    public synchronized void connectAsync(String ip, int port) {
        lastIp = ip;
        lastPort = port;

        // run() recognises this thread by identity. It skips the message loop while isConnected is
        // false and then calls connect with the stored address.
        connectThread = new Thread(this);
        connectThread.start();
    }

    /**
     * Connect synchronously. If it connects successfully it starts the worker
     * threads and notifies the listeners
     *
     * @return If it has connected returns true, on the other hand returns false
     */
    public synchronized boolean connect(String ip, int port) {
        // With no network, nothing is attempted and lastIp and lastPort keep their old values.
        boolean isNetworkAvailable = isState();
        if (!isNetworkAvailable) {
            return false;
        }

        // remember latest info for reconnect
        lastIp = ip;
        lastPort = port;

        try {
            SocketAddress address = new InetSocketAddress(ip, port);
            socket = new Socket();
            // Waits at most 2000 ms for the connection.
            socket.connect(address, 2000);

            in = socket.getInputStream();
            out = socket.getOutputStream();

            readBuffer = new byte[MAX_READ_BUFFER];

            // Must be set before the threads start, because run() loops only while it is true and
            // would otherwise return at once.
            isConnected = true;

            // All three threads run run(), which picks a role by thread identity. This one also
            // reads messages, like readThread; readLock keeps them from reading at the same time.
            writeThread = new Thread(this);
            writeThread.start();

            readThread = new Thread(this);
            readThread.start();

            noopThread = new Thread(this);
            noopThread.start();

            // notify listeners
            for (ReceiveListener listener : receiveListeners) {
                listener.onConnectChanged(true);
            }

        } catch (UnknownHostException e1) {
            e1.printStackTrace();
            Log.e(Constants.LOG_TAG, "connect:" + e1.toString());
            return false;
        } catch (IOException e1) {
            e1.printStackTrace();
            Log.e(Constants.LOG_TAG, "connect:" + e1.toString());
            return false;
        } catch (Exception e1) {
            e1.printStackTrace();
            Log.e(Constants.LOG_TAG, "connect:" + e1.toString());
            return false;
        }

        return true;
    }

    /**
     * Disconnect the socket
     */
    public synchronized void disconnect() {
        // try to close all streams
        try {
            // The streams and socket are closed before the joins so that threads blocked in
            // in.read() return. Each close has its own try so one failure does not skip the rest.
            if (null != out)
                out.close();

            out = null;
        } catch (Exception e) {
        }

        try {
            if (null != in)
                in.close();

            in = null;
        } catch (Exception e) {
        }

        try {
            if (null != socket)
                socket.close();

            socket = null;
        } catch (Exception e) {
        }

        // Cleared before the interrupts so every loop in run() exits on its next check.
        isConnected = false;

        try {
            // The interrupt mainly cuts short the keep-alive sleep. Thread fields are null when no
            // connection was made, and the exceptions that follow are swallowed.
            writeThread.interrupt();
        } catch (Exception e) {

        }
        try {
            // Waits at most 1000 ms; a thread still running after that is let go.
            writeThread.join(1000);
        } catch (Exception e) {
        }
        writeThread = null;

        try {
            readThread.interrupt();
        } catch (Exception e) {

        }
        try {
            readThread.join(1000);
        } catch (Exception e) {
        }
        readThread = null;

        try {
            noopThread.interrupt();
        } catch (Exception e) {

        }
        try {
            noopThread.join(1000);
        } catch (Exception e) {
        }
        noopThread = null;

        // notify listeners
        for (ReceiveListener listener : receiveListeners) {
            // Sent even if no connection existed.
            listener.onConnectChanged(false);

        }
    }

    /**
     * Send a message
     *
     * @param sendMessage   A message to send
     * @param reconnectable A flag to be able to reconnect before sending in
     *                      case the socket has been disconnected
     * @return returns if the sending was able to be gathered TRUE, FALSE
     * otherwise
     */
    public boolean send(String sendMessage, boolean reconnectable) {
        // Serialises writers. The fields used for the resend are also recorded under this lock.
        synchronized (writeLock) {
            try {
                // remember last item to resend
                lastSendMessage = sendMessage;
                lastReconnectable = reconnectable;

                // disconnect() first tears down the old threads and streams, so connect starts
                // fresh ones.
                if (reconnectable && !isConnected) {
                    // try reconnect
                    disconnect();
                    connect(lastIp, lastPort);
                }

                if (!isConnected) {
                    return false;
                }

                // The bytes are written as given; no STX or ETX is added here.
                out.write(sendMessage.getBytes(CHAR_SET));
                lastSendTime = System.currentTimeMillis();
            } catch (IOException ioe) {
                ioe.printStackTrace();
                Log.e(Constants.LOG_TAG, "send:" + ioe.toString());
                // Marks the link down so run() loops exit and the next reconnectable send rebuilds
                // it.
                isConnected = false;
                return false;
            } catch (Exception e) {
                e.printStackTrace();
                isConnected = false;
                return false;
            }

            return true;
        }
    }

    /**
     * Reads one message up to ETX (or the end of the stream) and decodes it
     * with the set charset. On a read error of a broken link (not one closed by
     * disconnect()) the last message is resent if it was marked as reconnectable.
     *
     * @return a string generated from the incoming data, or null
     */
    private String receive() {
        // Only one thread at a time consumes bytes from the stream.
        synchronized (readLock) {
            int readBytes = 0;
            boolean overflowed = false;

            try {
                int tempValue = 0;
                while (true) {
                    tempValue = in.read();

                    // end of stream marks the link down and tells the listeners, so run() ends
                    if (tempValue == -1 && isConnected) {
                        isConnected = false;
                        for (ReceiveListener listener : receiveListeners) {
                            listener.onConnectChanged(false);
                        }
                    }

                    // end of stream or end of a message
                    if (tempValue == -1 || tempValue == ETX) {
                        // run() skips a null result, so empty and oversized messages never reach
                        // listeners.
                        if (readBytes == 0 || overflowed) {
                            return null;
                        }

                        // 위에서 한글로 받아옴으로 다시 정상적인 한글로 변환
                        return new String(readBuffer, 0, readBytes, CHAR_SET);
                    }

                    // a message longer than the buffer is skipped up to its ETX
                    if (readBytes >= readBuffer.length) {
                        // Example: a 5000-byte message keeps its first 4096 bytes, discards the
                        // other 904 up to ETX, then returns null.
                        overflowed = true;
                        continue;
                    }

                    readBuffer[readBytes++] = (byte) tempValue;
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // A link closed by disconnect() ends here. A broken one is marked down and the listeners
            // told, as at end of stream. This runs with readLock held; send() then takes writeLock
            // and may reconnect.
            Socket s = socket;
            if (s == null || s.isClosed()) {
                return null;
            }
            if (isConnected) {
                isConnected = false;
                for (ReceiveListener listener : receiveListeners) {
                    listener.onConnectChanged(false);
                }
            }
            if (lastReconnectable) {
                send(lastSendMessage, true);
            }

            return null;
        }
    }

    /**
     * All the registered receive callback listener in the class added via
     * #addReceiveListener(ReceiveListener) will be called with the received
     * data if it's a valid data
     */
    public void addReceiveListener(ReceiveListener listener) {
        receiveListeners.add(listener);
    }

    /**
     * Removes a listener added via #addReceiveListener(ReceiveListener)
     */
    public void removeReceiveListener(ReceiveListener listener) {
        receiveListeners.remove(listener);
    }

    @Override
    public void run() {
        Thread t = Thread.currentThread();

        try {
            while (isConnected) {
                if (t == noopThread) {
                    try {
                        // The interrupt from disconnect() ends the sleep early; the loop then
                        // rechecks isConnected.
                        Thread.sleep(NOOP_GAP);
                    } catch (InterruptedException e) {

                    }

                    long curTime = System.currentTimeMillis();

                    // send NOOP
                    if (isConnected && curTime > (lastSendTime + NOOP_GAP)) {
                        // This also replaces lastSendMessage and clears lastReconnectable, so a
                        // later read error resends nothing.
                        send(NOOP, false);
                    } else {
                        lastSendTime = curTime;
                    }

                    continue;
                }

                String data = receive();

                if (null == data) {
                    continue;
                }

                // Listeners run on the reading thread, not the main thread.
                for (ReceiveListener listener : receiveListeners) {
                    listener.onReceive(data);
                }
            }

            // This is where connectAsync's connection is made, since that thread skips the loop
            // while disconnected.
            if (t == connectThread) {
                connect(lastIp, lastPort);
            }
        } catch (Exception e) {

        }
    }

}
