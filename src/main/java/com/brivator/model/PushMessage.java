/*
 * Single-field data holder; pathUrl stays null until its setter is called.
 */
package com.brivator.model;

// 推送消息的自定义内容：要打开的页面路径
public class PushMessage extends BaseModel {
	private String pathUrl;
	public String getPathUrl() {
		return this.pathUrl;
	}
	public void setPathUrl(String pathUrl) {
		this.pathUrl = pathUrl;
	}
}
