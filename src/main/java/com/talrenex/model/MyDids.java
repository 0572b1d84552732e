/*
 * Wraps one string, passed in as phone and returned by getDid; it cannot be changed afterwards.
 */
package com.talrenex.model;

public class MyDids {
	private String did;

	public MyDids(String phone) {
		this.did = phone;
	}

	public String getDid() {
		return did;
	}
}
