/*
 * Stand-in for the app's backend servers, which can't be had here: the read and write interfaces
 * that webservice/*WS.java post to. Not the real server. A small HTTP server on this machine that
 * the app reaches through the JVM's proxy setting (http.proxyHost/http.proxyPort), whatever host
 * stands in the request line. Its data is one seed file, backend/seed.json, one table per kind of
 * record; ROUTES maps each path to one generic operation on a table. Writes change the held data.
 * Answers are {"status":"ok","msg":...,"data":...}; a refusal is status "error" with a msg.
 * It also stands in for the map's directions server (a route between two stations, as XML).
 * GET of any other path (pictures) answers the stored picture or a plain placeholder image.
 */
package com.belrero.gzgst.backend;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import com.belrero.gzgst.webservice.BaseWS;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class BackendServer {

	enum Op {
		ONE, FIND, EXISTS, INSERT, UPDATE, SAVE, DELETE, COUNT, NEARBY, TOLL
	}

	/** 路由表：路径(index.php之后的部分) -> 对一张表的操作 */
	private static final Map<String, List<Route>> ROUTES = new HashMap<String, List<Route>>();

	static {
		// 会员 (UserWS)
		route("read/c003", Op.ONE, "users").match("ucode", "password").refuse("账号或密码错误");
		route("write/m001", Op.INSERT, "users").id("userid").unique("ucode", "该手机号码已经注册").copy("ucode", "phone");
		route("user/checkPhone", Op.EXISTS, "users").match("phone>ucode");
		route("message/sendMsg", Op.SAVE, "smscodes").match("phone").random("code").silent();
		route("message/checkCode", Op.ONE, "smscodes").match("phone", "code").refuse("验证码错误");
		route("write/m024", Op.UPDATE, "users").match("userid").refuse("用户不存在");
		route("write/m010", Op.UPDATE, "users").match("userid", "oldpsw>password").set("newpsw>password").refuse("原密码错误");
		route("write/m907", Op.UPDATE, "users").match("ucode").set("password").refuse("该账号不存在");
		route("write/m035", Op.UPDATE, "users").match("userid").picture("file>icon").refuse("用户不存在");
		route("write/m002", Op.ONE, "users").match("userid").refuse("用户不存在");
		route("write/m025", Op.INSERT, "feedback").id("id");
		// 报料 (UserWS, NoticeWS)：我的报料按userid，全部报料分页，都由新到旧；报料时记下用户名、类型名和时间
		route("read/c923", Op.FIND, "reports").match("userid").newest("occtime", "reportid");
		route("read/c011", Op.FIND, "reports").newest("occtime", "reportid");
		route("write/m903", Op.INSERT, "reports").id("reportid").copy("longitude", "coor_x").copy("latitude", "coor_y")
				.copy("content", "remark").picture("file>filename").join("userid", "users", "username")
				.join("eventtype>code", "reporttypes", "name>eventtype").now("occtime");
		// 收藏 (UserWS, CctvWS)：高速和摄像头；摄像头图片标出当前用户是否已收藏
		route("read/c010", Op.FIND, "userroads").match("userid");
		route("write/m007", Op.SAVE, "userroads").match("userid", "roadoldid").silent();
		route("write/m008", Op.DELETE, "userroads").match("userid", "roadoldid").refuse("没有收藏该高速");
		route("read/c009", Op.FIND, "usercctvs").match("userid");
		route("write/m005", Op.SAVE, "usercctvs").match("userid", "cctvid").silent();
		route("write/m006", Op.DELETE, "usercctvs").match("userid", "cctvid").refuse("没有收藏该摄像头");
		route("read/c006", Op.FIND, "cctv").match("cctvid").mark("isfavorite", "usercctvs", "userid", "cctvid");
		// 事件 (EventWS)：按高速(0为全部)、类型分页，由新到旧；一条事件；离所传坐标由近到远
		route("read/c007", Op.FIND, "events").match("roadlineid>roadoldid", "eventtype").newest("occtime", "eventid");
		route("read/c020", Op.FIND, "events").match("eventid");
		route("read/c036", Op.FIND, "events").near("x>coor_x", "y>coor_y");
		// 附近的收费站和高速(LineWS)：50公里内由近到远
		route("read/c033", Op.NEARBY, "roadpoi").near("x>coor_x", "y>coor_y");
		// 两收费站间各车型的通行费(PriceWS)：按里程和费率计算
		route("read/c004", Op.TOLL, "tollrates").refuse("没有该收费站");
		// 各高速的事件数(type1)和管制数(type2)
		route("read/c025", Op.COUNT, "events").count("roadoldid", "eventtype", "1006001>type1", "1006005>type2");
		// 字典表 (FileWS)：c001各表的版本号，c002按filename取整张表
		route("read/c001", Op.FIND, "fileversions");
		route("read/c002", Op.FIND, "@filename");
		// 首页 (PoiSiteWS, NoticeWS, WeatherWS, SimplePicWS)：广告、公告、新闻提示(最新一条和高速新闻的条数num)、天气、简图
		route("read/c041", Op.FIND, "poisites").when("newstype").match("newstype");
		route("read/c012", Op.FIND, "notices");
		route("news/gettopnews", Op.FIND, "topnews");
		route("news/gethighwaynewstip", Op.ONE, "highwaynews").newest("intime", "newsid").total("num");
		route("read/c050", Op.ONE, "weatherforecast").match("citycode");
		route("read/c029", Op.FIND, "simplepics");
		// 高速 (LineWS, CctvWS)：热点路线；故障摄像头
		route("road/getroadlinetravel", Op.FIND, "hotlines");
		route("read/c027", Op.FIND, "brokencctvs");
		// 路段站点简图 (LineWS, NoticeWS, CctvWS, PushWS)：一条高速的站点(收费站和互通，反方向倒序，附近的服务区在servicepoiids中)、高速的报料数、情报板信息、
		// 附近摄像头，推送的高速
		route("read/c008", Op.FIND, "roadpoi").match("roadlineid>roadoldid").where("pointtype", "1002").reverse("directionid", "2");
		route("read/c043", Op.COUNT, "reports").when("roadoldid").match("roadoldid").count("roadoldid", "roadoldid", "*>roaduserevents");
		route("read/c018", Op.FIND, "vms").match("vmsid");
		route("read/c037", Op.FIND, "cctv").near("x>coor_x", "y>coor_y");
		route("read/c019", Op.FIND, "pushroads").match("userid");
		route("write/m015", Op.SAVE, "pushroads").match("userid", "roadoldid").silent();
		route("write/m016", Op.DELETE, "pushroads").match("userid", "roadoldid").refuse("没有推送该高速");
		// 路况简图 (SimplePicWS, EventWS)：各路段的路况颜色；事件总数和各地区按类型的事件数
		route("read/c039", Op.FIND, "pubtraffic");
		route("read/c035", Op.COUNT, "events").count("", "eventtype", "1006001>Event1", "1006002>Event2", "1006003>Event3").flat();
		route("read/c041", Op.COUNT, "events").count("areano,eventtype", "eventtype", "*>con");
		// 服务区 (ServiceWS)：按位置由近到远、按高速、按名称查找；一个服务区的详情和营业信息；图集按类型(1外景，2美食)
		route("servicearea/servicelist", Op.FIND, "serviceareas").match("roadoldid").like("keyword>name")
				.near("longitude>longitude", "latitude>latitude");
		route("servicearea/servicedetail", Op.ONE, "serviceareas").match("poiid").refuse("没有该服务区的信息");
		route("read/c051", Op.FIND, "serviceareas").match("poiid");
		route("read/c920", Op.FIND, "servicepics").match("serviceid", "type");
		// 高速服务：附近的服务区和救援点
		route("poi/getnearservicearea", Op.FIND, "serviceareas").near("longitude>longitude", "latitude>latitude");
		route("poi/getnearsavepoi", Op.FIND, "savepois").near("longitude>longitude", "latitude>latitude");
		// 景点、特产 (PoiSiteWS)：按index分页；服务区特产(c041 1011001)的文章
		route("news/getnewssenery", Op.FIND, "senery").page("index");
		route("news/getnewsfood", Op.FIND, "foods").page("index");
		route("read/c042", Op.FIND, "poisites").match("newid>id");
		// 天气、新闻和商城 (WeatherWS, NoticeWS)：道路天气的发布时段(c043不带roadoldid时)、按mainid的列表和按id的一条；新闻(09)和公告(03)；高速新闻列表和一篇
		route("read/c043", Op.FIND, "roadweathertitle");
		route("read/c044", Op.FIND, "roadweather").match("mainid");
		route("read/c045", Op.FIND, "roadweather").match("detailid>id");
		route("news/getnewslist", Op.FIND, "mainnews").match("type");
		route("news/gethighwaynewslist", Op.FIND, "highwaynews");
		route("news/gethighwaynewsdetail", Op.FIND, "highwaynews").match("newsid");
		// 救援和电话 (LineWS, MorePhoneWS, SaveWS)：客服电话，一键救援的请求
		route("read/c022", Op.FIND, "phones");
		route("Third/inputRescue", Op.INSERT, "rescues").id("rescueid");
		// ETC黔通卡 (YTCardWS, PoiSiteWS)：介绍页、按地市的网点和地市列表；办理攻略(c041)的一篇(c042，poisites按id)；
		// 手机注册、优惠资讯；网点地图：离所传坐标由近到远、按地市/区域/类型查询，片区、地市、区域、网点类型
		route("etc/etcintroduce", Op.ONE, "etcintroduce");
		route("etc/etcbranch", Op.FIND, "etcbranches").match("zone");
		route("etc/etcbranchzone", Op.ONE, "etcbranchzones");
		route("device/deviceRegister", Op.SAVE, "unittolldevices").match("deviceuid").silent();
		route("news/fetchUnitTollNews", Op.FIND, "unittollnews");
		route("unittollsite/getNearSite", Op.FIND, "unittollsites").near("lon>arealon", "lat>arealat");
		route("unittollsite/querySite", Op.FIND, "unittollsites").match("cityid", "areaid>regionid", "type>typeid").near("lon>arealon", "lat>arealat");
		route("version/getUnittollArea", Op.FIND, "unittollareas");
		route("version/getUnittollCity", Op.FIND, "unittollcities");
		route("version/getUnittollRegion", Op.FIND, "unittollregions");
		route("version/getUnittollSiteType", Op.FIND, "unittollsitetypes");
		// 路况导航 (LocationWS)：推送服务器的地址，即本机的推送服务器(PushServer)
		route("device/getSockets", Op.FIND, "sockets");
	}

	private static final int PAGE_SIZE = 10;
	private static BackendServer shared;

	private final HttpServer http;
	private final JsonObject tables;
	private final Map<String, byte[]> pictures = new HashMap<String, byte[]>();
	private final byte[] placeholder;
	private final Random random = new Random();

	public BackendServer(int port) throws IOException {
		tables = JsonParser.parseReader(new InputStreamReader(resource("seed.json"), StandardCharsets.UTF_8))
				.getAsJsonObject();
		placeholder = readAll(resource("placeholder.png"));
		// 推送服务器的地址表 sockets：本机的推送服务器
		JsonObject socket = new JsonObject();
		socket.addProperty("socketip", "127.0.0.1");
		socket.addProperty("socketport", String.valueOf(new PushServer(this).port()));
		JsonArray sockets = new JsonArray();
		sockets.add(socket);
		tables.add("sockets", sockets);
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::handle);
		http.start();
	}

	/** 测试和启动用：本机空闲端口上的一个服务，并把JVM的HTTP代理指向它 */
	public static synchronized BackendServer shared() throws IOException {
		if (shared == null) {
			shared = new BackendServer(0);
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", String.valueOf(shared.port()));
		}
		return shared;
	}

	public int port() {
		return http.getAddress().getPort();
	}

	/** 一张表的记录，如短信验证码 smscodes */
	public synchronized JsonArray table(String name) {
		return tables.has(name) ? tables.getAsJsonArray(name) : new JsonArray();
	}

	public static void main(String[] args) throws IOException {
		BackendServer server = new BackendServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("Backend stand-in on 127.0.0.1:" + server.port()
				+ "; point the app at it with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + server.port());
	}

	private void handle(HttpExchange exchange) throws IOException {
		String key = routeKey(exchange.getRequestURI().toString());
		byte[] body;
		String type = "application/json; charset=UTF-8";
		int code = 200;
		if (key.startsWith("maps/api/directions/")) {
			body = directions(form(exchange.getRequestURI().getRawQuery())).getBytes(StandardCharsets.UTF_8);
			type = "text/xml; charset=UTF-8";
		} else if ("POST".equals(exchange.getRequestMethod())) {
			Map<String, String> params = form(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
			Route route = null;
			// 同一路径有几种调用时，取第一条所需参数(when)已传的路由
			for (Route r : ROUTES.getOrDefault(key, new ArrayList<Route>())) {
				if (route == null && (r.when == null || params.containsKey(r.when)))
					route = r;
			}
			if (route == null) {
				System.err.println("backend stand-in: no route for " + key);
				code = 404;
				body = new byte[0];
			} else {
				synchronized (this) {
					body = run(route, params).toString().getBytes(StandardCharsets.UTF_8);
				}
			}
		} else if (key.endsWith(".zip")) {
			body = pricePage();
			type = "application/zip";
		} else {
			String name = key.substring(key.lastIndexOf('/') + 1);
			body = pictures.containsKey(name) ? pictures.get(name) : name.matches("simplemap\\d+\\.png") ? schematic(name) : placeholder;
			type = "image/png";
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	/**
	 * 路径路费网页包(FileWS c001的roadpathandroidhtml)：index.html和它显示的底图(pic_02.png、bg.png)；
	 * 页面上每个收费站一个按钮，按picx、picy摆放，点击时调用app的index.showMenu(poiid)
	 */
	private synchronized byte[] pricePage() throws IOException {
		StringBuilder stations = new StringBuilder();
		for (JsonElement e : table("roadpoi")) {
			JsonObject poi = e.getAsJsonObject();
			if ("1002001".equals(text(poi, "pointtype")))
				stations.append(String.format("<a id=\"s%1$s\" style=\"left:%2$spx;top:%3$spx\" onclick=\"index.showMenu('%1$s')\">%4$s</a>%n",
						text(poi, "poiid"), text(poi, "picx"), text(poi, "picy"), text(poi, "name")));
		}
		String page = new String(readAll(resource("roadpath.html")), StandardCharsets.UTF_8).replace("<!--stations-->", stations);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(out)) {
			zip.putNextEntry(new ZipEntry("index.html"));
			zip.write(page.getBytes(StandardCharsets.UTF_8));
			for (String picture : new String[] { "pic_02.png", "bg.png" }) {
				zip.putNextEntry(new ZipEntry(picture));
				zip.write(placeholder);
			}
		}
		return out.toByteArray();
	}

	/**
	 * 路况简图 simplemapN.png：白底上每个路段(simplemappub中mapid为N的记录)一段灰色(194,194,194)的线，
	 * 以记录的x、y为中心，互不相连，app按c039的路况给每段填色
	 */
	private synchronized byte[] schematic(String name) throws IOException {
		String mapid = name.replaceAll("\\D", "");
		BufferedImage image = new BufferedImage(760, 520, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, image.getWidth(), image.getHeight());
		g.setColor(new Color(194, 194, 194));
		for (JsonObject pub : lookup(table("simplemappub"), "mapid", mapid))
			g.fillRect((int) number(text(pub, "x")) - 30, (int) number(text(pub, "y")) - 6, 60, 12);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	/**
	 * 两点间的驾车路线(MapHelper.getRouteApiURL，地图的directions/xml)：起点、终点("纬度,经度")各取最近的站点，终点与起点同一高速；
	 * 路线由起点到终点经过这条高速两者之间的各点(按seq)，每段按约0.01度插点，以折线编码(Encoded Polyline)放在overview_polyline的points中
	 */
	private synchronized String directions(Map<String, String> params) {
		// Unlike the Google Directions API, this stub does not route from the given points. It
		// starts and ends at the roadpoi records nearest them, and it looks for the destination
		// only on the origin's highway. Two points on different highways therefore give a route
		// along the origin's highway alone.
		JsonObject start = nearest(params.get("origin"), null);
		JsonObject end = nearest(params.get("destination"), text(start, "roadoldid"));
		double from = number(text(start, "seq")), to = number(text(end, "seq"));
		List<JsonObject> stops = new ArrayList<JsonObject>();
		for (JsonObject poi : lookup(table("roadpoi"), "roadoldid", text(start, "roadoldid"))) {
			double seq = number(text(poi, "seq"));
			if (seq >= Math.min(from, to) && seq <= Math.max(from, to))
				stops.add(poi);
		}
		stops.sort(Comparator.comparingDouble(poi -> Math.signum(to - from) * number(text(poi, "seq"))));
		StringBuilder points = new StringBuilder();
		int[] last = { 0, 0 };
		double[] prev = null;
		for (JsonObject poi : stops) {
			double[] next = { number(text(poi, "coor_y")), number(text(poi, "coor_x")) };
			// Straight lines between consecutive stations replace the road geometry that a real
			// directions answer follows. Each gap is cut into ceil(length / 0.01) pieces, measured
			// in degrees. For example, stations 0.025 degrees apart give ceil(2.5) = 3
			// interpolated points, while the first station adds a single point.
			int steps = prev == null ? 1 : (int) Math.ceil(Math.hypot(next[0] - prev[0], next[1] - prev[1]) / 0.01);
			for (int i = 1; i <= steps; i++) {
				for (int k = 0; k < 2; k++)
					encode(points, prev == null ? next[k] : prev[k] + (next[k] - prev[k]) * i / steps, last, k);
			}
			prev = next;
		}
		// The XML holds only status and route/overview_polyline/points. The Directions API's
		// answer also carries legs, steps, distances and durations, which this stub never sends.
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<DirectionsResponse>\n <status>OK</status>\n <route>\n  <overview_polyline>\n   <points>"
				+ points + "</points>\n  </overview_polyline>\n </route>\n</DirectionsResponse>\n";
	}

	/** 离"纬度,经度"最近的站点，roadoldid不为空时只在这条高速上找 */
	private JsonObject nearest(String latLng, String roadoldid) {
		String[] p = latLng.split(",");
		JsonObject best = null;
		double bestOff = Double.MAX_VALUE;
		for (JsonElement e : table("roadpoi")) {
			JsonObject poi = e.getAsJsonObject();
			double off = Math.hypot(number(text(poi, "coor_y")) - number(p[0]), number(text(poi, "coor_x")) - number(p[1]));
			if ((roadoldid == null || roadoldid.equals(text(poi, "roadoldid"))) && off < bestOff) {
				best = poi;
				bestOff = off;
			}
		}
		return best;
	}

	/** 折线编码：第k个坐标乘1E5取整，与上一点之差左移一位(负数取反)，每5位一个字符(加63，后面还有时或0x20) */
	private static void encode(StringBuilder out, double value, int[] last, int k) {
		int v = (int) Math.round(value * 1E5), d = v - last[k];
		last[k] = v;
		d = d < 0 ? ~(d << 1) : d << 1;
		for (; d >= 0x20; d >>= 5)
			out.append((char) ((0x20 | (d & 0x1f)) + 63));
		out.append((char) (d + 63));
	}

	/** "http://host/.../index.php?/read/c003" -> "read/c003"；没有index.php时取路径 */
	static String routeKey(String uri) {
		int i = uri.indexOf("index.php");
		String key = i >= 0 ? uri.substring(i + "index.php".length()) : uri.replaceFirst("^[a-z]+://[^/]+", "");
		return key.replaceFirst("^[?/]+", "");
	}

	private JsonObject run(Route route, Map<String, String> params) {
		// "@参数"：表名由这个参数给出
		String name = route.table.startsWith("@") ? params.get(route.table.substring(1)) : route.table;
		// 种子中为对象(而非数组)的表只有一条记录，原样答复，如商城地址 mallurl
		if (tables.has(name) && tables.get(name).isJsonObject())
			return ok(tables.get(name));
		if (!tables.has(name))
			tables.add(name, new JsonArray());
		JsonArray table = tables.getAsJsonArray(name);
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonElement e : table) {
			if (matches(e.getAsJsonObject(), route, params))
				found.add(e.getAsJsonObject());
		}
		if (route.newest != null)// 由新到旧，同一时间的按id由大到小
			found.sort(Comparator.comparing((JsonObject r) -> String.valueOf(text(r, route.newest[0])))
					.thenComparingDouble(r -> number(text(r, route.newest[1]))).reversed());
		switch (route.op) {
		case ONE:
			if (found.isEmpty())
				return refuse(route);
			JsonObject one = found.get(0).deepCopy();
			if (route.total != null)// 加上记录数
				one.addProperty(route.total, String.valueOf(found.size()));
			return ok(one);
		case EXISTS:
			JsonObject exist = new JsonObject();
			exist.addProperty("exist", !found.isEmpty());
			return ok(exist);
		case FIND:
			if (route.nearX != null && number(params.get(route.nearX[0])) != 0)// 未传坐标时按原顺序
				found.sort(Comparator.comparingDouble(r -> distance(r, route, params)));
			if (route.reverse != null && route.reverse[1].equals(params.get(route.reverse[0])))
				Collections.reverse(found);
			int page = (int) number(params.get(route.page));
			if (page > 0)
				found = found.subList(Math.min(found.size(), (page - 1) * PAGE_SIZE), Math.min(found.size(), page * PAGE_SIZE));
			JsonArray list = new JsonArray();
			for (JsonObject r : found) {
				JsonObject copy = r.deepCopy();
				if (route.mark != null)
					copy.addProperty(route.mark[0], marked(route.mark, copy, params) ? "1" : "0");
				list.add(copy);
			}
			return ok(list);
		case COUNT:
			// 按group字段分组，按countBy字段的值计数到各自的字段
			Map<String, JsonObject> groups = new LinkedHashMap<String, JsonObject>();
			String[] by = route.group.isEmpty() ? new String[0] : route.group.split(",");
			for (JsonObject r : found) {
				StringBuilder key = new StringBuilder();
				for (String f : by)
					key.append(text(r, f)).append('/');
				JsonObject group = groups.computeIfAbsent(key.toString(), k -> {
					JsonObject g = new JsonObject();
					for (String f : by)
						g.addProperty(f, text(r, f));
					route.count.values().forEach(field -> g.addProperty(field, "0"));
					return g;
				});
				String field = route.count.getOrDefault(text(r, route.countBy), route.count.get("*"));
				if (field != null)
					group.addProperty(field, String.valueOf(group.get(field).getAsInt() + 1));
			}
			JsonArray counted = new JsonArray();
			groups.values().forEach(counted::add);
			if (route.flat) {
				// 计数直接放在回答里，没有data
				JsonObject answer = ok(null);
				route.count.values().forEach(field -> answer.addProperty(field, "0"));
				if (counted.size() > 0)
					counted.get(0).getAsJsonObject().entrySet().forEach(e -> answer.add(e.getKey(), e.getValue()));
				return answer;
			}
			return ok(counted);
		case NEARBY:
			return ok(nearby(found, route, params));
		case TOLL:
			return toll(found, route, params);
		case DELETE:
			found.forEach(table::remove);
			return found.isEmpty() ? refuse(route) : ok(null);
		case SAVE:
			if (!found.isEmpty())
				return route.silent ? ok(null) : ok(write(found.get(0), route, params));
			// 没有时新增
		case INSERT:
			if (route.unique != null && !lookup(table, route.unique, params.get(route.unique)).isEmpty())
				return refuse(route.uniqueMsg);
			JsonObject record = new JsonObject();
			if (table.size() > 0) {
				for (String field : table.get(0).getAsJsonObject().keySet())
					record.addProperty(field, "");
			}
			params.forEach((p, value) -> {
				if (!route.picture.containsKey(p))// 图片另存
					record.addProperty(p, value);
			});
			if (route.id != null)
				record.addProperty(route.id, String.valueOf(nextId(table, route.id)));
			route.copy.forEach((from, to) -> record.addProperty(to, params.get(from)));
			for (String[] j : route.join) {
				List<JsonObject> rows = lookup(table(j[1]), j[2], params.get(j[0]));
				record.addProperty(j[4], rows.isEmpty() ? "" : text(rows.get(0), j[3]));
			}
			if (route.now != null)
				record.addProperty(route.now, new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date()));
			table.add(record);
			JsonObject saved = write(record, route, params);
			return route.silent ? ok(null) : ok(saved);
		case UPDATE:
		default:
			return found.isEmpty() ? refuse(route) : ok(write(found.get(0), route, params));
		}
	}

	/** 写入：set指定的字段，未指定时写入其余参数中非空且记录已有的字段；随机值和图片 */
	private JsonObject write(JsonObject record, Route route, Map<String, String> params) {
		if (route.op == Op.UPDATE || route.op == Op.SAVE) {
			Map<String, String> set = route.set;
			if (set.isEmpty()) {
				set = new LinkedHashMap<String, String>();
				for (String p : params.keySet()) {
					if (!route.match.containsKey(p) && record.has(p))
						set.put(p, p);
				}
			}
			set.forEach((p, field) -> {
				String value = params.get(p);
				if (value != null && value.length() > 0)
					record.addProperty(field, value);
			});
		}
		for (String field : route.random)
			record.addProperty(field, String.format("%06d", random.nextInt(1000000)));
		route.picture.forEach((p, field) -> {
			if (params.get(p) == null || params.get(p).isEmpty())// 空值为没有图片
				return;
			String name = route.table + "_" + pictures.size() + ".jpg";
			pictures.put(name, Base64.getMimeDecoder().decode(params.get(p)));
			record.addProperty(field, BaseWS.PIC_URL + name);
		});
		return record;
	}

	private static boolean matches(JsonObject record, Route route, Map<String, String> params) {
		for (Map.Entry<String, String> m : route.match.entrySet()) {
			String value = params.get(m.getKey());
			if ((value == null || value.length() == 0 || value.equals("0")) && route.op == Op.FIND)
				continue;// 查询时未传或为0(全部)的条件不过滤
			if (!value.equals(text(record, m.getValue())))
				return false;
		}
		for (Map.Entry<String, String> m : route.like.entrySet()) {
			String value = params.get(m.getKey());
			String field = text(record, m.getValue());
			if (value != null && value.length() > 0 && (field == null || !field.contains(value)))
				return false;// 未传或为空时不过滤
		}
		for (Map.Entry<String, String> w : route.where.entrySet()) {
			String field = text(record, w.getKey());
			if (field == null || !field.startsWith(w.getValue()))
				return false;
		}
		return true;
	}

	/** c033：收费站 stationid[] 和它们所在的高速 roadoldid[]，都由近到远 */
	private JsonObject nearby(List<JsonObject> found, Route route, Map<String, String> params) {
		JsonArray stations = new JsonArray(), roads = new JsonArray();
		List<String> roadIds = new ArrayList<String>();
		found.sort(Comparator.comparingDouble(r -> distance(r, route, params)));
		for (JsonObject poi : found) {
			if (!"1002001".equals(text(poi, "pointtype")) || distance(poi, route, params) > 50)
				continue;
			JsonObject station = new JsonObject();
			station.addProperty("stationid", text(poi, "poiid"));
			for (String field : new String[] { "name", "coor_x", "coor_y" })
				station.addProperty(field, text(poi, field));
			stations.add(station);
			String roadId = text(poi, "roadoldid");
			if (roadIds.contains(roadId))
				continue;
			roadIds.add(roadId);
			JsonObject road = lookup(table("roadold"), "roadoldid", roadId).get(0).deepCopy();
			roads.add(road);
		}
		JsonObject data = new JsonObject();
		data.add("stationid", stations);
		data.add("roadoldid", roads);
		return data;
	}

	/**
	 * c004：入口和出口收费站(站码或poiid)间的里程，vehtype为空时各车型，同一高速为两站里程之差，不同高速经贵阳(各高速的0公里)相加；
	 * 每个车型 price = 里程 x 费率，priceyh 为ETC九五折；miles1总里程，miles2、miles3入口、出口所在高速上的里程
	 */
	private JsonObject toll(List<JsonObject> rates, Route route, Map<String, String> params) {
		JsonObject in = station(params.get("instationcode")), out = station(params.get("outstationcode"));
		if (in == null || out == null)
			return refuse(route);
		double a = number(text(in, "miles")), b = number(text(out, "miles"));
		boolean sameRoad = text(in, "roadoldid").equals(text(out, "roadoldid"));
		double km = sameRoad ? Math.abs(a - b) : a + b;
		JsonArray rows = new JsonArray();
		String type = params.get("vehtype");
		for (JsonObject rate : rates) {
			if (type != null && type.length() > 0 && !type.equals(text(rate, "vehtype")))
				continue;
			double price = Math.round(km * number(text(rate, "rate")));
			JsonObject row = new JsonObject();
			row.addProperty("vehtype", text(rate, "vehtype"));
			row.addProperty("price", String.valueOf((int) price));
			row.addProperty("priceyh", String.valueOf(Math.round(price * 95) / 100.0));
			row.addProperty("miles1", String.valueOf((int) km));
			row.addProperty("miles2", String.valueOf((int) (sameRoad ? km : a)));
			row.addProperty("miles3", String.valueOf((int) (sameRoad ? 0 : b)));
			rows.add(row);
		}
		return ok(rows);
	}

	private JsonObject station(String code) {
		for (JsonElement e : table("roadpoi")) {
			JsonObject poi = e.getAsJsonObject();
			if ("1002001".equals(text(poi, "pointtype")) && code != null
					&& (code.equals(text(poi, "stationcode")) || code.equals(text(poi, "poiid"))))
				return poi;
		}
		return null;
	}

	/** mark = {字段, 表, 参数, 关联字段}：表中有参数值且关联字段相同的记录 */
	private boolean marked(String[] mark, JsonObject record, Map<String, String> params) {
		for (JsonElement e : table(mark[1])) {
			JsonObject row = e.getAsJsonObject();
			if (String.valueOf(params.get(mark[2])).equals(text(row, mark[2]))
					&& String.valueOf(text(record, mark[3])).equals(text(row, mark[3])))
				return true;
		}
		return false;
	}

	private static List<JsonObject> lookup(JsonArray table, String field, String value) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonElement e : table) {
			if (value != null && value.equals(text(e.getAsJsonObject(), field)))
				list.add(e.getAsJsonObject());
		}
		return list;
	}

	/** 到所传坐标的距离(公里)：经度差按所传纬度的余弦缩小，每度111.2公里 */
	private static double distance(JsonObject record, Route route, Map<String, String> params) {
		double dx = (number(text(record, route.nearX[1])) - number(params.get(route.nearX[0])))
				* Math.cos(Math.toRadians(number(params.get(route.nearY[0]))));
		double dy = number(text(record, route.nearY[1])) - number(params.get(route.nearY[0]));
		return Math.sqrt(dx * dx + dy * dy) * 111.2;
	}

	private static int nextId(JsonArray table, String field) {
		int max = 0;
		for (JsonElement e : table)
			max = Math.max(max, (int) number(text(e.getAsJsonObject(), field)));
		return max + 1;
	}

	private static String text(JsonObject record, String field) {
		JsonElement e = record.get(field);
		return e == null || !e.isJsonPrimitive() ? null : e.getAsString();
	}

	private static double number(String s) {
		try {
			return Double.parseDouble(s);
		} catch (Exception e) {
			return 0;
		}
	}

	private static JsonObject ok(JsonElement data) {
		JsonObject answer = new JsonObject();
		answer.addProperty("status", "ok");
		answer.addProperty("msg", "成功");
		if (data != null)
			answer.add("data", hidePassword(data));
		return answer;
	}

	private static JsonElement hidePassword(JsonElement data) {
		JsonElement copy = data.deepCopy();
		if (copy.isJsonObject())
			copy.getAsJsonObject().remove("password");
		else if (copy.isJsonArray())
			copy.getAsJsonArray().forEach(e -> e.getAsJsonObject().remove("password"));
		return copy;
	}

	private static JsonObject refuse(Route route) {
		return refuse(route.refuse);
	}

	private static JsonObject refuse(String msg) {
		JsonObject answer = new JsonObject();
		answer.addProperty("status", "error");
		answer.addProperty("msg", msg);
		return answer;
	}

	private static Map<String, String> form(String body) {
		Map<String, String> params = new LinkedHashMap<String, String>();
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return params;
	}

	private static InputStream resource(String name) {
		return BackendServer.class.getResourceAsStream("/backend/" + name);
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		in.close();
		return out.toByteArray();
	}

	private static Route route(String key, Op op, String table) {
		Route route = new Route(op, table);
		ROUTES.computeIfAbsent(key, k -> new ArrayList<Route>()).add(route);
		return route;
	}

	/** 一条路由："参数>字段"，参数与字段同名时只写参数 */
	static class Route {
		final Op op;
		final String table;
		final Map<String, String> match = new LinkedHashMap<String, String>();
		final Map<String, String> set = new LinkedHashMap<String, String>();
		final Map<String, String> copy = new LinkedHashMap<String, String>();
		final Map<String, String> picture = new LinkedHashMap<String, String>();
		final Map<String, String> count = new LinkedHashMap<String, String>();
		final Map<String, String> where = new LinkedHashMap<String, String>();
		final List<String[]> join = new ArrayList<String[]>();
		final Map<String, String> like = new LinkedHashMap<String, String>();
		final List<String> random = new ArrayList<String>();
		String refuse = "没有数据", id, unique, uniqueMsg, group, countBy, when, now, total, page = "pageid";
		String[] nearX, nearY, mark, reverse, newest;
		boolean silent, flat;

		Route(Op op, String table) {
			this.op = op;
			this.table = table;
		}

		private static void pairs(Map<String, String> map, String... specs) {
			for (String spec : specs) {
				String[] p = spec.split(">");
				map.put(p[0], p[p.length - 1]);
			}
		}

		Route match(String... specs) {
			pairs(match, specs);
			return this;
		}

		/** 字段包含参数的值，如 like("keyword>name") */
		/** 只取字段值以此开头的记录，如 where("pointtype", "1002") 为收费站、互通等站点 */
		Route where(String field, String prefix) {
			where.put(field, prefix);
			return this;
		}

		Route like(String... specs) {
			pairs(like, specs);
			return this;
		}

		/** FIND分页的页码参数，默认pageid */
		Route page(String param) {
			page = param;
			return this;
		}

		Route set(String... specs) {
			pairs(set, specs);
			return this;
		}

		Route picture(String... specs) {
			pairs(picture, specs);
			return this;
		}

		/** 新增时把一个参数的值也写入另一字段 */
		Route copy(String from, String to) {
			copy.put(from, to);
			return this;
		}

		/** 按坐标由近到远排序，如 near("coor_x>longitude", "coor_y>latitude") */
		Route near(String x, String y) {
			nearX = x.split(">");
			nearY = y.split(">");
			return this;
		}

		/** 参数为该值时倒序，如 reverse("directionid", "2")：反方向的站点 */
		Route reverse(String param, String value) {
			reverse = new String[] { param, value };
			return this;
		}

		/** 每条记录加一个字段，其值表示另一表中是否有对应记录，如 mark("isfavorite", "usercctvs", "userid", "cctvid") */
		Route mark(String field, String table, String param, String key) {
			mark = new String[] { field, table, param, key };
			return this;
		}

		/** INSERT：从另一表按参数取一个字段的值，如 join("eventtype>code", "reporttypes", "name>eventtype") */
		Route join(String param, String table, String value) {
			String[] p = param.split(">"), v = value.split(">");
			join.add(new String[] { p[0], table, p[p.length - 1], v[0], v[v.length - 1] });
			return this;
		}

		/** INSERT：这个字段记下当前时间 */
		Route now(String field) {
			now = field;
			return this;
		}

		/** FIND、ONE：按时间字段由新到旧，同一时间的按id字段由大到小 */
		Route newest(String field, String id) {
			newest = new String[] { field, id };
			return this;
		}

		/** ONE：答复中加上这个字段，其值为记录数 */
		Route total(String field) {
			total = field;
			return this;
		}

		/** 只用于传了这个参数的调用 */
		Route when(String param) {
			when = param;
			return this;
		}

		/** COUNT的结果不放在data里，而是直接放在回答里 */
		Route flat() {
			flat = true;
			return this;
		}

		/** COUNT：按group(逗号分隔的字段，空为不分组)分组，countBy的值 > 计数字段；"*"计入不论何值 */
		Route count(String group, String countBy, String... specs) {
			this.group = group;
			this.countBy = countBy;
			pairs(count, specs);
			return this;
		}

		Route id(String field) {
			id = field;
			return this;
		}

		Route unique(String field, String msg) {
			unique = field;
			uniqueMsg = msg;
			return this;
		}

		Route random(String field) {
			random.add(field);
			return this;
		}

		/** 成功时不返回data */
		Route silent() {
			silent = true;
			return this;
		}

		Route refuse(String msg) {
			refuse = msg;
			return this;
		}
	}
}
