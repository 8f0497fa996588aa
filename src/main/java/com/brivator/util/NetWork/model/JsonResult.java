/*
 * Serializable holder for the server's standard reply. data is kept as a raw string for the caller
 * to parse, and isOk treats a missing stateCode as failure.
 */
package com.brivator.util.NetWork.model;

import java.io.Serializable;

/**
 * 类描述：服务器返回的json：状态码、提示信息、数据
 */
public class JsonResult implements Serializable {
	// 成功的状态码
	public static final int OK = 200;
	private Integer stateCode;
	private String message;
	private String data;
	public Integer getStateCode() {
		return this.stateCode;
	}
	public void setStateCode(Integer stateCode) {
		this.stateCode = stateCode;
	}
	public String getMessage() {
		return this.message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public String getData() {
		return this.data;
	}
	public void setData(String data) {
		this.data = data;
	}
	// 请求是否成功
	public boolean isOk() {
		// The null check must come first, because comparing a null Integer with an int unboxes it
		// and throws NullPointerException.
		return stateCode != null && stateCode == OK;
	}
}
