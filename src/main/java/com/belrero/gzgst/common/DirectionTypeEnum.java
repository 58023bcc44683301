/*
 * Pairs each direction with its code string. getDirectionTypeEnum returns the matching constant,
 * or 未知 when the code is null or matches none.
 */
package com.belrero.gzgst.common;

public enum DirectionTypeEnum {
	正向("1005001"),反向("1005002"),未知("");
	
	private final String typeCode;
	DirectionTypeEnum(String typeCode)
	{
		this.typeCode=typeCode;
	}
	public String getCode()
	{
		return this.typeCode;
	}
	
	public static DirectionTypeEnum getDirectionTypeEnum(String code){
		for(DirectionTypeEnum dt : DirectionTypeEnum.values()){
			if(dt.getCode().equals(code))
				return dt;
		}
		return DirectionTypeEnum.未知;
	}

}
