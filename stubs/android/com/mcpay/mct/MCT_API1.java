// Stand-in for the MCPay MPT-700 Bluetooth card terminal SDK (com.mcpay.mct.MCT_API1), written from this app's
// calls. No Bluetooth link: Android's BluetoothAdapter says whether Bluetooth is on and which devices discovery
// finds or are paired; calls answer 1 (or true) for ok; printing goes to an ordered print log. The user's hand
// (userSwipe, userSign) reaches the app through the handler it set, as the terminal would send it.
package com.mcpay.mct;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

public class MCT_API1 {
	private static final List<String> LOG = new ArrayList<>();
	private static MCT_API1 connected;
	private static int paper = 1;

	private Handler btHandler, listHandler;
	private Context listContext;
	private BroadcastReceiver receiver;
	private String address;
	private int mode = 1;

	/** Everything printed, in order: "FONT:double", "FONT:normal", "TEXT:..", "IMAGE:wxh:<dots>", "MARK". */
	public static List<String> printLog() {
		return LOG;
	}

	/** The user's hand: a card swiped on the connected terminal in card mode (what 4: 0x32 = MSR, then the
	 * track-2 text; a blank swipe is a read error, what 5). False when no terminal waits for a card. */
	public static boolean userSwipe(String track2) {
		MCT_API1 d = connected;
		if (d == null || d.mode != 2 || d.btHandler == null)
			return false;
		byte[] t = track2.trim().getBytes();
		byte[] raw = new byte[t.length + 1];
		raw[0] = 0x32;
		System.arraycopy(t, 0, raw, 1, t.length);
		d.btHandler.obtainMessage(t.length == 0 ? 5 : 4, t.length == 0 ? new byte[] { 1 } : raw).sendToTarget();
		return true;
	}

	/** The user's hand: strokes signed on the terminal in sign mode, each {x0,y0,x1,y1,..}; every point goes out
	 * as what 7 int[]{1,x,y}, and the pen lifts with {0,x,y} at the stroke's last point. */
	public static boolean userSign(int[]... strokes) {
		MCT_API1 d = connected;
		if (d == null || d.mode != 4 || d.btHandler == null)
			return false;
		for (int[] s : strokes) {
			for (int i = 0; i + 1 < s.length; i += 2)
				d.btHandler.obtainMessage(7, new int[] { 1, s[i], s[i + 1] }).sendToTarget();
			if (s.length > 1)
				d.btHandler.obtainMessage(7, new int[] { 0, s[s.length - 2], s[s.length - 1] }).sendToTarget();
		}
		return true;
	}

	private static BluetoothAdapter bt() {
		return BluetoothAdapter.getDefaultAdapter();
	}

	public void set_bluetooth_handler(Handler h) {
		btHandler = h;
	}

	public void set_deviceList_handler(Handler h, Context c) {
		listHandler = h;
		listContext = c;
	}

	public void MCT_set_printSleep(int ms) {
	}

	public boolean MCT_bt_isEnabled() {
		return bt() != null && bt().isEnabled();
	}

	public boolean MCT_bt_enabled() {
		return bt() != null && (bt().isEnabled() || bt().enable());
	}

	/** 1 connected, -1 already connected, -3 Bluetooth off, -4 not a Bluetooth address. */
	public int MCT_bt_connect(String addr) {
		if (address != null)
			return -1;
		if (!MCT_bt_isEnabled())
			return -3;
		if (!BluetoothAdapter.checkBluetoothAddress(addr))
			return -4;
		address = addr;
		connected = this;
		mode = 1;
		return 1;
	}

	public boolean MCT_bt_close() {
		if (connected == this)
			connected = null;
		address = null;
		return true;
	}

	/** print code(1), serial number(10, from the address), firmware(8), then printer/RF/MSR/sign flags. */
	public String MCT_get_deviceInfo() {
		if (address == null)
			return "";
		String hex = address.replace(":", "");
		return "1" + hex.substring(hex.length() - 10) + String.format("%-8s", "1.00") + "YYYY";
	}

	private int mode(int m) {
		if (address == null)
			return 0;
		mode = m;
		return 1;
	}

	public int MCT_set_normalMode() {
		return mode(1);
	}

	public int MCT_set_cardMode() {
		return mode(2);
	}

	public int MCT_set_signMode(int width, int height, int timeout) {
		return mode(4);
	}

	/** 1 plain paper, 2 black-mark paper. */
	public int MCT_set_paper(int p) {
		if (address == null || (p != 1 && p != 2))
			return 0;
		paper = p;
		return 1;
	}

	public int MCT_get_paper(int[] out) {
		if (address == null)
			return 0;
		out[0] = paper;
		return 1;
	}

	private int print(String s) {
		if (address == null)
			return 0;
		LOG.add(s);
		return 1;
	}

	public int MCT_send_print_double_font() {
		return print("FONT:double");
	}

	public int MCT_send_print_normal_font() {
		return print("FONT:normal");
	}

	public int MCT_send_print_string(String s) {
		return print("TEXT:" + s);
	}

	public int MCT_send_print_blackMarking() {
		return print("MARK");
	}

	public int MCT_send_print_Image(int width, int height, int x, int scaleX, int scaleY, byte[] data) {
		int dots = 0;
		for (byte b : data)
			dots += Integer.bitCount(b & 0xFF);
		return print("IMAGE:" + width + "x" + height + ":" + dots);
	}

	/** Discovery: each device Android's discovery finds goes out as MH_SEARCH_DEVICE_LIST {name, "1" paired
	 * or "0", address}, its end as MH_SEARCH_DEVICE_LIST_END; Bluetooth off gives MH_SEARCH_DEVICE_ERROR. */
	public void MCT_search_device_list() {
		if (receiver == null) {
			receiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context c, Intent i) {
					if (!BluetoothDevice.ACTION_FOUND.equals(i.getAction())) {
						listHandler.sendEmptyMessage(3);
						return;
					}
					BluetoothDevice d = i.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
					String name = d.getAddress(), paired = "0";
					try {
						if (d.getName() != null)
							name = d.getName();
						if (d.getBondState() == BluetoothDevice.BOND_BONDED)
							paired = "1";
					} catch (SecurityException e) {
					}
					listHandler.obtainMessage(2, new String[] { name, paired, d.getAddress() }).sendToTarget();
				}
			};
			IntentFilter f = new IntentFilter(BluetoothDevice.ACTION_FOUND);
			f.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
			listContext.registerReceiver(receiver, f);
		}
		boolean started = false;
		try {
			started = MCT_bt_isEnabled() && bt().startDiscovery();
		} catch (SecurityException e) {
		}
		if (!started)
			listHandler.sendEmptyMessage(14);
	}

	public void MCT_deviceSearchCancel() {
		try {
			if (bt() != null)
				bt().cancelDiscovery();
		} catch (SecurityException e) {
		}
	}

	public void close_Receiver() {
		if (receiver != null)
			listContext.unregisterReceiver(receiver);
		receiver = null;
	}

	/** The paired devices as {name, "1", address}. */
	public ArrayList<String[]> MCT_get_paired_devices() {
		ArrayList<String[]> list = new ArrayList<>();
		if (bt() != null)
			for (BluetoothDevice d : bt().getBondedDevices())
				list.add(new String[] { d.getName() != null ? d.getName() : d.getAddress(), "1", d.getAddress() });
		return list;
	}
}
