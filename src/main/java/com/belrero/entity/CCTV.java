/*
 * Holds one camera record: id and name, road, coordinates, up to three snapshot URLs, capture
 * time, favourite and fault flags, and a free-form tag. CCTVDialog reads the name, the time, the
 * favourite flag and all three URLs. CCTVGridViewFragment reads the first URL, name, time and id,
 * and sets the tag to mark cells that show a delete button.
 */
package com.belrero.entity;

/**
 * 摄像头(快拍)
 */
public class CCTV {
	/** 摄像头编号 */
	private String poiId;
	/** 摄像头名称 */
	private String poiName;
	/** 所属路段 */
	private String roadId;
	private String roadName;
	private double lat;
	private double lon;
	/** 三张快拍图片 */
	private String imageurl;
	private String imageurl2;
	private String imageurl3;
	/** 拍摄时间 */
	private String modified;
	/** 是否已收藏 */
	private boolean isfav;
	/** 是否故障 */
	private boolean isbeak;
	/** 标记, "showdelelte" 时列表显示删除按钮 */
	private String tag;

	public String getPoiId() {
		return poiId;
	}

	public void setPoiId(String poiId) {
		this.poiId = poiId;
	}

	public String getPoiName() {
		return poiName;
	}

	public void setPoiName(String poiName) {
		this.poiName = poiName;
	}

	public void setRoadId(String roadId) {
		this.roadId = roadId;
	}

	public String getRoadName() {
		return roadName;
	}

	public void setRoadName(String roadName) {
		this.roadName = roadName;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public void setLon(double lon) {
		this.lon = lon;
	}

	public String getImageurl() {
		return imageurl;
	}

	public void setImageurl(String imageurl) {
		this.imageurl = imageurl;
	}

	public String getImageurl2() {
		return imageurl2;
	}

	public void setImageurl2(String imageurl2) {
		this.imageurl2 = imageurl2;
	}

	public String getImageurl3() {
		return imageurl3;
	}

	public void setImageurl3(String imageurl3) {
		this.imageurl3 = imageurl3;
	}

	public String getModified() {
		return modified;
	}

	public void setModified(String modified) {
		this.modified = modified;
	}

	/**
	 * The dialog reads this when it binds, so a later change reaches an open dialog only through
	 * another setData call.
	 */
	public boolean getIsfav() {
		return isfav;
	}

	public void setIsfav(boolean isfav) {
		this.isfav = isfav;
	}

	public boolean getIsbeak() {
		return isbeak;
	}

	public void setIsbeak(boolean isbeak) {
		this.isbeak = isbeak;
	}

	public String getTag() {
		return tag;
	}

	/**
	 * Any value other than the exact delete marker, including null and empty, hides the delete
	 * button in the grid.
	 */
	public void setTag(String tag) {
		this.tag = tag;
	}
}
