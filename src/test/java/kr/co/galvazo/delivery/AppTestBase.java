package kr.co.galvazo.delivery;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.telephony.SmsManager;

import java.lang.reflect.Field;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSmsManager;

import standin.StandInServer;

/**
 * Base of the app's tests: resets the singletons and the main screen's statics, starts the stand-in
 * servers in-process, points the settings at them (phone PHONE, ServerIp 127.0.0.1, WebServer, location
 * consent given) and stops everything after the test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTestBase.SmsSubscription.class)
public abstract class AppTestBase {
	/** The phone's SMS subscription, which the host has no SMS service to tell; SmsManager splits a long text by it. */
	@Implements(SmsManager.class)
	public static class SmsSubscription extends ShadowSmsManager {
		@Implementation
		protected int getSubscriptionId() {
			return 1;
		}
	}

	/** A rider of the stand-in's data file (centers C01 and C02). */
	public static final String PHONE = "01012345678";
	protected StandInServer server;
	protected SettingManager settings;
	protected ActivityController<GalvazoOrderActivity> mainScreen;

	@Before
	public void startStandIns() throws Exception {
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Seoul"));
		for (Object[] f : new Object[][] { { SettingManager.class, "instance" }, { SocketManager.class, "_instance" },
				{ CenterSocketManager.class, "_instance" }, { OrderDB.class, "instance" }, { AddrDBHelper.class, "database" } })
			setStatic((Class<?>) f[0], (String) f[1], null);
		GalvazoOrderActivity.orderList.clear();
		GalvazoOrderActivity.call_items.clear();
		GalvazoOrderActivity.comY_items.clear();
		GalvazoOrderActivity.center_connect = GalvazoOrderActivity.lastConnected = GalvazoOrderActivity.Connect_Flag = false;
		GalvazoOrderActivity.mIsConnected = GalvazoOrderActivity.isCardProcess = false;
		GalvazoOrderActivity.serverIp = "";
		GalvazoOrderActivity.FAssignView = "0";
		GalvazoOrderActivity.card_Price = "0";
		GalvazoOrderActivity.card_Installment = "";
		server = new StandInServer();
		server.start();
		settings = SettingManager.getInstance(RuntimeEnvironment.getApplication());
		settings.setPhoneNum(PHONE);
		settings.setServerIp("127.0.0.1");
		settings.setWebServer(server.baseUrl());
		settings.setGPSAgree("O");
	}

	@After
	public void stopStandIns() {
		GalvazoOrderActivity.Connect_Flag = false;
		if (GalvazoOrderActivity.socketManager != null) GalvazoOrderActivity.socketManager.disconnect();
		if (GalvazoOrderActivity.centerSocketManager != null) GalvazoOrderActivity.centerSocketManager.center_disconnect();
		GalvazoOrderActivity.socketManager = null;
		GalvazoOrderActivity.centerSocketManager = null;
		server.stop();
	}

	/** Opens the main screen as the launcher does and waits until both of its sockets are connected. */
	protected GalvazoOrderActivity startMain() {
		mainScreen = Robolectric.buildActivity(GalvazoOrderActivity.class).setup();
		waitFor(() -> GalvazoOrderActivity.center_connect && GalvazoOrderActivity.lastConnected);
		return mainScreen.get();
	}

	/** Runs the main looper until the condition holds; fails after 10 s. */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) return;
			if (System.currentTimeMillis() > end) fail("timed out waiting");
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** The last broadcast sent with this action, or null. */
	public static Intent lastBroadcast(String action) {
		Intent last = null;
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
			if (action.equals(i.getAction())) last = i;
		return last;
	}

	public static void setStatic(Class<?> c, String name, Object value) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}
}
