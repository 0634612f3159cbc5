/*
 * Activity on layout "payface" whose text is the static SDKManager.paymentString. The OK button
 * parses the static SDKManager.money, calls the channel's pay with this activity as context and
 * then finishes. The cancel button only finishes.
 */
package com.alterio.common.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alterio.autoupdate.ResourceUtil;
import com.alterio.common.inface.SDKManager;

/**
 * Shows what the player is about to pay (SDKManager.paymentString); confirming pays
 * SDKManager.money through the channel, cancelling closes.
 */
public class PayFace extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtil.getLayoutId(this, "payface"));
		((TextView) findViewById(ResourceUtil.getId(this, "payface_text"))).setText(SDKManager.paymentString);
		findViewById(ResourceUtil.getId(this, "payface_ok")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// parseInt needs a plain whole number such as "6"; "6.00" throws here, so pay and
				// finish are skipped.
				SDKManager.getSDKInterface().pay(Integer.parseInt(SDKManager.money), PayFace.this);
				finish();
			}
		});
		findViewById(ResourceUtil.getId(this, "payface_cancel")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
