/*
 * Drives the game's channel flows after startup by calling SDKManager the way Unity would, then
 * checks what the stubs recorded: Unity messages, channel SDK log lines, toasts, dialogs and
 * started activities. SDKManager and the stubs keep their state in static fields, so setUp and
 * tearDown put it back between tests. Most work lands on the main looper, so each test runs idle()
 * before asserting.
 */
package com.alterio;

import static com.alterio.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.alterio.common.activity.BaseActivity;
import com.alterio.common.activity.PayFace;
import com.alterio.common.config.AppConfig;
import com.alterio.common.inface.SDKManager;
import com.alterio.lovedance.DK.R;
import com.alterio.sdk.MainActivity;
import com.alterio.sdk.SDKInterfaceImpl;
import com.baidu.gamesdk.BDGameSDK;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Unity's messages and calls through SDKManager to the channel SDK, after the game has started. */
@RunWith(RobolectricTestRunner.class)
public class SdkFlowTest {

	private MainActivity activity;

	@Before
	public void startTheGame() throws Exception {
		activity = startGame();
		// Clears the notice text and age data a previous test may have left in these shared
		// statics; a non-empty notice makes login wait for a dialog.
		AppConfig.getInstance().setPropertie("tmsg", "");
		SDKManager.mAge = "";
		SDKManager.mExt = null;
	}

	@After
	public void unpaid() {
		// The stub keeps the pay answer in a static field, so a test that sets it to paid must not
		// leak that into later tests.
		BDGameSDK.setPayResultCode(-31);
	}

	private static void idle() {
		// Runs every task posted to the main looper; without it, messages sent from posted work
		// are not yet in the log.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void loginSendsUidTokenAndPhone() {
		SDKManager.SendUnityMessage(1);
		idle();
		// Expects uid and token joined by "&@&", with the field after the second separator empty.
		assertEquals("PT_ThirdNoticer.OnGetMessageSuc({\"callbackName\":\"OnMessageBaiDu\",\"messageContent\":\""
				+ BDGameSDK.getLoginUid() + "&@&" + BDGameSDK.getLoginAccessToken() + "&@&\"})",
				lastUnityMessage("OnMessageBaiDu"));
	}

	@Test
	public void loginWaitsForTheTipDialog() {
		AppConfig.getInstance().setPropertie("tmsg", "请先阅读公告");
		SDKManager.SendUnityMessage(1);
		idle();
		assertTrue(dialogText().contains("请先阅读公告"));
		assertNull(lastUnityMessage("OnMessageBaiDu"));
		// The login message is held back until the dialog's OK button is clicked.
		ShadowDialog.getLatestDialog().findViewById(R.id.login_ok).performClick();
		idle();
		assertNotNull(lastUnityMessage("OnMessageBaiDu"));
	}

	@Test
	public void payShowsPayFaceThenReachesTheBillingSdk() {
		SDKManager.paymentString = "60钻石";
		SDKManager.money = "6";
		SDKManager.SendUnityMessage(2);
		idle();
		// PayFace is only requested through an Intent here, so the test builds it from that Intent
		// to check its screen.
		Intent intent = shadowOf(app()).getNextStartedActivity();
		assertEquals(PayFace.class.getName(), intent.getComponent().getClassName());
		PayFace payFace = Robolectric.buildActivity(PayFace.class, intent).setup().get();
		assertEquals("60钻石 | 支  付 | 取  消 | ", texts(payFace.findViewById(android.R.id.content)));

		payFace.findViewById(R.id.payface_ok).performClick();
		assertTrue(payFace.isFinishing());
		// money "6" becomes cents=600, which is six times one hundred; ext carries the login uid.
		assertTrue(logOf("BDGameSDK"), logOf("BDGameSDK").contains("product=60钻石 cents=600 ratio=1 ext=" + BDGameSDK.getLoginUid()));
		// The stub answers -31 ("unpaid") by default, so Unity gets the failure text.
		assertTrue(logOf("Unity").contains("支付失败：unpaid"));
	}

	private String payWith(String adult, String age, String sign, String month, String max, int money) {
		SDKManager.mAdult = adult;
		SDKManager.mAge = age;
		SDKManager.mSignRecharge = sign;
		SDKManager.mMonthRecharge = month;
		SDKManager.mMonthMaxRecharge = max;
		// Clearing the log and toasts means the result reflects only this pay call.
		ShadowLog.clear();
		ShadowToast.reset();
		new SDKInterfaceImpl().pay(money, activity);
		// Returns "billed" when the stub logged a pay call; otherwise it returns the latest toast,
		// which is null if none was shown.
		return logOf("BDGameSDK").contains("pay ") ? "billed" : ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void payAgeLimits() {
		// Each line pairs an age and recharge state with the toast that blocks payment, or with
		// "billed" when payment goes through.
		assertEquals("亲爱的友友，您无法进行充值！", payWith(null, "20", "0", "0", "0", 6));
		assertEquals("亲爱的友友，您无法进行充值！", payWith("-1", "7", "5000", "40000", "40000", 6));
		assertEquals("亲爱的友友，您的每月充值已高于400元，本月无法进行充值，请注意理性消费",
				payWith("-1", "16", "5000", "0", "40000", 6));
		assertEquals("亲爱的友友，您本月累计充值已达到300元，本月还可充值100元，请注意理性消费",
				payWith("-1", "16", "50000", "10000", "40000", 200));
		assertEquals("亲爱的友友，您的充值金额较高，您只可充值50元以下金额，请注意理性消费",
				payWith("-1", "16", "5000", "40000", "40000", 60));
		assertEquals("billed", payWith("-1", "16", "5000", "40000", "40000", 30));
		assertEquals("billed", payWith("1", "18", "0", "0", "0", 600));
		// Null and "null" fields still reach billing.
		assertEquals("billed", payWith(null, "null", null, null, null, 6));
	}

	@Test
	public void monthCardPaidTellsUnity() {
		// Makes the stub report paid; the @After method restores unpaid.
		BDGameSDK.setPayResultCode(0);
		SDKManager.invoke("BuyGrowMonthCardOrderId", "{\"m_nCardType\":\"1\",\"m_nOrderId\":\"order7\",\"m_nAmount\":3000}");
		idle();
		String message = lastUnityMessage("OnChargeGrowMonthCardSuc");
		assertTrue(message, message.contains("order7") && message.contains("3000"));
		// For a month card, m_nAmount 3000 is passed through as cents=3000 and named "3000钻石"; it
		// is not multiplied by one hundred as in the pay flow.
		assertTrue(logOf("BDGameSDK").contains("serial=order7 product=3000钻石 cents=3000"));
	}

	@Test
	public void realNameQueryAndPauseFlag() {
		SDKManager.paymentString = "6_60_12";
		SDKManager.SendUnityMessage(14);
		SDKManager.SendUnityMessage(16);
		idle();
		assertTrue(lastUnityMessage("\"OnAntiAddictionCallBack\"").contains("\"messageContent\":\"0\""));
		// The age 12 is taken from the last part of paymentString "6_60_12".
		assertTrue(lastUnityMessage("OnAntiAddictionCallBackNew").contains("m_nAge\\\":\\\"12"));
		// The stub's real-name query answers 0, so the toast reports "not verified (0)".
		assertEquals("您未进行实名(0)", ShadowToast.getTextOfLatestToast());
		assertTrue(BaseActivity.isPause);
	}

	@Test
	public void logoutExitsTheGame() {
		SDKManager.SendUnityMessage(4);
		idle();
		assertEquals("MainLogic.QuictGame()", lastUnityMessage("QuictGame"));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void invokeLooksUpChannelThenSdkManagerThenActivity() {
		// The channel's own hasThirdExit answers first, so no exit is queued.
		SDKManager.invoke("hasThirdExit");
		idle();
		assertNull(lastUnityMessage("QuictGame"));
		assertTrue(SDKManager.hasThirdExit());
		idle();
		assertNotNull(lastUnityMessage("QuictGame"));

		SDKManager.invoke("clipboardText", "abc");
		SDKManager.invoke("showToast", "a", "b");
		idle();
		assertEquals("abc", ((ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
		// A same-named method with another argument count is not called.
		assertNull(ShadowToast.getTextOfLatestToast());
		SDKManager.invoke("showToast", "hi");
		idle();
		assertEquals("hi", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void setUserInfoReplacesCreatetimeZero() {
		SDKManager.invoke("setUserInfo", "{\"user\":{\"accountid\":\"42\",\"username\":\"u\",\"roleid\":\"r1\",\"serverid\":\"3\","
				+ "\"servername\":\"s\",\"rolename\":\"n\",\"rolelevel\":\"9\",\"pid\":5,\"paymentstring\":\"p\",\"money\":\"6\","
				+ "\"group\":\"g\",\"viplevel\":\"1\",\"createtime\":\"0\"}}");
		idle();
		assertEquals(42, SDKManager.accountID);
		assertEquals(3, SDKManager.serverid);
		// A createtime of "0" is replaced by a ten-digit value.
		assertTrue(SDKManager.createtime, SDKManager.createtime.matches("\\d{10}"));
		String now = String.valueOf(System.currentTimeMillis());
		assertEquals(now.substring(now.length() - 10, now.length() - 4), SDKManager.createtime.substring(0, 6));
	}
}
