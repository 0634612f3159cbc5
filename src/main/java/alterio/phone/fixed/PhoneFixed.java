package alterio.phone.fixed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;

import com.alterio.autoupdate.AutoUpdate;

import java.io.File;

/**
 * Repair: deletes what the update check downloaded (the extra package, unfinished downloads and
 * their configs, the recorded extra version) so the next start fetches it anew. The handler gets 2
 * (show the spinner) before and 1 (exit) after.
 */
public class PhoneFixed {

	private final Activity activity;
	private final Handler handler;

	public PhoneFixed(Activity activity, Handler handler) {
		this.activity = activity;
		this.handler = handler;
	}

	public void showChooseOptions() {
		new AlertDialog.Builder(activity).setMessage("游戏资源出现问题时可以修复，修复后需要重新进入游戏")
				.setPositiveButton("修  复", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						repair();
					}
				}).setNegativeButton("取  消", null).setCancelable(false).show();
	}

	private void repair() {
		handler.sendEmptyMessage(2);
		new Thread() {
			@Override
			public void run() {
				delete(AutoUpdate.getDownloadDir(activity));
				activity.getSharedPreferences(AutoUpdate.PREFERENCES, Context.MODE_PRIVATE).edit()
						.remove(AutoUpdate.EXTRA_VERSION).commit();
				handler.sendEmptyMessage(1);
			}
		}.start();
	}

	private static void delete(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
	}
}
