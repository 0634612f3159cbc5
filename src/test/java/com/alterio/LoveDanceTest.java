/*
 * Drives LoveDanceActivity, started directly rather than through the launcher. The tests cover its
 * no-network dialog, the screens it opens for Unity, and the calls made through InterfaceBaiDu:
 * login and logout messages to Unity, restarting the package's launcher activity, and the recharge
 * serial that DkPlatform logs. Each test but the first starts the game with the shared server
 * folder before it calls into the activity.
 */
package com.alterio;

import static com.alterio.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.alterio.common.config.AppConfig;
import com.alterio.lovedance.BirthdayActivity;
import com.alterio.lovedance.LoveDanceActivity;
import com.alterio.photo.activity.CameraActivity;
import com.alterio.sdk.MainActivity;
import com.baidu.InterfaceBaiDu;
import com.duoku.platform.DkPlatform;
import com.unity3d.player.UnityPlayer;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The older main screen, started explicitly, with the older channel SDK. */
@RunWith(RobolectricTestRunner.class)
public class LoveDanceTest {

	/**
	 * Unlike AppTestSupport.startGame, this grants no permissions. It returns the controller
	 * rather than the activity, so a caller can still drive the lifecycle.
	 */
	private static ActivityController<LoveDanceActivity> startGame() throws Exception {
		serve(SERVER_ROOT);
		ActivityController<LoveDanceActivity> controller = Robolectric.buildActivity(LoveDanceActivity.class).setup();
		waitForGame(controller.get());
		return controller;
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void noNetworkShowsItsDialog() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the activity shows its network dialog during setup, before any
		// update check.
		shadowOf(cm).setActiveNetworkInfo(null);
		LoveDanceActivity activity = Robolectric.buildActivity(LoveDanceActivity.class).setup().get();
		// endsWith skips the dialog's title and matches only the message and the labels of its two
		// buttons.
		assertTrue(dialogText().endsWith(" | 网络未连接,请设置网络 | 设  置 | 退  出 | "));

		// Back from the settings with the network on, the update check runs and the game starts.
		backFromSettingsWithNetwork(activity);
		// An empty string means that no dialog is showing any more.
		assertEquals("", dialogText());
	}

	@Test
	public void startRunsTheGameAndItsScreens() throws Exception {
		LoveDanceActivity activity = startGame().get();
		// The activity becomes UnityPlayer.currentActivity, the field that static helpers such as
		// CommonUtils.getPlayerPhoneNumber read.
		assertSame(activity, UnityPlayer.currentActivity);
		assertNotNull(InterfaceBaiDu.Instance());

		activity.showBirthdaySet();
		assertEquals(BirthdayActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
		// captureTexture with type 1 starts CameraActivity and passes the role id on as the roleId
		// extra.
		activity.captureTexture((byte) 1, "r1");
		Intent camera = shadowOf(app()).getNextStartedActivity();
		assertEquals(CameraActivity.class.getName(), camera.getComponent().getClassName());
		assertEquals("r1", camera.getStringExtra("roleId"));

		// A result carrying serverIp and serverName extras is stored in AppConfig under serverip.
		shadowOf(activity).callOnActivityResult(0, Activity.RESULT_OK,
				new Intent().putExtra("serverIp", "127.0.0.1:9001").putExtra("serverName", "一区"));
		assertEquals("127.0.0.1:9001", AppConfig.getInstance().getPropertie("serverip"));
	}

	@Test
	public void loginSendsSessionUidNameAndPhone() throws Exception {
		startGame();
		// Message 1 sends the login reply, 2 pays and 3 logs out, as the assertions below show.
		// Calling idle runs the main looper before the Unity log is read.
		InterfaceBaiDu.Instance().SendUnityMessage(1);
		idle();
		DkPlatform dk = DkPlatform.getInstance();
		// Session id, uid and user name are joined with &@&, and a final empty field follows the
		// last separator.
		assertEquals("UI_ThirdLogin.OnMessageBaiDu(" + dk.dkGetSessionId() + "&@&" + dk.dkGetLoginUid() + "&@&"
				+ dk.dkGetLoginUserName() + "&@&)", lastUnityMessage("UI_ThirdLogin"));

		InterfaceBaiDu.Instance().inss();
		// inss starts the package's launcher activity, which is MainActivity here.
		assertEquals("com.alterio.sdk.MainActivity", shadowOf(app()).getNextStartedActivity().getComponent().getClassName());

		InterfaceBaiDu.Instance().SendUnityMessage(3);
		idle();
		assertEquals("MainLogic.OnMessageLogout()", lastUnityMessage("OnMessageLogout"));

		// With no launcher in that package there is nothing to start.
		shadowOf(app().getPackageManager()).clearIntentFilterForActivity(new ComponentName(app(), MainActivity.class));
		InterfaceBaiDu.Instance().inss();
		assertNull(shadowOf(app()).getNextStartedActivity());
	}

	@Test
	public void rechargeOrderSerialStartsWithAppIdUidAndDate() throws Exception {
		startGame();
		InterfaceBaiDu.Instance().SendUnityMessage(1);
		InterfaceBaiDu.Instance().SetPaymentString("60_6");
		InterfaceBaiDu.Instance().SendUnityMessage(2);
		idle();
		Calendar now = Calendar.getInstance();
		// The serial begins with the app id, the uid and the year, month and day without zero
		// padding, so a one-digit month or day adds only one digit. Month is zero-based in
		// Calendar, hence the + 1.
		String serial = "YOUR_APP_ID-" + DkPlatform.getInstance().dkGetLoginUid() + "-" + now.get(Calendar.YEAR)
				+ (now.get(Calendar.MONTH) + 1) + now.get(Calendar.DAY_OF_MONTH);
		String log = logOf("DkPlatform");
		assertTrue(log, log.contains("dkUniPayForCoin serial=" + serial));
		// The log line shows the payment string passed through unchanged, a rate of 100 and an
		// unpaid outcome.
		assertTrue(log, log.contains("rate=100 coin=M币 payment=60_6 -> unpaid"));
	}
}
