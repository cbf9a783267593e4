package kr.co.galvazo.delivery;

import android.os.Handler;

import com.alsavik.json.PostThread;

/**
 * The main web server's request (process, spam key, phone, server ip) as form fields key1, key2,
 * param1, param2; the reply reaches the handler under "result".
 */
public class Man_Thread extends PostThread {

	public Man_Thread(String process, String spamKey, String phone, String serverIp, String url, Handler handler, int what, int port) {
		super(process, spamKey, phone, serverIp, url, handler, what, port);
	}
}
