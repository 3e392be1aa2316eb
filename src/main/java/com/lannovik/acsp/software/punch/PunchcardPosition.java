/*
 * Plain holder for one punch location. All values stay text, including the coordinates and the
 * radius.
 */
package com.lannovik.acsp.software.punch;

/**
 * 打卡地点：服务器返回的一条打卡地点记录。
 * Coordinates are kept as the server's strings; distance is the allowed punch radius in metres
 * (the record's "scope").
 */
public class PunchcardPosition {
	private String id;
	/**
	 * Latitude and longitude must be parsed before they can be used in any calculation, and
	 * nothing here checks that the text is numeric.
	 */
	private String latitudePosition;
	private String longitudePosition;
	private String localeTimeName;
	/**
	 * Organisation id, organisation name and update time can only be set, because this class has
	 * no getters for them.
	 */
	private String orgId;
	private String orgName;
	private String updateTime;
	/**
	 * A caller parsing distance must handle null, because the field stays null until setDistance
	 * is called.
	 */
	private String distance;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getLatitudePosition() {
		return latitudePosition;
	}

	public void setLatitudePosition(String latitudePosition) {
		this.latitudePosition = latitudePosition;
	}

	public String getLongitudePosition() {
		return longitudePosition;
	}

	public void setLongitudePosition(String longitudePosition) {
		this.longitudePosition = longitudePosition;
	}

	public String getLocaleTimeName() {
		return localeTimeName;
	}

	public void setLocaleTimeName(String localeTimeName) {
		this.localeTimeName = localeTimeName;
	}

	public void setOrgId(String orgId) {
		this.orgId = orgId;
	}

	public void setOrgName(String orgName) {
		this.orgName = orgName;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}
}
