package com.sybevex.starkitchensink.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.sybevex.starkitchensink.R;
import com.sybevex.starkitchensink.support.AppTest;
import com.sybevex.starkitchensink.util.HttpProtoHelper.HttpException;

import org.json.JSONObject;
import org.junit.Test;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;

/** The input rules and error paths of the util classes that the screens and jobs rest on. */
public class RulesTest extends AppTest {

	/** Phone fields: 11 ASCII digits, 1 then 3-9; what the screens send untrimmed must fail as typed. */
	@Test
	public void mobileNumberRule() {
		for (String ok : new String[] { "13012345678", "14712345678", "16612345678", "19912345678" }) {
			assertTrue(ok, ValidateHelper.isMobileNum(ok));
		}
		for (String bad : new String[] { null, "", " ", "1301234567", "130123456789", "12012345678", "23012345678",
				"1301234567a", "+8613012345678", " 13012345678", "１３０１２３４５６７８" }) {
			assertFalse(String.valueOf(bad), ValidateHelper.isMobileNum(bad));
		}
		// Screens test isEmpty first ("不能为空"), then the format: a blank is not empty but is no number.
		assertTrue(ValidateHelper.isEmpty(null) && ValidateHelper.isEmpty(""));
		assertFalse(ValidateHelper.isEmpty(" "));
	}

	/** Passwords: 6 to 16 visible ASCII characters, symbols allowed, no spaces or other scripts. */
	@Test
	public void passwordRule() {
		for (String ok : new String[] { "abc123", "secret1", "P@ss!w0rd_#~", "0123456789abcdef" }) {
			assertTrue(ok, ValidateHelper.isPassword(ok));
		}
		for (String bad : new String[] { null, "", "abc12", "0123456789abcdefg", "abc 123", "abc123 ", "密码密码密码",
				"pass\t123" }) {
			assertFalse(String.valueOf(bad), ValidateHelper.isPassword(bad));
		}
	}

	/** SMS codes: the 4-digit codes sent (leading zeros too) pass; other lengths, letters, spaces fail. */
	@Test
	public void captchaRule() {
		for (String ok : new String[] { "0042", "1234", "123456" }) {
			assertTrue(ok, ValidateHelper.isCaptcha(ok));
		}
		for (String bad : new String[] { null, "", "123", "1234567", "12a4", " 1234", "1234\n", "１２３４" }) {
			assertFalse(String.valueOf(bad), ValidateHelper.isCaptcha(bad));
		}
	}

	/** The noface filter: emoji (also those inside the BMP and keycaps) fail; Chinese, ASCII and "" pass. */
	@Test
	public void emojiFilter() {
		for (String ok : new String[] { "", "红烧肉，好吃！“真香”……（二人份）", "Hello, World 123 ~!@#$%^&*()_+",
				"38℃ → ①×2 ¥50" }) {
			assertTrue(ok, HttpUtil.ishaveface(ok));
		}
		for (String bad : new String[] { "好吃\uD83D\uDE00", "\u263A", "爱\u2764\uFE0F", "\u2B50", "1\uFE0F\u20E3",
				"\uD83D\uDC68\u200D\uD83C\uDF73" }) {
			assertFalse(bad, HttpUtil.ishaveface(bad));
		}
	}

	/** A profile edit (doPost) for a user the server does not know: its 404 reaches HttpProtoHelper's message. */
	@Test
	public void postErrorCarriesTheStatus() {
		Map<String, String> unknown = new HashMap<>();
		unknown.put("id", "no-such-user");
		HttpException e = assertThrows(HttpException.class, () -> HttpProtoHelper.updateUserInfo(unknown));
		assertEquals(404, e.getStatusCode());
		assertEquals(R.string.http_err_404, e.getErrStrId());
	}

	/** A server that is not there: doGet and doPost throw IOException (the callers' catch). */
	@Test
	public void refusedConnectionThrows() throws IOException {
		int port;
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		String url = "http://127.0.0.1:" + port + "/user_login?";
		assertThrows(IOException.class, () -> HttpUtil.doGet(url));
		assertThrows(IOException.class, () -> HttpUtil.doPost(url, new HashMap<String, String>()));
	}

	/** uploadZimg: the reply holds the md5 where the callers cut it; null when the upload fails. */
	@Test
	public void uploadGivesTheMd5OrNull() throws Exception {
		File dir = Files.createTempDirectory("rules").toFile();
		byte[] bytes = "not really a png".getBytes("UTF-8");
		File picture = new File(dir, "dish.png");
		Files.write(picture.toPath(), bytes);
		String reply = HttpUtil.uploadZimg(picture);
		int at = reply.indexOf("MD5");
		assertEquals(md5(bytes), reply.substring(at + 5, at + 5 + 32));
		File empty = new File(dir, "empty.jpg");
		assertTrue(empty.createNewFile());
		assertNull(HttpUtil.uploadZimg(empty));
		assertNull(HttpUtil.uploadZimg(new File(dir, "gone.jpg")));
		server.setAnswering(false);
		try {
			assertNull(HttpUtil.uploadZimg(picture));
		} finally {
			server.setAnswering(true);
		}
	}

	/** Restaurant search: every parameter (empty, spaces, &, +) is signed as sent; a wrong secret is refused. */
	@Test
	public void dianpingSign() throws Exception {
		Map<String, String> params = new HashMap<>();
		params.put("city", "北京");
		params.put("latitude", "");
		params.put("longitude", null);
		JSONObject found = new JSONObject(DianpingApiTool.requestApi(Constants.URL_DIANPING_LIST,
				Constants.DIANPING_APPKEY, Constants.DIANPING_SECRET, params));
		assertEquals("OK", found.getString("status"));
		assertEquals(1, found.getJSONArray("businesses").length());
		assertEquals("胡同涮肉", found.getJSONArray("businesses").getJSONObject(0).getString("name"));
		params.put("keyword", "A&B c+d=50%");
		JSONObject none = new JSONObject(DianpingApiTool.requestApi(Constants.URL_DIANPING_LIST,
				Constants.DIANPING_APPKEY, Constants.DIANPING_SECRET, params));
		assertEquals("OK", none.getString("status"));
		assertEquals(0, none.getJSONArray("businesses").length());
		JSONObject refused = new JSONObject(DianpingApiTool.requestApi(Constants.URL_DIANPING_LIST,
				Constants.DIANPING_APPKEY, "wrongsecret", params));
		assertEquals("ERROR", refused.getString("status"));
	}

	/** Age on the profile ("女  26岁  成都"): whole years, right on both sides of the birthday in any year. */
	@Test
	public void ageInWholeYears() {
		LocalDate today = LocalDate.now();
		for (int year : new int[] { 2000, 2001 }) { // a leap and a common birth year
			for (int shift = -1; shift <= 1; shift++) {
				LocalDate birth = today.plusDays(shift).withYear(year);
				assertEquals(birth.toString(), String.valueOf(Period.between(birth, today).getYears()),
						PublicUtil.getAge(birth.format(DateTimeFormatter.ofPattern("yyyy/MM/dd"))));
			}
		}
		// No birthday: no age, so the profile shows "女  成都", not "女  岁  成都".
		assertNull(PublicUtil.getAge(""));
	}
}
