/*
 * A plain bean for one menu entry, filled by the JSON pull parser; every property is a string and
 * defaults to null when its key is absent.
 */
package jp.co.tordalix.app.link.net.model;

import net.vvakame.util.jsonpullparser.annotation.JsonModel;

/**
 * One entry of the app-link menu; field names map to snake_case JSON keys (link_url, url_scheme, icon_url).
 */
@JsonModel(decamelize = true)
public class MenuItem {

	private String title;
	private String caption;
	private String linkUrl;
	/**
	 * Kept as plain text and never parsed as a URI here, e.g. "jp.valrevio.standin.memo" in the
	 * AppLinkNetClient test.
	 */
	private String urlScheme;
	private String iconUrl;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getCaption() {
		return caption;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}

	public String getLinkUrl() {
		return linkUrl;
	}

	public void setLinkUrl(String linkUrl) {
		this.linkUrl = linkUrl;
	}

	public String getUrlScheme() {
		return urlScheme;
	}

	public void setUrlScheme(String urlScheme) {
		this.urlScheme = urlScheme;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

}
