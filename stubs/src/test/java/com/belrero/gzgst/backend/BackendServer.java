/*
 * Stand-in for the app's backend servers, which can't be had here: the read and write interfaces
 * that webservice/*WS.java post to. Not the real server. A small HTTP server on this machine that
 * the app reaches through the JVM's proxy setting (http.proxyHost/http.proxyPort), whatever host
 * stands in the request line. Its data is one seed file, backend/seed.json, one table per kind of
 * record; ROUTES maps each path to one generic operation on a table. Writes change the held data.
 * Answers are {"status":"ok","msg":...,"data":...}; a refusal is status "error" with a msg.
 * GET of any other path (pictures) answers the stored picture or a plain placeholder image.
 */
package com.belrero.gzgst.backend;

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
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import com.belrero.gzgst.webservice.BaseWS;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class BackendServer {

	enum Op {
		ONE, FIND, EXISTS, INSERT, UPDATE, SAVE, DELETE, COUNT
	}

	/** 路由表：路径(index.php之后的部分) -> 对一张表的操作 */
	private static final Map<String, Route> ROUTES = new HashMap<String, Route>();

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
		// 报料 (UserWS, NoticeWS)：我的报料按userid，全部报料分页
		route("read/c923", Op.FIND, "reports").match("userid");
		route("read/c011", Op.FIND, "reports");
		// 收藏 (UserWS, CctvWS)：高速和摄像头；摄像头图片标出当前用户是否已收藏
		route("read/c010", Op.FIND, "userroads").match("userid");
		route("write/m007", Op.SAVE, "userroads").match("userid", "roadoldid").silent();
		route("write/m008", Op.DELETE, "userroads").match("userid", "roadoldid").refuse("没有收藏该高速");
		route("read/c009", Op.FIND, "usercctvs").match("userid");
		route("write/m005", Op.SAVE, "usercctvs").match("userid", "cctvid").silent();
		route("write/m006", Op.DELETE, "usercctvs").match("userid", "cctvid").refuse("没有收藏该摄像头");
		route("read/c006", Op.FIND, "cctv").match("cctvid").mark("isfavorite", "usercctvs", "userid", "cctvid");
		// 事件 (EventWS)：按高速(0为全部)、类型分页；一条事件；离所传坐标由近到远
		route("read/c007", Op.FIND, "events").match("roadlineid>roadoldid", "eventtype");
		route("read/c020", Op.FIND, "events").match("eventid");
		route("read/c036", Op.FIND, "events").near("x>coor_x", "y>coor_y");
		// 各高速的事件数(type1)和管制数(type2)
		route("read/c025", Op.COUNT, "events").count("roadoldid", "eventtype", "1006001>type1", "1006005>type2");
		// 字典表 (FileWS)：c001各表的版本号，c002按filename取整张表
		route("read/c001", Op.FIND, "fileversions");
		route("read/c002", Op.FIND, "@filename");
		// 首页 (PoiSiteWS, NoticeWS, WeatherWS, SimplePicWS)：广告、公告、新闻提示、天气、简图
		route("read/c041", Op.FIND, "poisites").match("newstype");
		route("read/c012", Op.FIND, "notices");
		route("news/gettopnews", Op.FIND, "topnews");
		route("news/gethighwaynewstip", Op.ONE, "highwaynews");
		route("read/c050", Op.ONE, "weatherforecast").match("citycode");
		route("read/c029", Op.FIND, "simplepics");
		// 救援和电话 (LineWS, MorePhoneWS, SaveWS)：附近高速由近到远，客服电话，一键救援的请求
		route("read/c033", Op.FIND, "roadold").near("x>coor_x", "y>coor_y").under("roadoldid");
		route("read/c022", Op.FIND, "phones");
		route("Third/inputRescue", Op.INSERT, "rescues").id("rescueid");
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
		if ("POST".equals(exchange.getRequestMethod())) {
			Route route = ROUTES.get(key);
			if (route == null) {
				System.err.println("backend stand-in: no route for " + key);
				code = 404;
				body = new byte[0];
			} else {
				Map<String, String> params = form(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
				synchronized (this) {
					body = run(route, params).toString().getBytes(StandardCharsets.UTF_8);
				}
			}
		} else {
			String name = key.substring(key.lastIndexOf('/') + 1);
			body = pictures.containsKey(name) ? pictures.get(name) : placeholder;
			type = "image/png";
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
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
		if (!tables.has(name))
			tables.add(name, new JsonArray());
		JsonArray table = tables.getAsJsonArray(name);
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonElement e : table) {
			if (matches(e.getAsJsonObject(), route, params))
				found.add(e.getAsJsonObject());
		}
		switch (route.op) {
		case ONE:
			return found.isEmpty() ? refuse(route) : ok(found.get(0));
		case EXISTS:
			JsonObject exist = new JsonObject();
			exist.addProperty("exist", !found.isEmpty());
			return ok(exist);
		case FIND:
			if (route.nearX != null)
				found.sort(Comparator.comparingDouble(r -> distance(r, route, params)));
			int page = (int) number(params.get("pageid"));
			if (page > 0)
				found = found.subList(Math.min(found.size(), (page - 1) * PAGE_SIZE), Math.min(found.size(), page * PAGE_SIZE));
			JsonArray list = new JsonArray();
			for (JsonObject r : found) {
				JsonObject copy = r.deepCopy();
				if (route.mark != null)
					copy.addProperty(route.mark[0], marked(route.mark, copy, params) ? "1" : "0");
				list.add(copy);
			}
			if (route.under == null)
				return ok(list);
			JsonObject under = new JsonObject();
			under.add(route.under, list);
			return ok(under);
		case COUNT:
			// 按group字段分组，按countBy字段的值计数到各自的字段
			Map<String, JsonObject> groups = new LinkedHashMap<String, JsonObject>();
			for (JsonObject r : found) {
				JsonObject group = groups.computeIfAbsent(text(r, route.group), key -> {
					JsonObject g = new JsonObject();
					g.addProperty(route.group, key);
					route.count.values().forEach(field -> g.addProperty(field, "0"));
					return g;
				});
				String field = route.count.get(text(r, route.countBy));
				if (field != null)
					group.addProperty(field, String.valueOf(group.get(field).getAsInt() + 1));
			}
			JsonArray counted = new JsonArray();
			groups.values().forEach(counted::add);
			return ok(counted);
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
			params.forEach(record::addProperty);
			if (route.id != null)
				record.addProperty(route.id, String.valueOf(nextId(table, route.id)));
			route.copy.forEach((from, to) -> record.addProperty(to, params.get(from)));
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
			if (params.get(p) == null)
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
		return true;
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

	/** 到所传坐标的距离(度) */
	private static double distance(JsonObject record, Route route, Map<String, String> params) {
		double dx = number(text(record, route.nearX[1])) - number(params.get(route.nearX[0]));
		double dy = number(text(record, route.nearY[1])) - number(params.get(route.nearY[0]));
		return Math.sqrt(dx * dx + dy * dy);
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
		ROUTES.put(key, route);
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
		final List<String> random = new ArrayList<String>();
		String refuse = "没有数据", id, unique, uniqueMsg, group, countBy, under;
		String[] nearX, nearY, mark;
		boolean silent;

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

		/** 每条记录加一个字段，其值表示另一表中是否有对应记录，如 mark("isfavorite", "usercctvs", "userid", "cctvid") */
		Route mark(String field, String table, String param, String key) {
			mark = new String[] { field, table, param, key };
			return this;
		}

		/** COUNT：按group分组，countBy的值 > 计数字段 */
		Route count(String group, String countBy, String... specs) {
			this.group = group;
			this.countBy = countBy;
			pairs(count, specs);
			return this;
		}

		/** FIND：列表放在data的这个键下，如 under("roadoldid") 答 {"roadoldid":[...]} */
		Route under(String key) {
			under = key;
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
