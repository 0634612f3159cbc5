package com.duoku.platform;

/** Stand-in for the older channel sign-in and billing SDK (not served by any registry): its settings. */
public class DkPlatformSettings {

	public static final int SCREEN_ORIENTATION_LANDSCAPE = 0;

	public enum GameCategory {
		ONLINE_Game
	}

	GameCategory gameCategory;
	String appId;
	String appKey;
	String appSecret;

	public void setGameCategory(GameCategory gameCategory) {
		this.gameCategory = gameCategory;
	}

	public void setmAppid(String appId) {
		this.appId = appId;
	}

	public void setmAppkey(String appKey) {
		this.appKey = appKey;
	}

	public void setmApp_secret(String appSecret) {
		this.appSecret = appSecret;
	}
}
