/*
 * Starts the game before every test, then exercises what Unity can open on it. The birthday picker
 * reports day, month and year, and the camera saves big and small copies. The tests also cover the
 * feedback page with its push notice, the repair option that clears downloads, the server list
 * with a maintenance override, the loading spinner's timeout, and how a glyph packs into bytes.
 * Shared state such as AppConfig is restored where a test changes it.
 */
package com.alterio;

import static com.alterio.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.widget.DatePicker;

import alterio.phone.fixed.PhoneFixed;

import com.alterio.autoupdate.AutoUpdate;
import com.alterio.common.config.AppConfig;
import com.alterio.common.dialog.LoadingDialog;
import com.alterio.common.inface.SDKManager;
import com.alterio.feedback.FeedbackActivity;
import com.alterio.feedback.push.PushUtils;
import com.alterio.font.CharacterInfo;
import com.alterio.font.UV;
import com.alterio.font.Vert;
import com.alterio.lovedance.BirthdayActivity;
import com.alterio.lovedance.DK.R;
import com.alterio.photo.activity.CameraActivity;
import com.alterio.sdk.MainActivity;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The screens and calls that Unity opens on the started game. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	/**
	 * Replaced by startTheGame before every test, with the Unity player already showing.
	 */
	private MainActivity activity;

	@Before
	public void startTheGame() throws Exception {
		activity = startGame();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Robolectric only records the started intent, so the test builds BirthdayActivity itself from
	 * that same intent.
	 */
	private BirthdayActivity openBirthday() {
		activity.showBirthdaySet();
		Intent intent = shadowOf(app()).getNextStartedActivity();
		assertEquals("create", intent.getStringExtra("type"));
		return Robolectric.buildActivity(BirthdayActivity.class, intent).setup().get();
	}

	@Test
	public void birthdaySetSendsDayMonthYear() {
		BirthdayActivity birthday = openBirthday();
		((DatePicker) birthday.findViewById(R.id.dp0)).updateDate(1995, 6, 14);
		birthday.findViewById(R.id.bt0).performClick();
		assertEquals("CreateRole.GetAndroidMsgDay(14)", lastUnityMessage("GetAndroidMsgDay"));
		assertEquals("CreateRole.GetAndroidMsgMonth(7)", lastUnityMessage("GetAndroidMsgMonth"));
		assertEquals("CreateRole.GetAndroidMsgYear(1995)", lastUnityMessage("GetAndroidMsgYear"));
		// The click sends all three values and then finishes the activity.
		assertTrue(birthday.isFinishing());
	}

	@Test
	public void birthdayYearPastTheLastWrapsToTheFirst() {
		BirthdayActivity birthday = openBirthday();
		((DatePicker) birthday.findViewById(R.id.dp0)).updateDate(2013, 0, 2);
		birthday.findViewById(R.id.bt0).performClick();
		assertEquals("CreateRole.GetAndroidMsgYear(1900)", lastUnityMessage("GetAndroidMsgYear"));
	}

	@Test
	public void cameraSavesBigAndSmallCopiesForUnity() throws Exception {
		File dir = new File(app().getCacheDir(), "photos");
		// The trailing sizes end in 16 and 12, the small copy's width and height asserted below.
		activity.captureTexture((byte) 2, "role9", dir.getPath(), 64, 48, 16, 12);
		Intent intent = shadowOf(app()).getNextStartedActivity();
		CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, intent).setup().get();
		// CameraActivity asks for ACTION_IMAGE_CAPTURE with a result, and receiveResult feeds a
		// 100x75 bitmap back as the data extra.
		Intent capture = shadowOf(camera).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());

		Intent result = new Intent().putExtra("data", Bitmap.createBitmap(100, 75, Bitmap.Config.ARGB_8888));
		shadowOf(camera).receiveResult(capture, android.app.Activity.RESULT_OK, result);
		assertTrue(camera.isFinishing());
		// The message wraps JSON in PT_ThirdNoticer.OnGetMessageSuc(...), and its messageContent
		// is itself a JSON string, so it is parsed twice.
		JSONObject sent = new JSONObject(new JSONObject(lastUnityMessage("OnCaptureTexture")
				.replaceFirst("^PT_ThirdNoticer.OnGetMessageSuc\\(", "").replaceFirst("\\)$", "")).getString("messageContent"));
		assertEquals(2, sent.getInt("type"));
		assertEquals("role9", sent.getString("roleId"));
		JSONArray files = sent.getJSONArray("files");
		// files[0] is the big copy, named roleId_big.jpg in the given folder, and files[1] is the
		// small copy.
		assertEquals(new File(dir, "role9_big.jpg").getAbsolutePath(), files.getString(0));
		Bitmap small = BitmapFactory.decodeFile(files.getString(1));
		assertEquals(16, small.getWidth());
		assertEquals(12, small.getHeight());
	}

	@Test
	public void feedbackPageAndPushNotice() {
		// This account id matches the first argument passed to showFeedBackDialog.
		SDKManager.accountID = 77;
		activity.showFeedBackDialog("77", "1");
		Intent intent = shadowOf(app()).getNextStartedActivity();
		assertEquals(FeedbackActivity.class.getName(), intent.getComponent().getClassName());
		// The page URL comes from AppConfig's feedbackurl property.
		assertEquals(AppConfig.getInstance().getPropertie("feedbackurl"), intent.getStringExtra("url"));
		FeedbackActivity page = Robolectric.buildActivity(FeedbackActivity.class, intent).setup().get();
		android.webkit.WebView web = (android.webkit.WebView) ((android.view.ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("http://ver.update.example/feedback/index.html", shadowOf(web).getLastLoadedUrl());

		SDKManager.invoke("GetFeedBackInfo");
		idle();
		// Before any push broadcast, GetFeedBackInfo sends Unity nothing. After ACTION_FEEDBACK
		// has been received, it sends GetFeedbackData.
		assertNull(lastUnityMessage("GetFeedbackData"));
		app().sendBroadcast(new Intent(PushUtils.ACTION_FEEDBACK));
		idle();
		SDKManager.invoke("GetFeedBackInfo");
		idle();
		assertNotNull(lastUnityMessage("GetFeedbackData"));
	}

	@Test
	public void repairDeletesDownloadsAndAsksForSpinnerThenExit() throws Exception {
		// Seeds a downloaded extra package, a piece-config file and a stored extra version, all of
		// which repair has to remove or reset.
		File downloads = AutoUpdate.getDownloadDir(activity);
		new File(downloads, "extra.pkg").createNewFile();
		new File(downloads, "app2.apk_config").createNewFile();
		activity.getSharedPreferences(AutoUpdate.PREFERENCES, 0).edit().putString(AutoUpdate.EXTRA_VERSION, "2").commit();
		final List<Integer> asked = new CopyOnWriteArrayList<Integer>();
		// Collects the codes that PhoneFixed sends while it repairs.
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				asked.add(msg.what);
			}
		};

		new PhoneFixed(activity, handler).showChooseOptions();
		AlertDialog options = ShadowAlertDialog.getLatestAlertDialog();
		// The positive button runs the repair. The handler gets what 2 first and 1 later, and the
		// wait ends on 1.
		options.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor("the exit", () -> asked.contains(1));

		assertEquals(2, (int) asked.get(0));
		assertFalse(new File(downloads, "extra.pkg").exists());
		assertFalse(new File(downloads, "app2.apk_config").exists());
		// With the stored extra version gone, the extra package counts as needed again.
		assertTrue(activity.isDownloadExtraPackage());
	}

	@Test
	public void serverListAppliesMaintenance() throws Exception {
		JSONObject servers = new JSONObject(activity.getServers());
		JSONObject second = servers.getJSONArray("servers").getJSONObject(1);
		assertEquals("二区", second.getString("name"));
		assertEquals("2", second.getString("state"));
		assertEquals("127.0.0.1", servers.getJSONArray("upload").getJSONObject(0).getString("ip"));
		assertEquals("1.0", servers.getString("versioncode"));

		// AppConfig is a shared instance, so finally restores ismaintain even when getServers
		// throws.
		AppConfig.getInstance().setPropertie("ismaintain", "1");
		try {
			second = new JSONObject(activity.getServers()).getJSONArray("servers").getJSONObject(1);
		} finally {
			AppConfig.getInstance().setPropertie("ismaintain", "0");
		}
		// With maintenance on, each server's state becomes 1 and its str carries the maintenance
		// text.
		assertEquals("1", second.getString("state"));
		assertEquals("服务器维护中", second.getString("str"));
	}

	@Test
	// Instrumented, LoadingDialog reads the looper's clock.
	@Config(instrumentedPackages = "com.alterio.common.dialog")
	public void loadingSpinnerShowsAndHides() {
		// show and hideLoading are static calls that work on the one dialog ShadowDialog reports.
		LoadingDialog.show(activity);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.ddl_loading_img_472).getAnimation());
		LoadingDialog.hideLoading();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// Left up, it goes after 30 s.
		LoadingDialog.show(activity);
		// idleFor moves the looper clock on by 30 seconds, which runs the hide that the dialog
		// scheduled.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(30));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void glyphPacksIntoFiftyTwoLittleEndianBytes() {
		CharacterInfo glyph = new CharacterInfo();
		glyph.width = 1f;
		glyph.uv = new UV();
		glyph.uv.xMax = 0.5f;
		glyph.uv.height = 0.25f;
		glyph.vert = new Vert();
		glyph.vert.yMin = -2f;
		glyph.vert.height = 8f;
		// The 52 bytes hold 13 four-byte slots. width lands at offset 0 (slot 0), uv.xMax at 8
		// (slot 2), uv.height at 24 (slot 6), vert.yMin at 36 (slot 9) and vert.height at 48 (slot
		// 12).
		ByteBuffer bytes = ByteBuffer.wrap(glyph.getBytes()).order(ByteOrder.LITTLE_ENDIAN);
		assertEquals(52, bytes.capacity());
		assertEquals(1f, bytes.getFloat(0), 0);
		assertEquals(0.5f, bytes.getFloat(8), 0);
		assertEquals(0.25f, bytes.getFloat(24), 0);
		assertEquals(-2f, bytes.getFloat(36), 0);
		assertEquals(8f, bytes.getFloat(48), 0);
	}
}
