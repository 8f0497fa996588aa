/*
 * Plain data holder whose three fields match the url, title and content arguments of
 * BaseActivity.shareAction; each is null until set.
 */
package com.brivator.model;

// 分享内容：地址、标题、描述
public class ShareBean extends BaseModel {
	private String url;
	private String title;
	private String content;
	public String getUrl() {
		return this.url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getTitle() {
		return this.title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getContent() {
		return this.content;
	}
	public void setContent(String content) {
		this.content = content;
	}
}
