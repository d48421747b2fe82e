// Stand-in for the CatchLoc location server (the api.php that ApiComm and CatchLocAPI post "api=<name>" calls to).
package catchloc;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Plain HTTP on a free local port (start(), url()). Members, groups, locations, messages, BLE
 * geofences, geofences, purchases and events live in memory; each call is answered from what was
 * sent before. The partner licence is always refused. Times are in seconds on the wire. Every call
 * received is kept in {@link #calls}, in order.
 */
public class CatchLocServer {
	/** The key the app decrypts "crypto" coordinates with (Common.ENCRYPTION_SECRET). */
	static final String LOCATION_KEY = "ENCRYPTION_SECRET_PLACEHOLDER";
	/** The key of the group invite keys the app makes (CatchlocLibs.setCrypto). */
	static final String INVITE_KEY = "CRYPTO_KEY_PLACEHOLDER";

	public final List<Map<String, String>> calls = Collections.synchronizedList(new ArrayList<Map<String, String>>());
	public final Map<Integer, Map<String, Object>> members = new LinkedHashMap<>();
	public final Map<Integer, List<Map<String, Object>>> locations = new LinkedHashMap<>();
	public final Map<Integer, Map<String, Object>> groups = new LinkedHashMap<>();
	public final List<Map<String, Object>> messages = new ArrayList<>();
	final List<Map<String, Object>> bleGeofences = new ArrayList<>();
	final List<Map<String, Object>> geofences = new ArrayList<>();
	final List<Map<String, Object>> inventory = new ArrayList<>();
	final List<Map<String, Object>> events = new ArrayList<>();
	final List<Map<String, Object>> memberSettings = new ArrayList<>();
	/** What is on sale: goods (get_shop_list) and charge products (get_charge_product_list). */
	public final List<Map<String, Object>> shop = new ArrayList<>();
	public final List<Map<String, Object>> chargeProducts = new ArrayList<>();
	/** Uploaded attachments by file name, served under any path ending in that name. */
	public final Map<String, byte[]> files = new LinkedHashMap<>();
	final Map<String, String> shortUrls = new LinkedHashMap<>();
	int nextSn = 1;
	HttpServer http;

	public CatchLocServer start() throws Exception {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/apis/api.php", this::handle);
		http.createContext("/", this::serveFile);
		http.start();
		return this;
	}

	public String url() {
		return "http://127.0.0.1:" + http.getAddress().getPort() + "/apis/api.php";
	}

	/** The attachment host (catchloc.attach.url): attachments are downloaded from <host>/<type>/<name>. */
	public String attachUrl() {
		return url().replace("/apis/api.php", "");
	}

	public void stop() {
		http.stop(0);
	}

	public static void main(String[] args) throws Exception {
		CatchLocServer server = new CatchLocServer().start();
		System.out.println("-Dcatchloc.api.url=" + server.url() + " -Dcatchloc.attach.url=" + server.attachUrl());
	}

	/** The calls received under one api name. */
	public List<Map<String, String>> calls(String api) {
		List<Map<String, String>> ret = new ArrayList<>();
		synchronized (calls) {
			for (Map<String, String> call : calls) if (api.equals(call.get("api"))) ret.add(call);
		}
		return ret;
	}

	void handle(HttpExchange exchange) throws java.io.IOException {
		Map<String, String> p = new LinkedHashMap<>();
		for (String pair : new String(readAll(exchange.getRequestBody()), "UTF-8").split("&")) {
			int i = pair.indexOf('=');
			if (i > 0) p.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
		}
		calls.add(p);
		Object answer;
		synchronized (this) {
			answer = answer(p);
		}
		byte[] body = new Gson().toJson(answer).getBytes("UTF-8");
		exchange.getResponseHeaders().add("Content-Type", "application/json; charset=UTF-8");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	void serveFile(HttpExchange exchange) throws java.io.IOException {
		String path = exchange.getRequestURI().getPath();
		byte[] body;
		synchronized (this) {
			body = files.get(path.substring(path.lastIndexOf('/') + 1));
		}
		exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			if (body != null) out.write(body);
		}
	}

	static byte[] readAll(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		byte[] chunk = new byte[4096];
		for (int n; (n = in.read(chunk)) > 0; ) buffer.write(chunk, 0, n);
		return buffer.toByteArray();
	}

	static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i + 1 < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	static Map<String, Object> result(boolean ok, String code, String message) {
		return map("result", ok ? "OK" : "FAIL", "code", code, "message", message);
	}

	static int num(Map<String, String> p, String key) {
		try {
			return (int) Double.parseDouble(p.get(key));
		} catch (Exception e) {
			return 0;
		}
	}

	static double dbl(Map<String, String> p, String key) {
		try {
			return Double.parseDouble(p.get(key));
		} catch (Exception e) {
			return 0;
		}
	}

	static long now() {
		return System.currentTimeMillis() / 1000;
	}

	Map<String, Object> memberByKey(String key) {
		for (Map<String, Object> m : members.values()) if (key != null && key.equals(m.get("member_key"))) return m;
		return null;
	}

	Map<String, Object> newMember(String key, String name, String phone) {
		int usn = nextSn++;
		Map<String, Object> m = map("usn", usn, "member_sn", usn, "user_id", key, "member_key", key, "name", name,
				"phone", phone, "status", "C", "platform", "GOOGLE", "app_info", "DEFAULT", "pin_code", "",
				"reg_date", now(), "reg_id", "", "mode", 0, "location_interval", 10, "location_enable", true,
				"location_status", false, "device_status", true);
		members.put(usn, m);
		return m;
	}

	Map<String, Object> newestLocation(int usn) {
		List<Map<String, Object>> list = locations.get(usn);
		return list == null || list.isEmpty() ? map() : list.get(list.size() - 1);
	}

	List<Map<String, Object>> groupsOf(int usn, String listKey) {
		List<Map<String, Object>> ret = new ArrayList<>();
		for (Map<String, Object> g : groups.values()) {
			@SuppressWarnings("unchecked") List<Integer> usns = (List<Integer>) g.get(listKey);
			if (usns.contains(usn)) ret.add(withMembers(g));
		}
		return ret;
	}

	@SuppressWarnings("unchecked")
	Map<String, Object> withMembers(Map<String, Object> group) {
		Map<String, Object> g = new LinkedHashMap<>(group);
		List<Map<String, Object>> list = new ArrayList<>();
		for (Integer usn : (List<Integer>) group.get("usns")) if (members.containsKey(usn)) list.add(members.get(usn));
		g.put("members", list);
		g.remove("usns");
		g.remove("requested");
		return g;
	}

	@SuppressWarnings("unchecked")
	List<Integer> groupList(Map<String, String> p, String key) {
		Map<String, Object> g = groups.get(num(p, "group_sn"));
		return g == null ? new ArrayList<Integer>() : (List<Integer>) g.get(key);
	}

	Object update(Map<String, String> p, String field, Object value) {
		Map<String, Object> m = members.get(num(p, "usn"));
		if (m == null) return result(false, "NO_MEMBER", "No such member.");
		m.put(field, value);
		return result(true, "SUCCESS", "");
	}

	Object answer(Map<String, String> p) {
		String api = String.valueOf(p.get("api"));
		int usn = num(p, "usn");
		switch (api) {
			case "get_partner_license":
				return map("result", "FAIL", "code", "NO_LICENSE", "message", "No licence for this partner key.",
						"license_key", "", "license_flag", 0, "max_count", 0, "count_b", 0, "license_code", "", "license_name", "");
			case "login_process":
			case "member_verify": {
				Map<String, Object> m = memberByKey(p.get("member_key"));
				return m != null ? m : map("usn", 0, "status", "");
			}
			case "create_member":
			case "set_join_process": {
				String key = api.equals("create_member") ? p.get("member_id") : p.get("email");
				if (key == null || key.isEmpty() || memberByKey(key) != null) return result(false, "EXIST_MEMBER", "The member exists.");
				Map<String, Object> m = newMember(key, p.get("name"), p.get("phone"));
				return map("result", "OK", "code", "SUCCESS", "message", "", "usn", m.get("usn"));
			}
			case "set_withdraw_process":
				return members.remove(usn) != null ? result(true, "SUCCESS", "") : result(false, "NO_MEMBER", "No such member.");
			case "get_member_info":
				return members.containsKey(usn) ? members.get(usn) : map();
			case "get_group_member_info":
				return groupList(p, "usns").contains(usn) && members.containsKey(usn) ? members.get(usn) : map();
			case "set_member_name":
			case "update_profile":
				return update(p, "name", p.get("name"));
			case "set_location_interval":
				// members and groups share one number sequence: a number no member has is a group's (CatchLocAPI)
				if (!members.containsKey(usn) && groups.containsKey(usn)) {
					groups.get(usn).put("location_interval", num(p, "interval"));
					return result(true, "SUCCESS", "");
				}
				return update(p, "location_interval", num(p, "interval"));
			case "set_location_mode": {
				// usn asks; tar_usn is the member whose mode is set
				Map<String, Object> m = members.get(num(p, "tar_usn"));
				if (m == null) return result(false, "NO_MEMBER", "No such member.");
				m.put("mode", num(p, "mode"));
				return result(true, "SUCCESS", "");
			}
			case "reg_gcm_reg_id":
				return update(p, "reg_id", p.get("reg_id"));
			case "get_server_settings":
				return map("beacon_uuids", Arrays.asList(map("uuid", "7FE50C68-6698-4406-A533-0964848892A3", "prefix", "CXB", "name", "CXB")),
						"sos_interval", 60000);
			case "set_location": {
				Map<String, Object> m = members.get(usn);
				if (m == null) return result(false, "NO_MEMBER", "No such member.");
				Map<String, Object> fix = map("provider", p.get("provider"), "latitude", dbl(p, "latitude"),
						"longitude", dbl(p, "longitude"), "accuracy", dbl(p, "accuracy"), "speed", dbl(p, "speed"),
						"reg_date", (long) dbl(p, "reg_date"), "in_date", now(), "out_date", now());
				locations.computeIfAbsent(usn, k -> new ArrayList<>()).add(fix);
				m.put("last_latitude", fix.get("latitude"));
				m.put("last_longitude", fix.get("longitude"));
				m.put("last_accuracy", fix.get("accuracy"));
				m.put("last_location_in_date", now());
				m.put("last_location_out_date", now());
				m.put("location_status", true);
				return result(true, "SUCCESS", "");
			}
			case "get_latest_location":
			case "get_last_location":
				return newestLocation(usn);
			case "get_location_info": {
				List<Map<String, Object>> ret = new ArrayList<>();
				for (Map<String, Object> fix : locations.getOrDefault(usn, new ArrayList<>()))
					if ((long) fix.get("in_date") >= (long) dbl(p, "min_date")) ret.add(fix);
				return ret;
			}
			case "get_member_location": {
				long from = Math.max((long) dbl(p, "last_request"), now() - num(p, "days") * 86400L);
				List<Map<String, Object>> list = new ArrayList<>();
				for (Map<String, Object> fix : locations.getOrDefault(usn, new ArrayList<>())) {
					if ((long) fix.get("in_date") < from) continue;
					list.add(map("crypto", encrypt(fix.get("latitude") + "|" + fix.get("longitude") + "|" + fix.get("reg_date")),
							"accuracy", fix.get("accuracy"), "provider", fix.get("provider"), "in_date", fix.get("in_date"),
							"out_date", fix.get("out_date"), "reg_date", fix.get("reg_date"), "log_date", fix.get("in_date"),
							"poi_info", "", "battery", 0));
				}
				return map("from_date", from, "to_date", now(), "location_list", list);
			}
			case "get_address":
				// no map data here: the address is the coordinates as text
				return map("address", String.format(java.util.Locale.US, "%.5f, %.5f", dbl(p, "latitude"), dbl(p, "longitude")));
			case "set_create_group": {
				int sn = nextSn++;
				groups.put(sn, map("group_sn", sn, "group_name", p.get("group_name"), "status", "C", "master_usn", usn,
						"mode", 0, "max_member", 10, "valid_date", (long) dbl(p, "valid_date"), "reg_date", now(),
						"latitude", dbl(p, "latitude"), "longitude", dbl(p, "longitude"),
						"usns", new ArrayList<>(Arrays.asList(usn)), "requested", new ArrayList<Integer>()));
				return map("result", "OK", "code", "SUCCESS", "message", "", "code_sn", sn);
			}
			case "get_my_family_group":
				return groupsOf(usn, "usns");
			case "get_my_family_group_requested":
				return groupsOf(usn, "requested");
			case "set_group_invite": {
				// the inviter text is an invite key: "groupSn/usn/H|W/time" of the member invited
				String[] invite = decrypt(INVITE_KEY, p.get("inviter")).split("/");
				if (invite.length != 4 || !invite[1].equals(String.valueOf(usn))) return result(false, "NO_INVITE", "Not invited.");
				p.put("group_sn", invite[0]);
				if (!groups.containsKey(num(p, "group_sn"))) return result(false, "NO_GROUP", "No such group.");
				groupList(p, "requested").add(usn);
				return result(true, "SUCCESS", "");
			}
			case "set_group_confirm":
			case "set_family_accept_keyco":
			case "set_family_add_keyco":
			case "set_family_add_gper": {
				if (!groups.containsKey(num(p, "group_sn"))) return result(false, "NO_GROUP", "No such group.");
				groupList(p, "requested").remove((Integer) usn);
				if (!groupList(p, "usns").contains(usn)) groupList(p, "usns").add(usn);
				return result(true, "SUCCESS", "");
			}
			case "set_group_out":
				return groupList(p, "usns").remove((Integer) usn) ? result(true, "SUCCESS", "") : result(false, "NO_MEMBER", "Not in the group.");
			case "set_group_rename":
			case "set_group_valid_date":
			case "set_group_recreate": {
				Map<String, Object> g = groups.get(num(p, "group_sn"));
				if (g == null) return result(false, "NO_GROUP", "No such group.");
				if (p.containsKey("group_name")) g.put("group_name", p.get("group_name"));
				if (p.containsKey("valid_date")) g.put("valid_date", (long) dbl(p, "valid_date"));
				if (p.containsKey("latitude")) g.put("latitude", dbl(p, "latitude"));
				if (p.containsKey("longitude")) g.put("longitude", dbl(p, "longitude"));
				return result(true, "SUCCESS", "");
			}
			case "send_message": {
				Map<String, Object> msg = new LinkedHashMap<String, Object>(p);
				msg.remove("session");
				if (p.get("attach_file") != null && !p.get("attach_file").isEmpty())
					files.put(p.get("attach_name"), Base64.getDecoder().decode(p.get("attach_file")));
				msg.remove("attach_file");
				msg.remove("thumb_file");
				msg.put("reg_date", now());
				messages.add(msg);
				return result(true, "SUCCESS", "");
			}
			case "get_chatting_data": {
				List<Map<String, Object>> ret = new ArrayList<>();
				for (Map<String, Object> msg : messages)
					if (String.valueOf(num(p, "from_group_sn")).equals(msg.get("group_sn"))) ret.add(msg);
				int count = num(p, "count");
				return count > 0 && ret.size() > count ? ret.subList(ret.size() - count, ret.size()) : ret;
			}
			case "insert_ble_geofence": {
				Map<String, Object> gf = new LinkedHashMap<String, Object>(p);
				gf.put("geofence_sn", nextSn++);
				bleGeofences.add(gf);
				return result(true, "SUCCESS", "");
			}
			case "delete_ble_geofence":
				bleGeofences.removeIf(gf -> gf.get("usn").equals(p.get("usn")) && gf.get("link_type").equals(p.get("link_type"))
						&& (num(p, "link_sn") == 0 || gf.get("link_sn").equals(p.get("link_sn"))));
				return result(true, "SUCCESS", "");
			case "get_ble_geofence_list": {
				List<Map<String, Object>> ret = new ArrayList<>();
				for (Map<String, Object> gf : bleGeofences) if (gf.get("usn").equals(p.get("usn"))) ret.add(gf);
				return ret;
			}
			case "set_geofence_setting": {
				geofences.removeIf(gf -> gf.get("geofence_sn").equals(num(p, "geofence_sn")));
				int sn = num(p, "geofence_sn") > 0 ? num(p, "geofence_sn") : nextSn++;
				geofences.add(map("geofence_sn", sn, "usn", usn, "name", p.get("geofence_name"), "group_sn", num(p, "group_sn"),
						"group_usn", num(p, "group_usn"), "latitude", dbl(p, "geofence_latitude"), "longitude", dbl(p, "geofence_longitude"),
						"radius", num(p, "geofence_radius"), "check_in", p.get("geofence_check_in"), "check_out", p.get("geofence_check_out")));
				return result(true, "SUCCESS", "");
			}
			case "remove_geofence_setting":
				return geofences.removeIf(gf -> gf.get("geofence_sn").equals(num(p, "geofence_sn")))
						? result(true, "SUCCESS", "") : result(false, "NO_GEOFENCE", "No such geofence.");
			case "get_geofence_list": {
				List<Map<String, Object>> ret = new ArrayList<>();
				for (Map<String, Object> gf : geofences) if (gf.get("usn").equals(usn)) ret.add(gf);
				return ret;
			}
			case "set_direct_buy_add_item":
				inventory.add(map("usn", usn, "buy_sn", nextSn++, "item_type", p.get("prd_type"), "item_name", p.get("prd_name"),
						"price", num(p, "prd_price"), "buy_type", p.get("buy_src"), "buy_date", now()));
				return result(true, "SUCCESS", "");
			case "get_item_inventory": {
				List<Map<String, Object>> ret = new ArrayList<>();
				for (Map<String, Object> item : inventory)
					if (item.get("usn").equals(usn) && String.valueOf(item.get("item_type")).equals(p.get("item_type"))) ret.add(item);
				return ret;
			}
			case "get_shop_list":
				return shop;
			case "get_charge_product_list":
				return chargeProducts;
			case "get_partner_ble_list": {
				// the member's BLE links (insert_ble_geofence)
				List<Map<String, Object>> ret = new ArrayList<>();
				for (Map<String, Object> gf : bleGeofences)
					if (gf.get("usn").equals(p.get("usn"))) ret.add(map("bsn", gf.get("link_sn"), "name", gf.get("link_name")));
				return ret;
			}
			case "set_modify_location_notify_item":
				// kept as the member's safe-location setting for that group member
				memberSettings.removeIf(s -> s.get("usn").equals(usn) && s.get("group_sn").equals(num(p, "group_sn"))
						&& s.get("group_usn").equals(num(p, "group_usn")));
				memberSettings.add(map("usn", usn, "group_sn", num(p, "group_sn"), "group_usn", num(p, "group_usn"),
						"setting_type", "LOCATION_NOTIFY", "valid_date", 0, "reg_date", now(), "value_1", p.get("is_enable"),
						"value_2", p.get("interval"), "value_3", p.get("weekday"), "value_4", p.get("time_start"), "value_5", p.get("time_end")));
				return result(true, "SUCCESS", "");
			case "get_member_settings": {
				List<Map<String, Object>> ret = new ArrayList<>();
				for (Map<String, Object> s : memberSettings) if (s.get("usn").equals(usn)) ret.add(s);
				return ret;
			}
			case "get_last_bsn":
				return map("bsn", nextSn++);
			case "get_user_hash_key":
				return map("hash_key", sha256(p.get("partner_sn") + "|" + p.get("user_sn")));
			case "get_share_url": {
				String code = Integer.toString(nextSn++, 36);
				shortUrls.put(code, p.get("url"));
				return map("short_url", url().replace("/apis/api.php", "/s/" + code));
			}
			case "send_beacons": {
				// the notice: the names of the member's BLE links among the beacons that notify on this move
				String notify = "IN".equals(p.get("in_out")) ? "notify_enter" : "notify_exit";
				StringBuilder notice = new StringBuilder();
				for (Object beacon : new Gson().fromJson(p.get("beacons"), List.class)) {
					int bsn = ((Number) ((Map<?, ?>) beacon).get("bsn")).intValue();
					for (Map<String, Object> gf : bleGeofences)
						if (gf.get("usn").equals(p.get("usn")) && gf.get("link_sn").equals(String.valueOf(bsn)) && "Y".equals(gf.get(notify)))
							notice.append(notice.length() > 0 ? ", " : "").append(gf.get("link_name")).append(' ').append(p.get("in_out"));
				}
				Map<String, Object> event = new LinkedHashMap<String, Object>(p);
				event.remove("session");
				events.add(event);
				return result(true, "SUCCESS", notice.toString());
			}
			case "send_beacon_pairs":
			case "response_echo_message":
			case "set_report_server":
			case "set_firmware_version_info":
			case "get_server_token": {
				Map<String, Object> event = new LinkedHashMap<String, Object>(p);
				event.remove("session");
				events.add(event);
				return result(true, "SUCCESS", "");
			}
			default:
				// get_ble_device_info, get_app_info, get_firmware_info: nothing registered to answer with
				return result(false, "NOT_FOUND", "Nothing for " + api + ".");
		}
	}

	static String sha256(String text) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes("UTF-8"))) sb.append(String.format("%02x", b & 0xff));
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** The plain text of an app's SimpleCrypto text, or "" when it is none under the key. */
	static String decrypt(String key, String hex) {
		try {
			byte[] in = new byte[hex.length() / 2];
			for (int i = 0; i < in.length; i++) in[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
			byte[] k = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(key.getBytes("UTF-8")), 16);
			Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
			c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(k, "AES"), new IvParameterSpec(Arrays.copyOf(in, 16)));
			return new String(c.doFinal(in, 16, in.length - 16), "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	/** AES-128/CBC under SHA-256(key)[0..16], random IV first, hex: what the app's SimpleCrypto reads. */
	static String encrypt(String plain) {
		try {
			byte[] key = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(LOCATION_KEY.getBytes("UTF-8")), 16);
			byte[] iv = new byte[16];
			new SecureRandom().nextBytes(iv);
			Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
			c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
			byte[] data = c.doFinal(plain.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : iv) sb.append(String.format("%02x", b & 0xff));
			for (byte b : data) sb.append(String.format("%02x", b & 0xff));
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
