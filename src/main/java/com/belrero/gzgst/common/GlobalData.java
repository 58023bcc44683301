/*
 * Mutable static fields shared across screens: the highway selection state, device details filled
 * by CommonMethod.getDeviceInfo, broadcast action names, lock objects, storage names, card data
 * and feature flags. Any code can read or overwrite them at any time, and values last only as long
 * as the process.
 */
package com.belrero.gzgst.common;

import com.belrero.gzgst.model.RoadOldMDL;
import com.belrero.gzgst.model.YTCardShopMDL;

import java.util.List;

public class GlobalData {

	public static boolean Highway_IsAlreadyFav = false;//路线是否已收藏
	public static List<RoadOldMDL> Highway_roads = null;//高速列表
	public static RoadOldMDL Highway_SelectedRaod = null;// 选中的路线
	public static String Highway_Direction = null;// 方向
	
	public static long RunTime = 0;
	public static int picIndex=0;
	public static String imei; // 设备编号
	public static String deviceversion; // 设备系统版本号
	public static String devicemodel; // 手机型号
	public static String appname; // 移动客户端名称
	public static String appversion; // App版本号

	/**
	 * Action strings for road-status broadcasts. The sender and the receiver must use the same
	 * field.
	 */
	public static String RecRoadlineStatuBroadcast = "com.belrero.gst.roadlinestatu.rec"; //路况状态接收广播标识
	public static String SendRoadlineStatuBroadcast = "com.belrero.gst.roadlinestatu.send";//路况状态发送广播标识

	public static Object threadDBLock="";// 加载数据库锁标识
	public static Object threadBaiduMapLock = "";// 百度地图锁标识

	/**
	 * An absolute directory path ending in a slash, so file names can be appended directly.
	 */
	public static String cachePath = "/sdcard/gst/Picture/"; // 清除缓存文件路径

	public static  String File_Common_Name="commonfile";// 公共存储文件名称
	public static  String Name_Guide_1="guide1";// 公共存储文件名称 是否已经启动过App
	public static  String Name_Guide_2="guide2";// 公共存储文件名称 是否已经启动过App
	public static  String Name_Guide_Navi="navi";// 公共存储文件名称 保存导航地点

	//里程处理
	public static String Price_StartPoiid="";
	/**
	 * Both start as empty strings rather than null.
	 */
	public static String Price_EndPoiid="";
	
	public static String Name_Station_History="station_history_id"; //历史
	
	public static  List<YTCardShopMDL> YTCard_network=null; //办卡网点信息
	public static String cardno=null; //卡号
	public static String certid=null; //身份ID
	
	public static boolean isTrafficEvent=true; //加载交通事件
	/**
	 * Separate from CurrApplication.isVIP; setting one does not update the other.
	 */
	public static boolean isVip=false;  //是否是VIP
	public static boolean isLoadRoadList=false;  //加载路线详情
	public static boolean ServiceState=true;  //服务启动状态
	public static boolean isGPS=false; //是否启动GPS
	public static boolean isTilt=false; //是否是3D
	public static boolean isRoadTraff=false;   //是否开启路况
	public static boolean isBroadcast=true;    //是否开启推送功能
}
