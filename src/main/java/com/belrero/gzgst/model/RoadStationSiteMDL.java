package com.belrero.gzgst.model;

import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 路段站点(c008)
 */
public class RoadStationSiteMDL implements Serializable {
	private static final long serialVersionUID = 1L;
	private int poiid;
	private int roadoldid;
	private String stationname;
	private String pointtype;
	private String miles;
	private String trafficcolorcode;
	private String stationevendids;
	private List<String> eventids;
	// 地图页(ServiceMapActivity, FavRoadMapActivity)把servicepoiids当逗号分隔的文本读，这里两种写法都读成列表
	@JsonAdapter(IdList.class)
	private List<String> servicepoiids;
	private List<String> sidecctvids;
	private List<String> vmsids;
	private boolean connroad;

	public int getPoiId() {
		return poiid;
	}

	public int getRoadOldId() {
		return roadoldid;
	}

	public String getStationName() {
		return stationname;
	}

	public String getPointtype() {
		return pointtype;
	}

	public String getMiles() {
		return miles;
	}

	public String getTrafficColorCode() {
		return trafficcolorcode;
	}

	public String getStationevendids() {
		return stationevendids;
	}

	public List<String> getEventIds() {
		return eventids;
	}

	public List<String> getServicePoiIds() {
		return servicepoiids;
	}

	public List<String> getSideCCTVIds() {
		return sidecctvids;
	}

	public List<String> getVMSIds() {
		return vmsids;
	}

	public boolean isConnRoad() {
		return connroad;
	}

	public void setConnRoad(boolean connroad) {
		this.connroad = connroad;
	}

	/** "103,105"或["103","105"]读成列表 */
	public static class IdList extends TypeAdapter<List<String>> {
		@Override
		public List<String> read(JsonReader in) throws IOException {
			List<String> ids = new ArrayList<String>();
			if (in.peek() == JsonToken.BEGIN_ARRAY) {
				in.beginArray();
				while (in.hasNext())
					ids.add(in.nextString());
				in.endArray();
			} else {
				for (String id : in.nextString().split(","))
					if (id.trim().length() > 0)
						ids.add(id.trim());
			}
			return ids;
		}

		@Override
		public void write(JsonWriter out, List<String> ids) throws IOException {
			out.beginArray();
			for (String id : ids)
				out.value(id);
			out.endArray();
		}
	}
}
