/*
 * Mutable holder for one SMS row, built either empty and filled through setters, or through the
 * four-argument constructor. userName and checked are set separately from the constructor.
 */
package com.talrenex.model;

/**
 * One SMS as the message screens show it: the other party's number and name, the text, the date
 * ("dd/MM/yyyy"), whether it went out (MTAConstants.SEND_MESG_FLAG) or came in
 * (RECEIVE_MSG_FLAG), and the list's selection state.
 */
public class Message {

	private String number;
	private String userName;
	private String message;
	private String date;
	private boolean sendSMS;
	/**
	 * Toggled by the list's selection handling; starts false for every new message.
	 */
	private boolean checked;
	private int send_receive_flag;

	/**
	 * Leaves every field null, false or 0 until the setters are called.
	 */
	public Message() {
	}

	/**
	 * userName stays null and checked stays false; they are set later for display and selection.
	 */
	public Message(String number, String message, String date, int send_receive_flag) {
		this.number = number;
		this.message = message;
		this.date = date;
		this.send_receive_flag = send_receive_flag;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	/**
	 * Only a setter exists for sendSMS; the value is stored but nothing shown here reads it.
	 */
	public void setSendSMS(boolean sendSMS) {
		this.sendSMS = sendSMS;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public int getSend_receive_flag() {
		return send_receive_flag;
	}

	public void setSend_receive_flag(int send_receive_flag) {
		this.send_receive_flag = send_receive_flag;
	}
}
