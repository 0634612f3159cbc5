/*
 * Starts the app: it keeps the screen on, dismisses the keyguard and checks connectivity. Offline,
 * a dialog offers the system settings or exit; online, an AutoUpdate check starts with two version
 * manifest addresses. StartGame then replaces the layout with a Unity player. Lifecycle, focus,
 * configuration and key events reach that player only once it exists. showBirthdaySet and
 * captureTexture open the birthday and camera screens.
 */
package com.alterio.lovedance;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.baidu.InterfaceBaiDu;
import com.alterio.autoupdate.AlertDialog;
import com.alterio.autoupdate.AutoUpdate;
import com.alterio.lovedance.DK.R;
import com.alterio.photo.activity.CameraActivity;
import com.unity3d.player.UnityPlayer;

public class LoveDanceActivity extends Activity {
	private final String verUrl = "http://ver.update.example/baidu/version8.xml";
	private final String testverurl = "http://test.update.example/baidu/version8.xml";
	/**
	 * Stays null until the network check passes, which is how onActivityResult tells a return from
	 * the settings screen apart.
	 */
	private AutoUpdate au = null;
	protected UnityPlayer mUnityPlayer;

	Context m_Context = null;
	InterfaceBaiDu m_HandlerDuoku = null;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD,
				WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		setContentView(R.layout.main);

		DDLNetworkAndInit();
	}

	private void DDLNetworkAndInit() {
		if (!isNetworkAvailable(this)) {
			final AlertDialog ab = new AlertDialog(this);
			ab.initDialog();
			ab.setMessage("网络未连接,请设置网络");
			ab.setTitle("恋舞OL");

			Button yes = ab.getButtonYes();
			yes.setText("设  置");
			yes.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					ab.myDialogCancel();
					Intent intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
					// The result returns to onActivityResult, where au is still null, so the
					// network check runs again.
					startActivityForResult(intent, 0);
				}
			});

			Button no = ab.getButtonNo();
			no.setText("退  出");
			no.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					ab.myDialogCancel();
					// Ends the whole process, not only this activity.
					System.exit(0);
				}
			});

			ab.myDialogShow();
		} else {
			au = new AutoUpdate(LoveDanceActivity.this, R.drawable.app_icon,
					verUrl, testverurl);
			au.Check();
		}
	}

	public void StartGame() {
		mUnityPlayer = new UnityPlayer(this);
		setTheme(android.R.style.Theme_NoTitleBar_Fullscreen);
		getWindow().setFormat(PixelFormat.RGB_565);
		if (mUnityPlayer.getSettings().getBoolean("hide_status_bar", true))
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// gles_mode defaults to 1; 32-bit colour is not requested, matching the RGB_565 window
		// format.
		int glesMode = mUnityPlayer.getSettings().getInt("gles_mode", 1);
		boolean trueColor8888 = false;
		mUnityPlayer.init(glesMode, trueColor8888);
		View playerView = mUnityPlayer.getView();
		setContentView(playerView);
		playerView.requestFocus();

		// showBirthdaySet builds its Intent from m_Context, which is set only here, so it needs
		// StartGame to have run first.
		m_Context = this;
		m_HandlerDuoku = new InterfaceBaiDu();

	}

	/**
	 * Returns false when there is no active network, when it is not connected, or when the lookup
	 * throws; the exception is only printed.
	 */
	public static boolean isNetworkAvailable(Context context) {
		boolean isConnected = false;

		try {
			ConnectivityManager connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);

			NetworkInfo mNetworkInfo = connectivityManager
					.getActiveNetworkInfo();
			if (mNetworkInfo != null) {
				isConnected = mNetworkInfo.isConnected();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return isConnected;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Back from the network settings, before any update check: the network is checked again.
		if (au == null) {
			DDLNetworkAndInit();
			return;
		}
		String serverIp = "";
		String serverName = "";

		// On RESULT_OK the extras must be present and hold serverIp and serverName; a cancel exits
		// the process; any other code passes empty strings.
		switch (resultCode) {
		case RESULT_OK:
			Bundle bundle = data.getExtras();
			serverIp = bundle.getString("serverIp");
			serverName = bundle.getString("serverName");
			break;

		case RESULT_CANCELED:
			System.exit(0);
			break;
		}

		au.selectServerSuccess(serverIp, serverName);
	}

	public void showBirthdaySet() {
		Intent m_Intent = new Intent(m_Context, BirthdayActivity.class);
		this.startActivity(m_Intent);
	}

	protected void onDestroy() {
		super.onDestroy();
		if (mUnityPlayer != null)
			mUnityPlayer.quit();
	}

	protected void onPause() {
		super.onPause();
		if (mUnityPlayer != null) {
			mUnityPlayer.pause();

			// When finishing, the player quits here as well as in onDestroy.
			if (this.isFinishing())
				mUnityPlayer.quit();
		}
	}

	protected void onResume() {
		super.onResume();
		if (mUnityPlayer != null)
			mUnityPlayer.resume();
	}

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (mUnityPlayer != null)
			mUnityPlayer.configurationChanged(newConfig);
	}

	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (mUnityPlayer != null)
			mUnityPlayer.windowFocusChanged(hasFocus);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Before StartGame there is no player, so key events return false without the default
		// Activity handling.
		return mUnityPlayer != null ? mUnityPlayer.onKeyDown(keyCode, event)
				: false;
	}

	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return mUnityPlayer != null ? mUnityPlayer.onKeyUp(keyCode, event)
				: false;
	}

	public void captureTexture(byte type, String roleId) {
		Intent intent = new Intent(this, CameraActivity.class);
		// type is stored as a byte extra, so the receiver has to read it as a byte.
		intent.putExtra("type", type);
		intent.putExtra("roleId", roleId);
		startActivity(intent);
	}

}
