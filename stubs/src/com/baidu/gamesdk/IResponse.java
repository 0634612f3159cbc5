package com.baidu.gamesdk;

/** Stand-in for the channel sign-in and billing SDK (not served by any registry): its callback. */
public interface IResponse<T> {
	void onResponse(int resultCode, String resultDesc, T extraData);
}
