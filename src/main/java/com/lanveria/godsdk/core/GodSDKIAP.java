/*
 * Routes in-app payment requests to plugins, choosing each plugin by a payment-mode string (pmode)
 * and calling it through reflection. A pmode-to-plugin-class map is built lazily from every IAP
 * plugin's reflective getPmode value. A second map drops modes whose bracketed card type differs
 * from the current operator id. requestPay checks SDK initialisation and any login requirement,
 * then calls the plugin's pay method. requestPayDirectly first creates an order over HTTP (or
 * through the barcode flow for pmode "9999") and pays with the merged parameters. Failures go to
 * the shared IAPListener as status 20100 with a sub code, mostly posted to the main thread.
 */
package com.lanveria.godsdk.core;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.lanveria.godsdk.callback.CallbackStatus;
import com.lanveria.godsdk.callback.IAPListener;
import com.lanveria.godsdk.callback.SpecialMethodListener;
import com.lanveria.godsdk.core.utils.Debug;
import com.lanveria.godsdk.core.utils.HttpTask;
import com.lanveria.godsdk.core.utils.HttpUtils;
import com.lanveria.godsdk.core.utils.ReflectUtils;
import com.lanveria.godsdk.protocol.IAPPluginProtocol;
import com.lanveria.godsdk.protocol.SDKPluginProtocol;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * GodSDK支付主类
 * 
 */
public class GodSDKIAP implements IIAPPlugin {
    /**
     * Returned by getDebugTag.
     */
    private static final String TAG = "GodSDKIAP";
    /**
     * Protocol class on which getPmode, pay and isLoginRequired are looked up reflectively and
     * then invoked on each plugin's IAP object.
     */
    private static final Class IAP_PLUGIN_PROTOCOL = IAPPluginProtocol.class;

    /**
     * Lazily created singleton, assigned only inside syncInit.
     */
    private static GodSDKIAP instance = null;
    /**
     * Receives every payment outcome and is handed to the plugin at each pay call; while it is
     * null, failures raised by this class are dropped without notice.
     */
    private IAPListener mIAPListener = null;
    /**
     * Only stored by setDebugMode and returned by getDebugMode.
     */
    private boolean mDebugMode = false;
    /**
     * All logging in this class goes through this wrapper, which is built with this instance.
     */
    private Debug mDebug = new Debug(this);
    /**
     * pmode to plugin class name for all IAP plugins; replaced by a new map whenever
     * isInitSupporingPmodes is false on access.
     */
    private Map<String, String> mSupportingPmodesMap;
    /**
     * Same shape as mSupportingPmodesMap, but built from getNeedPluginListByType with the operator
     * filter applied.
     */
    private Map<String, String> mSupportingPmodesMapByFilter;
    /**
     * Built once when null; its first element is the default pmode.
     */
    private List<String> mPmodePriorityList;
    /**
     * Set true only after a complete unfiltered build, so false makes the next
     * getSupportingPmodesMap call rebuild.
     */
    private boolean isInitSupporingPmodes = false;
    /**
     * Filtered-build counterpart of isInitSupporingPmodes.
     */
    private boolean isInitSupporingPmodesByFilter = false;

    /**
     * Private so that the only instance comes from getInstance.
     */
    private GodSDKIAP() {

    }

    /**
     * 创建二维码订单并支付
     * 
     * @param activity
     * @param orderParams
     *            二维码支付所需要的参数
     */
    private void createBareCodeOrderAndPay(final Activity activity,
            final String orderParams) throws Exception {

        // Barcode flow: a local call builds the request, an asynchronous GET creates the order,
        // and dealOrderInfo then pays through pmode "9999".
        mDebug.d("createBareCodeOrderAndPay go in");
        // Empty or null params fail with 20100/-2 before any request is made.
        if (TextUtils.isEmpty(orderParams)) {
            responseCallbackPay(
                    20100,
                    -2,
                    "创建订单失败,传入下单参数为null");
            return;
        }

        // Expected to return JSON with "ret" and "result". A non-JSON string throws JSONException
        // here, and the caller reports it as 20100/-2.
        final String httpParams = HttpUtils.generateBareCodeURL(activity,
                orderParams);

        JSONObject data = new JSONObject(httpParams);
        // getInt and getString throw when "ret" or "result" is missing, and the exception
        // propagates to requestPayDirectly.
        int ret = data.getInt("ret");
        String result = data.getString("result");
        // Only ret 1 means "result" holds the address to GET; any other value reports the whole
        // generated JSON string as the failure message.
        if (ret == 1) {
            new HttpTask(activity) {
                @Override
                protected void onPostExecute(Bundle result) {
                    // A null bundle is the HttpTask signal for a failed request, so it is reported
                    // as a network failure.
                    if (result == null) {
                        mDebug.d("create order failed,maybe network is disconnected");
                        responseCallbackPay(
                                20100,
                                -2, "创建订单失败");
                    } else {
                        String response;
                        try {
                            // The response body sits under "http_body" as raw bytes and is decoded
                            // as UTF-8.
                            response = new String(
                                    result.getByteArray("http_body"), "UTF-8");
                            GodSDK.getInstance().getDebugger()
                                    .d("barecode 订单信息：" + response);
                            // Any JSONException from dealOrderInfo is caught below and reported as
                            // a parse failure (20100/-2).
                            dealOrderInfo(activity, orderParams, response);
                        } catch (Exception e) {
                            e.printStackTrace();
                            mDebug.d("parse order response error:"
                                    + e.getMessage());
                            responseCallbackPay(
                                    20100,
                                    -2,
                                    "解析订单参数异常");
                        }
                    }
                }
            }.doGet(result);
        } else {
            // The message here is the full JSON text that HttpUtils returned, not only its
            // "result" field.
            responseCallbackPay(20100,
                    -2, httpParams);
        }
    }

    /**
     * 根据传入的参数创建订单，并通知SDK进行支付
     * 
     * @param activity
     * @param orderParams
     *            创建订单所需要的参数
     * @param pmode
     *            支付模式
     */
    private void createOrderAndPay(final Activity activity,
            final String orderParams, final String pmode) throws Exception {
        // orderParams 包含创建订单的url

        HashMap orderParamMap = HttpUtils
                .jsonStrToMap(orderParams);

        // The order endpoint comes from the "url" key of the caller's JSON, and genURL receives
        // the whole map to build the request.
        String orderUrl = (String) orderParamMap.get("url");
        // 生成请求地址
        String httpParams = HttpUtils.genURL(activity, orderUrl, orderParamMap);
        // The same map object is reused, so the final pay parameters keep every original order
        // field plus order, ext and pmode.
        final HashMap payParamMap = orderParamMap;
        // 请求服务器创建订单
        new HttpTask(activity) {
            @Override
            protected void onPostExecute(Bundle result) {
                // A null bundle means the request failed, so it is reported as a network failure.
                if (result == null) {
                    mDebug.d("create order failed,maybe network is disconnected");
                    responseCallbackPay(
                            20100,
                            -2, "创建订单失败");
                } else {
                    String response;
                    try {
                        response = new String(
                                result.getByteArray("http_body"), "UTF-8");
                        GodSDK.getInstance().getDebugger()
                                .d("订单信息：" + response);
                        // RET and MSG are required; if either is missing, getString throws and the
                        // case is reported as a parse failure.
                        JSONObject data = new JSONObject(response);
                        String ret = data.getString("RET");
                        String msg = data.getString("MSG");
                        // Only the string "0" counts as success; for any other RET, the server's
                        // MSG becomes the failure message.
                        if ("0".equals(ret)) {
                            String order = data.getString("ORDER");
                            // The value is discarded, but the call still makes PAMOUNT mandatory:
                            // a response without it throws and is reported as a parse failure.
                            data.getString("PAMOUNT");
                            String ext = data.getString("EXT");
                            // The server's PMODE chooses the plugin in pay, while the caller's
                            // pmode is stored in the parameters. For example, a call with pmode
                            // "A" and a server answer of PMODE "B" sends JSON containing pmode "A"
                            // to plugin "B".
                            String pmodes = data.getString("PMODE");
                            payParamMap.put("order", order);
                            payParamMap.put("ext", ext);
                            payParamMap.put("pmode", pmode);
                            // Serialises the merged map, original fields included, into the JSON
                            // string passed to the plugin.
                            JSONObject jo = new JSONObject(payParamMap);
                            String finalParams = jo.toString();
                            pay(activity, finalParams, pmodes);
                        } else {
                            mDebug.d("create order failed:" + msg);
                            responseCallbackPay(
                                    20100,
                                    -2, msg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        mDebug.d("parse order response error:" + e.getMessage());
                        responseCallbackPay(
                                20100,
                                -2,
                                "解析订单参数异常");
                    }
                }
            }
        }.doGet(httpParams);
    }

    /**
     * Turns a successful barcode order response into pay parameters and pays through pmode "9999",
     * or reports the server's MSG when RET is not "0". PAYTYPE, ORDER, PAMOUNT and EXT are
     * required, and a missing one throws JSONException to the caller. The remaining fields are
     * optional and default to empty strings or 0.
     */
    private void dealOrderInfo(final Activity activity,
            final String orderParams, final String response)
            throws JSONException {
        JSONObject data = new JSONObject(response);
        String ret = data.getString("RET");
        String msg = data.getString("MSG");
        if ("0".equals(ret)) {
            String payType = data.getString("PAYTYPE");
            String orderID = data.getString("ORDER");
            String pamount = data.getString("PAMOUNT");
            String ext = data.getString("EXT");
            String itemID = data.optString("ITEM_ID");
            String url = data.optString("URL");
            String smsNumbers = data.optString("SMS_RECEIVERS");
            String shield = data.optString("SHIELD");
            // A missing SMS_COUNT gives 0, so the loop adds nothing and smsbody becomes an empty
            // array.
            int number = data.optInt("SMS_COUNT");
            JSONObject smsBody = new JSONObject();
            // When SMS_RECEIVERS is absent or empty, receivers is sent as an empty JSON object.
            if (!TextUtils.isEmpty(smsNumbers)) {
                // SMS_RECEIVERS is itself a JSON string whose nested objects are keyed address1,
                // address2 and so on.
                JSONObject jb = new JSONObject(smsNumbers);
                List<JSONObject> list = new LinkedList<JSONObject>();
                JSONObject o = null;
                // For SMS_COUNT 2, keys address1 and address2 are read; a key that is missing adds
                // a null entry to the list.
                for (int i = 0; i < number; i++) {
                    String key = "address" + (i + 1);
                    o = jb.optJSONObject(key);
                    list.add(o);
                }
                smsBody.put("smsbody", new JSONArray(list));
            }
            mDebug.d("dealOrderInfo------------smsBody=" + smsBody);
            // orderParams must be a JSON object; its fields are kept, and the puts below overwrite
            // any field with the same name.
            JSONObject payJson = new JSONObject(orderParams);
            payJson.put("paytype", payType);
            payJson.put("receivers", smsBody);
            payJson.put("orderid", orderID);
            payJson.put("pamount", pamount);
            payJson.put("url", url);
            payJson.put("ext", ext);
            payJson.put("shield", shield);
            payJson.put("itemId", itemID);
            mDebug.d("dealOrderInfo------------payResult=" + payJson);
            // Always routed to the plugin registered under pmode "9999", whatever PAYTYPE says.
            pay(activity, payJson.toString(), "9999");
        } else {
            mDebug.d("create order failed:" + msg);
            responseCallbackPay(20100,
                    -2, msg);
        }
    }

    /**
     * The first null check avoids locking on every call, and syncInit checks again under the lock.
     */
    public static GodSDKIAP getInstance() {
        if (instance == null) {
            syncInit();
        }
        return instance;
    }

    /**
     * Uses the unfiltered map; both callers catch whatever the lookup throws for an unknown pmode.
     */
    private SDKPluginProtocol getPluginObjectByPmode(String pmode)
            throws Exception {
        String className = getSupportingPmodesMap().get(pmode);
        return GodSDK.getInstance().getPluginObjectByClassName(className);
    }

    /**
     * 通过插件的类全名得到支付模式
     * 
     * @param className
     *            指插件的类全名
     * @return
     */
    private String getPmodeByClassName(String className) {
        // Returns null if the plugin lookup or the reflective getPmode call throws; the exception
        // is only logged.
        String pmode = null;
        try {
            SDKPluginProtocol plugin = GodSDK.getInstance()
                    .getPluginObjectByClassName(className);
            // getPmode is a no-argument method called on the plugin's IAP object through the
            // protocol class.
            Object pluginObject = plugin.getPluginByType(PluginType.IAP);
            pmode = (String) ReflectUtils.invokeMethod(IAP_PLUGIN_PROTOCOL,
                    "getPmode", null, pluginObject, null);
        } catch (Exception e) {
            mDebug.e("getPmodeByClassName Exception", e);
        }
        return pmode;
    }

    /**
     * 初始化支付模式与插件类名的对应关系，map中的key为支付模式，value就是插件的类的完整路径
     * 
     * @return
     */
    private Map<String, String> getSupportingPmodesMap() {
        // Each rebuild allocates a new map, so key sets handed out earlier still reflect the old
        // map.
        if (mSupportingPmodesMap == null || !isInitSupporingPmodes()) {
            this.mSupportingPmodesMap = new HashMap<String, String>();
            initSupportingPmodes(this.mSupportingPmodesMap, false);
        }
        return mSupportingPmodesMap;
    }

    /**
     * 根据过滤条件，初始化支付模式与插件类名的对应关系
     * 
     * @return
     */
    private Map<String, String> getSupportingPmodesMapByFilter() {
        // Same lazy rebuild as getSupportingPmodesMap, but with filtering enabled.
        if (mSupportingPmodesMapByFilter == null
                || !isInitSupporingPmodesByFilter()) {
            this.mSupportingPmodesMapByFilter = new HashMap<String, String>();
            initSupportingPmodes(this.mSupportingPmodesMapByFilter, true);
        }
        return mSupportingPmodesMapByFilter;

    }

    /**
     * 初始化默认的支付模式优先级列表
     */
    private synchronized void initDefaultPmodePriorityList() {
        // The list is allocated before it is filled, so a failed build still leaves it non-null
        // and getDefaultPmode will not retry.
        if (mPmodePriorityList == null) {
            mPmodePriorityList = new ArrayList<String>();
        }
        List<Plugin> plugins = GodSDK.getInstance().getPluginList();
        try {
            for (Plugin plugin : plugins) {
                try {
                    // A non-numeric plugin type is logged and skips only that plugin.
                    int pType = Integer.valueOf(plugin.getPluginType());
                    int iapPType = this.getPluginType().getType();
                    String pmodes;
                    String[] modes;

                    // Bitmask test: the plugin qualifies only if it has every IAP bit. For
                    // example, with an IAP value of 2, a plugin type of 6 gives 6 & 2 = 2 and is
                    // included.
                    if ((pType & iapPType) == iapPType) {
                        pmodes = getPmodeByClassName(plugin.getClassName())
                                .trim();
                        if (!TextUtils.isEmpty(pmodes)) {
                            // Splits on ASCII comma, underscore, hyphen and semicolon only; unlike
                            // initSupportingPmodes, full-width separators and bracketed card types
                            // are left as written.
                            modes = pmodes.split("[,_\\-;]");
                            for (String pmode : modes) {
                                if (!TextUtils.isEmpty(pmode)) {
                                    // Order follows the plugin list and then the order inside each
                                    // pmode string, so the first mode of the first IAP plugin
                                    // becomes the default.
                                    mPmodePriorityList.add(pmode);
                                }
                            }
                        }
                        mDebug.i("initDefaultPmodePriorityList pmodes list="
                                + Arrays.asList(mPmodePriorityList));
                    }
                } catch (NumberFormatException e) {
                    mDebug.e(
                            "initDefaultPmodePriorityList Plugin Type NumberFormatException plugin.getPluginType() = "
                                    + plugin.getPluginType(), e);
                }
            }
        } catch (Exception e) {
            mDebug.e("initDefaultPmodePriorityList Exception", e);
        }
    }

    /**
     * 初始化支持的支付模式
     * 
     * @param map
     *            最后得到结构：
     *            key 是支付模式，value 是插件的类全名
     * @param filter
     *            是否按当前手机卡的运营商过滤
     */
    private synchronized void initSupportingPmodes(Map<String, String> map,
            boolean filter) {
        // Fills the given map in place, and sets the matching init flag only after the loop over
        // all plugins finishes.
        try {
            GodSDK.getInstance().getDebugger().d("GodSDKIAP initSupportingPmodes.");
            List<Plugin> plugins = null;
            // Filtered builds take their plugins from getNeedPluginListByType, and unfiltered
            // builds from getPluginListByType.
            if (filter) {
                plugins = GodSDK.getInstance().getNeedPluginListByType(this);
            } else {
                plugins = GodSDK.getInstance().getPluginListByType(this);
            }
            // With a null plugin list, no flag is set, so the next getter call tries again.
            if (plugins != null) {
                String pmodes;
                String[] modes;
                String className;
                // 获取当前手机卡的运营商
                int currentPhoneCardIdentity = GodSDK.getInstance()
                        .getOperator().getIdInServer();
                GodSDK.getInstance().getDebugger()
                        .d("GodSDKIAP initSupportingPmodes currentPhoneCardIdentity"
                                        + currentPhoneCardIdentity);
                for (Plugin plugin : plugins) {
                    className = plugin.getClassName();
                    // 例如：这里pmodes 可能是 "ddd,alipay"
                    pmodes = getPmodeByClassName(className).trim();
                    if (!TextUtils.isEmpty(pmodes)) {
                        // Also splits on the full-width comma and semicolon, so "a，b；c" yields
                        // three modes.
                        modes = pmodes.split("[，,_\\-;；]");
                        for (String pmode : modes) {
                            String cardType = "";
                            // Splits on an ASCII or full-width opening bracket and drops the last
                            // character of the second part as the closing bracket. For example,
                            // "alipay(2)" gives pmode "alipay" and card type "2"; "alipay()" gives
                            // an empty card type.
                            String[] pArr = pmode.split("[\\（\\(]");
                            if (pArr.length > 1) {
                                cardType = pArr[1].substring(0,
                                        pArr[1].length() - 1);
                                pmode = pArr[0];
                                GodSDK.getInstance()
                                        .getDebugger()
                                        .d("GodSDKIAP initSupportingPmodes pmode = "
                                                        + pmode
                                                        + " cardType = "
                                                        + cardType);
                                // 不过滤的时候，都加上
                                if (!filter) {
                                    // Without filtering, a mode with a card type is kept whatever
                                    // the current card.
                                    map.put(pmode, className);
                                    continue;
                                }
                                // 过滤的时候，存在运营商标识，而且不等于当前
                                if (!TextUtils.isEmpty(cardType)
                                        && !Integer.toString(
                                                currentPhoneCardIdentity)
                                                .equals(cardType)) {
                                    continue;
                                }
                            }
                            // Modes without brackets are always kept; when two plugins declare the
                            // same pmode, the later plugin's class name overwrites the earlier
                            // one.
                            map.put(pmode, className);
                        }
                    }
                }
                if (filter) {
                    setInitSupporingPmodesByFilter(true);
                } else {
                    setInitSupporingPmodes(true);
                }
            } else {
                mDebug.e("GodSDKIAP plugin is not parsed all");
            }
        } catch (Exception e) {
            // Only the unfiltered flag is cleared here, and the map keeps any entries added before
            // the exception.
            mDebug.e("initSupporingPmodes Exception", e);
            setInitSupporingPmodes(false);
        }
    }

    /**
     * Invokes the plugin's pay(Activity, String, IAPListener) with the current listener, and the
     * plugin reports the result through it. An unknown pmode or any reflective failure ends in the
     * catch, which reports 20100/-2 with the pmode.
     */
    private void pay(final Activity activity, final String params,
            final String pmode) {
        try {
            Object pluginObject = getPluginObjectByPmode(pmode)
                    .getPluginByType(PluginType.IAP);
            ReflectUtils.invokeMethod(IAP_PLUGIN_PROTOCOL, "pay",
                    new Class[] { Activity.class, String.class,
                            IAPListener.class },
                    pluginObject, new Object[] { activity, params,
                            mIAPListener });
        } catch (Exception e) {
            mDebug.e("GodSDKIAP.pay Exception", e);
            // With no listener, the failure is only logged.
            if (mIAPListener != null) {
                GodSDK.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        CallbackStatus cs = CallbackStatus.obtain();
                        cs.setMainStatus(20100);
                        cs.setSubStatus(-2);
                        cs.setMsg("请求支付异常");
                        mIAPListener.onPayFailed(cs, pmode);
                    }
                });
            }
        }
    }

    /**
     * The class-level lock and second null check make two racing first calls create one instance.
     */
    private static synchronized void syncInit() {
        if (instance == null) {
            instance = new GodSDKIAP();
        }
    }

    /**
     * Resolves the plugin through the unfiltered map and looks up methodName on the IAP object's
     * runtime class with a (Map, SpecialMethodListener) signature. It returns that method's
     * result; on any exception it posts onCallFailed with 30100/-2 to the main thread and returns
     * null.
     */
    @Override
    public Object callSpecialMethod(String pmode, String methodName, Map args,
            final SpecialMethodListener listener) {
        try {
            String className = getSupportingPmodesMap().get(pmode);
            SDKPluginProtocol plugin = GodSDK
                    .getInstance().getPluginObjectByClassName(className);
            Object pluginObject = plugin.getPluginByType(PluginType.IAP);
            return ReflectUtils.invokeMethod(pluginObject.getClass()
                    .getName(), methodName, new Class[] { Map.class,
                    SpecialMethodListener.class }, pluginObject, new Object[] {
                    args, listener });
        } catch (Exception e) {
            mDebug.e("callSpecialMethod " + methodName + "Exception", e);
            if (listener != null) {
                GodSDK.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        CallbackStatus callbackStatus = CallbackStatus
                                .obtain();
                        callbackStatus
                                .setMainStatus(30100);
                        callbackStatus
                                .setSubStatus(-2);
                        callbackStatus.setMsg("callSpecialMethod发生异常");
                        listener.onCallFailed(callbackStatus, null);
                    }
                });
            }
            return null;
        }
    }

    /**
     * With no default pmode, returns null without calling the listener.
     */
    @Override
    public Object callSpecialMethod(String methodName, Map args,
            SpecialMethodListener listener) {
        String pmode = getDefaultPmode();
        if(TextUtils.isEmpty(pmode)){
            return null;
        }else{
            return callSpecialMethod(pmode, methodName, args, listener);
        }
    }

    @Override
    public boolean getDebugMode() {
        return mDebugMode;
    }

    @Override
    public String getDebugTag() {
        return TAG;
    }

    /**
     * The priority list is built only on the first call, and an empty list gives null.
     */
    @Override
    public String getDefaultPmode() {
        if (mPmodePriorityList == null) {
            initDefaultPmodePriorityList();
        }
        mDebug.i("getDefaultLoginTag " + "mLoginTagPriorityList == "
                + mPmodePriorityList);
        // 预定规则：第一个优先级是默认支付模式
        String pmode = null;
        if (mPmodePriorityList != null && mPmodePriorityList.size() > 0) {
            pmode = mPmodePriorityList.get(0);
        }
        return pmode;
    }

    public IAPListener getIAPListener() {
        return mIAPListener;
    }

    @Override
    public PluginType getPluginType() {
        return PluginType.IAP;
    }

    /**
     * Returns a key-set view of the unfiltered map as it stands now; a later rebuild replaces the
     * map, and this set does not follow it.
     */
    @Override
    public Set<String> getSupportingPmodes() {
        Map<String, String> m = getSupportingPmodesMap();
        return m.keySet();
    }

    /**
     * 获取过滤后支持的支付模式
     * 
     * @return
     */
    public Set<String> getSupportingPmodesByFilter() {
        // Builds the filtered map first if its flag is false.
        return getSupportingPmodesMapByFilter().keySet();
    }

    public boolean isInitSupporingPmodes() {
        return isInitSupporingPmodes;
    }

    public boolean isInitSupporingPmodesByFilter() {
        return isInitSupporingPmodesByFilter;
    }

    /**
     * Returns the plugin's isLoginRequired string, or null on any failure. requestPay and
     * requestPayDirectly treat null or empty as "no login needed" and pass a non-empty value on to
     * GodSDKAccount.isLogined.
     */
    public String isLoginRequired(String pmode) {
        try {
            Object pluginObject = getPluginObjectByPmode(pmode)
                    .getPluginByType(PluginType.IAP);
            String isLoginRequired = (String) ReflectUtils.invokeMethod(
                    IAP_PLUGIN_PROTOCOL, "isLoginRequired", null,
                    pluginObject, null);
            mDebug.i("GoDSDKIAP isLoginRequired == " + isLoginRequired);
            return isLoginRequired;
        } catch (Exception e) {
            mDebug.e("GoDSDKIAP getPmode isLoginRequired", e);
            return null;
        }
    }

    /**
     * Returns false when no default pmode exists.
     */
    @Override
    public boolean isSupportMethod(String methodName) {
        String pmode = getDefaultPmode();
        if(TextUtils.isEmpty(pmode)){
            return false;
        }else{
            return isSupportMethod(pmode,methodName);
        }
    }

    /**
     * True only if a method with methodName and a (Map, SpecialMethodListener) signature is found
     * on the plugin's IAP class; any exception, including an unknown pmode, gives false.
     */
    @Override
    public boolean isSupportMethod(String pmode, String methodName) {
        try {
            String className = getSupportingPmodesMap().get(pmode);
            SDKPluginProtocol plugin = GodSDK
                    .getInstance().getPluginObjectByClassName(className);
            Object pluginObject = plugin.getPluginByType(PluginType.IAP);
            String pluginClassName = pluginObject.getClass().getName();
            mDebug.i("isSupportMethod className == " + pluginClassName
                    + " isLocalClass == " + pluginObject.getClass().isLocalClass()
                    + ", isMemberClass == "
                    + pluginObject.getClass().isMemberClass());
            Method method = ReflectUtils.getMethod(pluginClassName, methodName,
                    new Class[] { Map.class, SpecialMethodListener.class });
            return method != null;
        } catch (Exception e) {
            mDebug.e("isSupportMethod Exception", e);
            return false;
        }
    }

    @Override
    public void requestPay(Activity activity, String payParams) {
        try {
            // Invalid JSON or a missing "pmode" key is reported as 20100/-2 with a null pmode. The
            // listener is called directly on the calling thread rather than posted to the main
            // thread.
            JSONObject jo = new JSONObject(payParams);
            String pmode = jo.getString("pmode");
            // The parameters are forwarded unchanged, "pmode" field included.
            requestPay(activity, payParams, pmode);
        } catch (JSONException e) {
            CallbackStatus cs = CallbackStatus.obtain();
            cs.setMainStatus(20100);
            cs.setSubStatus(-2);
            cs.setMsg("支付参数异常，没有pmode字段");
            if (mIAPListener != null) {
                mIAPListener.onPayFailed(cs, null);
            }
        }
    }

    @Override
    public void requestPay(final Activity activity, final String params,
            final String pmode) {
        mDebug.i("GodSDKIAP.requestPay parmas == " + params + ", pmode = "
                + pmode);
        // Checks run in order: initialisation (sub code -4), login (-3), then pay, whose own
        // failures use -2.
        if (!GodSDK.getInstance().isInitSuccess()) {
            if (mIAPListener != null) {
                GodSDK.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        CallbackStatus cs = CallbackStatus.obtain();
                        cs.setMainStatus(20100);
                        cs.setSubStatus(-4);
                        cs.setMsg("支付失败，GodSDK未初始化");
                        mIAPListener.onPayFailed(cs, pmode);
                    }
                });
            }
            return;
        }

        String loginRequired = isLoginRequired(pmode);
        if (!TextUtils.isEmpty(loginRequired)) {
            // The plugin's returned value tells the account module which login to check.
            if (GodSDKAccount.getInstance().isLogined(activity, loginRequired)) {
                pay(activity, params, pmode);
            } else {
                if (mIAPListener != null) {
                    GodSDK.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            CallbackStatus cs = CallbackStatus.obtain();
                            cs.setMainStatus(20100);
                            cs.setSubStatus(-3);
                            cs.setMsg("支付需要登录，但未登录");
                            mIAPListener.onPayFailed(cs, pmode);
                        }
                    });
                }
            }
        } else {
            // No login requirement, or a failure to read it, goes straight to the plugin.
            pay(activity, params, pmode);
        }
    }

    /**
     * 直接请求支付
     * 
     * @param activity
     * @param orderParams
     *            支付参数，JSON字符串
     */
    @Override
    public void requestPayDirectly(Activity activity, String orderParams) {
        try {
            // Same "pmode" extraction and failure report as the single-argument requestPay, but it
            // leads to the order-creation flow.
            JSONObject jo = new JSONObject(orderParams);
            String pmode = jo.getString("pmode");
            requestPayDirectly(activity, orderParams, pmode);
        } catch (JSONException e) {
            CallbackStatus cs = CallbackStatus.obtain();
            cs.setMainStatus(20100);
            cs.setSubStatus(-2);
            cs.setMsg("支付参数异常，没有pmode字段");
            if (mIAPListener != null) {
                mIAPListener.onPayFailed(cs, null);
            }
        }
    }

    /**
     * 直接请求支付
     * 
     * @param activity
     * @param orderParams
     *            支付参数，JSON字符串
     * @param pmode
     *            支付模式
     */
    @Override
    public void requestPayDirectly(final Activity activity,
            final String orderParams, final String pmode) {
        // Same initialisation and login checks as requestPay; after them, it creates an order
        // instead of paying with the given parameters.
        mDebug.i("GodSDKIAP.requestPayDirectly parmas == " + orderParams
                + ", pmode = " + pmode);
        if (!GodSDK.getInstance().isInitSuccess()) {
            if (mIAPListener != null) {
                GodSDK.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        CallbackStatus cs = CallbackStatus.obtain();
                        cs.setMainStatus(20100);
                        cs.setSubStatus(-4);
                        cs.setMsg("支付失败，GodSDK未初始化");
                        mIAPListener.onPayFailed(cs, pmode);
                    }
                });
            }
            return;
        }

        String loginRequired = isLoginRequired(pmode);
        if (!TextUtils.isEmpty(loginRequired)) {
            if (GodSDKAccount.getInstance().isLogined(activity, loginRequired)) {
                try {
                    // Pmode "9999" takes the barcode flow, which builds its own request. Every
                    // other pmode creates the order from the "url" in orderParams. Exceptions
                    // thrown before the HTTP request starts are reported as 20100/-2.
                    if (!"9999".equals(pmode)) {
                        createOrderAndPay(activity, orderParams, pmode);
                    } else {
                        createBareCodeOrderAndPay(activity, orderParams);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Errors thrown by HTTP callbacks are reported inside those callbacks instead;
                    // only synchronous failures reach this handler.
                    responseCallbackPay(20100, -2, "创建订单失败");
                }
            } else {
                if (mIAPListener != null) {
                    GodSDK.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            CallbackStatus cs = CallbackStatus.obtain();
                            cs.setMainStatus(20100);
                            cs.setSubStatus(-3);
                            cs.setMsg("支付需要登录，但未登录");
                            mIAPListener.onPayFailed(cs, pmode);
                        }
                    });
                }
            }
        } else {
            // 直接创建订单，并支付
            try {
                // Without a login requirement, order creation takes the same branch as the
                // logged-in case above.
                if (!"9999".equals(pmode)) {
                    createOrderAndPay(activity, orderParams, pmode);
                } else {
                    createBareCodeOrderAndPay(activity, orderParams);
                }
            } catch (Exception e) {
                e.printStackTrace();
                responseCallbackPay(20100, -2, "创建订单失败");
            }
        }
    }

    /**
     * Reports a failure with a null pmode, posted to the main thread; it is a no-op while no
     * listener is set.
     */
    public void responseCallbackPay(final int main, final int sub,
            final String msg) {
        if (mIAPListener != null) {
            GodSDK.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    CallbackStatus cs = CallbackStatus.obtain();
                    cs.setMainStatus(main);
                    cs.setSubStatus(sub);
                    cs.setMsg(msg);
                    mIAPListener.onPayFailed(cs, null);
                }
            });
        }
    }

    @Override
    public void setDebugMode(boolean isDebug) {
        mDebugMode = isDebug;
    }

    /**
     * Takes effect for later calls; a plugin already inside pay keeps the listener it was handed.
     */
    @Override
    public void setIAPListener(IAPListener uListener) {
        mIAPListener = uListener;
    }

    /**
     * Setting false makes the next getSupportingPmodesMap or getSupportingPmodes call rebuild the
     * map.
     */
    public void setInitSupporingPmodes(boolean isInitSupporingPmodes) {
        this.isInitSupporingPmodes = isInitSupporingPmodes;
    }

    /**
     * Setting false makes the next filtered getter call rebuild the filtered map.
     */
    public void setInitSupporingPmodesByFilter(
            boolean isInitSupporingPmodesByFilter) {
        this.isInitSupporingPmodesByFilter = isInitSupporingPmodesByFilter;
    }

}
