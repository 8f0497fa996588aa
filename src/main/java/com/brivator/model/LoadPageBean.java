/*
 * Plain data holder; both fields are null until set, and nothing here checks that url is absolute.
 */
package com.brivator.model;

// 网页打开新页面时传来的标题和地址
public class LoadPageBean extends BaseModel {
	private String title;
	private String url;
	public String getTitle() {
		return this.title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getUrl() {
		return this.url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
}
