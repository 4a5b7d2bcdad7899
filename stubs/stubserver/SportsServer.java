// Stand-in for the app's HTTP server, written for the tests and the start command. It answers the form
// POSTs to /API/<Name>.ashx from state kept in memory, serves uploaded head pictures under the file
// address, notice pages (/API/View.aspx?id=N) and an update file, and for the framework's demo host
// names the pattern feed and plain placeholder images. The SMS code is printed, not sent.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class SportsServer {
	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	private static final String UTF8_JSON = "application/json; charset=utf-8";

	private final Gson gson = new Gson();
	private final List<HttpServer> servers = new ArrayList<>();
	private final Map<String, User> users = new LinkedHashMap<>();
	private final Map<String, String> codes = new HashMap<>();
	private final List<Device> devices = new ArrayList<>();
	private final List<His> his = new ArrayList<>();
	private final List<Match> matches = new ArrayList<>();
	private final List<Remind> reminds = new ArrayList<>();
	private final List<Notice> notices = new ArrayList<>();
	private final Map<String, byte[]> files = new HashMap<>();
	private final Map<String, Object> sys = new LinkedHashMap<>();
	private final Random random = new Random();
	private int lastId;

	// JSON shapes of the app's entities (field name = JSON key); transient fields are never sent.
	static class User {
		int User_Id, User_Hand;
		String User_Phone, User_NickName, User_Sex, User_Birth, User_Head, User_Height, User_Weight, User_Address,
				User_AddTime, User_UpdateTime;
		transient String pass;
	}

	static class Device {
		int Device_Id, Device_Type, Device_Level, Device_User, Device_CalorieTarget, Device_CountTarget,
				Device_TimeTarget, Device_TargetType;
		String Device_Name, Device_Key, Device_AddTime;
	}

	static class His {
		int His_EquType, His_EquLevel, His_HitTime, His_ForehandTime, His_BackhandTime, His_HitAnglel, His_HitPower,
				His_HitSpeed, His_HitMaxSpeed, His_HitMaxPower, His_Mode, His_Calorie, His_Experience, His_PlayMode,
				His_SpikeTime, His_PickTime, His_JumpTime, His_Time;
		String His_StartDate, His_EndDate, His_UserId, His_EquId, His_PhoneId, His_MatchId, His_DataId;
	}

	static class Match {
		int Match_Id, Match_CreaterId, Match_MaxPlayCount, Match_PlayTime;
		String Match_Name, Match_CreaterName, Match_PlayerId, Match_PlayerName, Match_StartTime, Match_EndTime,
				Match_CreatTime, Match_Pass;
	}

	static class Remind {
		int Remind_Id;
		String Remind_Guid, Remind_Date, Remind_Time, Remind_State, Remind_User;
	}

	static class Notice {
		int Notice_Id;
		String Notice_Title, Notice_Content, Notice_Url = "", Notice_AddTime;
	}

	static class Row {
		int Userid, UserSex, PlayCount;
		String Username, UserHead, Useraddress, RankValue;
	}

	static class Rank {
		int rank;
		List<Row> list = new ArrayList<>();
	}

	private SportsServer() {
		notice("欢迎使用", "绑定设备后即可记录每天的运动数据，并参加排行与比赛。");
		notice("比赛模式上线", "创建比赛并设置密码，邀请好友输入密码加入，比赛结束后可在历史赛事中查看排名。");
		notice("设置每日目标", "在“目标设置”中可按卡路里、次数或时间设定目标，首页显示完成进度。");
		sys.put("Sys_Id", 1);
		sys.put("Sys_Name", "Android");
		sys.put("Sys_State", "1");
		sys.put("Sys_AndroidVersion", "1.1");
		sys.put("Sys_AndroidReleaseNote", "1.1：修复已知问题，提升蓝牙连接稳定性。");
	}

	/** Binds each port on 127.0.0.1 (0 = a free port) with the same handlers; the first is the API port. */
	public static SportsServer start(int... ports) {
		SportsServer s = new SportsServer();
		for (int i = 0; i < ports.length; i++) {
			try {
				HttpServer h = HttpServer.create(new InetSocketAddress("127.0.0.1", ports[i]), 0);
				h.createContext("/", s::handle);
				h.start();
				s.servers.add(h);
			} catch (IOException e) {
				if (i == 0) {
					throw new UncheckedIOException(e);
				}
				System.err.println("Warning: port " + ports[i] + " not bound (" + e.getMessage()
						+ "); the demo host names are not served");
			}
		}
		return s;
	}

	public int port() {
		return servers.get(0).getAddress().getPort();
	}

	public void stop() {
		for (HttpServer h : servers) {
			h.stop(0);
		}
	}

	/** The SMS code last sent to this phone and not yet used, or null. */
	public synchronized String lastCode(String phone) {
		return codes.get(phone);
	}

	public static void main(String[] args) throws InterruptedException {
		SportsServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8090, 80);
		System.out.println("Server stand-in: http://127.0.0.1:" + s.port());
		Thread.currentThread().join();
	}

	private synchronized void handle(HttpExchange x) throws IOException {
		try {
			String path = x.getRequestURI().getPath();
			String type = String.valueOf(x.getRequestHeaders().getFirst("Content-Type"));
			String host = x.getRequestHeaders().getFirst("Host");
			if (host == null) {
				host = "127.0.0.1:" + x.getLocalAddress().getPort();
			}
			byte[] body = x.getRequestBody().readAllBytes();
			Map<String, String> f = new HashMap<>();
			Map<String, byte[]> up = new HashMap<>();
			form(x.getRequestURI().getRawQuery(), f);
			if (type.startsWith("multipart/form-data")) {
				multipart(body, type, f, up);
			} else {
				form(new String(body, StandardCharsets.UTF_8), f);
			}
			if (path.startsWith("/API/") && path.endsWith(".ashx")) {
				Object o = api(path.substring(5, path.length() - 5), f, up, host);
				send(x, o == null ? 404 : 200, UTF8_JSON, o == null ? new byte[0] : gson.toJson(o).getBytes(StandardCharsets.UTF_8));
			} else if (path.equals("/API/View.aspx")) {
				Notice n = null;
				for (Notice e : notices) {
					n = String.valueOf(e.Notice_Id).equals(f.get("id")) ? e : n;
				}
				String page = n == null ? "" : "<html><head><meta charset=\"utf-8\"><title>" + n.Notice_Title
						+ "</title></head><body><h3>" + n.Notice_Title + "</h3><p>" + n.Notice_AddTime + "</p><p>"
						+ n.Notice_Content + "</p></body></html>";
				send(x, n == null ? 404 : 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
			} else if (path.equals("/api/patterns/new")) {
				List<Map<String, String>> items = new ArrayList<>();
				int n = f.containsKey("numResults") ? Integer.parseInt(f.get("numResults")) : 1;
				for (int i = 1; i <= n; i++) {
					items.add(Collections.singletonMap("imageUrl", "http://" + host + "/patterns/" + i + ".png"));
				}
				send(x, 200, UTF8_JSON, gson.toJson(items).getBytes(StandardCharsets.UTF_8));
			} else if (files.containsKey(path)) {
				send(x, 200, "image/png", files.get(path));
			} else if (path.equals("/Download/app.apk")) {
				send(x, 200, "application/vnd.android.package-archive",
						("update package " + sys.get("Sys_AndroidVersion")).getBytes(StandardCharsets.UTF_8));
			} else {
				// any other address is an image of the demo hosts: a solid square whose colour follows the path
				BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
				int rgb = Color.HSBtoRGB((path.hashCode() & 0xff) / 255f, 0.5f, 0.8f);
				for (int i = 0; i < 64 * 64; i++) {
					img.setRGB(i % 64, i / 64, rgb);
				}
				ByteArrayOutputStream png = new ByteArrayOutputStream();
				ImageIO.write(img, "png", png);
				send(x, 200, "image/png", png.toByteArray());
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(x, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private Object api(String name, Map<String, String> f, Map<String, byte[]> up, String host) {
		String phone = f.get("User_Phone");
		User u = users.get(phone);
		if (name.matches("Login|ForgetPass|ModifyPass|ModifyUserInfo|ModifyUserHead|GetUserInfo") && u == null) {
			return msg(0, "用户不存在");
		}
		try {
			switch (name) {
			case "RegMessage": {
				String code = String.format("%04d", random.nextInt(10000));
				codes.put(phone, code);
				System.out.println("SMS code for " + phone + ": " + code);
				return msg(1, "验证码已发送");
			}
			case "CheckMessage":
				if (phone == null || !codes.containsKey(phone) || !codes.get(phone).equals(f.get("User_Code"))) {
					return msg(0, "验证码错误");
				}
				codes.remove(phone);
				return msg(1, "验证成功");
			case "RegUser":
				if (u != null) {
					return msg(0, "该手机号已注册");
				}
				u = new User();
				u.User_Id = ++lastId;
				u.User_Phone = phone;
				u.User_NickName = phone;
				u.pass = f.get("User_Pass");
				u.User_AddTime = u.User_UpdateTime = now();
				users.put(phone, u);
				return u;
			case "Login":
				return u.pass.equals(f.get("User_Pass")) ? u : msg(0, "密码错误");
			case "ForgetPass":
				u.pass = f.get("User_NewPass");
				return u;
			case "ModifyPass":
				if (!u.pass.equals(f.get("User_OldPass"))) {
					return msg(0, "原密码错误");
				}
				u.pass = f.get("User_NewPass");
				return u;
			case "ModifyUserInfo":
				u.User_NickName = f.get("User_NickName");
				u.User_Sex = f.get("User_Sex");
				u.User_Birth = f.get("User_Birth");
				u.User_Height = f.get("User_Height");
				u.User_Weight = f.get("User_Weight");
				u.User_Address = f.get("User_Address");
				u.User_Hand = Integer.parseInt(f.getOrDefault("User_Hand", "0"));
				u.User_UpdateTime = now();
				return u;
			case "ModifyUserHead":
				if (!up.containsKey("User_Header")) {
					return msg(0, "没有收到头像");
				}
				u.User_Head = "/Upload/Head/" + f.getOrDefault("User_HeaderName", u.User_Id + ".png").replaceAll("[^\\w.-]", "_");
				files.put(u.User_Head, up.get("User_Header"));
				u.User_UpdateTime = now();
				return u;
			case "GetUserInfo":
				return u;
			case "GetNotice": {
				List<Notice> l = new ArrayList<>(notices);
				Collections.reverse(l);
				return l;
			}
			case "GetSys": {
				Map<String, Object> s = new LinkedHashMap<>(sys);
				s.put("Sys_AndroidUrl", "http://" + host + "/Download/app.apk");
				return s;
			}
			case "SetTarget":
				for (Device d : devices) {
					if (d.Device_Key.equals(f.get("Device_Key")) && f.get("Device_User").equals(d.Device_User + "")) {
						d.Device_TargetType = Integer.parseInt(f.get("Device_TargetType"));
						d.Device_CalorieTarget = Integer.parseInt(f.get("Device_CalorieTarget"));
						d.Device_CountTarget = Integer.parseInt(f.get("Device_CountTarget"));
						d.Device_TimeTarget = Integer.parseInt(f.get("Device_TimeTarget"));
						return d;
					}
				}
				return msg(0, "设备不存在");
			case "AddDevice": {
				Device d = null;
				for (Device e : devices) {
					d = e.Device_Key.equals(f.get("Device_Key")) && f.get("Device_User").equals(e.Device_User + "") ? e : d;
				}
				if (d == null) {
					d = entity(f, Device.class);
					d.Device_Id = ++lastId;
					d.Device_AddTime = now();
					devices.add(d);
				} else {
					d.Device_Name = f.get("Device_Name");
					d.Device_Type = Integer.parseInt(f.get("Device_Type"));
					d.Device_Level = Integer.parseInt(f.get("Device_Level"));
				}
				return devicesOf(f.get("Device_User"));
			}
			case "DelDevice":
				return devices.removeIf(d -> f.get("Device_Id").equals(d.Device_Id + "")) ? msg(1, "删除成功") : msg(0, "设备不存在");
			case "GetDevice":
				return devicesOf(f.get("Device_User"));
			case "AddHis": {
				His h = entity(f, His.class);
				his.add(h);
				Map<String, Object> r = new LinkedHashMap<>();
				int count = 0, calorie = 0;
				float time = 0;
				for (His e : his) {
					if (e.His_UserId.equals(h.His_UserId) && e.His_EquId.equals(h.His_EquId)
							&& Objects.equals(day(h.His_StartDate), day(e.His_StartDate))) {
						count += e.His_HitTime;
						calorie += e.His_Calorie;
						time += e.His_Time;
					}
				}
				r.put("Count", count);
				r.put("Calorie", calorie);
				r.put("Time", time);
				r.put("data", h);
				return r;
			}
			case "GetHisList":
				return hisList(f.get("User_Id"), f.get("Equ_Type"), f.get("type"));
			case "GetHisRankEx":
				return hisRank(f);
			case "AddMatch": {
				Match m = entity(f, Match.class);
				m.Match_Id = ++lastId;
				m.Match_CreatTime = now();
				matches.add(m);
				return m;
			}
			case "GetMatchList": {
				List<Match> l = new ArrayList<>();
				for (Match m : matches) {
					LocalDateTime end = time(m.Match_EndTime);
					if ((end != null && end.isBefore(LocalDateTime.now())) == "2".equals(f.get("datatype"))) {
						l.add(m);
					}
				}
				return l;
			}
			case "AddMatchMember": {
				Match m = match(f.get("Match_Id"));
				if (m == null) {
					return msg(0, "比赛不存在");
				}
				if (!m.Match_Pass.equals(f.get("Match_Pass"))) {
					return msg(0, "比赛密码错误");
				}
				if (!(("," + m.Match_PlayerId + ",").contains("," + f.get("Match_PlayerId") + ","))) {
					boolean none = m.Match_PlayerId == null || m.Match_PlayerId.isEmpty();
					m.Match_PlayerId = none ? f.get("Match_PlayerId") : m.Match_PlayerId + "," + f.get("Match_PlayerId");
					m.Match_PlayerName = none ? f.get("Match_PlayerName") : m.Match_PlayerName + "," + f.get("Match_PlayerName");
				}
				return m;
			}
			case "GetMatchRank": {
				Match m = match(f.get("Match_Id"));
				if (m == null) {
					return msg(0, "比赛不存在");
				}
				Map<String, float[]> v = new LinkedHashMap<>();
				for (String id : m.Match_PlayerId.split(",")) {
					v.put(id, new float[2]);
				}
				for (His h : his) {
					float[] e = v.get(h.His_UserId);
					if (e != null && String.valueOf(m.Match_Id).equals(h.His_MatchId)) {
						e[0] = Math.max(e[0], h.His_HitTime);
						e[1]++;
					}
				}
				return rank(v, f.get("User_Id"));
			}
			case "GetRemind": {
				List<Remind> l = new ArrayList<>();
				for (Remind r : reminds) {
					if (r.Remind_User.equals(f.get("Remind_User"))) {
						l.add(r);
					}
				}
				return l;
			}
			case "AddRemind": {
				for (Remind r : reminds) {
					if (r.Remind_Guid.equals(f.get("Remind_Guid"))) {
						return r;
					}
				}
				Remind r = entity(f, Remind.class);
				r.Remind_Id = ++lastId;
				reminds.add(r);
				return r;
			}
			case "DelRemind":
				return reminds.removeIf(r -> f.get("Remind_Id").equals(r.Remind_Id + "")) ? msg(1, "删除成功") : msg(0, "提醒不存在");
			default:
				return null;
			}
		} catch (NumberFormatException | JsonParseException | NullPointerException e) {
			return msg(0, "参数错误");
		}
	}

	/** Per-day (week: 7, month: 30) or per-month (year: 12) totals of one user's sport, oldest first. */
	private Map<String, Object> hisList(String user, String equType, String type) {
		boolean year = "3".equals(type);
		int n = year ? 12 : "2".equals(type) ? 30 : 7;
		LocalDate today = LocalDate.now();
		LocalDate from = year ? today.withDayOfMonth(1).minusMonths(11) : today.minusDays(n - 1);
		int[] hit = new int[n], cal = new int[n];
		int todayHit = 0, todayCal = 0, sumHit = 0, sumCal = 0;
		for (His h : his) {
			LocalDate d = day(h.His_StartDate);
			if (!h.His_UserId.equals(user) || !equType.equals(h.His_EquType + "") || d == null || d.isBefore(from) || d.isAfter(today)) {
				continue;
			}
			int i = (int) (year ? ChronoUnit.MONTHS.between(from, d.withDayOfMonth(1)) : ChronoUnit.DAYS.between(from, d));
			hit[i] += h.His_HitTime;
			cal[i] += h.His_Calorie;
			sumHit += h.His_HitTime;
			sumCal += h.His_Calorie;
			todayHit += d.equals(today) ? h.His_HitTime : 0;
			todayCal += d.equals(today) ? h.His_Calorie : 0;
		}
		List<Map<String, Object>> list = new ArrayList<>();
		for (int i = 0; i < n; i++) {
			Map<String, Object> e = new LinkedHashMap<>();
			e.put("DataTime", (year ? from.plusMonths(i) : from.plusDays(i)).toString());
			e.put("HitTime", hit[i]);
			e.put("Calorie", cal[i]);
			list.add(e);
		}
		long days = ChronoUnit.DAYS.between(from, today) + 1;
		Map<String, Object> r = new LinkedHashMap<>();
		r.put("TodayHitTime", todayHit);
		r.put("TodayCalorie", todayCal);
		r.put("AvgHitTime", Math.round(sumHit * 100f / days) / 100f);
		r.put("AvgCalorie", Math.round(sumCal * 100f / days) / 100f);
		r.put("list", list);
		return r;
	}

	/** Ranking of all users by the total count (1), calories (2) or time (3) of one sport today, this week or this month. */
	private Rank hisRank(Map<String, String> f) {
		LocalDate today = LocalDate.now();
		String dt = f.getOrDefault("DateType", "");
		LocalDate from = dt.equals("1") ? today : dt.equals("2") ? today.minusDays(today.getDayOfWeek().getValue() - 1)
				: dt.equals("3") ? today.withDayOfMonth(1) : LocalDate.MIN;
		Map<String, float[]> v = new LinkedHashMap<>();
		for (His h : his) {
			User u = user(h.His_UserId);
			LocalDate d = day(h.His_StartDate);
			if (u == null || d == null || d.isBefore(from) || (f.containsKey("His_EquType") && !f.get("His_EquType").equals(h.His_EquType + ""))
					|| ("1".equals(f.get("PlaceType")) && !String.valueOf(f.get("User_Address")).equals(u.User_Address))) {
				continue;
			}
			float[] e = v.computeIfAbsent(h.His_UserId, k -> new float[2]);
			String t = f.get("RankType");
			e[0] += "2".equals(t) ? h.His_Calorie : "3".equals(t) ? h.His_Time : h.His_HitTime;
			e[1]++;
		}
		return rank(v, f.get("User_Id"));
	}

	/** Rows (value, count) per user id, best first; rank is the place of user (0 when absent). */
	private Rank rank(Map<String, float[]> v, String user) {
		Rank r = new Rank();
		for (Map.Entry<String, float[]> e : v.entrySet()) {
			User u = user(e.getKey());
			if (u == null) {
				continue;
			}
			Row row = new Row();
			row.Userid = u.User_Id;
			row.Username = u.User_NickName;
			row.UserHead = u.User_Head;
			row.UserSex = "1".equals(u.User_Sex) ? 1 : 0;
			row.Useraddress = u.User_Address;
			row.RankValue = String.valueOf(e.getValue()[0]);
			row.PlayCount = (int) e.getValue()[1];
			r.list.add(row);
		}
		r.list.sort((a, b) -> Float.compare(Float.parseFloat(b.RankValue), Float.parseFloat(a.RankValue)));
		for (int i = 0; i < r.list.size(); i++) {
			r.rank = String.valueOf(r.list.get(i).Userid).equals(user) ? i + 1 : r.rank;
		}
		return r;
	}

	private List<Device> devicesOf(String user) {
		List<Device> l = new ArrayList<>();
		for (Device d : devices) {
			if (user.equals(d.Device_User + "")) {
				l.add(d);
			}
		}
		return l;
	}

	private User user(String id) {
		for (User u : users.values()) {
			if (String.valueOf(u.User_Id).equals(id)) {
				return u;
			}
		}
		return null;
	}

	private Match match(String id) {
		for (Match m : matches) {
			if (String.valueOf(m.Match_Id).equals(id)) {
				return m;
			}
		}
		return null;
	}

	private void notice(String title, String content) {
		Notice n = new Notice();
		n.Notice_Id = ++lastId;
		n.Notice_Title = title;
		n.Notice_Content = content;
		n.Notice_AddTime = now();
		notices.add(n);
	}

	/** The form fields read into an entity by their names (numbers from their text). */
	private <T> T entity(Map<String, String> f, Class<T> c) {
		return gson.fromJson(gson.toJsonTree(f), c);
	}

	private static Map<String, Object> msg(int type, String text) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("MsgType", type);
		m.put("MsgTitle", text);
		m.put("MsgContent", text);
		return m;
	}

	private static String now() {
		return LocalDateTime.now().format(TIME);
	}

	/** "yyyy-MM-dd[ HH:mm[:ss]]" ('/' also taken) as a time, or null. */
	private static LocalDateTime time(String s) {
		try {
			String t = s.trim().replace('/', '-');
			return LocalDateTime.parse(t.length() == 10 ? t + " 23:59:59" : t.length() == 16 ? t + ":00" : t, TIME);
		} catch (RuntimeException e) {
			return null;
		}
	}

	private static LocalDate day(String s) {
		LocalDateTime t = time(s);
		return t == null ? null : t.toLocalDate();
	}

	private static void form(String s, Map<String, String> f) {
		if (s == null || s.isEmpty()) {
			return;
		}
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0) {
				f.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8),
						URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
			}
		}
	}

	private static void multipart(byte[] body, String type, Map<String, String> f, Map<String, byte[]> up) {
		String boundary = "--" + type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
		Pattern name = Pattern.compile("(?<![a-z])name=\"([^\"]*)\"");
		for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote(boundary))) {
			int i = part.indexOf("\r\n\r\n");
			Matcher m = name.matcher(i < 0 ? "" : part.substring(0, i));
			if (!m.find()) {
				continue;
			}
			byte[] data = part.substring(i + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length())
					.getBytes(StandardCharsets.ISO_8859_1);
			up.put(m.group(1), data);
			if (!part.substring(0, i).contains("filename=")) {
				f.put(m.group(1), new String(data, StandardCharsets.UTF_8));
			}
		}
	}

	private static void send(HttpExchange x, int code, String type, byte[] b) throws IOException {
		x.getResponseHeaders().set("Content-Type", type);
		x.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
		x.getResponseBody().write(b);
		x.close();
	}
}
