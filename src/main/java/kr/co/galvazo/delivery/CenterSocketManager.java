/*
 * Keeps one TCP link to a server and turns incoming bytes into text lines for registered
 * listeners. center_connect opens the socket, then starts three threads that all run this object;
 * run tells them apart, so the noop thread sends keepalives and the other two loop on receive.
 * Writes go through center_send under mWriteLock and reads under mReadLock. The volatile
 * isConnected flag ends every loop, so clearing it is how a drop or center_disconnect stops the
 * threads. Connects and drops are reported through onCenterConnectChanged.
 */
package kr.co.galvazo.delivery;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.UnknownHostException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CenterSocketManager implements Runnable
{
	/**
	 * One incoming line must fit in this many bytes. On overflow the generic catch in receive
	 * returns null, the bytes read so far are lost, and the rest of that line arrives as the next
	 * message.
	 */
	private static final int MAX_READ_BUFFER = 200000;
	private static final byte STX = (byte) '@';
	public static final byte ETX = (byte) 0x0A;
	private static final String NOOP = "NOOP";
	/**
	 * 15 000 ms: both the keepalive sleep and the idle time after which NOOP is sent.
	 */
	private static final long NOOP_GAP = 1000 * 15;
	private static final String CHAR_SET = "KSC5601";

	/** Socket 변수 */
	private Socket socket = null;
	/** 입출력 변수 */
	private InputStream in = null;
	private OutputStream out = null;
	/** 생성자를 통해서만, new를 호출 할 수 있음. */
	private CenterSocketManager(Context context) {
		mContext = context;
		mReadLock = new Object();
		mWriteLock = new Object();
		mReceiveListeners = new CopyOnWriteArrayList<Center_ReceiveListener>();
	}

	private Context mContext;
	// Object를 전역으로 선언해서 동기화 객체로 사용..
	private Object mReadLock;
	private Object mWriteLock;

	private static CenterSocketManager _instance = null;
	private List<Center_ReceiveListener> mReceiveListeners;
	private Thread mConnectThread;
	private Thread noopThread, writeThread, readThread;

	/**
	 * 인스턴스 호출 시 반드시 Context 가 필요.
	 * */
	public static CenterSocketManager getInstance(Context context) {
		if(_instance == null)
			_instance = new CenterSocketManager(context);

		return _instance;
	}

	private boolean isState() {
		ConnectivityManager connManager = (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mMobile = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		// A phone without a mobile radio has no mobile info; a connected Wi-Fi serves as well.
		NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		boolean wifi = mWifi != null && mWifi.isConnected();
		if (mMobile == null) return wifi;

		return mMobile.isAvailable() || wifi;
	}
	// 최종에 연결한 IP 주소, PORT 번호
	private String lastIp;
	private int lastPort;
	/**
	 * Written by connect, disconnect and the reading threads, and polled by every loop in run,
	 * hence volatile.
	 */
	private volatile boolean isConnected;
	private String lastSendMessage;
	private boolean lastReconnectable;
	private long lastSendTime;

	/**
	 * ReceiveListener리스너 객체 추가.
	 * */
	public void center_addReceiveListener(Center_ReceiveListener listener) {
		mReceiveListeners.add(listener);
	}

	/**
	 * ReceiveListener리스너 객체 제거.
	 * */
	public void removeReceiveListener(Center_ReceiveListener listener) {
		mReceiveListeners.remove(listener);
	}

	/**
	 * With the link down, the new thread skips the loop in run and goes straight to
	 * center_connect. With the link up, that thread reads alongside the others until the link
	 * drops, then reconnects.
	 */
	public synchronized void connectAsync(String ip, int port) {
		lastIp = ip;
		lastPort = port;
		mConnectThread = new Thread(this);
		mConnectThread.start();
	}

	/**
	 * 소켓 연결
	 * */

	public synchronized boolean center_connect(String ip, int port) {

		// 먼저 연결 가능 상태인지 확인.
		if (!isState()) {
			return false;
		}
		lastIp = ip;
		lastPort = port;

		try {
			final int TIMEOUT = 2000;
			
			SocketAddress socketAddress = new InetSocketAddress(ip, port);
			socket = new Socket();
			socket.connect(socketAddress, TIMEOUT);

			in = socket.getInputStream();
			out = socket.getOutputStream();
			readBuffer = new byte[MAX_READ_BUFFER];
			// Must be set before the threads start, since run loops only while it is true.
			isConnected = true;

			// run gives every thread except noopThread the reading job, so writeThread reads
			// messages too.
			writeThread = new Thread(this);
			writeThread.start();
			readThread = new Thread(this);
			readThread.start();
			noopThread = new Thread(this);
			noopThread.start();

			for (Center_ReceiveListener listener : mReceiveListeners) {
				listener.onCenterConnectChanged(true);
			}

			return true;
		} catch (UnknownHostException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}


	/**
	 * 소켓 연결해제
	 * */
	public synchronized void center_disconnect() {
		// Closing first makes a read blocked in receive fail. Because socket is then null or
		// closed, receive stays silent, and the one notice comes at the end of this method.
		try {
			if (out != null)
				out.close();
			out = null;
		} catch (Exception e) {

		}
		try {
			if (in != null)
				in.close();
			in = null;
		} catch (Exception e) {

		}
		try {
			if (socket != null)
				socket.close();
			socket = null;
		} catch (Exception e) {

		}
		isConnected = false;

		// Separate tries let a null thread field (never connected) pass. The interrupt wakes the
		// noop thread's sleep, and each join waits up to 1 s.
		try {
			writeThread.interrupt();
		} catch (Exception e) {

		}
		try {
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

		for (Center_ReceiveListener listener : mReceiveListeners) {
			listener.onCenterConnectChanged(false);
		}
	}

	/**
	 * 메시지 전송.
	 * */
	public boolean center_send(String sendMessage, boolean reconnectable) {
		// True only when the bytes were written; false when the link is still down or the write
		// throws.
		boolean ret = false;
		synchronized (mWriteLock) {
			try {
				lastSendMessage = sendMessage;
				lastReconnectable = reconnectable;

				if (reconnectable == true && isConnected == false) {
					center_connect(lastIp, lastPort);
				}

				if (isConnected == false)
					return false;

				// Encoded in CHAR_SET and written as given; no framing byte is added here.
				out.write(sendMessage.getBytes(CHAR_SET));
				lastSendTime = System.currentTimeMillis();
				ret = true;
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return ret;
	}
	private byte[] readBuffer;
	/**
	 * 메시지 수신
	 * */
	private String receive() {
		// 데이터 수신한 길이

		synchronized (mReadLock) {
			// Bytes are stored one at a time until ETX or end of stream, then decoded. An empty
			// line, end of stream with nothing read, or an error gives null, which run skips. The
			// lock makes reading threads take whole lines in turn.
			int readLen = 0;
			while (true) {
				try {
					int read = in.read();
					// End of stream marks the link down and tells the listeners, so run() ends; it
					// or the newline byte ends a message.
					if (read == -1 && isConnected) {
						isConnected = false;
						for (Center_ReceiveListener listener : mReceiveListeners) {
							listener.onCenterConnectChanged(false);
						}
					}
					if (read == -1 || read == ETX) {
						if (readLen == 0) {
							break;
						}
						return new String(readBuffer, 0, readLen, CHAR_SET);
					}
					readBuffer[readLen] = (byte) read;
					readLen++;
				} catch (IOException e) {
					// A broken link (not one closed by center_disconnect) is marked down and told, as
					// at end of stream.
					Socket s = socket;
					if (isConnected && s != null && !s.isClosed()) {
						isConnected = false;
						for (Center_ReceiveListener listener : mReceiveListeners) {
							listener.onCenterConnectChanged(false);
						}
					}
					return null;
				} catch (Exception e) {
					return null;
				}
			}

			return null;
		}
	}

	@Override
	public void run() {
		Thread thread = Thread.currentThread();
		String message;
		while (isConnected) {
			if (thread == noopThread) {
				try {
					Thread.sleep(NOOP_GAP);
				} catch (InterruptedException e) {

				}
				// A send postpones the keepalive. With a send at 10 s and a wake at 15 s, 15 > 25
				// fails, so lastSendTime becomes 15 and NOOP goes out at the following wake if it
				// lands past 30 s. The isConnected check stops an interrupted sleep after
				// disconnect from sending.
				long curTimeMillis = System.currentTimeMillis();
				if(isConnected && curTimeMillis > lastSendTime+NOOP_GAP) {
					center_send(NOOP, false);
				} else {
					lastSendTime = curTimeMillis;
				}
			} else {
				message = receive();
				if (message != null) {
					for (Center_ReceiveListener listener : mReceiveListeners) {
						listener.onCenterReceive(message);
					}
				}
			}
		}
		// Only the connectAsync thread reconnects when its loop ends.
		if(thread == mConnectThread)
			center_connect(lastIp, lastPort);
	}

	/**
	 * 메시지 수신 리스너 정의
	 * */
	public interface Center_ReceiveListener {
		public void onCenterReceive(String message);
		public void onCenterConnectChanged(boolean isConnected);
	}
}
