/*
 * Pairs traffic states with code strings. getTrafficColorEnum returns the matching constant, or
 * null when none matches, since there is no fallback constant.
 */
package com.belrero.gzgst.common;

public enum TrafficColorEnum {
	正常("1008001"),缓慢("1008002"),阻塞("1008003"),中断("1008004");
	private final String typeCode;
	TrafficColorEnum(String typeCode)
	{
		this.typeCode=typeCode;
	}
	public String getCode()
	{
		return this.typeCode;
	}	
	
	public static TrafficColorEnum getTrafficColorEnum(String code){
		for(TrafficColorEnum tc : TrafficColorEnum.values()){
			if(tc.getCode().equals(code))
				return tc;
		}
		return null;
	}
}
