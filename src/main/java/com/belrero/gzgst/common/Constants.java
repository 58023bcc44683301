/*
 * String constants shared across the app: a map key, key names for the push service, the
 * preference file name and its keys, key names for dictionary-table versions, and extra names
 * passed between activities. The string value is what any code reads or writes, not the field
 * name. Renaming a field is therefore harmless, but changing a value separates it from anything
 * already saved or sent under the old text.
 */
package com.belrero.gzgst.common;

public class Constants {

	// 百度地图KEY
    public static final String BAIDUMAP_KEY_STRING = "YOUR_BAIDUMAP_KEY";
    
    // 推送
    public static final String GST_PULLSERVICE_IMEI = "GST_PULLSERVICE_IMEI";  //设备编号
    /**
     * Push-service key names for the device details that GlobalData and CurrApplication hold.
     */
    public static final String GST_PULLSERVICE_DEVICEVERSION = "GST_PULLSERVICE_DEVICEVERSION"; //设备系统版本号
    public static final String GST_PULLSERVICE_DEVICEMODEL="GST_PULLSERVICE_DEVICEMODEL";  //手机型号
    public static final String GST_PULLSERVICE_APPNAME = "GST_PULLSERVICE_APPNAME";  //App名称
    public static final String GST_PULLSERVICE_APPVERSION = "GST_PULLSERVICE_APPVERSION";  //App版本号
    public static final String GST_PULLSERVICE_URL = "GST_PULLSERVICE_URL";  //推送服务路径
    /**
     * Holds a fully qualified class name, the form CommonMethod.isServiceRunning compares against,
     * unlike the plain key strings above.
     */
    public static final String GST_PULLSERVICE_NAME = "com.belrero.gst.PushService";
    
    //Preference
    public static final String PREFERENCE_NAME = "GST_PREFERENCE_NAME";
    // 是否已经阅读使用条款
    public static final String PREFERENCE_ISREADTERM = "PREFERENCE_ISREADTERM";
    /**
     * Preference keys for the remembered user id, name and phone and for an auto-login flag.
     * Changing a value orphans what was stored under the old key.
     */
    public static final String PREFERENCE_USERID = "PREFERENCE_USERID";
    public static final String PREFERENCE_USERNAME = "PREFERENCE_USERNAME";
    public static final String PREFERENCE_USERPHONE = "PREFERENCE_USERPHONE";
    public static final String PREFERENCE_AUTOLOGIN = "PREFERENCE_AUTOLOGIN";
    
    //用于sql字典表
  	public static final String SQL_AREAVER="SQL_ATRAVER";			//区域字典表
  	/**
  	 * Names for the version entries of the local dictionary tables. Each constant needs its own
  	 * distinct value to name its own entry.
  	 */
  	public static final String SQL_ROADVER="SQL_ROADVER";			//路段字典表
  	public static final String SQL_ROADOLDVER="SQL_ROADOLDVER";	//老路线字典表
  	public static final String SQL_ROADNEWVER="SQL_ROADNEWVER";    //新路线字典表
  	public static final String SQL_ROADPOIVER="SQL_ROADPOIVER";	//GcoPoint字典表
  	public static final String SQL_ROADNEWPOIVER="SQL_ROADNEWPOIVER";//双向GcoPoint字典表
  	public static final String SQL_ROADPOISIOS="SQL_ROADPOISIOS";	//IOSGcoPoint字典表
  	public static final String SQL_STATIONVER="SQL_STATIONVER";	//服务区
  	public static final String SQL_ISVIP="SQL_ISVIP";				//VIP
  	public static final String SQL_SIMPLEMAPSVER="SQL_SIMPLEMAPSVER";			//地图版本号
  	public static final String SQL_SIMPLEMAPROADOLDVER="SQL_SIMPLEMAPROADOLDVER";//老路线字典表
  	public static final String SQL_SIMPLEMAPPUBVER="SQL_SIMPLEMAPPUBVER";		//收费站版本号
  	public static final String SQL_SIMPLEMAPANDROIDHTML="SQL_SIMPLEMAPANDROIDHTMLVER";//页面版本号
  	public static final String SQL_SAVETEAM="SQL_SAVETEAM";		 //自备救援队伍
  	public static final String SQL_WEATHERCITYVER="SQL_WEATHERCITYVER";  //天气城市版本
  	
    
    //变量传递
    public static final String FavStatu="FavStatu";				//收藏状态
    /**
     * Extra names passed between activities. The sending and the receiving activity must use the
     * same constant, for example through CommonMethod.GetBundleValue.
     */
    public static final String EventID="EventID";  						//事件id
    public static final String IsFav="IsFav";					//是否可收藏
    public static final String PoiID="PoiID"; 					//路径ID
    public static final String StationPoiID="StationPoiID"; 	//服务区路径ID 
    public static final String RoadOldID="RoadOldID";			//老路线id
    public static final String RoadOldName="RoadOldName";		//老路线名称
    public static final String RoadNewID="RoadNewID";			//新路线ID
    public static final String RoadEventCount="RoadEventCount";	//路线事件统计
    public static final String RoadPhone="RoadPhone";			//客服电话  
    public final static String LoadEventDetailActivityNameEnum="LoadEventDetailActivityNameEnum"; //读取事件详情的页面
}
