/*
 * Connects the game engine's SDK interface to the Baidu game SDK for startup, login, payments,
 * exit and real-name checks. init registers the app, and login either runs the SDK login or reuses
 * the session after a switch from the floating window. A successful login registers account-switch
 * and session-expiry listeners, then sends uid, token and phone number to Unity. The static uid
 * and isSwitch are shared between these callbacks: uid feeds the payment order fields, and
 * isSwitch decides which path the next login() takes. pay applies age-based limits read from
 * SDKManager before it builds an order, and MonthCardBuy builds a growth-fund order whose success
 * is reported back to Unity as JSON.
 */
package com.alterio.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.baidu.gamesdk.BDGameSDK;
import com.baidu.gamesdk.BDGameSDKSetting;
import com.baidu.gamesdk.IResponse;
import com.baidu.gamesdk.OnGameExitListener;
import com.baidu.platformsdk.PayOrderInfo;
import com.alterio.common.activity.BaseActivity;
import com.alterio.common.inface.SDKInterface;
import com.alterio.common.inface.SDKManager;
import com.alterio.common.inface.SDKThirdExit;
import com.alterio.util.CommonUtils;
import com.alterio.util.ConstantUtil;
import com.alterio.util.LogUtil;
import com.unity3d.player.UnityPlayer;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class SDKInterfaceImpl implements SDKInterface, SDKThirdExit {
	/**
	 * The m fields are copied from SDKManager at the start of each pay call and keep those values
	 * afterwards.
	 */
	public static String mAdult;
	public static int mAge;
	public static String mSignRecharge;
	public static String mMonthRecharge;
	public static String mMonthMaxRecharge;
	/**
	 * Set by the floating-window switch callback; the next login() uses it to skip the SDK login
	 * and then clears it.
	 */
	private static boolean isSwitch = false;
	/**
	 * Login uid of the current user. It is filled by resultLogin or the switch callback and
	 * written into every order's cp uid and ext string.
	 */
	private static String uid = "";
	/**
	 * Per-instance adult flag sent to Unity: "1" means an adult, "0" means any other known state.
	 * A failed query sends whatever value was stored before.
	 */
	private String adult = "0";

	@Override
	public void init() {
		initApp();
	}

	@Override
	public void login() {
		// After a floating-window switch the SDK already holds the new session, so only the result
		// is sent to Unity.
		if (isSwitch) {
			resultLogin();
			isSwitch = false;
		} else {
			accountLogin();
		}
	}

	@Override
	public void pay(int money, Context context) 
	{
		LogUtil.e("Unity", "==pay uid:" + uid);

		mAdult = SDKManager.mAdult;
		mSignRecharge = SDKManager.mSignRecharge;
		mMonthRecharge = SDKManager.mMonthRecharge;
		// Age limits apply only when an age is known; an empty, null or "null" age skips every
		// check below and the order goes ahead.
		if (!TextUtils.isEmpty(SDKManager.mAge) && !"".equals(SDKManager.mAge) && !"null".equals(SDKManager.mAge)) 
		{
			// A value that is not an integer makes parseInt throw NumberFormatException, and the
			// payment is dropped.
			mAge = Integer.parseInt(SDKManager.mAge);
			mMonthMaxRecharge = SDKManager.mMonthMaxRecharge;

			if(mAdult == null) {
				Toast.makeText(context, "亲爱的友友，您无法进行充值！", Toast.LENGTH_SHORT).show();
				return;
			}

			Log.e("unity", "user is not adult ==" + mAdult + "=and age=" + mAge);
			Log.e("unity", "user is not adult and this time can pay" + mSignRecharge);
			Log.e("unity", "user is not adult and this month the user can  pay" + mMonthRecharge);

			// The three limits are divided by 100 with integer division to match money, which is
			// in whole units (the order price is money * 100 cents); for example 4999 becomes 49.
			int signRecharge = Integer.parseInt(mSignRecharge) / 100;
			int month_pay = Integer.parseInt(mMonthRecharge) / 100;
			int max_month_pay = Integer.parseInt(mMonthMaxRecharge) / 100;

			// Users younger than 8 are always refused; users from 8 to 17 go through the monthly
			// and single-payment checks; ages 18 and up pass straight through.
			if( mAge < 8) {
				Toast.makeText(context, "亲爱的友友，您无法进行充值！", Toast.LENGTH_SHORT).show();
				return;
			}
			//8-18
			if(mAge < 18) {
				//months pay money over maxpay
				if( ( max_month_pay - month_pay) >= max_month_pay) {
					Toast.makeText(context, "亲爱的友友，您的每月充值已高于" + max_month_pay + "元，本月无法进行充值，请注意理性消费", Toast.LENGTH_SHORT).show();
					return;
				}
				//months pay money not > maxpay,but can't over maxpay
				if( ((max_month_pay - month_pay) + money) > max_month_pay) {
					Toast.makeText(context, "亲爱的友友，您本月累计充值已达到" + (max_month_pay - month_pay) + "元，本月还可充值" + month_pay
							+ "元，请注意理性消费", Toast.LENGTH_SHORT).show();
					return;
				}

				// For example signRecharge 50 and money 68 is refused, while money 50 is allowed.
				if(signRecharge < money) {
					Toast.makeText(context, "亲爱的友友，您的充值金额较高，您只可充值" + signRecharge + "元以下金额，请注意理性消费", Toast.LENGTH_SHORT).show();
					return;
				}
			}

		}

		PayOrderInfo payOrderInfo = new PayOrderInfo();
		// A fresh random UUID is the cooperator order serial, so each call creates a separate
		// order.
		String cpOrderId = UUID.randomUUID().toString();
		payOrderInfo.setCooperatorOrderSerial(cpOrderId);
		
		if (!CommonUtils.isEmpty(SDKManager.mExt) && SDKManager.mExt.equals("1")) 
		{
			payOrderInfo.setProductName("一元购");
		} 
		else 
		{
			// The product name shows the in-game amount: with moneyRatio "10" and money 6 it is
			// "60" followed by moneyName. A non-numeric moneyRatio throws here.
			payOrderInfo.setProductName(Integer.parseInt(ConstantUtil.getStringValue("moneyRatio")) * money + ConstantUtil.getStringValue("moneyName"));
		}
		
		// The SDK takes the price in cents, so 6 becomes 600; ratio 1 is set explicitly.
		payOrderInfo.setTotalPriceCent(money * 100);
		payOrderInfo.setRatio(1);
		
		if (!CommonUtils.isEmpty(SDKManager.mExt)) {
			// Underscore-joined fields in the form uid_money_accountID_serverid, with mExt added
			// as a fifth field when it is set.
			String ext = uid + "_" + money + "_" + SDKManager.accountID + "_" + SDKManager.serverid + "_" + SDKManager.mExt;
			payOrderInfo.setExtInfo(ext);
			LogUtil.e("Unity", "ext = " + ext);
		} else {
			payOrderInfo.setExtInfo(uid + "_" + money + "_" + SDKManager.accountID + "_" + SDKManager.serverid);
		}

		payOrderInfo.setCpUid(uid);

		// The result callback only maps the SDK codes to a log line; it sends nothing to Unity and
		// changes no state.
		BDGameSDK.pay(UnityPlayer.currentActivity, payOrderInfo, null,
				new IResponse<PayOrderInfo>() {
					public void onResponse(int resultCode, String resultDesc,
							PayOrderInfo extraData) {
						String resultStr = "";
						switch (resultCode) {
						case 0:
							resultStr = "支付成功：" + resultDesc;
							break;
						case -31:
							resultStr = "支付失败：" + resultDesc;
							break;
						case -30:
							resultStr = "取消支付";
							break;
						case -32:
							resultStr = "订单已经提交，支付结果未知";
							break;
						default:
							break;
						}
						LogUtil.d("Unity", resultStr);
					}
				});
	}

	@Override
	public void logout() {
		// The current activity is captured here, before exit, so the float view is closed on the
		// same activity that showed it.
		final Activity activity = UnityPlayer.currentActivity;
		BDGameSDK.gameExit(UnityPlayer.currentActivity, new OnGameExitListener() {
			@Override
			public void onGameExit() {
				// On confirmed exit, Unity is notified first, then the SDKManager activity is
				// finished and the floating window is closed.
				UnityPlayer.UnitySendMessage("MainLogic", "QuictGame", "");
				SDKManager.currentActivity.finish();
				BDGameSDK.closeFloatView(activity);				
			}
		});
	}

	@Override
	public void changeAccount() {
	}

	@Override
	public void expandMessage(int code) {
		switch (code) {
			case ANTIADDICTION:
				queryAdult();
				break;
			// Code 16 only sets the shared pause flag on BaseActivity.
			case 16:
				BaseActivity.isPause = true;
				break;
			default:
				break;
		}
	}

	@SuppressLint("NewApi")
	private void initApp() {
		// The old APP_ID/APP_KEY pair is registered only when APPID is configured; the new
		// settings below are always applied.
		if (!ConstantUtil.getStringValue("APPID").isEmpty()) {
			// 设置旧版 APP_ID 和 APP_KEY
			Log.e("Unity", "====BDGameSDK.oldDKSdkSetting");
			BDGameSDK.oldDKSdkSetting(ConstantUtil.getStringValue("APPID"),
					ConstantUtil.getStringValue("APPKEY"));
		}

		final Activity context = UnityPlayer.currentActivity;
		BDGameSDKSetting mBdGameSDKSetting = new BDGameSDKSetting();
		// NEW_APPID must be an integer string, or parseInt throws and init stops here.
		int appid = Integer.parseInt(ConstantUtil.getStringValue("NEW_APPID"));
		mBdGameSDKSetting.setAppID(appid);
		mBdGameSDKSetting.setAppKey(ConstantUtil.getStringValue("NEW_APPKEY"));
		mBdGameSDKSetting.setDomain(BDGameSDKSetting.Domain.RELEASE);
		mBdGameSDKSetting.setOrientation(BDGameSDKSetting.Orientation.LANDSCAPE);
		BDGameSDK.init(context, mBdGameSDKSetting, new IResponse<Void>() {
			public void onResponse(int resultCode, String 
					resultDesc, Void extraData) {
				switch (resultCode) {
					case 0:// 初始化成功
						// The announcement is requested only after a successful init; failure
						// codes are ignored.
						BDGameSDK.getAnnouncementInfo(context);
						break;
					default:
						break;
				}
			}
		});
	}

	private void accountLogin() {
		final Context context = UnityPlayer.currentActivity;
		BDGameSDK.login(new IResponse<Void>() {
			public void onResponse(int resultCode, String resultDesc, Void extarData) {
				switch (resultCode) {
					case 0:// 登录成功
						// The switch and session-expiry listeners are registered again on each
						// successful login, before the float view is shown and the login result is
						// sent.
						switchAccount();
						sessionInvalid();
						BDGameSDK.showFloatView((Activity) context);
						resultLogin();
						break;
						
					default:
						break;
				}
			}
		});
	}

	private void resultLogin() {
		// Valid only after a successful login, which is why it is called from the login callback
		// or after a switch.
		uid = BDGameSDK.getLoginUid();//获取当前登录用户的信息,只有在登录成功后才能调用
		LogUtil.e("Unity", "==resultLogin uid:" + uid);
		String token = BDGameSDK.getLoginAccessToken();

		String phoneNumber = CommonUtils.getPlayerPhoneNumber();
		
		// A null phone number fails the equals test and is caught by the second check, so the
		// message never contains "null".
		if("".equals(phoneNumber) || phoneNumber == null) {
			phoneNumber = "";
		}
		
		// Fields are joined with "&@&", for example "123&@&tok&@&" when there is no phone number.
		String message = uid + "&@&" + token + "&@&"+phoneNumber;
		LogUtil.e("Unity", "====message uid="+uid);
		// Unity is told only when both uid and token exist; otherwise nothing is sent and isSwitch
		// keeps its value.
		if (uid != null && token != null) 
		{
			SDKManager.sendUnityMessage("OnMessageBaiDu", message);
			isSwitch = false;
		}
	}

	private void switchAccount() {
		BDGameSDK.setSuspendWindowChangeAccountListener(UnityPlayer.currentActivity,
				new IResponse<Void>() {
					public void onResponse(int resultCode, String resultDesc, Void extraData) {
						switch (resultCode) {
							case 0: // 当用户在悬浮窗选择切换账号重新登录时
								// uid is updated right away, but Unity first gets a logout; with
								// isSwitch set, the next login() sends the new session without
								// calling the SDK login.
								uid = BDGameSDK.getLoginUid();
								LogUtil.e("Unity", "==switchAccount uid:" + uid);
								SDKManager.sendUnityMessage("OnMessageLogout", "");
								isSwitch = true;
								break;
							default:
								break;
						}
					}
				});
	}

	private void sessionInvalid() {
		final Context context = UnityPlayer.currentActivity;
		BDGameSDK.setSessionInvalidListener(new IResponse<Void>() {
			public void onResponse(int resultCode, String resultDesc, Void extraData) {
				// Code 0 means the session ended elsewhere; Unity is logged out and a new SDK
				// login starts at once.
				if (resultCode == 0) {
					Toast.makeText(context, "您的账号在其他设备登录，请重新登录", Toast.LENGTH_LONG).show();
					SDKManager.sendUnityMessage("OnMessageLogout", "");
					// 执行重新登录的操作
					accountLogin();
				}
			}
		});
	}
	
	@Override
	public boolean hasThirdExit() {
		return true;
	}
	
	public void queryAdult() {
		final Context context = UnityPlayer.currentActivity;
		BDGameSDK.queryLoginUserAuthenticateState(context, new IResponse<Integer>() {
			public void onResponse(int resultCode, String resultDesc, Integer extraData) {
				if (resultCode == 0) 
				{	//调用成功
					// SDK states 0 (not verified) and 1 (minor) both map to "0"; only state 2 maps
					// to "1". Other values leave adult unchanged.
					switch (extraData) {
						case 0://用户未实名
							adult = "0";
							Toast.makeText(context, "您未进行实名("+adult+")", Toast.LENGTH_SHORT).show();
							break;
						case 1:
							adult = "0";
							Toast.makeText(context, "您是未成年用户("+adult+")", Toast.LENGTH_SHORT).show();
							break;
						case 2:
							adult = "1";
							Toast.makeText(context, "您是成年用户("+adult+")", Toast.LENGTH_SHORT).show();
							break;
						default:
							break;
					}
				} 
				else 
				{
					Toast.makeText(context, "实名信息查询失败("+adult+")", Toast.LENGTH_SHORT).show();
				}
				
				Log.i("Unity", "==anti baidu==" + adult);
				// Sent whether or not the query succeeded, so Unity always gets a callback.
				SDKManager.sendUnityMessage("OnAntiAddictionCallBack", adult);
				
				String m_strDeviceID =SDKManager.getDevicedId(SDKManager.currentActivity);
				JSONObject json = new JSONObject();
				try 
				{
					json.put("m_strDeviceID", m_strDeviceID);
					
					// Age is taken from the third underscore field of paymentString only when
					// there are exactly three fields; for example "a_b_16" gives "16", otherwise
					// it is "0".
					String payment[] = SDKManager.paymentString.split("_");
					if (payment.length == 3)
					{
						json.put("m_nAge", payment[2]);
					}
					else 
					{
						json.put("m_nAge", "0");
					}		
					json.put("m_nPid", SDKManager.pid+"");
					// m_bIsAge is always sent as "0" here, whatever the query returned.
					json.put("m_bIsAge", "0");
								
					Log.e("unity", "adult info "  +  json.toString());
					SDKManager.sendUnityMessage("OnAntiAddictionCallBackNew", json.toString());
				} 
				catch (JSONException e) 
				{
					Log.e("unity", "baidu sdk json put parmas error " + e.getMessage());
					e.printStackTrace();
				}
			}
		});
	}
    
	/****************************************
    ** 成长基金
    *****************************************/  
	@Override
	public void MonthCardBuy(final Context context, final String m_nCardType, final String m_nOrderId, final int m_nAmount) 
	{
		PayOrderInfo payOrderInfo = new PayOrderInfo();
		// The caller's order id is used as the serial instead of a new UUID, so the success JSON
		// can refer back to it.
		payOrderInfo.setCooperatorOrderSerial(m_nOrderId);
		
		if (!CommonUtils.isEmpty(SDKManager.mExt) && SDKManager.mExt.equals("1")) 
		{
			payOrderInfo.setProductName("一元购");
		} 
		else 
		{
			payOrderInfo.setProductName(m_nAmount + ConstantUtil.getStringValue("moneyName"));
		}
		
		// Unlike pay, the amount is passed to the SDK as cents without being multiplied by 100.
		payOrderInfo.setTotalPriceCent(m_nAmount);
		payOrderInfo.setRatio(1);
		
		if (!CommonUtils.isEmpty(SDKManager.mExt)) {
			// Same leading fields as pay, followed by the month-card marker, the device id and the
			// amount again as the last field.
			String ext = uid + "_" + m_nAmount + "_" + SDKManager.accountID + "_" + SDKManager.serverid + "_" + SDKManager.mExt + "_" + SDKManager.BUYMONTHCARDEXT + "_" + SDKManager.getDevicedId(SDKManager.currentActivity) + "_" + m_nAmount;
			payOrderInfo.setExtInfo(ext);
			LogUtil.e("Unity", "ext = " + ext);
		} else {
			payOrderInfo.setExtInfo(uid + "_" + m_nAmount + "_" + SDKManager.accountID + "_" + SDKManager.serverid + "_" + SDKManager.BUYMONTHCARDEXT + "_" + SDKManager.getDevicedId(SDKManager.currentActivity) + "_" + m_nAmount);
		}

		payOrderInfo.setCpUid(uid);		

		BDGameSDK.pay(UnityPlayer.currentActivity, payOrderInfo, null,
				new IResponse<PayOrderInfo>() 
				{
					public void onResponse(int resultCode, String resultDesc, PayOrderInfo extraData) 
					{
						String resultStr = "";
						switch (resultCode) 
						{
							case 0:
								resultStr = "支付成功：" + resultDesc;
								
								// Only a successful payment tells Unity; the other codes are just
								// logged.
								JSONObject json = new JSONObject();
								try 
								{
									json.put("m_nCardType", m_nCardType);
									json.put("m_nOrderId", m_nOrderId);
									json.put("m_nStrDeviceID", SDKManager.getDevicedId(SDKManager.currentActivity));
									json.put("m_nAmount", m_nAmount);
									Log.e("unity", "OnChargeGrowMonthCardSuc info "  +  json.toString());
									SDKManager.sendUnityMessage("OnChargeGrowMonthCardSuc", json.toString());
								} 
								catch (JSONException e) 
								{
									Log.e("unity", "baidu sdk json put parmas error ");
									e.printStackTrace();
								}
								break;
							case -31:
								resultStr = "支付失败：" + resultDesc;
								break;
							case -30:
								resultStr = "取消支付";
								break;
							case -32:
								resultStr = "订单已经提交，支付结果未知";
								break;
							default:
								break;
						}
						
						LogUtil.d("Unity", resultStr);
					}
				});
		
	}
}
