/*
 * Maps type code strings to enum constants. getDeviceTypeEnum returns the first constant whose
 * code equals the input, and 未知 for null or unmatched codes, never null.
 */
package com.belrero.gzgst.common;

public enum DeviceTypeEnum {
	CCTV("1004001"),超速仪("1004002"),超速仪起("1004003"),超速仪止("1004004"),VMS("1004005"),
	救援点("1004007"),网点("1004008"),充值点("1004009"),未知("");
	
	private final String typeCode;
	DeviceTypeEnum(String typeCode)
	{
		this.typeCode=typeCode;
	}
	public String getCode()
	{
		return this.typeCode;
	}	
	
	public static DeviceTypeEnum getDeviceTypeEnum(String code){
		for(DeviceTypeEnum dt : DeviceTypeEnum.values()){
			if(dt.getCode().equals(code))
				return dt;
		}
		return DeviceTypeEnum.未知;
	}

}
