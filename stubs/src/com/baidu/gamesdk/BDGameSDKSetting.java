package com.baidu.gamesdk;

/** Stand-in for the channel sign-in and billing SDK (not served by any registry): its settings. */
public class BDGameSDKSetting {

	public enum Domain {
		RELEASE
	}

	public enum Orientation {
		LANDSCAPE
	}

	int appId;
	String appKey;
	Domain domain;
	Orientation orientation;

	public void setAppID(int appId) {
		this.appId = appId;
	}

	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	public void setDomain(Domain domain) {
		this.domain = domain;
	}

	public void setOrientation(Orientation orientation) {
		this.orientation = orientation;
	}
}
