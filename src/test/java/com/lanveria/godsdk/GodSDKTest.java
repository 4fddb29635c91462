/*
 * Robolectric tests of the GodSDK core, IAP and account singletons against two plugin classes
 * declared here, PayPlugin and AccountPlugin, which extends it. The plugins and the tests talk
 * through static fields: switches the test sets (failInit, quitRequired, logined, loginTag), plus
 * the events log and the records of quit and pay calls. Both plugin classes are loaded, as the two
 * initOk events, the two quit listeners and the two release events show. reset() nulls the SDK
 * singletons by reflection and writes version meta-data before and after every test. Version code
 * 2 lets init succeed and 3 makes it fail.
 */
package com.lanveria.godsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.lanveria.godsdk.callback.ActivityLifeCycleListener;
import com.lanveria.godsdk.callback.CallbackStatus;
import com.lanveria.godsdk.callback.IAPListener;
import com.lanveria.godsdk.callback.SDKListener;
import com.lanveria.godsdk.callback.SpecialMethodListener;
import com.lanveria.godsdk.core.GodSDK;
import com.lanveria.godsdk.core.GodSDKAccount;
import com.lanveria.godsdk.core.GodSDKIAP;
import com.lanveria.godsdk.core.PluginType;
import com.lanveria.godsdk.protocol.AccountPluginProtocol;
import com.lanveria.godsdk.protocol.IAPPluginProtocol;
import com.lanveria.godsdk.protocol.SDKPluginProtocol;
import com.lanveria.godsdk.server.OrderServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GodSDKTest {
	/**
	 * Ordered record of what the plugins and listeners did. Tests compare the whole list, so it is
	 * cleared right before the step under check.
	 */
	static final List<String> events = new ArrayList<String>();
	/**
	 * The listener each plugin gets in quit(), kept so the test can finish the quit by hand.
	 */
	static final List<SDKListener> quits = new ArrayList<SDKListener>();
	/**
	 * Switches read by the plugins: failInit makes initSDK fail, quitRequired is what
	 * isQuitRequired answers, and logined is what isLogined answers.
	 */
	static boolean failInit, quitRequired, logined;
	/**
	 * Answer of isLoginRequired; set to "acc", which matches AccountPlugin's login tag, it makes a
	 * pay need a login.
	 */
	static String loginTag;
	/**
	 * The activity, parameter string and listener of the latest pay call.
	 */
	static Object[] lastPay;

	/**
	 * Serves as both the SDK plugin and the IAP plugin, and getPluginByType gives itself for any
	 * type.
	 */
	public static class PayPlugin implements SDKPluginProtocol, IAPPluginProtocol {
		Map params;

		/**
		 * Keeps the params for getPmode. Unless failInit is set, it reports success through the
		 * listener before returning true.
		 */
		public boolean initSDK(Activity a, Map p, SDKListener l) {
			params = p;
			if (!failInit) l.onInitSuccess(CallbackStatus.obtain());
			return !failInit;
		}

		public boolean isQuitRequired() { return quitRequired; }

		public void quit(Activity a, SDKListener l) { quits.add(l); }

		public void release(Activity a) { events.add("release " + getClass().getSimpleName()); }

		public ActivityLifeCycleListener getActivityLifeCycleListener() { return null; }

		public Object getPluginByType(PluginType type) { return this; }

		public String getPmode() { return (String) params.get("pmodes"); }

		public String isLoginRequired() { return loginTag; }

		public void pay(Activity a, String p, IAPListener l) {
			lastPay = new Object[] { a, p, l };
			events.add("pay " + getClass().getSimpleName());
		}

		/**
		 * Prefixes the class name so the result shows which plugin answered; x = "1" on PayPlugin
		 * gives "PayPlugin1".
		 */
		public Object echo(Map m, SpecialMethodListener l) { return getClass().getSimpleName() + m.get("x"); }
	}

	public static class AccountPlugin extends PayPlugin implements AccountPluginProtocol {
		public String getLoginTag() { return "acc"; }

		public boolean isLogined(Activity a) { return logined; }
	}

	Activity activity;
	/**
	 * Records only failures, as "payFailed " plus the status text; successes leave no trace.
	 */
	IAPListener iap = new IAPListener() {
		public void onPaySuccess(CallbackStatus s, String pmode) {}

		public void onPayFailed(CallbackStatus s, String pmode) { events.add("payFailed " + s); }
	};

	@Before
	public void setUp() throws Exception {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Also run in tearDown, so no singleton or switch left by one test reaches the next.
		reset(2);
	}

	@After
	public void tearDown() throws Exception {
		reset(2);
	}

	/**
	 * Nulls the cached singletons so the next getInstance builds fresh ones. It then restores the
	 * default switches and replaces the app's meta-data with the version name and the given
	 * version code, which the init tests rely on: 2 initialises and 3 fails with 100/101.
	 */
	void reset(int versionCode) throws Exception {
		set(GodSDK.class, "instance", null);
		set(GodSDK.class, "sMainThreadHandler", null);
		set(GodSDK.class, "GODSDK_SYMBOL", null);
		set(GodSDKIAP.class, "instance", null);
		set(GodSDKAccount.class, "instance", null);
		events.clear();
		quits.clear();
		failInit = logined = false;
		quitRequired = true;
		loginTag = null;
		Bundle meta = new Bundle();
		meta.putString(GodSDK.LANVERIA_GODSDK_VERSION_NAME, "0.0.0.2beta");
		meta.putInt(GodSDK.LANVERIA_GODSDK_VERSION_CODE, versionCode);
		appInfo().metaData = meta;
	}

	/**
	 * Passes null as the receiver, so only static fields can be set.
	 */
	static void set(Class<?> c, String name, Object value) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}

	/**
	 * Goes through Robolectric's own mutable package info, so later changes to metaData or
	 * sourceDir are what later lookups see.
	 */
	android.content.pm.ApplicationInfo appInfo() {
		return shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo;
	}

	/**
	 * Listeners are installed before initSDK, so its callbacks are recorded. Idling runs whatever
	 * was posted to the main looper before the result is returned.
	 */
	boolean init() {
		GodSDK.getInstance().setSDKListener(new SDKListener() {
			public void onInitSuccess(CallbackStatus s) { events.add("initOk"); }

			public void onInitFailed(CallbackStatus s) { events.add("initFailed " + s); }

			public void onQuitSuccess(CallbackStatus s) { events.add("quit " + s); }

			public void onQuitCancel(CallbackStatus s) {}
		});
		GodSDKIAP.getInstance().setIAPListener(iap);
		boolean ok = GodSDK.getInstance().initSDK(activity, null);
		idle();
		return ok;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Polls up to 200 times, 25 ms apart (about 5 s), idling the main looper each time until an
	 * event appears. Order creation answers from elsewhere, so this is needed. On timeout it
	 * returns quietly and the following assert fails.
	 */
	static void await() throws InterruptedException {
		for (int i = 0; i < 200 && events.isEmpty(); i++) {
			Thread.sleep(25);
			idle();
		}
	}

	@Test
	public void initReportsSuccessOrFailure() throws Exception {
		assertTrue(init());
		// One initOk per plugin.
		assertEquals(Arrays.asList("initOk", "initOk"), events);

		reset(3);
		assertFalse(init());
		// A status prints as code/subcode, then the message; a bad version code gives 100/101.
		assertEquals(Arrays.asList("initFailed 100/101 GodSDK版本号配置不正确"), events);

		reset(2);
		failInit = true;
		assertFalse(init());
		// A plugin whose initSDK fails gives subcode -2.
		assertEquals(Arrays.asList("initFailed 100/-2 GodSDK初始化异常"), events);
	}

	@Test
	public void pmodesFollowPluginsAndOperator() {
		// With the SIM ready and operator 46003 set, the filtered set keeps only alipay and sms,
		// and alipay is the default. The unfiltered set lists every pmode from the plugins'
		// configuration.
		TelephonyManager tm = activity.getSystemService(TelephonyManager.class);
		shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
		shadowOf(tm).setSimOperator("46003");
		init();
		GodSDKIAP iap = GodSDKIAP.getInstance();
		assertEquals(new HashSet<String>(Arrays.asList("alipay", "sms", "wap", "wx", "9999")), iap.getSupportingPmodes());
		assertEquals(new HashSet<String>(Arrays.asList("alipay", "sms")), iap.getSupportingPmodesByFilter());
		assertEquals("alipay", iap.getDefaultPmode());
	}

	@Test
	public void requestPayReachesPluginWhenReady() throws Exception {
		// With version code 3, init has failed, so the pay stops with -4 before any plugin sees
		// it.
		reset(3);
		init();
		events.clear();
		GodSDKIAP.getInstance().requestPay(activity, "{\"pmode\":\"wx\"}");
		idle();
		assertEquals(Arrays.asList("payFailed 20100/-4 支付失败，GodSDK未初始化"), events);

		reset(2);
		init();
		events.clear();
		String params = "{\"pmode\":\"wx\",\"pamount\":\"6\"}";
		GodSDKIAP.getInstance().requestPay(activity, params);
		// pmode wx routes to AccountPlugin, which gets the same activity, the unchanged parameter
		// string and the very listener set earlier.
		assertEquals(Arrays.asList("pay AccountPlugin"), events);
		assertSame(activity, lastPay[0]);
		assertEquals(params, lastPay[1]);
		assertSame(iap, lastPay[2]);

		events.clear();
		loginTag = "acc";
		// The plugin for alipay answers "acc" to isLoginRequired. While isLogined is false the pay
		// stops with -3; once it is true the pay reaches PayPlugin.
		GodSDKIAP.getInstance().requestPay(activity, "{}", "alipay");
		idle();
		logined = true;
		GodSDKIAP.getInstance().requestPay(activity, "{}", "alipay");
		assertEquals(Arrays.asList("payFailed 20100/-3 支付需要登录，但未登录", "pay PayPlugin"), events);
	}

	@Test
	public void requestPayDirectlyCreatesOrderFirst() throws Exception {
		// The order server's URL goes into the params, so orders are created against it.
		OrderServer server = OrderServer.start();
		init();
		events.clear();
		GodSDKIAP iap = GodSDKIAP.getInstance();
		String url = "\"url\":\"" + server.url() + "\"";
		// Routing still follows the params' wx and reaches AccountPlugin, while the third
		// argument, alipay, becomes the pmode the plugin receives. That is sent next to order GOD1
		// and the untouched ext.
		iap.requestPayDirectly(activity, "{" + url + ",\"pmode\":\"wx\",\"pamount\":\"6\",\"ext\":\"e1\"}", "alipay");
		await();
		assertEquals(Arrays.asList("pay AccountPlugin"), events);
		JSONObject paid = new JSONObject((String) lastPay[1]);
		assertEquals("GOD1", paid.getString("order"));
		assertEquals("e1", paid.getString("ext"));
		assertEquals("alipay", paid.getString("pmode"));

		events.clear();
		// For pmode 9999 the plugin gets different keys: orderid GOD2 (the server counts up),
		// paytype and pamount.
		iap.requestPayDirectly(activity, "{" + url + ",\"pmode\":\"9999\",\"pamount\":\"8\"}");
		await();
		assertEquals(Arrays.asList("pay AccountPlugin"), events);
		paid = new JSONObject((String) lastPay[1]);
		assertEquals("GOD2", paid.getString("orderid"));
		assertEquals("9999", paid.getString("paytype"));
		assertEquals("8", paid.getString("pamount"));

		events.clear();
		// An amount of 0 is rejected with -2.
		iap.requestPayDirectly(activity, "{" + url + ",\"pmode\":\"wx\",\"pamount\":\"0\"}");
		await();
		assertEquals(Arrays.asList("payFailed 20100/-2 金额无效"), events);

		events.clear();
		// Without a url, order creation fails whether or not a login is required and present, with
		// no wait on any server.
		iap.requestPayDirectly(activity, "{\"pmode\":\"wx\",\"pamount\":\"6\"}");
		loginTag = "acc";
		logined = true;
		iap.requestPayDirectly(activity, "{\"pmode\":\"wx\",\"pamount\":\"6\"}");
		idle();
		assertEquals(Arrays.asList("payFailed 20100/-2 创建订单失败", "payFailed 20100/-2 创建订单失败"), events);

		// Once the server is stopped, a request with its url fails the same way.
		server.stop();
		events.clear();
		iap.requestPayDirectly(activity, "{" + url + ",\"pmode\":\"wx\",\"pamount\":\"6\"}");
		await();
		assertEquals(Arrays.asList("payFailed 20100/-2 创建订单失败"), events);
	}

	@Test
	public void channelSymbolFromAssetElseApkComment() throws Exception {
		// With the app's own resources the symbol is huawei01. GODSDK_SYMBOL is nulled before the
		// second lookup, so the first result does not carry over.
		assertEquals("huawei01", GodSDK.getChannelSymbol(activity));

		set(GodSDK.class, "GODSDK_SYMBOL", null);
		// Builds a one-entry zip whose comment is "channel=hw9;v=1" and points sourceDir at it.
		// The wrapper context uses system resources, so the lookup falls back to that comment and
		// takes the channel value hw9.
		File apk = File.createTempFile("god", ".apk");
		apk.deleteOnExit();
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk));
		zip.putNextEntry(new ZipEntry("a"));
		zip.setComment("channel=hw9;v=1");
		zip.close();
		appInfo().sourceDir = apk.getPath();
		assertEquals("hw9", GodSDK.getChannelSymbol(new ContextWrapper(activity) {
			@Override
			public Resources getResources() {
				return Resources.getSystem();
			}
		}));
	}

	@Test
	public void quitWaitsForEveryPluginAndReleaseReachesAll() throws Exception {
		init();
		events.clear();
		// Quit waits for both plugins: nothing is reported after the first success, and one "quit
		// 0/0 null" comes after the second.
		GodSDK.getInstance().quit(activity);
		assertEquals(2, quits.size());
		quits.get(0).onQuitSuccess(CallbackStatus.obtain());
		idle();
		assertEquals(Collections.emptyList(), events);
		quits.get(1).onQuitSuccess(CallbackStatus.obtain());
		idle();
		assertEquals(Arrays.asList("quit 0/0 null"), events);

		events.clear();
		GodSDK.getInstance().release(activity);
		// Compared as sets because the order of the two releases is not fixed.
		assertEquals(new HashSet<String>(Arrays.asList("release PayPlugin", "release AccountPlugin")), new HashSet<String>(events));

		reset(2);
		// When no plugin needs a quit, quit completes at once with 200/200.
		quitRequired = false;
		init();
		events.clear();
		GodSDK.getInstance().quit(activity);
		idle();
		assertEquals(Arrays.asList("quit 200/200 quit success"), events);
	}

	@Test
	public void specialMethodsReachPlugin() {
		init();
		Map<String, String> args = Collections.singletonMap("x", "1");
		// The core call picks the plugin by class name. The IAP call with pmode wx reaches
		// AccountPlugin, and without a pmode it reaches PayPlugin. echo counts as a supported
		// method, while pay is not one for wx.
		assertEquals("PayPlugin1", GodSDK.getInstance().callSpecialMethod(PayPlugin.class.getName(), "echo", args, null));
		GodSDKIAP iap = GodSDKIAP.getInstance();
		assertEquals("AccountPlugin1", iap.callSpecialMethod("wx", "echo", args, null));
		assertEquals("PayPlugin1", iap.callSpecialMethod("echo", args, null));
		assertTrue(iap.isSupportMethod("echo"));
		assertFalse(iap.isSupportMethod("wx", "pay"));
	}
}
