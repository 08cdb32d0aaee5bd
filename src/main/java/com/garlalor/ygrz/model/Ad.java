package com.garlalor.ygrz.model;

/**
 * A home-page ad: adtype tells what url holds (a web address or an id), path is the image.
 */
public class Ad {

	private String adtype;
	private String path;
	private String url;

	public String getAdtype() {
		return adtype;
	}

	public void setAdtype(String adtype) {
		this.adtype = adtype;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
