package com.alterio.common.inface;

/** A channel told when the player enters the game. */
public interface SDKEnterGameInterface {
	void enterGame();
}
