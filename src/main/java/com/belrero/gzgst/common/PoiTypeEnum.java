/*
 * Pairs point-of-interest kinds with code strings. getPoiTypeEnum returns the first constant with
 * an equal code, and null when none matches, since there is no fallback constant.
 */
package com.belrero.gzgst.common;

public enum PoiTypeEnum {
		收费站("1002001"),虚拟站("1002002"),全部服务区("1003001"),只有吃饭服务区("1003002"),只有加油站服务区("1003003"),
		停车服务区("1003004"),互通立交("1002003");
	
	private final String typeCode;
	PoiTypeEnum(String typeCode)
	{
		this.typeCode=typeCode;
	}
	public String getCode()
	{
		return this.typeCode;
	}	
	
	public static PoiTypeEnum getPoiTypeEnum(String code){
		for(PoiTypeEnum pt : PoiTypeEnum.values()){
			if(pt.getCode().equals(code))
				return pt;
		}
		return null;
	}

}
