package com.alterio.feedback.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.alterio.common.inface.SDKManager;

/**
 * Feedback push: the push service tells of a feedback reply with a broadcast of ACTION_FEEDBACK.
 * It marks the player's account in the preferences "isFeedbackMessage" (key: the account id, value
 * "true"), which GetFeedBackInfo reads and showFeedBackDialog clears.
 */
public class PushUtils {

	public static final String ACTION_FEEDBACK = "com.alterio.feedback.push.FEEDBACK_MESSAGE";

	public static void initPush(Context context) {
		context.getApplicationContext().registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				context.getSharedPreferences("isFeedbackMessage", Context.MODE_PRIVATE).edit()
						.putString(Long.toString(SDKManager.accountID), "true").commit();
			}
		}, new IntentFilter(ACTION_FEEDBACK));
	}
}
