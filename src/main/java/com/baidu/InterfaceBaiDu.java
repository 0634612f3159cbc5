/*
 * Bridges Unity and the DkPlatform SDK. The constructor records the singleton, binds a Handler to
 * the constructing thread's looper, and initializes the SDK with the current Unity activity. Unity
 * then calls SendUnityMessage with 1, 2 or 3, and handleMessage runs login, recharge or account
 * management on that looper. Login results and logouts go back to Unity through UnitySendMessage.
 * SetPaymentString must be called before a recharge, which reads the stored string.
 */
package com.baidu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;

import com.baidu.util.Constant;
import com.duoku.platform.DkPlatform;
import com.duoku.platform.DkPlatformSettings;
import com.duoku.platform.DkProCallbackListener;
import com.umeng.common.Log;
import com.unity3d.player.UnityPlayer;

import java.util.Calendar;

public class InterfaceBaiDu  implements Handler.Callback {

	/**
	 * Set by each constructor call, so Instance returns null before the first construction and the
	 * latest instance afterwards.
	 */
	static public InterfaceBaiDu m_Instance = null;    
	private String m_PaymentString;
    private Handler m_Handler = null; 
    private DkProCallbackListener.OnExitChargeCenterListener mOnExitChargeCenterListener;

    
    public InterfaceBaiDu(){
    	m_Instance=this;
    	// Handler(Callback) uses the current thread's looper, so constructing on a thread without
    	// one throws.
    	m_Handler = new Handler(this);
    	
    	initApp();
    }
    
    public static InterfaceBaiDu Instance(){
    	return m_Instance;
    }
    
    public void SendUnityMessage(int nWhat)
    {
    	if (m_Handler != null)
    	{
    		m_Handler.sendEmptyMessage(nWhat);
    	}    	
    };
    
	@Override
	public boolean handleMessage(Message msg) {
		// Unknown codes are ignored yet still reported as handled.
		switch(msg.what)
		{
		case 1:
			accountLogin();
			break;
		case 2:
			dkRecharge();
			break;
		case 3:
			accountManage();
			break;
		}
		
		return true;
	}
	//初始化DKplatform
    private void initApp() {

		Context context=UnityPlayer.currentActivity;
		DkPlatformSettings appInfo = new DkPlatformSettings();
		appInfo.setGameCategory(DkPlatformSettings.GameCategory.ONLINE_Game);					
		appInfo.setmAppid(Constant.APPID);
		appInfo.setmAppkey(Constant.APPKEY);			
		appInfo.setmApp_secret(Constant.APPSECRET);
		DkPlatform.getInstance().init(context, appInfo);	
		
		// The SDK's screens are fixed to landscape.
		DkPlatform.getInstance().dkSetScreenOrientation(DkPlatformSettings.SCREEN_ORIENTATION_LANDSCAPE);
			
	}
    
    
    //版盟登陆
    private void accountLogin(){
    	Context context=UnityPlayer.currentActivity;
    	DkPlatform.getInstance().dkLogin((Activity) context, 
				new DkProCallbackListener.OnLoginProcessListener(){
					@Override
					public void onLoginProcess(int paramInt) {
						switch(paramInt){								
						case 1021:
						      // On 1021 the four fields are joined with "&@&", giving for example
						      // "S&@&U&@&N&@&" when no phone number is available.
						      String uid = DkPlatform.getInstance().dkGetLoginUid();
						      String session = DkPlatform.getInstance().dkGetSessionId();
						      String username = DkPlatform.getInstance().dkGetLoginUserName();
	
							  String phoneNumber = getPlayerPhoneNumber();
	                          // "".equals(null) is false, so null reaches the second test; both
	                          // cases end up as an empty string.
	                          if(("".equals(phoneNumber)) || (phoneNumber == null))
	                          {
	                        	  phoneNumber = "";
	                          }
	                          
	                          String messageStr = session + "&@&" + uid + "&@&" + username + "&@&" + phoneNumber;
	                          UnityPlayer.UnitySendMessage("UI_ThirdLogin","OnMessageBaiDu", messageStr);
							//回调成功，请使用uid和session去去获取数据
							break;
						case 1106:
							//用户按下返回键，取消登陆
							System.exit(0);
							break;
						}
					}

		});
	    //退出登陆时的监听器
		DkPlatform.getInstance().dkSetOnUserLogoutListener(
			new DkProCallbackListener.OnUserLogoutLister(){
				@Override
				public void onUserLogout() {
					// Each accountLogin call registers a fresh logout listener; a logout sends an
					// empty string to MainLogic.OnMessageLogout.
					UnityPlayer.UnitySendMessage("MainLogic", "OnMessageLogout", "");	
				}
			}
		);
    }
    /**
     * Restarts the launch activity of com.alterio.lovedance.DK with CLEAR_TOP;
     * getLaunchIntentForPackage returns null when that package is not installed, and then nothing starts.
     */
    public void inss()
    {
		Context context=UnityPlayer.currentActivity;
		Intent i = ((Activity)context).getBaseContext().getApplicationContext().getPackageManager()
        .getLaunchIntentForPackage("com.alterio.lovedance.DK");
		if (i != null) {
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(i);
		}
    }
    //版盟充值
    public void SetPaymentString(String strPayment){
    	m_PaymentString = strPayment;
    }
    
    
  //版盟充值
    private void dkRecharge(){
		Context context=UnityPlayer.currentActivity;
    	int exRate=100; 
    	String nameCoin ="M币"; 
    	mOnExitChargeCenterListener=new DkProCallbackListener.OnExitChargeCenterListener(){

			@Override
			public void doOrderCheck(boolean needcheck, String orderid) {
			}
			
    	};

    	String cooOrderSerial = "";
    	String AppId=Constant.APPID;//开发者应用ID
    	String uid = DkPlatform.getInstance().dkGetLoginUid();
    	// The serial is APPID-uid- followed by year, 1-based month, day, hour, minute, second,
    	// minute again and millisecond. Each is appended as an unpadded decimal with no separator.
    	cooOrderSerial = cooOrderSerial + AppId + "-" + uid+ "-";
    	Calendar Cld=Calendar.getInstance();
    	cooOrderSerial = cooOrderSerial +  Cld.get(Calendar.YEAR);
    	cooOrderSerial = cooOrderSerial +  (Cld.get(Calendar.MONTH) +1);
    	cooOrderSerial = cooOrderSerial + Cld.get(Calendar.DAY_OF_MONTH);
    	cooOrderSerial = cooOrderSerial + Cld.get(Calendar.HOUR_OF_DAY);
    	cooOrderSerial = cooOrderSerial + Cld.get(Calendar.MINUTE);
    	cooOrderSerial = cooOrderSerial + Cld.get(Calendar.SECOND);

    	cooOrderSerial = cooOrderSerial + Cld.get(Calendar.MINUTE);
    	cooOrderSerial = cooOrderSerial + Cld.get(Calendar.MILLISECOND);
    	
    	// m_PaymentString is null here unless SetPaymentString ran first.
    	Log.d("Unity","m_PaymentString="+m_PaymentString);
    	DkPlatform.getInstance().dkUniPayForCoin(
    			(Activity)context, 
    			exRate, 
    			nameCoin, 
    			cooOrderSerial, 
    			0,
    			m_PaymentString, 
    			mOnExitChargeCenterListener
			);
    	
    }
    //版盟账号管理
    private void accountManage(){
		Context context=UnityPlayer.currentActivity;
    	DkPlatform.getInstance().dkAccountManager((Activity)context);
    }
    
    public String getPlayerPhoneNumber()
    {
		Context context=UnityPlayer.currentActivity;
        TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        // getLine1Number may return null when the number is unknown, and accountLogin maps that to
        // an empty string. Reading it needs phone-state permission.
        return tm.getLine1Number();
    }    
    
}
