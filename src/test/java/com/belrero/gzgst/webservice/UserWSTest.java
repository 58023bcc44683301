package com.belrero.gzgst.webservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import com.belrero.gzgst.backend.BackendServer;
import com.belrero.util.JsonUtil;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The member rules, through UserWS against the backend stand-in. Passwords go as the SHA-1 text that the screens send. */
@RunWith(RobolectricTestRunner.class)
public class UserWSTest {
	private static final String SHA1_123456 = "7c4a8d09ca3762af61e59520943dc26494f8941b";
	private static final String SHA1_654321 = "dd5fef9c1c1da1394d6d34b248c51be2ad740840";

	private final UserWS ws = new UserWS();

	@BeforeClass
	public static void startBackend() throws Exception {
		BackendServer.shared();
	}

	@Test
	public void loginNeedsTheRightPassword() {
		JSONObject ok = ws.login("13885100001", SHA1_123456);
		assertTrue(JsonUtil.GetJsonStatu(ok));
		assertEquals("1", JsonUtil.GetString(JsonUtil.GetJsonObject(ok, "data"), "userid"));

		JSONObject wrong = ws.login("13885100001", SHA1_654321);
		assertFalse(JsonUtil.GetJsonStatu(wrong));
		assertEquals("账号或密码错误", JsonUtil.GetString(wrong, "msg"));
	}

	@Test
	public void registerRefusesAPhoneAlreadyTaken() {
		assertFalse(JsonUtil.GetBoolean(JsonUtil.GetJsonObject(ws.checkPhone("13700000011"), "data"), "exist"));
		assertTrue(JsonUtil.GetJsonStatu(ws.register("imei-1", "13700000011", SHA1_123456, "phone", "1.0")));
		assertTrue(JsonUtil.GetBoolean(JsonUtil.GetJsonObject(ws.checkPhone("13700000011"), "data"), "exist"));

		JSONObject again = ws.register("imei-2", "13700000011", SHA1_654321, "phone", "1.0");
		assertFalse(JsonUtil.GetJsonStatu(again));
		assertEquals("该手机号码已经注册", JsonUtil.GetString(again, "msg"));
		assertTrue(JsonUtil.GetJsonStatu(ws.login("13700000011", SHA1_123456)));
	}

	@Test
	public void changedPasswordIsTheOneTheNextLoginNeeds() {
		JSONObject user = JsonUtil.GetJsonObject(ws.register("imei-3", "13700000012", SHA1_123456, "phone", "1.0"), "data");
		String userid = JsonUtil.GetString(user, "userid");
		assertFalse(JsonUtil.GetJsonStatu(ws.modifyPwd(userid, SHA1_654321, SHA1_654321)));

		assertTrue(JsonUtil.GetJsonStatu(ws.modifyPwd(userid, SHA1_123456, SHA1_654321)));
		assertFalse(JsonUtil.GetJsonStatu(ws.login("13700000012", SHA1_123456)));
		assertTrue(JsonUtil.GetJsonStatu(ws.login("13700000012", SHA1_654321)));
	}
}
