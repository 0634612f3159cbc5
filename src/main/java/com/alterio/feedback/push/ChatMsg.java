package com.alterio.feedback.push;

/** One row of ChatMsgViewAdapter: who wrote it, when, the text, and the row layout to use. */
public class ChatMsg {
	private final int layoutID;
	private final String name;
	private final String date;
	private final String text;

	public ChatMsg(int layoutID, String name, String date, String text) {
		this.layoutID = layoutID;
		this.name = name;
		this.date = date;
		this.text = text;
	}

	public int getLayoutID() {
		return layoutID;
	}

	public String getName() {
		return name;
	}

	public String getDate() {
		return date;
	}

	public String getText() {
		return text;
	}
}
