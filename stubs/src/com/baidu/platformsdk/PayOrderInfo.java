/*
 * Holds one order's fields; toString renders them as key=value text the tests match.
 */
package com.baidu.platformsdk;

/** Stand-in for the channel billing SDK (not served by any registry): one order. */
public class PayOrderInfo {

	private String cooperatorOrderSerial;
	private String productName;
	private long totalPriceCent;
	private int ratio;
	private String extInfo;
	private String cpUid;

	public void setCooperatorOrderSerial(String cooperatorOrderSerial) {
		this.cooperatorOrderSerial = cooperatorOrderSerial;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public void setTotalPriceCent(long totalPriceCent) {
		this.totalPriceCent = totalPriceCent;
	}

	public void setRatio(int ratio) {
		this.ratio = ratio;
	}

	public void setExtInfo(String extInfo) {
		this.extInfo = extInfo;
	}

	public void setCpUid(String cpUid) {
		this.cpUid = cpUid;
	}

	@Override
	public String toString() {
		return "serial=" + cooperatorOrderSerial + " product=" + productName + " cents=" + totalPriceCent
				+ " ratio=" + ratio + " ext=" + extInfo + " cpUid=" + cpUid;
	}
}
