/*
 * Holds one entry's display and navigation data: a name, an icon as a string or as an int resource
 * id, a flag, and either a web URL with a title or a native view name. All fields are set and read
 * through plain getters and setters with no checks.
 */
package com.evvenix.corelib.bean;

public class DiscoveryBean {
	private String name;
	private String icon;
	private String flag;
	private String webUrl;
	private String nativeView;
	private int imgResId;
	private String webTitle;
	/**
	 * Starts true, so the web menu shows unless a caller turns it off.
	 */
	private boolean showWebMenu = true;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getFlag() {
		return flag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

	public String getWebUrl() {
		return webUrl;
	}

	public void setWebUrl(String webUrl) {
		this.webUrl = webUrl;
	}

	public String getNativeView() {
		return nativeView;
	}

	public void setNativeView(String nativeView) {
		this.nativeView = nativeView;
	}

	public int getImgResId() {
		return imgResId;
	}

	public void setImgResId(int imgResId) {
		this.imgResId = imgResId;
	}
	
	public String getWebTitle() {
		return webTitle;
	}
	
	public void setWebTitle(String webTitle) {
		this.webTitle = webTitle;
	}

	public boolean isShowWebMenu() {
		return showWebMenu;
	}

	public void setShowWebMenu(boolean showWebMenu) {
		this.showWebMenu = showWebMenu;
	}
}
