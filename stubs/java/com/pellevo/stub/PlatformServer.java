// Stand-in for the platform's account (/passport/*) and charging (/eChargingSystem/*) HTTP server, in memory, with
// plain pages for the terms panels (/terms/*.html) and the web top-up (/webPay).
// Start: java stubs/java/com/pellevo/stub/PlatformServer.java [port]  (default 18080, 127.0.0.1); tests: start(port)/stop().
package com.pellevo.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class PlatformServer implements HttpHandler {

	/** Private half (PKCS#8) of the platform key the SDK encrypts passwords with. */
	private static final String PLATFORM_PRIVATE_KEY = "MIICdwIBADANBgkqhkiG9w0BAQEFAASCAmEwggJdAgEAAoGBANpapDaQWEeyqez2H784IgS9LgFn446RKryxAnrrmx/K66cez90vxXqYSQDoDGUex6IHmIO9QAZapH6F2ger3HjxMkFOOV9WEbcBvP0NjwZPsq8jlYd/V5NIkbs0Dso7u1MXoqM4gx4nInc9STigVZmAU6dUMRj7/xPOe85UtYCDAgMBAAECgYEA1Jmgfcf5TIX20VOrAYHkDX0tCA1hEPTjCanHYmt4NHJdE/D6LsBOpNkVa56EQwi/E1IV+18OsaEbvF0TNpjtJcAZLLoJDjcGp8LB6l9zyJg72elDzyg5s+OIkEVlsmiKAEmNfVfNjOaD5ELZuFNAHlqSr4qnyZTw3Bm8I4LjCNECQQDyJNkhBWjXehW2rt6bXn9DxaK5uWnR48Y1qR6pTGUpzL/MCpCNx/bq53wP3sUYSh2tUOCb2Xe4FIchiXTdRVVtAkEA5tlMBCFCIn3MV+UCI/sSmMhIYxjMY1lSbs27g55Hxi1qJJVG676XuJB4y50RoP9F5LUMjdW1EK6t+uWqti6nrwJAceFOlK8cnap3J9GaM+v/YnpCi6Jd2C6Ne5MsLmcVdNEsquOVFHkk8VkpCbW1cDT7PBW7bNCb82EEJIunAKGpCQJBAJnRKEmIL5zz3Xijay22WcnbigAdwfJgzgBurQciLAjssdD2dm8Wa9nayeJCIkD4VwXxbRAE2cTn351R8tG5fJkCQDw47gCAFqJV9/jWPmuaaPm8vsM6692bkz1u6jrmdmXrgpDDtAOSSoNfmQnj8YTL7bhfHbEVv7A4qXz5pNdxl80=";
	/** Google Play public key (X.509) that purchase signatures are checked against. */
	private static final String GOOGLE_PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCp9OkK1x76YUtYrAhVjv/m5h6j9C6sw3rq891DbPLY3yW8Eqbdxnvi+m79mhNcNRqhgJHhSI6mgSHa4uJI3ms4wuxHS9P9ly1fwJBlMMm23pNWilvP09+2F4doqp0UrGyh5Alu4ntyfsY7XL7yQZ751OFZyOdyjfGS7ASQ9Kx9FwIDAQAB";

	static class Account { String password, deviceId, token; int type; }
	static class Order { String passportName, productId; boolean charged; }

	private final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
	private final Map<String, Order> orders = new HashMap<String, Order>();
	private final Set<String> devices = new HashSet<String>();
	private final Map<String, Integer> counts = new HashMap<String, Integer>();
	private final SecureRandom random = new SecureRandom();
	private HttpServer server;

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
		start(port);
		System.out.println("PlatformServer listening on 127.0.0.1:" + port);
	}

	public static PlatformServer start(int port) throws Exception {
		PlatformServer p = new PlatformServer();
		p.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		p.server.createContext("/", p);
		p.server.start();
		return p;
	}

	public void stop() { server.stop(0); }

	public synchronized void reset() { accounts.clear(); orders.clear(); devices.clear(); counts.clear(); }
	public synchronized boolean hasAccount(String name) { return accounts.containsKey(name); }
	public synchronized boolean passwordIs(String name, String password) {
		Account a = accounts.get(name);
		return a != null && password.equals(a.password);
	}
	public synchronized boolean isCharged(String orderId) { Order o = orders.get(orderId); return o != null && o.charged; }
	public synchronized boolean isActivated(String deviceId) { return devices.contains(deviceId); }
	public synchronized int requests(String path) { Integer n = counts.get(path); return n == null ? 0 : n; }

	public synchronized void handle(HttpExchange ex) {
		try {
			String path = ex.getRequestURI().getPath();
			Integer n = counts.get(path);
			counts.put(path, n == null ? 1 : n + 1);
			String body;
			try {
				// parameters come in the body or, as a servlet container also takes them, in the query string
				Map<String, String> params = form(ex.getRequestURI().getRawQuery());
				params.putAll(form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
				body = answer(path, params);
			} catch (Exception e) {
				body = result(-300); // missing or malformed parameters
			}
			if (body == null) {
				ex.sendResponseHeaders(404, -1);
			} else {
				byte[] out = body.getBytes(StandardCharsets.UTF_8);
				ex.getResponseHeaders().set("Content-Type", (body.startsWith("<") ? "text/html" : "application/json") + ";charset=utf-8");
				ex.sendResponseHeaders(200, out.length);
				OutputStream os = ex.getResponseBody();
				os.write(out);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			ex.close();
		}
	}

	private String answer(String path, Map<String, String> p) throws Exception {
		String key = p.get("key");
		String name = p.get("passportName");
		String gameId = p.get("gameId");
		if (path.equals("/passport/getPassportByID.do")) {
			if (!md5(p.get("id") + gameId).equals(key)) return result(-300);
			StringBuilder sb = new StringBuilder();
			for (Map.Entry<String, Account> e : accounts.entrySet()) {
				if (!p.get("id").equals(e.getValue().deviceId)) continue;
				sb.append(sb.length() == 0 ? "" : ",").append("{\"passportName\":").append(str(e.getKey()))
						.append(",\"passportType\":").append(e.getValue().type).append('}');
			}
			return "{\"result\":1,\"value\":[" + sb + "]}";
		} else if (path.equals("/passport/registerRandom.do")) {
			if (!md5(p.get("id") + gameId).equals(key)) return result(-300);
			String chars = "abcdefghijklmnopqrstuvwxyz0123456789", s;
			do {
				StringBuilder sb = new StringBuilder("g");
				for (int i = 0; i < 7; i++) sb.append(chars.charAt(random.nextInt(chars.length())));
				s = sb.toString();
			} while (accounts.containsKey(s));
			return "{\"result\":1,\"passportName\":" + str(s) + "}";
		} else if (path.equals("/passport/register.do")) {
			if (!md5(name + p.get("id")).equals(key)) return result(-300);
			int type = Integer.parseInt(p.get("type"));
			Account a = accounts.get(name);
			if (a != null && type == 1) return result(-101);
			int code = a == null ? 1 : -101;
			if (a == null) {
				a = new Account();
				a.type = type;
				a.deviceId = p.get("id");
				a.password = type == 1 ? decrypt(p.get("password")) : "";
				if (a.password == null) return result(-300);
				accounts.put(name, a);
			}
			return tokenAnswer(code, name, a);
		} else if (path.equals("/passport/login.do")) {
			if (!md5(name + gameId).equals(key)) return result(-300);
			Account a = accounts.get(name);
			if (a == null) return result(-108);
			if (!a.password.equals(decrypt(p.get("password")))) return result(-109);
			return tokenAnswer(1, name, a);
		} else if (path.equals("/passport/updatePassword.do")) {
			if (!md5(name).equals(key)) return result(-300);
			Account a = accounts.get(name);
			if (a == null) return result(-108);
			if (!a.password.equals(decrypt(p.get("oldPwd")))) return result(-109);
			String pwd = decrypt(p.get("password"));
			if (pwd == null) return result(-300);
			a.password = pwd;
			return result(1);
		} else if (path.equals("/passport/chargeConfig.do")) {
			return result(md5(gameId + "1").equals(key) ? 1 : -300);
		} else if (path.equals("/passport/activation.do")) {
			if (!md5(gameId + p.get("deviceId")).equals(key)) return result(-300);
			devices.add(p.get("deviceId"));
			return result(1);
		} else if (path.equals("/eChargingSystem/chargeOrder.do")) {
			if (!md5(name + gameId + p.get("gatewayId") + "1").equals(key)) return result(-300);
			Order o = new Order();
			o.passportName = name;
			o.productId = p.get("productId");
			String id = UUID.randomUUID().toString().replace("-", "");
			orders.put(id, o);
			return "{\"result\":1,\"orderId\":" + str(id) + "}";
		} else if (path.equals("/eChargingSystem/chargeByGoogle.do")) {
			String id = p.get("chargeId");
			if (!md5(id).equals(key)) return result(-300);
			Order o = orders.get(id);
			if (o == null || !verify(p.get("signtureData"), p.get("signture"))) return result(-301);
			if (o.charged) return result(-303);
			o.charged = true;
			return result(1);
		} else if (path.equals("/terms/service.html")) {
			return page("Terms of Service", "The terms of service of this game's platform.");
		} else if (path.equals("/terms/privacy.html")) {
			return page("Privacy Policy", "The privacy policy of this game's platform.");
		} else if (path.equals("/webPay")) {
			return page("Top up", "Top up for account " + html(p.get("username")) + " (pass name " + html(p.get("pass_name")) + ").");
		}
		return null;
	}

	private String tokenAnswer(int code, String name, Account a) {
		a.token = UUID.randomUUID().toString().replace("-", "");
		return "{\"result\":" + code + ",\"token\":" + str(a.token) + ",\"passportName\":" + str(name) + "}";
	}

	private static String result(int code) { return "{\"result\":" + code + "}"; }

	private static String page(String title, String text) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>" + title
				+ "</h1><p>" + text + "</p></body></html>";
	}

	private static String html(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static String str(String s) {
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	private static Map<String, String> form(String encoded) throws Exception {
		Map<String, String> m = new HashMap<String, String>();
		for (String pair : (encoded == null ? "" : encoded).split("&")) {
			if (pair.isEmpty()) continue;
			int i = pair.indexOf('=');
			String k = i < 0 ? pair : pair.substring(0, i), v = i < 0 ? "" : pair.substring(i + 1);
			m.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
		}
		return m;
	}

	static String md5(String s) throws Exception {
		byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
		return String.format("%032x", new BigInteger(1, d));
	}

	/** RSA/ECB/PKCS1Padding, Base64 (line breaks allowed); null when it does not decrypt. */
	private static String decrypt(String b64) {
		try {
			PrivateKey k = KeyFactory.getInstance("RSA").generatePrivate(
					new PKCS8EncodedKeySpec(Base64.getDecoder().decode(PLATFORM_PRIVATE_KEY)));
			javax.crypto.Cipher c = javax.crypto.Cipher.getInstance("RSA/ECB/PKCS1Padding");
			c.init(javax.crypto.Cipher.DECRYPT_MODE, k);
			return new String(c.doFinal(Base64.getMimeDecoder().decode(b64)), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return null;
		}
	}

	private static boolean verify(String data, String sig) {
		try {
			PublicKey k = KeyFactory.getInstance("RSA").generatePublic(
					new X509EncodedKeySpec(Base64.getDecoder().decode(GOOGLE_PUBLIC_KEY)));
			Signature s = Signature.getInstance("SHA1withRSA");
			s.initVerify(k);
			s.update(data.getBytes(StandardCharsets.UTF_8));
			return s.verify(Base64.getMimeDecoder().decode(sig));
		} catch (Exception e) {
			return false;
		}
	}
}
