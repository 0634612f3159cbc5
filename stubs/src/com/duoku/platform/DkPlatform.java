package com.duoku.platform;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.UUID;

/**
 * Stand-in for the older channel's sign-in and billing SDK (not served by any registry; the real
 * service is not rebuilt). Login answers 1021 with an account it makes itself; a coin payment
 * answers unpaid unless a test sets another answer; the account manager logs out. Every call is logged under the tag "DkPlatform".
 */
public class DkPlatform {

	private static final String TAG = "DkPlatform";
	private static final DkPlatform instance = new DkPlatform();
	private static boolean payPaid = false;

	private String uid;
	private String sessionId;
	private String userName;
	private DkProCallbackListener.OnUserLogoutLister logoutListener;

	public static DkPlatform getInstance() {
		return instance;
	}

	/** For a test's own call only: whether the next coin payments are paid. */
	public static void setPayPaid(boolean paid) {
		payPaid = paid;
	}

	public void init(Context context, DkPlatformSettings settings) {
		Log.i(TAG, "init appId=" + settings.appId);
	}

	public void dkSetScreenOrientation(int orientation) {
	}

	public void dkLogin(Activity activity, DkProCallbackListener.OnLoginProcessListener listener) {
		uid = String.valueOf(Math.abs(UUID.randomUUID().getMostSignificantBits() % 100000000L));
		sessionId = UUID.randomUUID().toString().replace("-", "");
		userName = "player" + uid;
		Log.i(TAG, "dkLogin uid=" + uid);
		listener.onLoginProcess(1021);
	}

	public String dkGetLoginUid() {
		return uid;
	}

	public String dkGetSessionId() {
		return sessionId;
	}

	public String dkGetLoginUserName() {
		return userName;
	}

	public void dkSetOnUserLogoutListener(DkProCallbackListener.OnUserLogoutLister listener) {
		logoutListener = listener;
	}

	public void dkUniPayForCoin(Activity activity, int exRate, String coinName, String orderSerial, int amount,
			String paymentString, DkProCallbackListener.OnExitChargeCenterListener listener) {
		Log.i(TAG, "dkUniPayForCoin serial=" + orderSerial + " rate=" + exRate + " coin=" + coinName
				+ " payment=" + paymentString + " -> " + (payPaid ? "paid" : "unpaid"));
		listener.doOrderCheck(payPaid, orderSerial);
	}

	/** The account manager: here the player logs out. */
	public void dkAccountManager(Activity activity) {
		Log.i(TAG, "dkAccountManager");
		uid = null;
		if (logoutListener != null) {
			logoutListener.onUserLogout();
		}
	}
}
