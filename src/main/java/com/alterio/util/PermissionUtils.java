package com.alterio.util;

import android.app.AppOpsManager;
import android.content.Context;
import android.os.Build;

/**
 * MIUI can deny a permission through its app-ops while the system reports it granted.
 */
public class PermissionUtils {

	private static final PermissionUtils instance = new PermissionUtils();

	public static PermissionUtils getInstance() {
		return instance;
	}

	public boolean isMIUI() {
		return "Xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
	}

	/** True when the permission's app-op allows this app, or the permission has no app-op. */
	public boolean getCheckOp(String permission, Context context) {
		String op = AppOpsManager.permissionToOp(permission);
		if (op == null) {
			return true;
		}
		AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
		return appOps.checkOpNoThrow(op, android.os.Process.myUid(), context.getPackageName())
				== AppOpsManager.MODE_ALLOWED;
	}
}
