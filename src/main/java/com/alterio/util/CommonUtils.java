/*
 * Static helpers: null-or-empty string checks, the active network's type name, a lower-case MD5
 * hex digest of a string's UTF-8 bytes, and the line-one number read through the telephony service
 * of Unity's current activity.
 */
package com.alterio.util;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.unity3d.player.UnityPlayer;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class CommonUtils {

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	public static boolean isNotEmpty(String str) {
		return !isEmpty(str);
	}

	/** "wifi", "mobile", another network's type name in lower case, or "none". */
	public static String getNetworkType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// A null NetworkInfo means there is no active network, and the isConnected check also
		// rules out a network that is still connecting.
		if (info == null || !info.isConnected()) {
			return "none";
		}
		return info.getTypeName().toLowerCase();
	}

	/** Lower-case hex of the UTF-8 bytes' MD5, 32 characters. */
	public static String md5(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			// Signum 1 keeps the BigInteger positive, and %032x pads it with leading zeros, so a
			// digest that starts with a zero byte still gives 32 characters.
			return String.format("%032x", new BigInteger(1, digest));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Needs the phone-state permission; what TelephonyManager reports, possibly null or empty. */
	public static String getPlayerPhoneNumber() {
		// If the static UnityPlayer.currentActivity is still null, the next line throws a
		// NullPointerException.
		Activity activity = UnityPlayer.currentActivity;
		TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getLine1Number();
	}
}
