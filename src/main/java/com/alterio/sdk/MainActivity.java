/*
 * Supplies BaseActivity, through getSDKInterface, with SDKInterfaceImpl as its SDKInterface class.
 */
package com.alterio.sdk;

import com.alterio.common.activity.BaseActivity;
import com.alterio.common.inface.SDKInterface;

public class MainActivity extends BaseActivity {

	@Override
	public Class<? extends SDKInterface> getSDKInterface() {
		return SDKInterfaceImpl.class;
	}
}
