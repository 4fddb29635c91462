/*
 * Connects a Lua-driven game to HMS game services. It connects to HMS and checks for updates, logs
 * the player in, verifies the login signature of authenticated players, reports player info and
 * queries real-name certification. HMS answers arrive asynchronously in handler callbacks. Those
 * callbacks turn results into JSON for Lua through HandMachine.luaCallEvent on the Lua thread, and
 * post toasts on the UI thread. Apart from the connect, float-window and save-player paths, every
 * path reaches the static Game.mActivity, so it must be set before those paths run.
 */
package com.lanveria.huawei;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.lanveria.chinesechessnew.huawei.Game;
import com.lanveria.entity.core.HandMachine;
import com.lanveria.made.AppActivity;
import com.lanveria.util.SharedPreferencesUtils;
import com.huawei.android.hms.agent.HMSAgent;
import com.huawei.android.hms.agent.common.handler.CheckUpdateHandler;
import com.huawei.android.hms.agent.common.handler.ConnectHandler;
import com.huawei.android.hms.agent.game.GameLoginSignUtil;
import com.huawei.android.hms.agent.game.handler.GetCertificationInfoHandler;
import com.huawei.android.hms.agent.game.handler.GetCertificationIntentHandler;
import com.huawei.android.hms.agent.game.handler.ICheckLoginSignHandler;
import com.huawei.android.hms.agent.game.handler.LoginHandler;
import com.huawei.android.hms.agent.game.handler.SaveInfoHandler;
import com.huawei.hms.support.api.entity.game.GamePlayerInfo;
import com.huawei.hms.support.api.entity.game.GameUserData;
import com.huawei.hms.support.api.game.CertificateIntentResult;
import com.huawei.hms.support.api.game.PlayerCertificationInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class HUAWEIGameActivity {

	/**
	 * These identity and key values are passed together only to GameLoginSignUtil.checkLoginSign;
	 * nothing else in the class reads them.
	 */
	private static final String appId = "YOUR_APP_ID";// 应用的AppId
	private static final String cpId = "YOUR_CP_ID";// 应用的Cpid
	private static final String game_priv_key = "YOUR_GAME_PRIVATE_KEY";// 应用的RSA私钥
	private static final String game_public_key = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCmFgue12fy2o2TqJN6hVeBB/lwPsK4MM6biRoYeSe8p4oqfth2s0VclQ87LZPLmHHgQOjdDQmSRYt3JO5gbjqtyfUIqezHhorZeqUdUzrOPi0aW5Vf0Mzkm05nnbk3R0wEHO0n2ng0w0ldWXvTIWeEWP5e1I0vRafe5wscHeO13QIDAQAB";

	/**
	 * Runs the connect-then-checkUpdate chain with the given activity. The update check starts
	 * once connect reports, whatever rst is, and both result codes are only logged.
	 */
	protected void onCreate(Bundle savedInstanceState, final Activity activity) {
		Log.i("HUAWEITAG", "首个界面需要调用connect进行连接");
		HMSAgent.connect(activity, new ConnectHandler() {

			@Override
			public void onConnect(int rst) {
				Log.i("HUAWEITAG", "HMS connect end:" + rst);
				HMSAgent.checkUpdate(activity, new CheckUpdateHandler() {
					@Override
					public void onResult(int resultCode) {
						Log.d("HUAWEITAG", "check app update rst:" + resultCode);
					}
				});
			}
		});
	}

	/**
	 * Same chain as onCreate, but callable without an instance.
	 */
	public static void connect(final Activity activity) {

		Log.i("HUAWEITAG", "首个界面需要调用connect进行连接");
		HMSAgent.connect(activity, new ConnectHandler() {

			@Override
			public void onConnect(int rst) {
				Log.i("HUAWEITAG", "HMS connect end:" + rst);
				HMSAgent.checkUpdate(activity, new CheckUpdateHandler() {
					@Override
					public void onResult(int resultCode) {
						Log.d("HUAWEITAG", "check app update rst:" + resultCode);
					}
				});

			}
		});
	}

	/**
	 * Delegates straight to HMS for the given activity, as hidefloat does.
	 */
	public static void showfloat(Activity activity) {
		HMSAgent.Game.showFloatWindow(activity);
	}

	public static void hidefloat(Activity activity) {
		HMSAgent.Game.hideFloatWindow(activity);
	}

	/**
	 * Starts the HMS game login; everything after it happens in the LoginHandler callbacks. A
	 * failed login ends in dealLoginFail plus a ret-code report. For a player whose getIsAuth is
	 * 1, the signature check picks success or failure. For any other getIsAuth value the callback
	 * returns without calling either handler.
	 */
	public static void login() {
		Log.i("HUAWEITAG", "game login: begin");
		HMSAgent.Game.login(new LoginHandler() {
			@Override
			public void onChange() {
				// Calling login again sends a switched account through the whole flow, including a
				// new signature check.
				Log.i("HUAWEITAG", "game login: login changed!");
				HUAWEIGameActivity.login();
			}

			@Override
			public void onResult(final int retCode, final GameUserData userData) {
				// A retCode of 0 with null userData still counts as failure, so userData is never
				// dereferenced when null.
				if (retCode != 0 || userData == null) {
					Log.i("HUAWEITAG", "game login: onResult: retCode=" + retCode);
					dealLoginFail();
					reportLoginRetCode(retCode);
					return;
				}
				Log.i("HUAWEITAG", "game login: onResult: retCode=" + retCode + "  user=" + userData.getDisplayName() + "|"
						+ userData.getPlayerId() + "|" + userData.getIsAuth() + "|" + userData.getPlayerLevel());
				// 已认证的用户需校验登录签名
				if (userData.getIsAuth() == 1) {
					GameLoginSignUtil.checkLoginSign(appId, cpId, game_priv_key, game_public_key, userData,
							new ICheckLoginSignHandler() {
								@Override
								public void onCheckResult(String checkRetCode, String resultDesc, boolean isCheckSuccess) {
									Log.i("HUAWEITAG", "game login check sign: onResult: retCode=" + checkRetCode + "  resultDesc="
											+ resultDesc + "  isCheckSuccess=" + isCheckSuccess);
									// Both branches report the original login retCode, which is
									// always 0 on this path; checkRetCode from the signature check
									// is only logged.
									if (isCheckSuccess) {
										dealLoginSuccess(userData);
										reportLoginRetCode(retCode);
									} else {
										dealLoginFail();
										reportLoginRetCode(retCode);
									}
								}
							});
				}
			}
		}, 1);

	}

	public static void dealLoginFail() {
		// The toast is posted to the UI thread, and the HUAWELoginFail event with an empty payload
		// goes through runOnLuaThread.
		Game.mActivity.runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(Game.mActivity, "华为账号登录失败,请稍后再试！", Toast.LENGTH_SHORT).show();
			}
		});
		Game.mActivity.runOnLuaThread(new Runnable() {
			public void run() {
				HandMachine.getHandMachine().luaCallEvent("HUAWELoginFail", "");
			}
		});

	}
	/**
	 * Shows a success toast, then sends Lua the player's identity as a JSON string under the event
	 * HUAWEIuserInfo.
	 */
	public static void dealLoginSuccess(final GameUserData userData) {
		Log.d("HUAWEITAG", "执行华为账号登录成功操作");
		Game.mActivity.runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(Game.mActivity, "华为账号登录成功！", Toast.LENGTH_SHORT).show();
			}
		});

		Game.mActivity.runOnLuaThread(new Runnable() {
			public void run() {
				try {
					Log.d("HUAWEITAG", "回调lua华为账号登录成功");
					// The value defaults to "" when agreeUUID was never stored, so the payload
					// always has the key.
					String agreeUUID = (String) SharedPreferencesUtils.getParam(Game.mActivity, "agreeUUID", "");

					JSONObject userinfo = new JSONObject();
					userinfo.put("userID", userData.getPlayerId());
					userinfo.put("userName", userData.getDisplayName());
					// languageCode is always empty, and accesstoken carries the game auth sign
					// from HMS.
					userinfo.put("languageCode", "");
					userinfo.put("accesstoken", userData.getGameAuthSign());
					// The null guard keeps the model key present, because JSONObject.put with a
					// null value removes the key instead of storing it.
					userinfo.put("model", (Build.MODEL == null ? "" : Build.MODEL));
					userinfo.put("agreeUUID", agreeUUID);
					HandMachine.getHandMachine().luaCallEvent("HUAWEIuserInfo", userinfo.toString());
				} catch (JSONException e) {
					// A JSON error gives Lua the same HUAWELoginFail event that dealLoginFail
					// sends.
					Toast.makeText(Game.mActivity, "华为账号登录失败,请稍后再试！", Toast.LENGTH_SHORT).show();
					HandMachine.getHandMachine().luaCallEvent("HUAWELoginFail", "");
				}
			}
		});

	}

	/**
	 * 上报玩家信息
	 */
	public static void savePlayerInfo() {
		Log.d("HUAWEITAG", "game savePlayerInfo: begin");
		// The area, rank, role and sociaty values are fixed literals, not read from game state,
		// and the HMS result is only logged.
		GamePlayerInfo player = new GamePlayerInfo();
		player.area = "20";
		player.rank = "level 56";
		player.role = "hunter";
		player.sociaty = "Red Cliff II";
		HMSAgent.Game.savePlayerInfo(player, new SaveInfoHandler() {
			@Override
			public void onResult(int retCode) {
				Log.d("HUAWEITAG", "game savePlayerInfo: onResult=" + retCode);
			}
		});
	}

	/**
	 * 实名认证
	 */
	public static void getCertificationInfo() {
		// Asks HMS for certification status. It maps hasAdault to two flags for Lua: 1 gives
		// isRealName 1 and isAdulthood 1, 0 gives 1 and 0, and any other value gives 0 and 0.
		// Nothing is sent unless both resultCode and the status code are 0.
		HMSAgent.Game.getCertificationInfo(new GetCertificationInfoHandler() {

			@Override
			public void onResult(int resultCode, PlayerCertificationInfo playerCertificationInfo) {
				if (resultCode == 0 && playerCertificationInfo != null) {
					int status = playerCertificationInfo.getStatus().getStatusCode();
					if (status == 0) {
						Log.d("HUAWEITAG", "is CertificateAdult:" + playerCertificationInfo.hasAdault());
						int hasAdault = playerCertificationInfo.hasAdault();
						final JSONObject checkResult = new JSONObject();
						try {
							if (hasAdault == 1) {
								checkResult.put("isRealName", 1);
								checkResult.put("isAdulthood", 1);
							} else if (hasAdault == 0) {
								checkResult.put("isRealName", 1);
								checkResult.put("isAdulthood", 0);
							} else {
								checkResult.put("isRealName", 0);
								checkResult.put("isAdulthood", 0);
							}
							Game.mActivity.runOnLuaThread(new Runnable() {
								@Override
								public void run() {
									// The same JSON is both stored with dict_set_string and sent
									// as the event payload, both under the key HUAWEIRealNameInfo.
									AppActivity.dict_set_string("HUAWEIRealNameInfo", "msg", checkResult.toString());
									HandMachine.getHandMachine().luaCallEvent("HUAWEIRealNameInfo", checkResult.toString());
								}
							});
						} catch (Exception e) {
							// If building the JSON fails, Lua gets no event, but the prompt check
							// below still runs.
							e.printStackTrace();
						}

						// Only exactly -1 leads to a prompt; other unexpected values still send
						// 0/0 flags but prompt nothing.
						if (hasAdault == -1) {

							// 未实名时，较新的HMS版本可直接拉起实名认证页面
							if (getHMSVersionCode() >= 30003300)
							{
								getCertificationIntent();
							} else {
								Game.mActivity.runOnUiThread(new Runnable() {
									public void run() {
										Toast.makeText(Game.mActivity, "根据《关于防止未成年人沉迷网络游戏工作的通知》要求，请到 “华为账号-个人信息-实名认证”页面进行实名认证", Toast.LENGTH_SHORT).show();
									}
								});
							}

						}

					} else {
						Log.d("HUAWEITAG", "getPlayerCertificationInfo result:" + status);
					}

				} else {
					Log.d("HUAWEITAG", "getPlayerCertificationIntent resultCode:" + resultCode);
				}
			}
		});
	}

	/**
	 * Starts the certification activity from Game.mActivity only when resultCode and the status
	 * code are both 0; every other outcome is only logged.
	 */
	public static void getCertificationIntent() {
		HMSAgent.Game.getCertificationIntent(new GetCertificationIntentHandler() {

			@Override
			public void onResult(int resultCode, CertificateIntentResult certificateIntentResult) {
				if (resultCode == 0 && certificateIntentResult != null) {
					int status = certificateIntentResult.getStatus().getStatusCode();
					if (status == 0) {
						Log.d("HUAWEITAG", "GetCtfIntent success, Start intent");
						Intent CtfIntent = certificateIntentResult.getCertificationIntent();
						Game.mActivity.startActivity(CtfIntent);
					} else {
						Log.d("HUAWEITAG", "getPlayerCertificationIntent onResult:" + status);
					}
				} else {
					Log.d("HUAWEITAG", "getPlayerCertificationIntent resultCode:" + resultCode);
				}
			}

		});
	}

	public static int getHMSVersionCode() {
		// The starting value 1 is returned if the package lookup throws, for example when
		// com.huawei.hwid is not installed, and the exception is swallowed.
		int versionCode = 1;
		PackageManager packageManager = Game.mActivity.getPackageManager();
		try {
			versionCode = packageManager.getPackageInfo("com.huawei.hwid", 0).versionCode;
		} catch (Exception e) {
		}

		return versionCode;
	}

	/**
	 * Sends Lua a JSON object holding LoginRetCode and agreeUUID. The same string is stored with
	 * dict_set_string and fired as an event, both under HUAWEILoginRetCode.
	 */
	public static void reportLoginRetCode(int loginRetCode) {
		Log.d("HUAWEITAG", "回调lua华为登录返回码" + loginRetCode);
		final JSONObject retcode = new JSONObject();
		try {
			String agreeUUID = (String) SharedPreferencesUtils.getParam(Game.mActivity, "agreeUUID", "");
			retcode.put("LoginRetCode", loginRetCode);
			retcode.put("agreeUUID", agreeUUID);
			Game.mActivity.runOnLuaThread(new Runnable() {
				@Override
				public void run() {
					AppActivity.dict_set_string("HUAWEILoginRetCode", "msg", retcode.toString());
					HandMachine.getHandMachine().luaCallEvent("HUAWEILoginRetCode", retcode.toString());

				}
			});
		} catch (Exception e) {
			// A JSON error only prints the stack trace, so Lua gets no event for this code.
			e.printStackTrace();
		}
	}

	/**
	 * Builds the same JSON shape, still under the key LoginRetCode, but stores and fires it as
	 * HUAWEIFirstSatrtCallBack. Nothing in this class calls it.
	 */
	public static void reportStartRetCode(int startRetCode) {
		Log.d("HUAWEITAG", "回调lua华为启动返回码" + startRetCode);
		final JSONObject retcode = new JSONObject();
		try {
			String agreeUUID = (String) SharedPreferencesUtils.getParam(Game.mActivity, "agreeUUID", "");
			retcode.put("LoginRetCode", startRetCode);
			retcode.put("agreeUUID", agreeUUID);
			Game.mActivity.runOnLuaThread(new Runnable() {
				@Override
				public void run() {
					AppActivity.dict_set_string("HUAWEIFirstSatrtCallBack", "msg", retcode.toString());
					HandMachine.getHandMachine().luaCallEvent("HUAWEIFirstSatrtCallBack", retcode.toString());
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
