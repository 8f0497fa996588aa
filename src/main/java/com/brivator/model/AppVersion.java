/*
 * Plain data holder for a version-check reply. Versions are kept as strings with no comparison or
 * validation here, so ordering them is left to the caller.
 */
package com.brivator.model;

// 版本信息：最新版本、最低兼容版本、下载地址、更新内容
public class AppVersion extends BaseModel {
	private String lastVer;
	private String mustUpdatedVer;
	private String url;
	private String updateContent;
	public String getLastVer() {
		return this.lastVer;
	}
	public void setLastVer(String lastVer) {
		this.lastVer = lastVer;
	}
	public String getMustUpdatedVer() {
		return this.mustUpdatedVer;
	}
	public void setMustUpdatedVer(String mustUpdatedVer) {
		this.mustUpdatedVer = mustUpdatedVer;
	}
	public String getUrl() {
		return this.url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getUpdateContent() {
		return this.updateContent;
	}
	public void setUpdateContent(String updateContent) {
		this.updateContent = updateContent;
	}
}
