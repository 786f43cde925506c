package jp.co.tordalix.a.suiro.model;

import net.vvakame.util.jsonpullparser.annotation.JsonModel;

/**
 * An ad from the a.suiro API; field names map to snake_case JSON keys (ad_id, image_url, link_url).
 */
@JsonModel(decamelize = true)
public class ASuiroAd {

	/**
	 * A plain int, so an id that is never set reads as 0 rather than null.
	 */
	private int adId;
	private String imageUrl;
	private String linkUrl;

	public int getAdId() {
		return adId;
	}

	public void setAdId(int adId) {
		this.adId = adId;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getLinkUrl() {
		return linkUrl;
	}

	public void setLinkUrl(String linkUrl) {
		this.linkUrl = linkUrl;
	}

}
