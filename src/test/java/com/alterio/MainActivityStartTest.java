package com.alterio;

import static com.alterio.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;

import com.alterio.common.config.AppConfig;
import com.alterio.lovedance.DK.R;
import com.alterio.sdk.MainActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's start as a phone runs it (the README's start command): MainActivity, the launcher,
 * with a permission denied, with no network, and with the update server stand-in up to date.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityStartTest {

	@Test
	public void permissionDeniedShowsToastAndSettingsDialog() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
		int[] results = new int[asked.length];
		java.util.Arrays.fill(results, PackageManager.PERMISSION_DENIED);
		activity.onRequestPermissionsResult(3, asked, results);
		printScreen("a permission denied", activity);

		assertTrue(ShadowToast.getTextOfLatestToast().contains("存储"));
		AlertDialog settings = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(settings.isShowing());
		assertTrue(shadowOf(settings).getMessage().toString().contains("权限才能正常进入游戏"));
		assertNull(activity.findViewById(R.id.activity_layout));
	}

	@Test
	public void startGoesOnOnlyOnceEveryRequiredPermissionIsGranted() {
		shadowOf(app()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
		// No network, so the start ends in its dialog and no update check runs on.
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertNull(activity.findViewById(R.id.activity_layout));
		String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
		assertEquals(java.util.Arrays.asList("android.permission.READ_PHONE_STATE", "android.permission.CAMERA"),
				java.util.Arrays.asList(asked));

		// The camera is low priority: refusing it does not stop the start.
		shadowOf(app()).grantPermissions("android.permission.READ_PHONE_STATE");
		activity.onRequestPermissionsResult(3, asked,
				new int[] { PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED });
		assertNotNull(activity.findViewById(R.id.activity_layout));
		assertTrue(dialogText().contains("网络未连接"));
	}

	@Test
	public void noNetworkShowsTheNetworkDialog() throws Exception {
		grantAll();
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		printScreen("no network", activity);

		assertEquals("舞蹈游戏 | 网络未连接,请设置网络 | 设  置 | 退  出 | ", dialogText());

		// Back from the settings with the network on, the start goes on.
		backFromSettingsWithNetwork(activity);
		assertEquals("", dialogText());
	}

	@Test
	public void upToDateStartRunsTheGame() throws Exception {
		MainActivity activity = startGame();
		printScreen("network, version file up to date", activity);

		assertEquals("2", AppConfig.getInstance().getPropertie("section"));
		assertEquals(activity, UnityPlayer.currentActivity);

		// The game watches the network.
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		app().sendBroadcast(new android.content.Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("网络未连接,请设置网络", ShadowToast.getTextOfLatestToast());
	}
}
