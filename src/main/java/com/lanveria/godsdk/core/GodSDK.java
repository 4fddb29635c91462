/*
 * Central singleton that loads the channel-SDK plugins listed in an asset XML file, creates each
 * one by reflection, and relays their init and quit callbacks to one outside listener on the main
 * thread. initSDK must run first: it checks the manifest version meta-data, parses the config,
 * selects plugins by SIM operator, and fills mSDKObjectMap, which callSpecialMethod,
 * isQuitRequired, quit and release then read. A channel symbol is read from an asset text file or,
 * failing that, from the APK's ZIP end-of-central-directory comment. Init state and operator are
 * guarded by their own lock objects, while the quit counter is shared between quit and the inside
 * listener.
 */
package com.lanveria.godsdk.core;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.lanveria.godsdk.callback.CallbackStatus;
import com.lanveria.godsdk.callback.SDKListener;
import com.lanveria.godsdk.callback.SpecialMethodListener;
import com.lanveria.godsdk.core.utils.Debug;
import com.lanveria.godsdk.core.utils.Operator;
import com.lanveria.godsdk.core.utils.ReflectUtils;
import com.lanveria.godsdk.protocol.SDKPluginProtocol;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * SDK核心类
 */
public class GodSDK implements ISDKPlugin {

	public static final String LANVERIA_GODSDK_VERSION_CODE = "LANVERIA_GODSDK_VERSION_CODE";
	public static final String LANVERIA_GODSDK_VERSION_NAME = "LANVERIA_GODSDK_VERSION_NAME";
	private static final int GODSDK_VERSION_CODE = 2;
	private static final String GODSDK_VERSION_NAME = "0.0.0.2beta";
	private static final String TAG = "GodSDK";
	private static Debug mDebug;
	private static Handler sMainThreadHandler;
	private static Context sUIContext;
	public static String GODSDK_CONFIG_FILENAME = "GodSDKPlugins.xml";
	public static String GODSDK_CHANNEL_SYMBOL_FILENAME = "GodSDKChannelSymbol.txt";
	private static String GODSDK_SYMBOL = null;

	/**
	 * Activity requestCode 提供者，用作应用内Activity requestCode
	 * 统一管理，需要先调用GodSDK.initSDK方法
	 * 将可供使用requestCode的Iterator设置 每次使用注意检查是否 hasNext
	 */
	public interface IGodSDKIterator<T> {
		boolean hasNext();

		T next();
	}

	/**
	 * Lazily creates the singleton, taking the class lock in syncInit only while instance is still
	 * null.
	 */
	public static GodSDK getInstance() {
		if (instance == null) {
			syncInit();
		}
		return instance;
	}

	/**
	 * 对GodSDK初始化
	 * 
	 */
	private static synchronized void syncInit() {
		if (instance == null) {
			instance = new GodSDK();
		}
	}

	/*
	 * 渠道标识 先读取GODSDK_CHANNEL_SYMBOL_FILENAME文件内容，
	 * 为空时再从apk的ZIP注释中读取
	 */
	public static String getChannelSymbol(Context context) {
		// Asset file first; syncInitChannelSymbol sets "" when the asset is missing, so later
		// calls skip it and go straight to the EOCD scan.
		if (TextUtils.isEmpty(GODSDK_SYMBOL)) {
			syncInitChannelSymbol(context);
		}
		// The EOCD lookup runs on every call for which the symbol is still empty, since a failed
		// read leaves it as "".
		if (TextUtils.isEmpty(GODSDK_SYMBOL)) {
			syncInitChannelSymbolByEOCDField(context);
		}
		return GODSDK_SYMBOL;
	}

	public static void runOnMainThread(Runnable runnable) {
		// Prefers the main-looper handler created in initPluginInfo; otherwise falls back to an
		// Activity context, and with neither the runnable is dropped silently.
		if (sMainThreadHandler != null) {
			sMainThreadHandler.post(runnable);
		}
		else if (sUIContext != null && sUIContext instanceof Activity) {
			((Activity) sUIContext).runOnUiThread(runnable);
		}
	}

	/*
	 * 从apk的ZIP EOCD注释中读取渠道标识
	 * 1.打开apk
	 * 2.从apk尾部向前查找EOCD标记
	 * 3.找到EOCD标记后:
	 *				comment_len_byte	、以 comment_len_byte 为数据长度获取 comment_data
	 * 				comment_data 		、 以 comment_data split([,;]) 获取渠道值
	 */
	private static synchronized void syncInitChannelSymbolByEOCDField(Context context) {

		// 加载资源package类
		PackageManager packageManager = context.getPackageManager();
		try {
			// 取出程序安装路径
			PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
			// sourceDir is the installed APK path, whose ZIP trailer holds the comment read by
			// readComment.
			String sourcedir = packageInfo.applicationInfo.sourceDir;
			// 以路径创建file
			readComment(new File(sourcedir));

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 读取渠道标识
	 * 
	 * @param apkFile
	 */
	private static void readComment(File apkFile) {

		RandomAccessFile random = null;
		try {
			random = new RandomAccessFile(apkFile, "r");
			// 文件长度
			long flag_block_offset = random.length();
			// Scans backward one byte at a time from the last byte of the file, looking for the
			// EOCD signature 50 4B 05 06 ("PK\5\6").
			long flag_block_offset_arrow = 1;
			boolean isCurrentFlag_BlockOffset = true;
			while (flag_block_offset - flag_block_offset_arrow >= 0) {
				random.seek(flag_block_offset - flag_block_offset_arrow);
				// 0x06 is the last signature byte, so the check seeks back three bytes and reads
				// all four, leaving the file pointer just past the signature.
				if (random.readByte() == 0x06) {
					random.seek(flag_block_offset - flag_block_offset_arrow - (0x04 - 0x01));
					byte buf[] = new byte[0x04];
					random.readFully(buf);
					if (buf[0x00] == 0x50 && buf[0x01] == 0x4b && buf[0x02] == 0x05) {
						isCurrentFlag_BlockOffset = false;
						break;
					}
				}
				flag_block_offset_arrow++;
			}

			// No signature anywhere means the symbol is left unchanged.
			if (isCurrentFlag_BlockOffset) {// 未找到EOCD标记
				return;
			}

			// end find block
			// start find comment
			byte comment_byte[] = new byte[18];
			// The 18 bytes after the signature are the fixed EOCD fields; bytes 16 and 17 are the
			// little-endian comment length.
			random.readFully(comment_byte);
			// Example: comment_byte[16] = 0x0A and comment_byte[17] = 0x00 give (0x00 << 8) | 0x0A
			// = 10 comment bytes.
			int comment_len = 0x0000 | ((comment_byte[17] & 0x000000FF) << 8)
					| (comment_byte[16] & 0x000000FF);
			System.out.println(comment_len + "");
			if (comment_len > 0) {
				comment_byte = new byte[comment_len];
				random.readFully(comment_byte);
				// Keeps the value after "=" in the first ","- or ";"-separated piece; for a
				// comment "channel=abc;x=y" the symbol becomes "abc". A piece without "=" throws,
				// and the catch sets "".
				GODSDK_SYMBOL = new String(comment_byte, "UTF-8")
						.split("[,;]")[0].split("=")[1];
			}
		} catch (Exception e) {
			// mDebug is only assigned by the GodSDK constructor, so the instance is fetched here.
			getInstance().getDebugger().e("readComment Exception ", e);
			// An empty string, not null, marks a failed read, so getChannelSymbol's emptiness
			// checks still retry this scan.
			GODSDK_SYMBOL = "";

		} finally {

			if (random != null) {
				try {
					random.close();
				} catch (IOException ioe) {
				}
			}
		}
	}

	/**
	 * 渠道标识，读取GODSDK_CHANNEL_SYMBOL_FILENAME文件内容
	 * 
	 * @param context
	 */
	private static synchronized void syncInitChannelSymbol(Context context) {
		// Only null triggers the asset read; "" from an earlier failure does not.
		if (GODSDK_SYMBOL == null) {
			InputStreamReader sdkStreamReader = null;
			BufferedReader sdkbufferedReader = null;
			String read;
			String line;
			try {

				sdkStreamReader = new InputStreamReader(context.getResources().getAssets()
						.open(GODSDK_CHANNEL_SYMBOL_FILENAME));
				sdkbufferedReader = new BufferedReader(sdkStreamReader);
				read = "";
				// Lines are concatenated without separators, so a multi-line file yields a single
				// token.
				while ((line = sdkbufferedReader.readLine()) != null) {
					read += line;
				}
				sdkbufferedReader.close();
				sdkbufferedReader = null;
				sdkStreamReader.close();
				sdkStreamReader = null;
				// Every space is removed, not only leading and trailing ones.
				GODSDK_SYMBOL = read.replace(" ", "").trim();
			} catch (IOException e) {
				GODSDK_SYMBOL = "";
			} finally {
				if (sdkbufferedReader != null) {
					try {
						sdkbufferedReader.close();
					} catch (IOException e) {
					}
				}
				if (sdkStreamReader != null) {
					try {
						sdkStreamReader.close();
					} catch (IOException e) {
					}
				}
			}
		}
	}

	private static GodSDK instance = null;
	private IGodSDKIterator<Integer> mActivityRequestCodeIterator;
	private Map<String, SDKPluginProtocol> mSDKObjectMap;
	private boolean mDebugMode = false;
	private SDKListener mOutsideSdkListener = null;
	/**
	 * Receives callbacks from every plugin and forwards them to mOutsideSdkListener through
	 * runOnMainThread, so the outside listener is always called on the UI thread.
	 */
	private SDKListener mInsideListener = new SDKListener() {
		@Override
		public void onQuitCancel(final CallbackStatus status) {
			mDebug.i("真实第三方SDK 退出取消");
			runOnMainThread(new Runnable() {

				@Override
				public void run() {
					if (mOutsideSdkListener != null) {
						mOutsideSdkListener.onQuitCancel(status);
					}

				}
			});

		}

		@Override
		public void onQuitSuccess(final CallbackStatus status) {
			mDebug.i("真实第三方SDK 退出成功");
			// Counts plugin quit confirmations; mAlreadyQuitSDKNum is reset to 0 in quit before
			// the plugins are asked to quit.
			mAlreadyQuitSDKNum++;

			// The outside success fires only when every quit-required plugin has reported: with
			// two such plugins, the first success makes the count 1 and nothing is sent, the
			// second makes it 2 and the callback is posted.
			if (mQuitRequiredClassName.size() == mAlreadyQuitSDKNum) {
				runOnMainThread(new Runnable() {

					@Override
					public void run() {
						if (mOutsideSdkListener != null) {
							mOutsideSdkListener.onQuitSuccess(status);
						}
					}
				});
			}
		}

		@Override
		public void onInitFailed(final CallbackStatus status) {
			mDebug.i("真实第三方SDK 初始化失败");
			// Forwarded once per plugin, so with several plugins the outside listener may get
			// several init callbacks.
			if (mOutsideSdkListener != null) {
				runOnMainThread(new Runnable() {
					@Override
					public void run() {
						mOutsideSdkListener.onInitFailed(status);
					}
				});
			}
		}

		@Override
		public void onInitSuccess(final CallbackStatus status) {
			mDebug.i("真实第三方SDK 初始化成功");
			if (mOutsideSdkListener != null) {
				runOnMainThread(new Runnable() {
					@Override
					public void run() {
						mOutsideSdkListener.onInitSuccess(status);
					}
				});
			}
		}
	};

	/**
	 * All parsed plugins, while mNeedInitPluginList holds only those whose card type matches the
	 * current operator.
	 */
	private List<Plugin> mPluginList = null;
	private List<Plugin> mNeedInitPluginList = null;

	private boolean mIsInitSuccess = false;
	private Object mInitLock = new Object();
	private boolean mIsQuitRequiredChecked = false;
	/**
	 * Filled by isQuitRequired and read by quit and by the inside listener's success count.
	 */
	private List<String> mQuitRequiredClassName = new ArrayList<String>();
	private int mAlreadyQuitSDKNum = 0;
	/**
	 * 当前运营商，默认为无SIM卡
	 */
	private Operator mOperator = Operator.NoneSimCard;
	/**
	 * 运营商读写锁对象
	 */
	private Object mOperatorLock = new Object();

	private GodSDK() {
		// mDebug is static but assigned here, so static helpers can log only after getInstance has
		// run.
		mDebug = new Debug(this);

	}

	@SuppressWarnings("unchecked")
	public Object callSpecialMethod(final String className, final String methodName, final Map params,
			final SpecialMethodListener listener) {
		try {
			// Returns null when no plugin with that class name is registered, as well as after an
			// exception.
			if (mSDKObjectMap != null) {
				if (mSDKObjectMap.containsKey(className)) {
					Object object = mSDKObjectMap.get(className);
					// The target method must take (Map, SpecialMethodListener); its return value
					// is handed back unchanged.
					return ReflectUtils.invokeMethod(className, methodName, new Class[] { Map.class,
							SpecialMethodListener.class }, object, new Object[] { params, listener });
				}
			}

		} catch (Exception e) {
			mDebug.e("callSpecialMethod " + methodName + "Exception", e);
			if (listener != null) {
				// On failure the listener receives main status 30100 and sub status -2 on the main
				// thread.
				runOnMainThread(new Runnable() {
					@Override
					public void run() {
						CallbackStatus status = CallbackStatus.obtain();
						status.setMainStatus(30100);
						status.setSubStatus(-2);
						status.setMsg("callSpecialMethod发生异常");
						listener.onCallFailed(status, null);
					}
				});
			}
		}

		return null;
	}

	/**
	 * 根据配置创建并初始化各插件SDK对象
	 * 
	 * @param activity
	 * @param quitObjectIgnore
	 *            不需要初始化的插件类名
	 * @return boolean 是否全部初始化成功
	 */

	@SuppressWarnings("unused")
	private boolean initPluginInfo(Activity activity, String... quitObjectIgnore) {
		try {
			// The handler and map are prepared before the version check, so callbacks posted on
			// failure already have a main-thread handler.
			initMainThreadHandler();
			initSDKObjectMap();
			// Init stops here unless the manifest meta-data matches this class's version code and
			// name, reporting status 100/101.
			if (!isVersionConfigRight(activity)) {
				if (mOutsideSdkListener != null) {
					runOnMainThread(new Runnable() {
						@Override
						public void run() {
							CallbackStatus status = CallbackStatus.obtain();
							status.setMainStatus(100);
							status.setSubStatus(101);
							status.setMsg("GodSDK版本号配置不正确");
							mOutsideSdkListener.onInitFailed(status);
						}
					});
				}
				setIsInitSuccess(false);
				return false;
			}
			mPluginList = GodSDKConfigParser.parse(
					activity.getAssets().open(GODSDK_CONFIG_FILENAME), "UTF-8");
			List<String> quitObjectIgnoreList = null;
			if (quitObjectIgnore != null && quitObjectIgnore.length > 0) {
				 quitObjectIgnoreList = Arrays.asList(quitObjectIgnore);
			}

			// The operator must be set before the loop because isNeedToInit reads it.
			setOperator(Operator.getCurrentOperator(activity));

			// 根据运营商去判断哪些渠道sdk需要初始化
			mNeedInitPluginList = new ArrayList<Plugin>();

			for (Plugin plugin : mPluginList) {
				String className = plugin.getClassName();
				if (quitObjectIgnoreList != null && quitObjectIgnoreList.contains(className)) {
					mDebug.i("class class == " + plugin.getClassName() + "does not init");
					continue;
				}
				Class clazz = ReflectUtils.getClass(className);
				// Plugins are created through a constructor found by ReflectUtils and must
				// implement SDKPluginProtocol, or the cast throws and init fails.
				SDKPluginProtocol object = (SDKPluginProtocol) ReflectUtils.constructObject(clazz, null, null);

				// 根据运营商去判断哪些渠道sdk需要初始化
				if (isNeedToInit(plugin)) {
					mNeedInitPluginList.add(plugin);
				}

				mSDKObjectMap.put(className, object);
				// Each plugin's lifecycle listener is registered with ActivityAgent before its
				// initSDK runs.
				ActivityAgent.addListener(object.getActivityLifeCycleListener());
				Map params = plugin.getParams();
				boolean isInitSDKSuccess = (Boolean) ReflectUtils.invokeMethod(clazz, "initSDK", new Class[] {
						Activity.class, Map.class, SDKListener.class }, object, new Object[] { activity, params,
						mInsideListener });
				mDebug.i("class class == " + plugin.getClassName() + ", initSDK result == " + isInitSDKSuccess);
				if (!isInitSDKSuccess) {
					// One plugin returning false aborts the loop; plugins handled earlier stay
					// registered in mSDKObjectMap.
					throw new Exception(plugin.getClassName() + "初始化异常");
				}

			}
			setIsInitSuccess(true);
			return true;
		} catch (Exception e) {
			setIsInitSuccess(false);
			mDebug.e("真实第三方SDK初始化异常", e);
			if (mOutsideSdkListener != null) {
				runOnMainThread(new Runnable() {
					@Override
					public void run() {
						CallbackStatus status = CallbackStatus.obtain();
						// Any exception, including a failed plugin init, is reported as status
						// 100/-2.
						status.setMainStatus(100);
						status.setSubStatus(-2);
						status.setMsg("GodSDK初始化异常");
						mOutsideSdkListener.onInitFailed(status);
					}
				});
			}

			return false;
		}
	}

	private synchronized void initMainThreadHandler() {
		if (sMainThreadHandler == null) {
			sMainThreadHandler = new Handler(Looper.getMainLooper());
		}
	}

	private void initSDKObjectMap() {
		if (mSDKObjectMap == null) {
			mSDKObjectMap = new HashMap<String, SDKPluginProtocol>();
		}
	}

	/**
	 * 该插件是否需要初始化
	 * 
	 * @param plugin
	 * @return
	 */
	private boolean isNeedToInit(Plugin plugin) {
		String cardtype = plugin.getCardType();
		mDebug.i("----------InitPluginSDK isNeedInit cardType=" + cardtype);
		// A plugin with no card type applies to every operator.
		if (TextUtils.isEmpty(cardtype)) {
			return true;
		} else {
			try {
				int currentPhoneCardIdentity = getOperator().getIdInServer();
				mDebug.i("----------InitPluginSDK isNeedInit currentPhoneCardIdentity=" + currentPhoneCardIdentity);
				// Card type is a comma list of server ids; with "1,3" an operator id of 3 matches
				// and 2 does not.
				String[] strs = cardtype.split(",");
				for (String temp : strs) {
					if (Integer.toString(currentPhoneCardIdentity).equals(temp)) {
						return true;
					}
				}
			} catch (Exception e) {
				mDebug.e("cardtype is error type," + e.getMessage());
				// A malformed card type counts as needing init rather than excluding the plugin.
				return true;
			}
		}
		return false;
	}

	/**
	 * 检查Manifest中配置的GodSDK版本
	 * 
	 * @return 该版本配置是否正确
	 */
	private boolean isVersionConfigRight(Context context) {
		String godsdkVersionName = getVersionName();
		int godsdkVersionCode = getVersionCode();
		int manifestVersionCode = 0;
		String manifestVersionName = null;

		try {
			ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			Bundle bundle = appInfo.metaData;
			// Missing meta-data fails the check outright.
			if (bundle == null)
				return false;
			manifestVersionName = bundle.getString(LANVERIA_GODSDK_VERSION_NAME);
			// Bundle.getInt returns 0 for a missing key, and a missing name gives null, which
			// never equals the version name.
			manifestVersionCode = bundle.getInt(LANVERIA_GODSDK_VERSION_CODE);
			mDebug.i("GodSDK VersionCode == " + godsdkVersionCode + ", GodSDK Manifest VersionCode == "
					+ manifestVersionCode);
			mDebug.i("GodSDK VersionName == " + godsdkVersionName + ", GodSDK Manifest VersionName == "
					+ manifestVersionName);
			return godsdkVersionName.equals(manifestVersionName) && godsdkVersionCode == manifestVersionCode;

		} catch (PackageManager.NameNotFoundException e) {
			mDebug.e("isVersionConfigRight Exception ", e);
			return false;
		}

	}

	/**
	 * Synchronized so concurrent callers never take the same code from the iterator; throws when
	 * no iterator was set or it is exhausted.
	 */
	synchronized int getActivityRequestCode() throws Exception {
		if (mActivityRequestCodeIterator == null) {
			throw new Exception("没有设置可以获取Activity Request Code 的Iterator!");
		}
		if (!mActivityRequestCodeIterator.hasNext()) {
			throw new Exception("没有足够的Activity Request Code可供使用!");
		}
		return mActivityRequestCodeIterator.next();
	}

	@Override
	public boolean getDebugMode() {
		return mDebugMode;
	}

	@Override
	public String getDebugTag() {
		return TAG;
	}

	public Debug getDebugger() {
		return mDebug;
	}

	List<Plugin> getNeedPluginListByType(IPlugin iPlugin) throws Exception {
		return getPluginListByType(iPlugin.getPluginType(), mNeedInitPluginList);
	}

	/**
	 * 获得该运营商
	 * 
	 * @return
	 */
	public Operator getOperator() {
		synchronized (mOperatorLock) {
			return mOperator;
		}
	}

	List<Plugin> getPluginList() {
		return mPluginList;
	}

	List<Plugin> getPluginListByType(IPlugin iPlugin) throws Exception {
		return getPluginListByType(iPlugin.getPluginType(), mPluginList);
	}

	List<Plugin> getPluginListByType(PluginType pluginType, List<Plugin> plugins) throws Exception {
		// Null or empty input yields null rather than an empty list, so callers must check for
		// null.
		if ((plugins == null) || plugins.size() == 0) {
			return null;
		}
		List<Plugin> result = new ArrayList<Plugin>();

		for (Plugin plugin : plugins) {
			try {
				// Plugin types are bit masks stored as strings: type "5" (binary 101) matches a
				// needed type 4 because 5 & 4 = 4, but not 2 because 5 & 2 = 0.
				int type = Integer.valueOf(plugin.getPluginType());
				int needType = pluginType.getType();
				if ((type & needType) == needType) {
					result.add(plugin);
				}

			} catch (NumberFormatException e) {
				// A non-numeric type is logged and that plugin skipped.
				mDebug.e("Plugin Type NumberFormatException plugin.getPluginType() = " + plugin.getPluginType(), e);
			}

		}
		return result;
	}

	SDKPluginProtocol getPluginObjectByClassName(String className) {
		if (mSDKObjectMap == null)
			return null;
		return mSDKObjectMap.get(className);
	}

	@Override
	public PluginType getPluginType() {
		return PluginType.SDK;
	}

	SDKListener getSDKListener() {
		return mOutsideSdkListener;
	}

	@Override
	public int getVersionCode() {
		return GODSDK_VERSION_CODE;
	}

	@Override
	public String getVersionName() {
		return GODSDK_VERSION_NAME;
	}

	/**
	 * GodSDK初始化
	 * 
	 * @param activity
	 * @param iterator
	 *            可以使用的Activity requestCode
	 * @param pluginPackageClassNameIgnore
	 *            用于忽略初始化的pluginPackageClassNameIgnore
	 * @return
	 */
	@Override
	public boolean initSDK(Activity activity, IGodSDKIterator<Integer> iterator,
			String... pluginPackageClassNameIgnore) {
		// A successful init is never repeated, while after a failure the next call runs the whole
		// initialization again.
		if (isInitSuccess()) {
			mDebug.i("GodSDK.initSDK已经调用过");
			return true;
		}
		boolean initPluginInfo = initPluginInfo(activity, pluginPackageClassNameIgnore);
		// The iterator is stored even when plugin initialization failed.
		setActivityRequestCodeIterator(iterator);
		// 让程序提前加载IAP/Account配置
		GodSDKIAP.getInstance().getSupportingPmodes();
		GodSDKAccount.getInstance().getSupportLoginTags();
		return initPluginInfo;

	}

	public boolean isInitSuccess() {
		synchronized (mInitLock) {
			return mIsInitSuccess;
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public synchronized boolean isQuitRequired() {
		// After one complete scan the cached names answer every later call without asking the
		// plugins again.
		if (mIsQuitRequiredChecked) {
			return mQuitRequiredClassName != null && mQuitRequiredClassName.size() > 0;
		}
		boolean result = false;
		if (mQuitRequiredClassName != null) {
			mQuitRequiredClassName.clear();
		} else {
			mQuitRequiredClassName = new ArrayList<String>();
		}
		try {
			for (String className : mSDKObjectMap.keySet()) {
				Class<SDKPluginProtocol> clazz = SDKPluginProtocol.class;
				SDKPluginProtocol object = mSDKObjectMap.get(className);
				boolean isRequired = (Boolean) ReflectUtils
						.invokeMethod(clazz, "isQuitRequired", null, object, null);
				if (isRequired) {
					mQuitRequiredClassName.add(className);
					result = true;
				}
			}
			// Set only after every plugin answered; an exception leaves it false so the next call
			// clears the list and rescans.
			mIsQuitRequiredChecked = true;
		} catch (Exception e) {
			mDebug.e("isQuitRequired Exception", e);
		}
		return result;
	}

	public String printExceptionMsg(Throwable e) {
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		// Each cause in the chain is printed again after e's own trace, so cause traces may appear
		// more than once in the result.
		e.printStackTrace(pw);
		Throwable thr = e.getCause();
		while (thr != null) {
			thr.printStackTrace(pw);
			thr = thr.getCause();
		}

		pw.close();
		return sw.toString();
	}

	@Override
	public void quit(final Activity activity) {
		// Plugins that need no quit step are not called; only those named in
		// mQuitRequiredClassName are.
		if (isQuitRequired()) {
			mAlreadyQuitSDKNum = 0;
			for (String className : mQuitRequiredClassName) {

				try {
					Class<SDKPluginProtocol> clazz = SDKPluginProtocol.class;
					SDKPluginProtocol object = mSDKObjectMap.get(className);
					ReflectUtils.invokeMethod(clazz, "quit", new Class[] { Activity.class, SDKListener.class },
							object, new Object[] { activity, mInsideListener });
				} catch (Exception e) {
					// A plugin whose quit call throws never reports success, so the inside
					// listener's count cannot reach the total.
					mDebug.e(className + " quit Exception", e);
				}
			}
		} else {
			// With no quit-required plugin, success 200/200 is reported straight away on the main
			// thread.
			final CallbackStatus status = CallbackStatus.obtain();
			status.setMainStatus(200);
			status.setSubStatus(200);
			status.setMsg("quit success");
			runOnMainThread(new Runnable() {

				@Override
				public void run() {
					if (mOutsideSdkListener != null) {
						mOutsideSdkListener.onQuitSuccess(status);
					}
				}
			});

		}

	}

	@SuppressWarnings("unchecked")
	@Override
	public void release(final Activity activity) {
		if (mSDKObjectMap != null && mSDKObjectMap.size() > 0) {
			// Release is attempted on every registered plugin, and exceptions from one do not stop
			// the others.
			for (String classname : mSDKObjectMap.keySet()) {
				try {
					Class<SDKPluginProtocol> clazz = SDKPluginProtocol.class;
					SDKPluginProtocol object = mSDKObjectMap.get(classname);
					ReflectUtils.invokeMethod(clazz, "release", new Class[] { Activity.class }, object,
							new Object[] { activity });
				} catch (Exception e) {

				}
			}
		}
	}

	@Override
	public void setDebugMode(boolean isDebugMode) {
		mDebugMode = isDebugMode;
	}

	private void setActivityRequestCodeIterator(IGodSDKIterator<Integer> iterator) {
		mActivityRequestCodeIterator = iterator;
	}

	/**
	 * Written under mInitLock so isInitSuccess reads it consistently from any thread.
	 */
	private void setIsInitSuccess(boolean isInitSuccess) {
		synchronized (mInitLock) {
			mIsInitSuccess = isInitSuccess;
		}
	}

	public void setOperator(Operator operator) {
		// Paired with getOperator's lock on the same object.
		synchronized (mOperatorLock) {
			this.mOperator = operator;
		}
	}

	@Override
	public void setSDKListener(SDKListener sdkListener) {
		// Not locked; callbacks read this field when their runnable executes, so a listener
		// swapped before then receives them.
		mOutsideSdkListener = sdkListener;

	}
}
