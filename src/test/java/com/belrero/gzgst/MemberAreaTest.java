/*
 * Drives the member screens under Robolectric against an in-process backend whose tables the tests
 * read and edit as live JSON arrays. Each test gets that backend from AppHost.ready, then works
 * the screens: it types into fields, clicks and lets the main looper settle, and checks toasts,
 * field errors, the saved "Login" preferences and backend rows. The next screen a click opens is
 * read with AppHost.next and compared with a class's simple name. A test that adds rows to a
 * backend table first deep-copies it and restores it in a finally block, so later tests see the
 * seeded data.
 */
package com.belrero.gzgst;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belrero.gzgst.backend.BackendServer;
import com.belrero.gzgst.common.CurrApplication;
import com.belrero.gzgst.fragment.UserReportFragment;
import com.belrero.gzgst.webservice.UserWS;
import com.belrero.util.JsonUtil;
import com.belrero.widget.pulltorefresh.PullToRefreshGridView;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

/** The member area against the backend stand-in: login, register, password, profile, favourites, feedback, reports, settings. */
@RunWith(RobolectricTestRunner.class)
public class MemberAreaTest {
	/**
	 * Password digests. The login test asserts that the saved "password" preference equals
	 * SHA1_123456 after typing 123456. The password-change test expects SHA1_654321 after changing
	 * to 654321.
	 */
	private static final String SHA1_123456 = "7c4a8d09ca3762af61e59520943dc26494f8941b";
	private static final String SHA1_654321 = "dd5fef9c1c1da1394d6d34b248c51be2ad740840";

	/**
	 * Edits made to this backend's tables change what the app's web calls see, and several tests
	 * rely on that.
	 */
	private BackendServer backend;

	@Before
	public void ready() throws Exception {
		// Runs before every test, so each test gets a fresh backend from AppHost; NaviTest does
		// the same.
		backend = AppHost.ready();
	}

	private static CurrApplication app() {
		return (CurrApplication) RuntimeEnvironment.getApplication();
	}

	/**
	 * Mode 0 is private mode. The app keeps the account under "ucode" and the password digest
	 * under "password", as the assertions read them.
	 */
	private static SharedPreferences savedLogin() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("Login", 0);
	}

	private static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/**
	 * The click's effects can be posted to the main looper, so the helper settles before
	 * returning; callers assert right after it.
	 */
	private static void click(Activity screen, int id) {
		screen.findViewById(id).performClick();
		AppHost.settle();
	}

	/**
	 * Null when the field carries no error, so tests can assert either null or the exact message.
	 */
	private static String error(Activity screen, int id) {
		CharSequence error = ((EditText) screen.findViewById(id)).getError();
		return error == null ? null : error.toString();
	}

	/**
	 * Only the latest toast is returned, so each check must directly follow the action expected to
	 * raise it.
	 */
	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** A new member of the backend, with password 123456; its userid. */
	private static String newMember(String phone) {
		// Registers through the web service, bypassing the register screen, with the digest for
		// 123456. The userid is read from the "data" object of the JSON reply.
		return JsonUtil.GetString(JsonUtil.GetJsonObject(new UserWS().register("imei", phone, SHA1_123456, "phone", "1.0"), "data"),
				"userid");
	}

	/**
	 * Compares the string form of the field on each row in table order. It throws if a row lacks
	 * the field. A null result lets tests prove that nothing was written.
	 */
	private JsonObject record(String table, String field, String value) {
		for (JsonElement e : backend.table(table)) {
			if (value.equals(e.getAsJsonObject().get(field).getAsString()))
				return e.getAsJsonObject();
		}
		return null;
	}

	/**
	 * Throws NullPointerException when no smscodes row exists for the phone, so a test must press
	 * "get code" for that phone first.
	 */
	private String smsCode(String phone) {
		return record("smscodes", "phone", phone).get("code").getAsString();
	}

	@Test
	public void loginFromTheMemberCentreSavesTheAccountAndTheCentreShowsTheName() {
		// Built through a controller rather than AppHost.start, so the same screen can later be
		// paused and resumed. Before any login, the name slot shows the login prompt.
		ActivityController<VIPCenterActivity> centre = Robolectric.buildActivity(VIPCenterActivity.class).setup();
		assertEquals("立即登录", text(centre.get().getWindow().getDecorView(), R.id.tvName));
		click(centre.get(), R.id.ivToLogin);
		assertEquals("LoginActivity", AppHost.next(centre.get()));

		// logIn submits the login screen and returns it; a finishing screen means the login was
		// accepted.
		LoginActivity login = AppHost.logIn("13885100001", "123456");
		assertTrue(login.isFinishing());
		assertEquals("13885100001", savedLogin().getString("ucode", ""));
		assertEquals(SHA1_123456, savedLogin().getString("password", ""));
		assertTrue(app().isLogin());

		// Pausing and resuming makes the centre read the login again, so it now shows the seeded
		// member's name.
		centre.pause().resume();
		assertEquals("黔路行", text(centre.get().getWindow().getDecorView(), R.id.tvName));
	}

	@Test
	public void loginRefusesAnEmptyAccountAndShowsTheServersMessageForAWrongPassword() {
		// With an empty account, the check stops at a field error on the account box. A wrong
		// password then gets the server's message as a toast, and the default "" shows that
		// nothing was saved.
		LoginActivity login = AppHost.logIn("", "123456");
		assertEquals("请输入登录账号", error(login, R.id.etLoginUserName));

		login = AppHost.logIn("13885100001", "654321");
		assertFalse(login.isFinishing());
		assertEquals("账号或密码错误", toast());
		assertFalse(app().isLogin());
		assertEquals("", savedLogin().getString("ucode", ""));
	}

	@Test
	public void registeringWithTheSmsCodeLogsTheNewMemberIn() {
		LoginActivity login = AppHost.start(LoginActivity.class, new Intent());
		click(login, R.id.btnReg);
		assertEquals("RegisterActivity", AppHost.next(login));

		RegisterActivity register = AppHost.start(RegisterActivity.class, new Intent());
		type(register, R.id.etRegNumber, "13700000021");
		type(register, R.id.etRegPwd, "123456");
		// Requesting a code writes an smscodes row for the phone, which smsCode reads below. The
		// button switches to its countdown text.
		click(register, R.id.btnGetCode);
		assertTrue(text(register.getWindow().getDecorView(), R.id.btnGetCode).startsWith("重新获取("));

		// A code that differs from the stored one is refused with a toast, and no login happens.
		type(register, R.id.etRegCode, "wrong");
		click(register, R.id.btnRegSumit);
		assertEquals("验证码错误", toast());
		assertFalse(app().isLogin());

		type(register, R.id.etRegCode, smsCode("13700000021"));
		click(register, R.id.btnRegSumit);
		assertEquals("注册成功", toast());
		assertTrue(register.isFinishing());
		assertTrue(app().isLogin());
		assertEquals("13700000021", savedLogin().getString("ucode", ""));
		// Checks the backend directly, so the credentials are proven stored on the server and not
		// only in the app.
		assertTrue(JsonUtil.GetJsonStatu(new UserWS().login("13700000021", SHA1_123456)));
	}

	@Test
	public void registerRefusesATakenPhoneAMalformedOneAndEachEmptyField() {
		RegisterActivity register = AppHost.start(RegisterActivity.class, new Intent());
		type(register, R.id.etRegNumber, "13885100001");
		// A phone already registered is refused before any code is issued; the missing smscodes
		// row proves that.
		click(register, R.id.btnGetCode);
		assertEquals("此手机号码已经注册过了", toast());
		assertNull(record("smscodes", "phone", "13885100001"));

		// Each row gives phone, password, code and the expected toast. Each row makes exactly one
		// field empty or malformed, so the toast names that field. A 7-digit phone counts as
		// malformed, like an empty one.
		String[][] cases = { { "", "123456", "1234", "请输入正确的手机号码" }, { "1388510", "123456", "1234", "请输入正确的手机号码" },
				{ "13700000022", "", "1234", "请输入密码" }, { "13700000022", "123456", "", "请输入验证码" } };
		for (String[] c : cases) {
			type(register, R.id.etRegNumber, c[0]);
			type(register, R.id.etRegPwd, c[1]);
			type(register, R.id.etRegCode, c[2]);
			click(register, R.id.btnRegSumit);
			assertEquals(c[3], toast());
		}
		// None of the refused attempts created the account.
		assertNull(record("users", "ucode", "13700000022"));
	}

	@Test
	public void aForgottenPasswordIsResetWithTheSmsCodeForARegisteredNumberOnly() {
		// The member exists only on the backend. A number never registered is refused when asking
		// for a code.
		newMember("13700000031");
		LoginActivity login = AppHost.start(LoginActivity.class, new Intent());
		click(login, R.id.tvFPWD);
		assertEquals("ForgetPwdActivity", AppHost.next(login));

		ForgetPwdActivity forget = AppHost.start(ForgetPwdActivity.class, new Intent());
		type(forget, R.id.etNumber, "13700000039");
		click(forget, R.id.btnGetCode);
		assertEquals("此手机号码还未注册", toast());

		type(forget, R.id.etNumber, "13700000031");
		click(forget, R.id.btnGetCode);
		assertEquals("发送成功，请注意查收", toast());
		type(forget, R.id.etPwd, "654321");
		type(forget, R.id.etCode, smsCode("13700000031"));
		click(forget, R.id.btnSumit);
		// A successful reset returns to the login screen. After that the old password fails and
		// the new one logs in.
		assertEquals("LoginActivity", AppHost.next(forget));

		login = AppHost.logIn("13700000031", "123456");
		assertEquals("账号或密码错误", toast());
		assertTrue(AppHost.logIn("13700000031", "654321").isFinishing());
	}

	@Test
	public void theMemberCentresEntriesAskForALoginFirst() {
		VIPCenterActivity centre = AppHost.start(VIPCenterActivity.class, new Intent());
		// The same three entries are tried before and after login. Before login, each one toasts
		// and opens LoginActivity. After login, screens[i] is the screen that entries[i] opens, so
		// the two arrays must stay aligned by index.
		int[] entries = { R.id.llFav, R.id.llFeedBack, R.id.llReport };
		for (int entry : entries) {
			click(centre, entry);
			assertEquals("请先登录", toast());
			assertEquals("LoginActivity", AppHost.next(centre));
		}

		AppHost.logIn("13885100001", "123456");
		// Restarted after logIn, so the centre is built with the logged-in state.
		centre = AppHost.start(VIPCenterActivity.class, new Intent());
		String[] screens = { "MyFavActivity", "FeedBackActivity", "MyReportActivity" };
		for (int i = 0; i < entries.length; i++) {
			click(centre, entries[i]);
			assertEquals(screens[i], AppHost.next(centre));
		}
		click(centre, R.id.ivToLogin);
		// Once logged in, the avatar entry opens the profile instead of the login screen.
		assertEquals("MyInfoActivity", AppHost.next(centre));
	}

	@Test
	public void theProfileShowsTheMemberAndLogoutClearsTheSavedLogin() {
		AppHost.logIn("13885100001", "123456");
		MyInfoActivity info = AppHost.start(MyInfoActivity.class, new Intent());
		View screen = info.getWindow().getDecorView();
		assertEquals("黔路行", text(screen, R.id.tvName));
		assertEquals("13885100001", text(screen, R.id.tvPhone));
		assertEquals("qianluxing@example.com", text(screen, R.id.tvEmail));

		// Logout first asks for confirmation; only the positive button performs it.
		click(info, R.id.btnLogout);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确认退出账号？", shadowOf(confirm).getMessage().toString());
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppHost.settle();

		assertTrue(info.isFinishing());
		assertFalse(app().isLogin());
		assertNull(app().getUserLoginerNoLogin(info));
		// The default "x" separates a key set to "" from a missing key: the test passes only if
		// logout wrote empty values.
		assertEquals("", savedLogin().getString("ucode", "x"));
		assertEquals("", savedLogin().getString("password", "x"));
	}

	/** The gallery: the picked image's file in the DATA column, as the media provider answers. */
	public static class Gallery extends ContentProvider {
		/**
		 * Static, so the test can set it before Robolectric creates the provider.
		 */
		static File picked;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			cursor.addRow(new Object[] { picked.getPath() });
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return "image/jpeg";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void aPickedAvatarIsSentAndShown() throws Exception {
		String userid = newMember("13700000041");
		AppHost.logIn("13700000041", "123456");
		// Writes a real 1200x900 JPEG to the cache directory, so the app finds a readable file at
		// the path the provider returns.
		Gallery.picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
		try (FileOutputStream out = new FileOutputStream(Gallery.picked)) {
			Bitmap.createBitmap(1200, 900, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// Registers the provider under the authority used in the result uri below.
		Robolectric.setupContentProvider(Gallery.class, "gallery");

		MyInfoActivity info = AppHost.start(MyInfoActivity.class, new Intent());
		click(info, R.id.ivAvatar);
		// Tapping the avatar opens a popup list; position 1 is the entry that starts the
		// ACTION_GET_CONTENT pick asserted next.
		PopupWindow choice = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView items = (ListView) choice.getContentView().findViewById(R.id.lvHalfScreenItems);
		items.performItemClick(null, 1, 1);
		Intent pick = shadowOf(info).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		// Delivers the pick's result straight to the screen, as if the gallery had answered with
		// that uri.
		shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gallery/images/1")));
		AppHost.settle();

		assertEquals("修改成功", toast());
		// The backend stored a non-empty icon, and the app's logged-in user holds the same value.
		String icon = record("users", "userid", userid).get("icon").getAsString();
		assertNotEquals("", icon);
		assertEquals(icon, app().getUserLoginerNoLogin(info).getIcon());
		ImageView avatar = (ImageView) info.findViewById(R.id.ivAvatar);
		// The image may not be set after one settle, so the loop tries up to 20 more rounds before
		// the final check.
		for (int i = 0; i < 20 && !(avatar.getDrawable() instanceof BitmapDrawable); i++)
			AppHost.settle();
		assertTrue(avatar.getDrawable() instanceof BitmapDrawable);
	}

	@Test
	public void aPickedImageTheGalleryHasNoFileForIsNotSent() {
		String userid = newMember("13700000042");
		AppHost.logIn("13700000042", "123456");
		MyInfoActivity info = AppHost.start(MyInfoActivity.class, new Intent());
		click(info, R.id.ivAvatar);
		PopupWindow choice = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		((ListView) choice.getContentView().findViewById(R.id.lvHalfScreenItems)).performItemClick(null, 1, 1);
		Intent pick = shadowOf(info).getNextStartedActivity();
		// No provider serves "nowhere", so the app gets no file path, and the backend icon stays
		// empty.
		shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://nowhere/images/1")));
		AppHost.settle();
		assertEquals("", record("users", "userid", userid).get("icon").getAsString());
	}

	@Test
	public void nameAndPhoneAndEmailAreCheckedSentAndShownInTheProfile() {
		newMember("13700000051");
		AppHost.logIn("13700000051", "123456");
		MyInfoActivity info = AppHost.start(MyInfoActivity.class, new Intent());
		// Each row gives the profile entry, the screen it opens, its field, a rejected value, the
		// expected error and an accepted value. For example, a one-character name, a 7-digit phone
		// and an address without a domain are rejected.
		Object[][] screens = { { R.id.llName, ModifyNameActivity.class, R.id.etName, "张", "名称的长度不正确", "张三丰" },
				{ R.id.llPhone, ModifyPhoneActivity.class, R.id.etPhone, "1370000", "手机号码格式不正确", "13800000052" },
				{ R.id.llMail, ModifyEmailActivity.class, R.id.etEmail, "zhang@", "邮箱格式不正确", "zhang@example.com" } };
		for (Object[] s : screens) {
			click(info, (Integer) s[0]);
			assertEquals(((Class<?>) s[1]).getSimpleName(), AppHost.next(info));
			// Unchecked cast from Object; s[1] always holds an Activity subclass here.
			Activity modify = AppHost.start((Class<? extends Activity>) s[1], new Intent());
			int field = (Integer) s[2];
			type(modify, field, (String) s[3]);
			click(modify, R.id.btnSubmit);
			assertEquals(s[4], error(modify, field));
			type(modify, field, (String) s[5]);
			click(modify, R.id.btnSubmit);
			assertEquals("修改成功", toast());
			assertTrue(modify.isFinishing());
		}
		// A new profile screen shows all three changes, so they were kept for the logged-in user
		// and not only shown on the edit screens.
		info = AppHost.start(MyInfoActivity.class, new Intent());
		View screen = info.getWindow().getDecorView();
		assertEquals("张三丰", text(screen, R.id.tvName));
		assertEquals("13800000052", text(screen, R.id.tvPhone));
		assertEquals("zhang@example.com", text(screen, R.id.tvEmail));
	}

	@Test
	public void aMobileNumberStartingWith19IsTaken() {
		newMember("13700000053");
		AppHost.logIn("13700000053", "123456");
		Activity modify = AppHost.start(ModifyPhoneActivity.class, new Intent());
		type(modify, R.id.etPhone, "19900000054");
		click(modify, R.id.btnSubmit);
		assertEquals("修改成功", toast());
		// The 19 prefix passes the phone check and is stored on the logged-in user.
		assertEquals("19900000054", app().getUserLoginerNoLogin(modify).getPhone());
	}

	@Test
	public void aChangedPasswordIsTheOneTheNextStartLogsInWith() {
		newMember("13700000061");
		AppHost.logIn("13700000061", "123456");
		MyInfoActivity info = AppHost.start(MyInfoActivity.class, new Intent());
		click(info, R.id.tvCPWD);
		assertEquals("ModifyPasswordActivity", AppHost.next(info));

		ModifyPasswordActivity modify = AppHost.start(ModifyPasswordActivity.class, new Intent());
		// Each row gives old, new and repeat passwords plus the error expected on fields[i]. Row 0
		// has an empty old password, row 1 has a 5-character new one, and row 2 has a mismatched
		// repeat. The row index doubles as the field index, so the order of rows and fields must
		// match.
		String[][] cases = { { "", "654321", "654321", "请输入原密码" }, { "123456", "65432", "65432", "新密码长度不正确" },
				{ "123456", "654321", "654320", "两次密码输入不一致" } };
		int[] fields = { R.id.etOldPwd, R.id.etNewPwd, R.id.etNewPwdAg };
		for (int i = 0; i < cases.length; i++) {
			for (int f = 0; f < fields.length; f++)
				type(modify, fields[f], cases[i][f]);
			click(modify, R.id.btnSubmit);
			assertEquals(cases[i][3], error(modify, fields[i]));
		}
		// The fields still hold the last row's values (123456, 654321, 654320). Setting the repeat
		// to 654321 makes all three valid.
		type(modify, R.id.etNewPwdAg, "654321");
		click(modify, R.id.btnSubmit);
		assertEquals("修改成功", toast());
		assertTrue(modify.isFinishing());

		// Clearing the in-memory login mimics a fresh start. NewMainActivity then logs in from the
		// saved preferences, which must now hold the new digest.
		app().setLogin(false);
		app().setUserLoginer(null);
		AppHost.start(NewMainActivity.class, new Intent());
		assertTrue(app().isLogin());
		assertEquals(SHA1_654321, savedLogin().getString("password", ""));
	}

	@Test
	public void feedbackIsSentAndAnEmptyTextIsRefused() {
		// Seeded member whose backend userid is "2", as the feedback row shows.
		AppHost.logIn("13985100002", "123456");
		FeedBackActivity feedback = AppHost.start(FeedBackActivity.class, new Intent());
		click(feedback, R.id.btnCommit);
		assertEquals("请输入反馈信息！", error(feedback, R.id.etFeedback));

		type(feedback, R.id.etFeedback, "希望增加遵义绕城高速的快拍");
		click(feedback, R.id.btnCommit);
		assertEquals("提交意见成功！", toast());
		// After a successful submit the text box is emptied.
		assertEquals("", text(feedback.getWindow().getDecorView(), R.id.etFeedback));
		JsonObject sent = record("feedback", "advice", "希望增加遵义绕城高速的快拍");
		assertEquals("2", sent.get("userid").getAsString());
	}

	/**
	 * The list carries header or footer views, so its adapter is a HeaderViewListAdapter, and the
	 * wrapped adapter counts only report rows. The cast fails if the list has neither.
	 */
	private static Adapter rows(ListView list) {
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	@Test
	public void myReportsListOnlyMineAndAllDriversReportsPageWithMore() {
		AppHost.logIn("13885100001", "123456");
		JsonArray reports = backend.table("reports");
		JsonArray seeded = reports.deepCopy();
		try {
			// the member's 2 reports and 9 more: a page of 10 and a page of 1
			for (int i = 0; i < 9; i++) {
				// Copies of the member's first report, so they count as the member's; their
				// distinct remarks let rows be told apart.
				JsonObject more = seeded.get(0).getAsJsonObject().deepCopy();
				more.addProperty("remark", "报料" + i);
				reports.add(more);
			}
			MyReportActivity mine = AppHost.start(MyReportActivity.class, new Intent());
			ListView list = (ListView) mine.findViewById(R.id.lvRoad);
			// Worked count: the member has 2 seeded reports plus 9 copies, 11 in all. The first
			// page holds 10, and "more" loads the last 1 and hides itself.
			assertEquals(10, rows(list).getCount());
			assertEquals("收费站出口排队约一公里", ((com.belrero.gzgst.model.ReportMDL) rows(list).getItem(0)).getRemark());
			View mineMore = list.findViewById(R.id.rlBottom);
			mineMore.performClick();
			AppHost.settle();
			assertEquals(11, rows(list).getCount());
			assertEquals(View.GONE, mineMore.getVisibility());

			EventActivity events = AppHost.start(EventActivity.class, new Intent());
			// The broadcast tab shows every driver's reports in a UserReportFragment, which
			// reportList finds by walking the fragments.
			click(events, R.id.rbBroadcast);
			View drivers = reportList(events.getSupportFragmentManager());
			ListView all = (ListView) drivers.findViewById(R.id.lvRoad);
			// All reports page as 10, then 12 after "more", so the table holds 12. That is one
			// report more than the member's 11, which proves the member list filters by owner.
			assertEquals(10, rows(all).getCount());
			View more = all.findViewById(R.id.rlBottom);
			assertEquals(View.VISIBLE, more.getVisibility());
			more.performClick();
			AppHost.settle();
			assertEquals(12, rows(all).getCount());
			assertEquals(View.GONE, more.getVisibility());
		} finally {
			// Drops only the appended rows, leaving the seeded ones in place for later tests.
			while (reports.size() > seeded.size())
				reports.remove(reports.size() - 1);
		}
	}

	@Test
	public void comingBackToMyReportsAfterMoreListsEachReportOnce() {
		AppHost.logIn("13885100001", "123456");
		JsonArray reports = backend.table("reports");
		JsonArray seeded = reports.deepCopy();
		try {
			for (int i = 0; i < 9; i++) {
				JsonObject more = seeded.get(0).getAsJsonObject().deepCopy();
				more.addProperty("remark", "报料" + i);
				reports.add(more);
			}
			// Built with a controller so that the same screen can be paused and resumed after
			// "more".
			ActivityController<MyReportActivity> screen = Robolectric.buildActivity(MyReportActivity.class, new Intent()).setup();
			AppHost.settle();
			ListView list = (ListView) screen.get().findViewById(R.id.lvRoad);
			list.findViewById(R.id.rlBottom).performClick();
			AppHost.settle();
			assertEquals(11, rows(list).getCount());
			screen.pause().resume();
			AppHost.settle();
			// HashSet.add returns false for a repeated remark, so the check fails if resuming
			// appends pages a second time.
			java.util.Set<String> shown = new java.util.HashSet<String>();
			for (int i = 0; i < rows(list).getCount(); i++)
				assertTrue(shown.add(((com.belrero.gzgst.model.ReportMDL) rows(list).getItem(i)).getRemark()));
		} finally {
			while (reports.size() > seeded.size())
				reports.remove(reports.size() - 1);
		}
	}

	/** The view of the reports fragment that the screen's fragments hold. */
	private static View reportList(FragmentManager fragments) {
		// Depth-first search that returns the view of the first UserReportFragment. It searches
		// the child fragments of every other fragment and returns null when none is found.
		for (Fragment f : fragments.getFragments()) {
			View found = f instanceof UserReportFragment ? f.getView() : reportList(f.getChildFragmentManager());
			if (found != null)
				return found;
		}
		return null;
	}

	@Test
	public void favouritesShowTheRoadsWithTheirCountsAndACameraCanBeRemoved() {
		AppHost.start(NewMainActivity.class, new Intent());
		AppHost.logIn("13885100001", "123456");
		MyFavActivity fav = AppHost.start(MyFavActivity.class, new Intent());
		ListView roads = (ListView) fav.findViewById(R.id.lvHighway);
		// Two favourite roads. Each row is a map of strings, and the counts come back as text.
		assertEquals(2, roads.getAdapter().getCount());
		Map<String, String> first = (HashMap<String, String>) roads.getAdapter().getItem(0);
		assertEquals("贵遵高速", first.get("ShortName"));
		assertEquals("2", first.get("EventCount"));
		assertEquals("1", first.get("ConCount"));

		JsonArray favourites = backend.table("usercctvs");
		JsonArray seeded = favourites.deepCopy();
		try {
			// rb1 switches to the camera tab, whose grid sits inside a pull-to-refresh view.
			click(fav, R.id.rb1);
			GridView cameras = ((PullToRefreshGridView) fav.findViewById(R.id.cctv_grid_view_fragment_grid)).getRefreshableView();
			assertEquals(2, cameras.getAdapter().getCount());
			View camera = cameras.getAdapter().getView(0, null, cameras);
			assertEquals("扎佐摄像头", text(camera, R.id.cctv_grid_view_fragment_name));
			assertEquals("2026-12-16 09:00", text(camera, R.id.cctv_grid_view_fragment_time));

			// The right button puts the grid in edit mode, so a freshly built row view now carries
			// a delete control.
			fav.getRightButton().performClick();
			camera = cameras.getAdapter().getView(0, null, cameras);
			camera.findViewById(R.id.cctv_grid_view_fragment_delete).performClick();
			AppHost.settle();
			assertEquals("取消收藏成功！", toast());
			assertEquals(1, cameras.getAdapter().getCount());
			// Removing the favourite also shrinks the backend table to one row.
			assertEquals(1, favourites.size());
		} finally {
			// Clears the table and re-adds the copy, so the seeded favourites come back even if
			// the delete failed.
			while (favourites.size() > 0)
				favourites.remove(0);
			favourites.addAll(seeded);
		}
	}

	@Test
	public void settingsOpenTheirScreensAndTheUpdateCheckAnswers() {
		SettingActivity settings = AppHost.start(SettingActivity.class, new Intent());
		// Before login, push settings require a login, while about and offline map open freely.
		click(settings, R.id.llPush);
		assertEquals("请先登录", toast());
		assertEquals("LoginActivity", AppHost.next(settings));
		click(settings, R.id.llAbout);
		assertEquals("AboutActivity", AppHost.next(settings));
		click(settings, R.id.llMap);
		assertEquals("NewOffLineMapActivity", AppHost.next(settings));
		click(settings, R.id.llUpdate);
		assertEquals("当前版本已是最新版本", toast());

		// The update check reads this row. At versionno "1.0" it reports the current version as
		// the latest; at "1.1" it offers an update. The finally block sets "1.0" back.
		JsonObject apk = record("fileversions", "filetype", "1001002");
		try {
			apk.addProperty("versionno", "1.1");
			click(settings, R.id.llUpdate);
			AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("检测到新版本，是否更新？", shadowOf(prompt).getMessage().toString());
		} finally {
			apk.addProperty("versionno", "1.0");
		}

		// The same settings screen is reused, so the login is read at click time and push settings
		// now open.
		AppHost.logIn("13885100001", "123456");
		click(settings, R.id.llPush);
		assertEquals("PushRoadActivity", AppHost.next(settings));
		click(settings, R.id.llFeedBack);
		assertEquals("FeedBackActivity", AppHost.next(settings));
	}
}
