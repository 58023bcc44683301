/*
 * Stand-in for the driving companion's push server (the TCP server that NaviActivity talks to through
 * com.belrero.gst.sockets), which can't be had here. Not the real server. A TCP server on this machine;
 * the backend stand-in answers its address (127.0.0.1 and its port) to LocationWS.getSockets
 * (device/getSockets). The app sends frames "#appkey|deviceid|session|cmd|data&"; a position report is
 * cmd 201 with data "lon,lat,bearing,speed;..." in BD09, newest point first. Each answer is a JSON text
 * ended by '#':
 * 500 the session index (on connecting, and for a report without one), 499 for a report with another
 * session's index (the report is not handled); 801 the road segment of the newest point (the two
 * nearest consecutive toll stations or interchanges of roadpoi, the direction from the order of the reported points; no data
 * off the highways); 802 toll stations, service areas, boards (their latest text) and cameras (their
 * picture) within 30 km ahead; 803 events ahead; 804 broadcast points ahead with their voice texts
 * (broadcastpoints). All from the backend stand-in's tables; each item is sent once a session.
 */
package com.belrero.gzgst.backend;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class PushServer {
	/** 推送前方多少公里内的站点、设备、事件和播报点 */
	private static final double AHEAD_KM = 30;
	/** 离最近的路段超过多少公里时不在高速上 */
	private static final double ROAD_KM = 2;

	private final BackendServer backend;
	private final ServerSocket server;
	private final AtomicInteger sessions = new AtomicInteger();

	public PushServer(BackendServer backend) throws IOException {
		this.backend = backend;
		server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
		daemon(this::accept, "push-accept");
	}

	public int port() {
		return server.getLocalPort();
	}

	private static void daemon(Runnable run, String name) {
		Thread thread = new Thread(run, name);
		thread.setDaemon(true);
		thread.start();
	}

	private void accept() {
		while (true) {
			try {
				Socket socket = server.accept();
				daemon(() -> serve(socket), "push-client");
			} catch (IOException e) {
				return;
			}
		}
	}

	/** 一个连接一个会话：会话号、行驶方向和已推送过的内容 */
	private static class Session {
		int index, direction = 1;
		final Set<String> sent = new HashSet<String>();
	}

	private void serve(Socket socket) {
		Session session = new Session();
		session.index = sessions.incrementAndGet();
		try (Socket s = socket) {
			OutputStream out = s.getOutputStream();
			send(out, List.of(index(session)));
			InputStream in = new BufferedInputStream(s.getInputStream());
			ByteArrayOutputStream frame = new ByteArrayOutputStream();
			for (int b; (b = in.read()) != -1;) {
				if (b == '#') {
					frame.reset();
				} else if (b == '&') {
					List<JsonObject> answer = handle(session, frame.toString(StandardCharsets.UTF_8));
					if (!answer.isEmpty())
						send(out, answer);
					frame.reset();
				} else {
					frame.write(b);
				}
			}
		} catch (IOException e) {
			// 连接断开，会话结束
		}
	}

	private static void send(OutputStream out, List<JsonObject> messages) throws IOException {
		StringBuilder text = new StringBuilder();
		for (JsonObject m : messages)
			text.append(m).append('#');
		out.write(text.toString().getBytes(StandardCharsets.UTF_8));
		out.flush();
	}

	private static JsonObject message(String cmd, JsonElement data) {
		JsonObject m = new JsonObject();
		m.addProperty("cmd", cmd);
		if (data != null)
			m.add("data", data);
		return m;
	}

	private static JsonObject index(Session session) {
		JsonObject data = new JsonObject();
		data.addProperty("index", String.valueOf(session.index));
		return message("500", data);
	}

	/** 一帧：appkey|deviceid|session|cmd|data，只处理位置上报201 */
	private List<JsonObject> handle(Session session, String frame) {
		List<JsonObject> answer = new ArrayList<JsonObject>();
		String[] parts = frame.split("\\|", 5);
		if (parts.length < 5 || !"201".equals(parts[3]))
			return answer;
		int index = (int) number(parts[2]);
		if (index == -1) {
			answer.add(index(session));
		} else if (index != session.index) {
			answer.add(message("499", null));
			return answer;
		}
		List<double[]> points = new ArrayList<double[]>();
		for (String p : parts[4].split(";")) {
			String[] v = p.split(",");
			if (v.length >= 2)
				points.add(bd09ToGcj02(number(v[0]), number(v[1])));
		}
		if (!points.isEmpty()) {
			synchronized (backend) {
				report(session, points, answer);
			}
		}
		return answer;
	}

	/** 百度坐标转高德(火星)坐标：{纬度, 经度} */
	private static double[] bd09ToGcj02(double lon, double lat) {
		double xPi = Math.PI * 3000.0 / 180.0;
		double x = lon - 0.0065, y = lat - 0.006;
		double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * xPi);
		double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * xPi);
		return new double[] { z * Math.sin(theta), z * Math.cos(theta) };
	}

	/** 路上的一个位置：所在高速、里程、离路段的距离和路段两端的点 */
	private static class Spot {
		String road;
		double mile, km = Double.MAX_VALUE;
		JsonObject from, to;
	}

	/** 路段的两端是收费站和互通，同c008的站点 */
	private static List<JsonObject> stations(List<JsonObject> pois) {
		List<JsonObject> stations = new ArrayList<JsonObject>();
		for (JsonObject poi : pois) {
			if (String.valueOf(text(poi, "pointtype")).startsWith("1002"))
				stations.add(poi);
		}
		return stations;
	}

	private void report(Session session, List<double[]> points, List<JsonObject> answer) {
		Map<String, List<JsonObject>> roads = new LinkedHashMap<String, List<JsonObject>>();
		for (JsonElement e : backend.table("roadpoi")) {
			JsonObject poi = e.getAsJsonObject();
			roads.computeIfAbsent(text(poi, "roadoldid"), k -> new ArrayList<JsonObject>()).add(poi);
		}
		Spot here = new Spot();
		for (Map.Entry<String, List<JsonObject>> road : roads.entrySet()) {
			road.getValue().sort(Comparator.comparingDouble(p -> number(text(p, "miles"))));
			Spot spot = locate(stations(road.getValue()), points.get(0));
			if (spot.km < here.km) {
				here = spot;
				here.road = road.getKey();
			}
		}
		if (here.km > ROAD_KM) {
			answer.add(message("801", null));
			return;
		}
		List<JsonObject> pois = roads.get(here.road);
		if (points.size() > 1) {
			double before = locate(stations(pois), points.get(points.size() - 1)).mile;
			if (before != here.mile)
				session.direction = here.mile > before ? 1 : 2;
		}
		boolean up = session.direction == 1;
		JsonObject segment = new JsonObject();
		segment.addProperty("roadid", here.road);
		segment.addProperty("startstation", text(up ? here.from : here.to, "poiid"));
		segment.addProperty("endstation", text(up ? here.to : here.from, "poiid"));
		segment.addProperty("direction", String.valueOf(session.direction));
		answer.add(message("801", segment));

		// 802 播报：收费站、服务区、情报板，摄像头带图片
		List<JsonObject> items = new ArrayList<JsonObject>();
		for (JsonObject poi : pois) {
			String type = text(poi, "pointtype");
			double km = ahead(session, here, number(text(poi, "miles")));
			if ((type.equals("1002001") || type.startsWith("1003")) && fresh(session, km, "poi" + text(poi, "poiid")))
				items.add(item(text(poi, "poiid"), type, poi, String.format("前方%.1f公里%s%s", km, text(poi, "name"),
						type.equals("1002001") ? "收费站" : ""), km));
		}
		for (JsonElement e : backend.table("devicepoi")) {
			JsonObject device = e.getAsJsonObject();
			String type = text(device, "devicetype");
			if (!here.road.equals(text(device, "roadoldid")) || text(device, "miles").isEmpty()
					|| !(type.equals("1004001") || type.equals("1004005")))
				continue;
			double km = ahead(session, here, number(text(device, "miles")));
			if (!fresh(session, km, "device" + text(device, "deviceid")))
				continue;
			String content = String.format("前方%.1f公里%s", km, text(device, "name"));
			if (type.equals("1004005"))
				content += "：" + board(text(device, "deviceid"));
			JsonObject item = item(text(device, "deviceid"), type, device, content, km);
			item.addProperty("name", text(device, "name"));
			item.addProperty("remark", text(device, "picturefile"));
			items.add(item);
		}
		ordered("802", items, answer);

		// 803 前方的事件(有坐标的)
		List<JsonObject> events = new ArrayList<JsonObject>();
		for (JsonElement e : backend.table("events")) {
			JsonObject event = e.getAsJsonObject();
			if (!here.road.equals(text(event, "roadoldid")) || text(event, "coor_x").isEmpty())
				continue;
			double km = ahead(session, here, locate(pois, new double[] { number(text(event, "coor_y")), number(text(event, "coor_x")) }).mile);
			if (!fresh(session, km, "event" + text(event, "eventid")))
				continue;
			JsonObject item = new JsonObject();
			item.addProperty("eventid", text(event, "eventid"));
			item.addProperty("eventtype", text(event, "eventtype"));
			item.addProperty("longitude", text(event, "coor_x"));
			item.addProperty("latitude", text(event, "coor_y"));
			String remark = text(event, "remark");
			item.addProperty("content", text(event, "occplace") + "：" + (remark.isEmpty() ? text(event, "eventcausename") : remark));
			item.addProperty("km", km);
			events.add(item);
		}
		ordered("803", events, answer);

		// 804 前方的播报点和它的语音
		List<JsonObject> spots = new ArrayList<JsonObject>();
		for (JsonElement e : backend.table("broadcastpoints")) {
			JsonObject point = e.getAsJsonObject();
			if (!here.road.equals(text(point, "roadoldid")))
				continue;
			double km = ahead(session, here, number(text(point, "miles")));
			if (!fresh(session, km, "point" + text(point, "pointid")))
				continue;
			JsonObject item = new JsonObject();
			item.addProperty("pointid", text(point, "pointid"));
			item.addProperty("pointname", text(point, "pointname"));
			item.addProperty("longitude", text(point, "coor_x"));
			item.addProperty("latitude", text(point, "coor_y"));
			item.add("voicetext", point.get("voicetext").deepCopy());
			item.addProperty("km", km);
			spots.add(item);
		}
		ordered("804", spots, answer);
	}

	/** 点到一条高速各相邻两点连线的最近处 */
	private static Spot locate(List<JsonObject> pois, double[] point) {
		Spot spot = new Spot();
		double kx = 111.32 * Math.cos(Math.toRadians(point[0])), ky = 110.57;
		for (int i = 1; i < pois.size(); i++) {
			JsonObject a = pois.get(i - 1), b = pois.get(i);
			double ax = (number(text(a, "coor_x")) - point[1]) * kx, ay = (number(text(a, "coor_y")) - point[0]) * ky;
			double bx = (number(text(b, "coor_x")) - point[1]) * kx, by = (number(text(b, "coor_y")) - point[0]) * ky;
			double len = (bx - ax) * (bx - ax) + (by - ay) * (by - ay);
			double t = len == 0 ? 0 : Math.max(0, Math.min(1, -(ax * (bx - ax) + ay * (by - ay)) / len));
			double km = Math.hypot(ax + t * (bx - ax), ay + t * (by - ay));
			if (km < spot.km) {
				spot.km = km;
				spot.from = a;
				spot.to = b;
				spot.mile = number(text(a, "miles")) + t * (number(text(b, "miles")) - number(text(a, "miles")));
			}
		}
		return spot;
	}

	/** 行驶方向上前方的公里数，后方为负 */
	private static double ahead(Session session, Spot here, double mile) {
		return session.direction == 1 ? mile - here.mile : here.mile - mile;
	}

	/** 在前方范围内且本会话还没推送过 */
	private static boolean fresh(Session session, double km, String key) {
		return km >= 0 && km <= AHEAD_KM && session.sent.add(key);
	}

	private static JsonObject item(String id, String type, JsonObject record, String content, double km) {
		JsonObject item = new JsonObject();
		item.addProperty("poiid", id);
		item.addProperty("poitype", type);
		item.addProperty("longitude", text(record, "coor_x"));
		item.addProperty("latitude", text(record, "coor_y"));
		item.addProperty("content", content);
		item.addProperty("km", km);
		return item;
	}

	/** 由近到远，有内容时才推送 */
	private static void ordered(String cmd, List<JsonObject> items, List<JsonObject> answer) {
		if (items.isEmpty())
			return;
		items.sort(Comparator.comparingDouble(i -> i.get("km").getAsDouble()));
		JsonArray data = new JsonArray();
		items.forEach(data::add);
		answer.add(message(cmd, data));
	}

	/** 情报板最新的一条内容 */
	private String board(String vmsid) {
		String time = "", remark = "";
		for (JsonElement e : backend.table("vms")) {
			JsonObject row = e.getAsJsonObject();
			if (vmsid.equals(text(row, "vmsid")) && text(row, "time").compareTo(time) >= 0) {
				time = text(row, "time");
				remark = text(row, "remark").replaceAll("\\s+", " ");
			}
		}
		return remark;
	}

	private static String text(JsonObject record, String field) {
		JsonElement e = record.get(field);
		return e == null || !e.isJsonPrimitive() ? "" : e.getAsString();
	}

	private static double number(String s) {
		try {
			return Double.parseDouble(s);
		} catch (Exception e) {
			return 0;
		}
	}
}
