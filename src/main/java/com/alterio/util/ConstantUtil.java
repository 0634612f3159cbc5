package com.alterio.util;

import android.content.Context;

import com.alterio.autoupdate.ResourceUtil;

/**
 * The channel's settings (update addresses, app ids, currency) are string resources; init must
 * run before the first getStringValue.
 */
public class ConstantUtil {

	private static Context context;

	public static void init(Context ctx) {
		context = ctx.getApplicationContext();
	}

	/** The string resource of that name, "" when there is none. */
	public static String getStringValue(String key) {
		int id = ResourceUtil.getStringId(context, key);
		return id == 0 ? "" : context.getString(id);
	}
}
