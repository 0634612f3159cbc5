package com.alterio.common.inface;

/** A channel with its own exit screen. */
public interface SDKThirdExit {
	boolean hasThirdExit();
}
