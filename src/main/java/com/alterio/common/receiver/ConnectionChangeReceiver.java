/*
 * On each broadcast it asks BaseActivity.isNetworkAvailable and shows a short toast only when that
 * is false.
 */
package com.alterio.common.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.alterio.autoupdate.ResourceUtil;
import com.alterio.common.activity.BaseActivity;

/**
 * Registered when the game starts: says so when the network goes.
 */
public class ConnectionChangeReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!BaseActivity.isNetworkAvailable(context)) {
			// The int overload takes a string resource id, so "ddl_net_prompt" must exist.
			Toast.makeText(context, ResourceUtil.getStringId(context, "ddl_net_prompt"), Toast.LENGTH_SHORT).show();
		}
	}
}
