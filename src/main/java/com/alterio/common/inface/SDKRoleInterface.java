package com.alterio.common.inface;

/** A channel that records the player's role. */
public interface SDKRoleInterface {
	void createRoleSuccess(String roleInfo);

	void upgradeRoleSuccess(int level);
}
