/*
 * A plain bean of sixteen string properties that the JSON pull parser reads and writes under
 * snake_case keys through decamelize, so appUserId becomes app_user_id and osVersion becomes
 * os_version. Because numbers and flags are held as strings, values such as login "1" or
 * purchaseValue "100" are carried exactly as the caller set them, with no number formatting.
 */
package jp.co.tordalix.a.suiro.model;

import net.vvakame.util.jsonpullparser.annotation.JsonModel;

/**
 * The user info log sent to the a.suiro API; every field is a string, mapped to a snake_case JSON key.
 */
@JsonModel(decamelize = true)
public class ASuiroUserLogInfo {

	private String age;
	private String appUserId;
	private String appVersion;
	private String carrier;
	private String country;
	private String device;
	private String idfa;
	private String language;
	/**
	 * Decamelized to limit_tracking; it is a string rather than a boolean, so its text form is
	 * whatever the caller sets.
	 */
	private String limitTracking;
	/**
	 * The ASuiroClient test sees "1" here for a setup log and nothing for a purchase log, so
	 * leaving this null is what tells a purchase log apart.
	 */
	private String login;
	private String os;
	private String osVersion;
	/**
	 * Decamelized to project_id, e.g. "p1" in the ASuiroClient test.
	 */
	private String projectId;
	/**
	 * purchaseCurrency and purchaseValue become purchase_currency and purchase_value, e.g. "JPY"
	 * and "100" in a purchase log.
	 */
	private String purchaseCurrency;
	private String purchaseValue;
	private String sex;

	public String getAge() {
		return age;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public String getAppUserId() {
		return appUserId;
	}

	public void setAppUserId(String appUserId) {
		this.appUserId = appUserId;
	}

	public String getAppVersion() {
		return appVersion;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	public String getCarrier() {
		return carrier;
	}

	public void setCarrier(String carrier) {
		this.carrier = carrier;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getDevice() {
		return device;
	}

	public void setDevice(String device) {
		this.device = device;
	}

	public String getIdfa() {
		return idfa;
	}

	public void setIdfa(String idfa) {
		this.idfa = idfa;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public String getLimitTracking() {
		return limitTracking;
	}

	public void setLimitTracking(String limitTracking) {
		this.limitTracking = limitTracking;
	}

	public String getLogin() {
		return login;
	}

	public void setLogin(String login) {
		this.login = login;
	}

	public String getOs() {
		return os;
	}

	public void setOs(String os) {
		this.os = os;
	}

	public String getOsVersion() {
		return osVersion;
	}

	public void setOsVersion(String osVersion) {
		this.osVersion = osVersion;
	}

	public String getProjectId() {
		return projectId;
	}

	public void setProjectId(String projectId) {
		this.projectId = projectId;
	}

	public String getPurchaseCurrency() {
		return purchaseCurrency;
	}

	public void setPurchaseCurrency(String purchaseCurrency) {
		this.purchaseCurrency = purchaseCurrency;
	}

	public String getPurchaseValue() {
		return purchaseValue;
	}

	public void setPurchaseValue(String purchaseValue) {
		this.purchaseValue = purchaseValue;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

}
