/*
 * Pairs each event category with its code string. getEventTypeEnum returns null, not 未知, when no
 * code matches, so callers must check for null.
 */
package com.belrero.gzgst.common;

public enum EventTypeEnum {
	重大事件("1006001"),计划施工("1006002"),公告("1006003"),集团内部事件("1006004"),管制事件("1006005"),未知("");
	
	private final String typeCode;
	EventTypeEnum(String typeCode)
	{
		this.typeCode=typeCode;
	}
	public String getCode()
	{
		return this.typeCode;
	}	
	
	public static EventTypeEnum getEventTypeEnum(String code){
		for(EventTypeEnum et : EventTypeEnum.values()){
			if(et.getCode().equals(code))
				return et;
		}
		return null;
	}

}
