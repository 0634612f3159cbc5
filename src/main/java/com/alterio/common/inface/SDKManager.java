/*
 * Bridges the Unity player and one channel SDK class implementing SDKInterface. init checks the
 * pay annotation, builds the singleton, whose handler runs on currentActivity's main looper, then
 * instantiates the SDK class by reflection and calls its init. Integer codes from sendMessage or
 * SendUnityMessage are dispatched on that thread to login, pay, logout, account change or
 * expandMessage. invoke lets Unity call a method by name on the SDK, this class or the current
 * activity. Player, role and anti-addiction data parsed from Unity's JSON live in public static
 * fields, and replies go back through sendUnityMessage.
 */
package com.alterio.common.inface;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.Log;

import com.alterio.autoupdate.AutoUpdate;
import com.alterio.common.activity.PayFace;
import com.alterio.common.annotations.CalledByU3D;
import com.alterio.common.annotations.HasNoPayFaceUI;
import com.alterio.common.config.AppConfig;
import com.alterio.common.dialog.LoginDialog;
import com.alterio.util.CommonUtils;
import com.umeng.analytics.MobclickAgent;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

public class SDKManager {
	private SDKInterface sdk;

	private Handler m_Handler = null;

	/**
	 * Must be set before init, because the constructor takes its main looper; invoke also uses it
	 * as the target for Activity methods.
	 */
	public static Activity currentActivity;

	private static SDKManager sdkManager;

	/**
	 * Starts true and is only ever set to false, by setHasPayFace.
	 */
	private static boolean hasPayFace = true;

	/**
	 * Set to true each time login is actually issued, either directly or after the tip dialog
	 * closes.
	 */
	public static boolean isUI_World = false;

	public static long accountID;
	public static String username;
	public static String puid;
	public static int serverid;
	public static String servername;
	public static String roleid;
	public static String roleName;
	public static String rolelevel;
	public static String paymentString;// 打开支付窗口提示玩家将充值的金额
	public static String money;// 实际支付的金额
	public static String createtime;
	public static String vipLevel;// VIP等级
	public static String group;// 阵营
	public static int pid;
	public static String mAdult =""; //：认证用户的标识，=1成人用户，= -1未成人用户，其他未认证用户
	public static String mSignRecharge =""; //：被认证用户游戏内总充值额待定充值额
	public static String mMonthRecharge =""; //：被防沉迷用户当月总充值额待定充值额
	public static String mAge ="";  //：被认证用户年龄区段
	public static String mMonthMaxRecharge=""; //月最大充值金额的限制
	public static String mExt;//渠道特殊处理
	public static  String BUYMONTHCARDEXT = "1234567987654321";


	private SDKManager() {
		// Handler messages and posted runnables run on the main thread, so every SDK call made
		// from here happens there whatever thread sent the code.
		m_Handler = new Handler(currentActivity.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				int code = msg.what;
				// If instantiation failed, sdk stays null and every code is dropped here.
				if (sdk == null)
					return;
				switch (code) {
					// A non-empty "tmsg" config value defers login: the tip dialog is shown first
					// and login runs from its dismiss listener.
					case 1:
						// 登录游戏
						String tmsg = AppConfig.getInstance().getPropertie("tmsg");
						if(tmsg != null && !"".equals(tmsg)) {
							showTipDialog(tmsg);
						}else {
							sdk.login();
							isUI_World = true;
						}
						break;
					case 2:
						final Activity m_Context = UnityPlayer.currentActivity;
						// Pay SDKs without the HasNoPayFaceUI annotation go through the PayFace
						// activity; the others are called directly with an amount of 0.
						if(hasPayFace)
						{
							Intent mIntent = new Intent(m_Context, PayFace.class);
							m_Context.startActivity(mIntent);
						} else {
							sdk.pay(0, m_Context);
						}
						break;
					case 4:
						sdk.logout();
						break;
					case 6://切换账号
						sdk.changeAccount();
						break;
					// Any code other than 1, 2, 4 and 6 lands here, including the SDKInterface
					// constants 3, 5 and 7 to 15.
					default:
						sdk.expandMessage(code);
						break;
				}
			}
		};
	}
	private void showTipDialog(String tmsg){
		final Activity m_Context = UnityPlayer.currentActivity;
		LoginDialog loginDialog = new LoginDialog(m_Context);
		loginDialog.showDialog();
		loginDialog.setText(tmsg);
		loginDialog.setDialogDismissLinstener(new LoginDialog.DialogDismissLinstener()
		{		
			@Override
			public void dialogDismissLinstener() {
				sdk.login();
				isUI_World = true;
			}
		});
	}
	/**
	 * 初始化sdk
	 * 
	 * @param sdkClass 渠道接口具体的实体类
	 */
	public static void init(Class<? extends SDKInterface> sdkClass) {
		// A null class leaves any existing manager untouched.
		if (sdkClass != null) {
			// Must run before the constructor call. hasPayFace is static and is only ever
			// switched to false, so it stays false for any later init.
			setHasPayFace(sdkClass);
			sdkManager = new SDKManager();
			// getSDKInstance can return null; the manager then exists without an SDK, so handler
			// codes are dropped and invoke logs an error.
			sdkManager.sdk = getSDKInstance(sdkClass);
			if (sdkManager.sdk != null) {
				sdkManager.sdk.init();
			}
		}
	}

	/**
	 * 通过class反射得到SDKInterface实体类的对象
	 * 
	 * @param sdkClass 渠道接口具体的实体类
	 * @return SDKInterface的实体类的对象
	 */
	private static SDKInterface getSDKInstance(Class<? extends SDKInterface> sdkClass) {
		SDKInterface sdkInterface = null;
		try {
			// Needs an accessible no-argument constructor; the two caught exceptions make the
			// method return null.
			sdkInterface = sdkClass.newInstance();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		return sdkInterface;
	}

	public static SDKInterface getSDKInterface() {
		return sdkManager == null ? null : sdkManager.sdk;
	}

	/**
	 * 检测该实体类中pay方法是否是注解了不需要paceFace界面的平台
	 * 
	 * @param clazz
	 * 渠道接口具体的实体类
	 */
	public static void setHasPayFace(Class<? extends SDKInterface> clazz) {
		try {
			// getMethod resolves the public pay(int, Context) on the concrete class, and the
			// annotation is read from that resolved method.
			Method method = clazz.getMethod("pay", int.class, Context.class);
			HasNoPayFaceUI haspay = method.getAnnotation(HasNoPayFaceUI.class);
			if (haspay != null) {
				hasPayFace = false;
			}
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 向SDKManager发送消息
	 * 
	 * @param code 消息码
	 */
	public static void sendMessage(int code) {
		// init must have run first; otherwise sdkManager is null and this throws
		// NullPointerException.
		sdkManager.m_Handler.sendEmptyMessage(code);
	}

	/**
	 * U3d给SDKManager发消息
	 * 
	 * @param nWhat 消息体，渠道接口定义的消息常量
	 */
	@CalledByU3D
	void SendUnityMessage(String nWhat) {
		// A non-numeric string makes parseInt throw NumberFormatException, which is not caught.
		int what = Integer.parseInt(nWhat);
		SendUnityMessage(what);
	}

	/**
	 * 
	 * U3d给SDKManager发送消息
	 * 
	 * @param nWhat 消息体，渠道接口定义的消息常量
	 */
	public static void SendUnityMessage(int nWhat) {
		// Same precondition as sendMessage: sdkManager must already exist.
		if (sdkManager.m_Handler != null) {
			sdkManager.m_Handler.sendEmptyMessage(nWhat);
		}
	}

	/**
	 * U3d方法调用
	 * 
	 * @param args
	 */
	@CalledByU3D
	public static void invoke(final Object... args) {
		if (sdkManager == null) {
			Log.e("Unity", "! -->>SDKManager invoke error! sdkManager is null");
			return;
		}
		if (sdkManager.sdk == null) {
			Log.e("Unity", "! -->>SDKManager invoke error! sdk is null");
			return;
		}
		if (args == null || args.length == 0) {
			Log.e("Unity", "! -->>SDKManager invoke error! args is null");
			return;
		}
		// args[0] must be a String, or the cast throws ClassCastException.
		final String methodName = (String) args[0];
		if (CommonUtils.isEmpty(methodName)) {
			Log.e("Unity", "! -->>SDKManager invoke error! methodName is null");
			return;
		}
		sdkManager.m_Handler.post(new Runnable() {
			@Override
			public void run() {
				Object[] params = null;
				// Arguments after the name become the parameters; with only the name, params stays
				// null and the no-argument path is used. Example: {"getMD5", "abc"} gives params
				// {"abc"}.
				int paramSize = args.length - 1;
				if (paramSize > 0) {
					params = new Object[paramSize];
					for (int i = 0; i < paramSize; i++) {
						params[i] = args[i + 1];
					}
				}
				// Lookup order is SDK class, then this class, then the current activity, so a
				// same-named SDK method hides the other two.
				Class<? extends SDKInterface> clazz = sdkManager.sdk.getClass();
				if (sdkManager.invoke(clazz, methodName, params)) {
					return;
				}
				if (sdkManager.invoke(SDKManager.class, methodName, params)) {
					return;
				}
				// Reaching this step requires currentActivity to be non-null.
				if (sdkManager.invoke(SDKManager.currentActivity.getClass(), methodName, params)) {
					return;
				}
				Log.w("Unity", "! -->>SDKManager invoke error! method \"" + methodName + "\" not found");
			}
		});
	}

	/**
	 * 方法反射，找到同名方法即视为已处理
	 */
	private boolean invoke(Class<?> clazz, String methodName, Object[] params) {
		Method[] methods;
		// Activities are searched by their public methods, including inherited ones; other classes
		// only by methods they declare themselves, so methods inherited by the SDK class are not
		// found.
		if (Activity.class.isAssignableFrom(clazz)) {
			methods = clazz.getMethods();
		} else {
			methods = clazz.getDeclaredMethods();
		}
		int length = methods.length;
		for (int i = 0; i < length; i++) {
			Method method = methods[i];
			// A same-named method with a different parameter count is skipped. A call that throws
			// is logged, and the search continues with the next method.
			if (method.getName().equals(methodName)) {
				Class<?>[] parameTypes = method.getParameterTypes();
				CalledByU3D calledByU3D = method.getAnnotation(CalledByU3D.class);
				// A missing annotation only logs a warning; the method is still called.
				if (calledByU3D == null) {
					Log.w("Unity", "! -->>SDKManager invoke warning! method not add @CalledByU3D annotation");
				}
				try {
					Object target;
					if (clazz == SDKManager.class) {
						target = sdkManager;
					} else if (Activity.class.isAssignableFrom(clazz)) {
						target = currentActivity;
					} else {
						target = sdkManager.sdk;
					}
					// With null params the method is called with no arguments whatever its
					// parameter count. Any return value is discarded, so value-returning methods
					// reached this way give nothing back to Unity.
					if (params != null && parameTypes != null) {
						if (parameTypes.length != params.length) {
							continue;
						}
						method.invoke(target, params);
					} else {
						method.invoke(target);
					}
					Log.i("Unity", "-->>SDKManager invoke: " + methodName + " ok");
					return true;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		// False lets the static invoke try the next class in its order.
		return false;
	}

	/**
	 * SDK设置玩家角色信息
	 * @param tempInfo
	 */
	@CalledByU3D
	public void setUserInfo(String tempInfo) {
		try {
			// Expects {"user": {...}}; a missing key throws JSONException, leaving fields assigned
			// before it updated and later ones unchanged.
			JSONObject jSONObject = new JSONObject(tempInfo)
					.getJSONObject("user");
			// accountid must be a decimal string in long range, serverid in int range. Any other
			// value throws NumberFormatException, which this catch does not handle.
			accountID = Long.valueOf(jSONObject.getString("accountid"));
			username = jSONObject.getString("username");
			// puid receives the same "roleid" value as roleid.
			puid = jSONObject.getString("roleid");// puid = roleid;
			serverid = Integer.valueOf(jSONObject.getString("serverid"));
			servername = jSONObject.getString("servername");
			roleid = jSONObject.getString("roleid");
			roleName = jSONObject.getString("rolename");
			rolelevel = jSONObject.getString("rolelevel");
			pid = jSONObject.getInt("pid");
			paymentString = jSONObject.getString("paymentstring");
			money = jSONObject.getString("money");
			group = jSONObject.getString("group");
			vipLevel = jSONObject.getString("viplevel");
			SharedPreferences pre = UnityPlayer.currentActivity.getSharedPreferences("accountid", Context.MODE_PRIVATE);
			// The account id is persisted under "account" in the "accountid" preferences.
			pre.edit().putLong("account", accountID).commit();
			if (sdk instanceof SDKEnterGameInterface) {
				SDKEnterGameInterface sdkEnterGame = (SDKEnterGameInterface) sdk;
				// enterGame runs before createtime is parsed below, so during that call createtime
				// still holds the previous value.
				sdkEnterGame.enterGame();
			}

			createtime = jSONObject.getString("createtime");
			Log.i("Unity", "==setuserinfo createtime==" + createtime);
			if (createtime.equals("0")) {
				createtime = String.valueOf(System.currentTimeMillis());
				// Keeps the last ten characters of the millisecond timestamp; for example
				// 1234567890123 becomes "4567890123".
				createtime = createtime.substring(createtime.length() - 10,
						createtime.length());
				Log.i("Unity", "==setuserinfo 0==" + createtime);
			}
		} catch (JSONException e) {
			Log.i("Unity", "==setuserinfo error==" + e.toString());
			e.printStackTrace();
		}
	}

	@CalledByU3D
	/**
	 * U3D从第三方sdk或者平台端获取防沉迷的参数：
	 * @param tempInfo
	 */
	public void payAdult(String tempInfo)
	{
		Log.e("unity","receive json=" + tempInfo);
		try
		{
			JSONObject jsonObject = new JSONObject(tempInfo);
			// Each key is required; a missing one throws, and fields assigned earlier in this
			// block keep their new values.
			mSignRecharge = jsonObject.getString("mSignRecharge");
			mMonthRecharge = jsonObject.getString("mMonthRecharge");
			mAge = jsonObject.getString("mAge");
			mAdult = jsonObject.getString("mAdult");
			mMonthMaxRecharge = jsonObject.getString("mMonthMaxRecharge");

		}
		catch (JSONException e)
		{
			Log.e("unity","json exception=" + e.getMessage());
			e.printStackTrace();
		}
	}

	@CalledByU3D
	/**
	 *包月商品id：
	 * @param jsonObj
	 */
	public void BuyGrowMonthCardOrderId(String jsonObj)
	{
		Log.e("unity","receive BuyGrowMonthCardOrderId json=" + jsonObj);
		try
		{
			JSONObject jsonObject = new JSONObject(jsonObj);
			String m_nCardType = jsonObject.getString("m_nCardType");
			String m_nOrderId = jsonObject.getString("m_nOrderId");
			int m_nAmount = jsonObject.getInt("m_nAmount");

			// The four values come straight from the JSON; "m_nAmount" must be readable as an int
			// or getInt throws JSONException, handled below.
			sdk.MonthCardBuy(UnityPlayer.currentActivity,m_nCardType,m_nOrderId,m_nAmount);
		}
		catch (JSONException e)
		{
			Log.e("unity","BuyGrowMonthCardOrderId json exception=" + e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * 有待处理的反馈时通知unity获取反馈数据
	 */
	@CalledByU3D
	public void GetFeedBackInfo() {
		feedbackSendMessageToUnity();
	}

	@CalledByU3D
	/**
	 * 判断是否有第三方的退出接口
	 */
	public static boolean hasThirdExit() {
		boolean hasThirdExit;
		if (sdkManager.sdk instanceof SDKThirdExit) {
			SDKThirdExit thirdLogout = (SDKThirdExit) sdkManager.sdk;
			// Code 4 is queued, which triggers a logout on the main thread, whenever the SDK
			// implements SDKThirdExit, whatever value it returns.
			hasThirdExit = thirdLogout.hasThirdExit();
			sdkManager.m_Handler.sendEmptyMessage(4);
		} else {
			hasThirdExit = false;
		}
		return hasThirdExit;
	}

	@CalledByU3D
	/**
	 * 创建角色的时候调用这个方法，向第三方sdk存储用户名和等级
	 * 
	 * @param roleInfo 角色信息
	 */
	public void createRoleSuccess(String roleInfo) {
		if (sdk instanceof SDKRoleInterface) {
			SDKRoleInterface roleInterface = (SDKRoleInterface) sdk;
			roleInterface.createRoleSuccess(roleInfo);
		}
	}

	@CalledByU3D
	/**
	 * 角色升级的时候调用，向第三方sdk存储用户等级
	 * 
	 * @param levelStr 用户等级
	 */
	public void upgradeRoleLevel(String levelStr) {
		if (sdk instanceof SDKRoleInterface) {
			SDKRoleInterface roleInterface = (SDKRoleInterface) sdk;
			// parseInt is only reached for SDKs implementing SDKRoleInterface; a non-numeric level
			// then throws NumberFormatException.
			int level = Integer.parseInt(levelStr);
			roleInterface.upgradeRoleSuccess(level);
		}
	}

	/**
	 * 通知unity反馈状态
	 */
	private void feedbackSendMessageToUnity() {
		SharedPreferences isFeedbackMessage = UnityPlayer.currentActivity
				.getSharedPreferences("isFeedbackMessage", Context.MODE_PRIVATE);
		// The flag is stored per account, keyed by accountID as a decimal string.
		String isRunning = isFeedbackMessage.getString(Long.toString(accountID),
				null);
		if (isRunning != null && !"".equals(isRunning)) {
			// Only the exact value "true" triggers the "GetFeedbackData" callback, sent with empty
			// content.
			if ("true".equals(isRunning)) {
				sendUnityMessage("GetFeedbackData", "");
			}
		}
	}

	@CalledByU3D
	public void clipboardText(final String text) {
		Log.e("Unity", "clipboardText1:" + text);
		if (TextUtils.isEmpty(text)) {
			return;
		}
		// The clipboard is touched on the handler's main thread rather than on the calling thread.
		m_Handler.post(new Runnable() {
			@Override
			public void run() {
				Log.e("Unity", "clipboardText2:" + text);
				ClipboardManager clip = (ClipboardManager) UnityPlayer.currentActivity
						.getSystemService(Context.CLIPBOARD_SERVICE);
				clip.getText();
				Log.e("Unity", "clipboardText3:" + text);
				clip.setText(text);
				Log.e("Unity", "clipboardText4:" + text);
			}
		});
	}

	@CalledByU3D
	public String getNetworkType() {
		return CommonUtils.getNetworkType(UnityPlayer.currentActivity);
	}

	@CalledByU3D
	public String getCurrentAvailableMemorySize() {
		// Concatenation with "" turns the numeric result into a string for Unity.
		return "" + AutoUpdate.getCurrentAvailableMemorySize();
	}

	@CalledByU3D
	public String getMD5(String str) {
		return CommonUtils.md5(str);
	}

	@CalledByU3D
	public String getResDownloadUrl() {
		return AppConfig.getInstance().getPropertie("resdownurl");
	}

	/**
	 * 与unity进行通信
	 *
	 * @param callbackName
	 *            回调名称
	 * @param messageContent
	 *            回调结果
	 */
	public static void sendUnityMessage(String callbackName,
										String messageContent) {
		// Unity receives {"callbackName": ..., "messageContent": ...} on the "PT_ThirdNoticer"
		// object's "OnGetMessageSuc" method.
		JSONObject finalJson = new JSONObject();
		try {
			Log.e("unity", "callbackName=" + callbackName);
			finalJson.put("callbackName", callbackName);
			Log.e("unity", "messageContent=" + messageContent);
			finalJson.put("messageContent", messageContent);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String messageStr = finalJson.toString();
		UnityPlayer.UnitySendMessage("PT_ThirdNoticer", "OnGetMessageSuc", messageStr);
	}

	/**
	 * U3D类调用Umeng统计要发送的字符串
	 *
	 */
	@CalledByU3D
	public void onUmengEvent(String pString)
	{
		// No event is recorded when there is no current activity or the event string is empty.
		if (currentActivity != null){
			if(CommonUtils.isNotEmpty(pString)) {
				MobclickAgent.onEvent(currentActivity, pString);
			}
		}
	}

	public static String getDevicedId(Context context){
		String tmDevice;
		// From Android 10 the Secure ANDROID_ID key is read; earlier releases ask TelephonyManager
		// for the device id, which needs the phone-state permission.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
			/* android10.0起取不到imei，改用android_id */
			tmDevice = Settings.System.getString(context.getContentResolver(),
					Settings.Secure.ANDROID_ID);

		} else {
			TelephonyManager mTelephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			tmDevice = mTelephonyMgr.getDeviceId();
		}
		Log.e("unity",tmDevice);
		return tmDevice;
	}
}
