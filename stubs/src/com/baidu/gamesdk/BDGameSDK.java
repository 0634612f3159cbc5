package com.baidu.gamesdk;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.baidu.platformsdk.PayOrderInfo;

import java.util.UUID;

/**
 * Stand-in for the channel's sign-in and billing SDK (not served by any registry; the real service
 * is not rebuilt). Init and login succeed with an account it makes itself, the real-name query
 * answers "not verified", and payment answers unpaid unless a test sets another answer. Every call
 * is logged under the tag "BDGameSDK".
 */
public class BDGameSDK {

	private static final String TAG = "BDGameSDK";
	/** -31: payment failed. */
	private static int payResultCode = -31;
	private static String loginUid;
	private static String accessToken;

	/** For a test's own call only: the answer of the next payments. */
	public static void setPayResultCode(int resultCode) {
		payResultCode = resultCode;
	}

	public static void oldDKSdkSetting(String appId, String appKey) {
		Log.i(TAG, "oldDKSdkSetting " + appId);
	}

	public static void init(Activity activity, BDGameSDKSetting setting, IResponse<Void> response) {
		Log.i(TAG, "init appId=" + setting.appId);
		response.onResponse(0, "init ok", null);
	}

	public static void getAnnouncementInfo(Context context) {
		Log.i(TAG, "getAnnouncementInfo");
	}

	public static void login(IResponse<Void> response) {
		loginUid = String.valueOf(Math.abs(UUID.randomUUID().getMostSignificantBits() % 100000000L));
		accessToken = UUID.randomUUID().toString().replace("-", "");
		Log.i(TAG, "login uid=" + loginUid);
		response.onResponse(0, "login ok", null);
	}

	public static String getLoginUid() {
		return loginUid;
	}

	public static String getLoginAccessToken() {
		return accessToken;
	}

	public static void showFloatView(Activity activity) {
		Log.i(TAG, "showFloatView");
	}

	public static void closeFloatView(Activity activity) {
		Log.i(TAG, "closeFloatView");
	}

	public static void setSuspendWindowChangeAccountListener(Activity activity, IResponse<Void> response) {
	}

	public static void setSessionInvalidListener(IResponse<Void> response) {
	}

	public static void pay(Activity activity, PayOrderInfo order, String notifyUrl, IResponse<PayOrderInfo> response) {
		Log.i(TAG, "pay " + order + " -> " + payResultCode);
		response.onResponse(payResultCode, payResultCode == 0 ? "paid" : "unpaid", order);
	}

	public static void gameExit(Activity activity, OnGameExitListener listener) {
		Log.i(TAG, "gameExit");
		listener.onGameExit();
	}

	public static void queryLoginUserAuthenticateState(Context context, IResponse<Integer> response) {
		response.onResponse(0, "query ok", 0);
	}
}
