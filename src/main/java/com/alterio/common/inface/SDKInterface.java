package com.alterio.common.inface;

import android.content.Context;

/**
 * These constants are message codes. SDKManager's handler handles 1, 2, 4 and 6 itself and passes
 * every other code to expandMessage.
 */
public interface SDKInterface
{
	/** 用户中心 */
	int USERCENTER = 3;
	/**MSG账号绑定 */
	int BINDACCOUNT = 5;
	/** MSG 邀请好友 */
	int INVITEFRIENDS = 7;
	/** 网站打开 */
	int GOSUSWINDOW = 8;
	/** 离开游戏*/
	int EXITSUSWINDOW = 9;
	/** 联系客服 */
	int SEEKSERVICE = 10;
	/** 赛事入口 */
	int MATCH = 11;
	/** 公告 */
	int ANNOUNCEMENT = 12;
	/** 积分墙 */
	int INTEGRALWALL = 13;
	/** 防沉迷 */
	int ANTIADDICTION = 14;
	/** VIP礼包 */
	int VIP = 15;
	/** 扩展消息 */
	void expandMessage(int code);
	/** 初始化 */
	void init();
	/** 登录 */
	void login();
	
	/** 登出 */
	void logout();
	
	/** 支付，需要传入Activity上下文**/
	void pay(int money,Context context);
	/** 传入包月接口需要的包月参数*/
	void MonthCardBuy(Context context, String name,String mOrderId,int mAmount);

	/**
	 * Called on the main thread when message code 6 arrives.
	 */
	void changeAccount();

}
