package com.baidu.gamesdk;

/** Stand-in for the channel sign-in and billing SDK (not served by any registry). */
public interface OnGameExitListener {
	void onGameExit();
}
