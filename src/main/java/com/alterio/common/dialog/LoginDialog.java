/*
 * Builds one non-cancelable Dialog on layout "login_dialog" in the constructor. The OK button only
 * dismisses it, and the dismiss listener passes that on to the registered DialogDismissLinstener.
 * A caller sets the text and the listener, then calls showDialog.
 */
package com.alterio.common.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.alterio.autoupdate.ResourceUtil;

/**
 * The tip shown before login (setting tmsg); the login follows its dismissal.
 */
public class LoginDialog {

	public interface DialogDismissLinstener {
		void dialogDismissLinstener();
	}

	private final Activity activity;
	private final Dialog dialog;
	/**
	 * Stays null until set; a dismissal then notifies no one.
	 */
	private DialogDismissLinstener listener;

	public LoginDialog(Activity activity) {
		this.activity = activity;
		dialog = new Dialog(activity, ResourceUtil.getStyleId(activity, "dialog"));
		dialog.setContentView(ResourceUtil.getLayoutId(activity, "login_dialog"));
		dialog.setCancelable(false);
		dialog.findViewById(ResourceUtil.getId(activity, "login_ok")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface d) {
				// This runs on every dismissal, not only the OK button's, and reads the listener
				// at that moment, so one set after showDialog still counts.
				if (listener != null) {
					listener.dialogDismissLinstener();
				}
			}
		});
	}

	public void showDialog() {
		dialog.show();
	}

	public void setText(String text) {
		((TextView) dialog.findViewById(ResourceUtil.getId(activity, "login_tip"))).setText(text);
	}

	public void setDialogDismissLinstener(DialogDismissLinstener listener) {
		this.listener = listener;
	}
}
