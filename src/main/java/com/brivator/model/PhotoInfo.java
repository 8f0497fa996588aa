/*
 * Serializable holder for an image-upload reply, with one getter and setter per field so a JSON
 * library can fill it. The sample reply above the fields shows errorInfo and imgUrl arriving as
 * null, and both are typed Object. The boolean getter is named getSuccess rather than isSuccess.
 */
package com.brivator.model;

import java.io.Serializable;

public class PhotoInfo implements Serializable{
	// {"success":true,"errorInfo":null,"remoteFileUrl":
	//"/upload/files/2016/2/b75e9504-8034-4627-b33c-3e5faa41fe6a.png",
	//"imgWidth":900,"imgHeight":900,"imgUrl":null}		
	private boolean success;
	private Object errorInfo;
	private String remoteFileUrl;
	private Object imgUrl;
	private int imgWidth;
	private int imgHeight;
	public void setSuccess(boolean success) {
		this.success = success;
	}
	public void setErrorInfo(Object errorInfo) {
		this.errorInfo = errorInfo;
	}
	public void setRemoteFileUrl(String remoteFileUrl) {
		this.remoteFileUrl = remoteFileUrl;
	}
	public void setImgUrl(Object imgUrl) {
		this.imgUrl = imgUrl;
	}
	public void setImgWidth(int imgWidth) {
		this.imgWidth = imgWidth;
	}
	public void setImgHeight(int imgHeight) {
		this.imgHeight = imgHeight;
	}
	public boolean getSuccess() {
		return this.success;
	}
	public Object getErrorInfo() {
		return this.errorInfo;
	}
	public String getRemoteFileUrl() {
		return this.remoteFileUrl;
	}
	public Object getImgUrl() {
		return this.imgUrl;
	}
	public int getImgWidth() {
		return this.imgWidth;
	}
	public int getImgHeight() {
		return this.imgHeight;
	}
	
}
