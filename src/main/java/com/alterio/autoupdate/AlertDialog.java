/*
 * Wraps an Android Dialog that is built in the constructor with style "dialog" but has no content
 * until initDialog inflates "alertdialog", hides its progress views and installs it. The setters
 * and button getters search that inflated view by id, and callers wire the buttons themselves.
 * AutoUpdate.showDialog follows the order init, title and message, buttons, show, and each button
 * handler cancels it.
 */
package com.alterio.autoupdate;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * The two-button dialog of the start and the update check, on MyProgressBar's layout "alertdialog"
 * with its progress views hidden; initDialog must run before any setter.
 */
public class AlertDialog {

	/**
	 * Each name must be an id in the layout, or findViewById yields null and initDialog throws.
	 */
	private static final String[] PROGRESS_VIEWS = { "down_pDialog", "progressProportion", "progressSize", "alertflowsize" };

	private Context context;
	private Dialog dialog;
	/**
	 * Null until initDialog, so every lookup below needs that call first.
	 */
	private View view;

	public AlertDialog(Context context) {
		this.context = context;
		dialog = new Dialog(context, ResourceUtil.getStyleId(context, "dialog"));
	}

	public void initDialog() {
		view = LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId(context, "alertdialog"), null);
		for (String name : PROGRESS_VIEWS) {
			view.findViewById(ResourceUtil.getId(context, name)).setVisibility(View.GONE);
		}
		dialog.setContentView(view);
		// Only the buttons close it.
		dialog.setCancelable(false);
	}

	public void setMessage(String message) {
		((TextView) view.findViewById(ResourceUtil.getId(context, "alertstrMessage"))).setText(message);
	}

	public void setTitle(String title) {
		((TextView) view.findViewById(ResourceUtil.getId(context, "alertTitle"))).setText(title);
	}

	/**
	 * Clicks do nothing until the caller sets a listener; no handler closes the dialog by itself.
	 */
	public Button getButtonYes() {
		return (Button) view.findViewById(ResourceUtil.getId(context, "alertyes"));
	}

	public Button getButtonNo() {
		return (Button) view.findViewById(ResourceUtil.getId(context, "alertno"));
	}

	public void myDialogShow() {
		dialog.show();
	}

	/**
	 * With cancelling disabled, this call from a button handler is how the dialog goes away.
	 */
	public void myDialogCancel() {
		dialog.cancel();
	}
}
