/*
 * Holds one instant message with its direction and delivery status. The first constructor fills
 * the sender and mime and leaves the recipient and status text null. The second fills the
 * recipient and server status and leaves the sender and mime null, so which getter has a value
 * depends on how the object was built.
 */
package net.seldevan.mta.api;

/**
 * One instant message (the app's SMS): either received from a number, or sent to one with the
 * status code the SIP server answered.
 */
public class Message {

	private String from;
	private String to;
	private String msg;
	private long date;
	private int type; // 1 received, 0 sent
	private String mime;
	private int statusCode;
	private String statusText;

	/** A received message; the stack accepted it, so its status is 200. */
	public Message(String from, String msg, long date, int type, String mime) {
		this.from = from;
		this.msg = msg;
		this.date = date;
		this.type = type;
		this.mime = mime;
		this.statusCode = 200;
	}

	/** The status of a sent message. */
	public Message(String to, String msg, int statusCode, String statusText, long date, int type) {
		this.to = to;
		this.msg = msg;
		this.statusCode = statusCode;
		this.statusText = statusText;
		this.date = date;
		this.type = type;
	}

	public String getFrom() {
		return from;
	}

	public String getTo() {
		return to;
	}

	public String getMsg() {
		return msg;
	}

	public long getDate() {
		return date;
	}

	public int getStatusCode() {
		return statusCode;
	}
}
