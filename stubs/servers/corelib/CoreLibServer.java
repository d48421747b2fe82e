// Stand-in for the servers the security library's requests reach (a site's form API and its wizsign secure channel).
package corelib;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.security.auth.x500.X500Principal;

/**
 * Plain HTTP on a free local port (start(), url(), secChannelUrl()).
 * <ul>
 * <li>Secure channel at /secchannel: GET gives its certificate (Base64 DER, self-signed, subject
 * {@link #CERT_DN}); POST key=&lt;session key wrapped with that RSA key&gt; opens a session and sets
 * the cookie WIZSESSION.</li>
 * <li>Any other path takes a form POST and answers {"path": path, "request": the data received}. With
 * the session cookie, the "data" parameter and the answer are AES-GCM sealed with the session key
 * (as SecChannelWeb does). Without it, the one parameter is the data; when {@link #siteKey} is set
 * and the data opens with it (AES-CBC, Base64, as the library's AES-256 cipher), the answer is
 * encrypted the same way.</li>
 * </ul>
 */
public class CoreLibServer {
	public static final String CERT_DN = "CN=applet3,OU=pki,DC=pki,DC=vendor,DC=example";

	/** The site cipher's key and IV (CAES256), or null for a site that sends plain text. */
	public volatile byte[] siteKey, siteIv;

	private final Map<String, SecretKeySpec> sessions = new ConcurrentHashMap<>();
	private KeyPair channelKeys;
	private byte[] channelCert;
	private HttpServer http;

	public CoreLibServer start() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		channelKeys = generator.generateKeyPair();
		X500Name name = X500Name.getInstance(new X500Principal(CERT_DN).getEncoded());
		channelCert = new JcaX509v3CertificateBuilder(name, BigInteger.ONE, new Date(System.currentTimeMillis() - 86400000L),
				new Date(System.currentTimeMillis() + 86400000L), name, channelKeys.getPublic())
				.build(new JcaContentSignerBuilder("SHA256withRSA").setProvider(new BouncyCastleProvider())
						.build(channelKeys.getPrivate())).getEncoded();
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/secchannel", this::secChannel);
		http.createContext("/", this::site);
		http.start();
		return this;
	}

	public String url() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	public String secChannelUrl() {
		return url() + "/secchannel";
	}

	public void stop() {
		http.stop(0);
	}

	public static void main(String[] args) throws Exception {
		CoreLibServer server = new CoreLibServer().start();
		System.out.println("site address: " + server.url() + "  secure channel: " + server.secChannelUrl());
	}

	void secChannel(HttpExchange exchange) throws java.io.IOException {
		if ("GET".equals(exchange.getRequestMethod())) {
			reply(exchange, 200, Base64.getEncoder().encodeToString(channelCert));
			return;
		}
		try {
			Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			rsa.init(Cipher.DECRYPT_MODE, channelKeys.getPrivate());
			byte[] key = rsa.doFinal(Base64.getDecoder().decode(form(exchange).get("key")));
			String id = new BigInteger(64, new SecureRandom()).toString(16);
			sessions.put(id, new SecretKeySpec(key, "AES"));
			exchange.getResponseHeaders().add("Set-Cookie", "WIZSESSION=" + id + "; Path=/");
			reply(exchange, 200, "OK");
		} catch (Exception e) {
			reply(exchange, 400, "bad key");
		}
	}

	void site(HttpExchange exchange) throws java.io.IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> form = form(exchange);
		String cookie = exchange.getRequestHeaders().getFirst("Cookie");
		SecretKeySpec session = cookie == null ? null : sessions.get(cookie.replace("WIZSESSION=", "").trim());
		try {
			if (session != null) {
				reply(exchange, 200, seal(session, answer(path, open(session, form.get("data")))));
				return;
			}
			String data = form.isEmpty() ? "" : form.values().iterator().next();
			String plain = siteKey == null ? null : siteCipher(Cipher.DECRYPT_MODE, data);
			reply(exchange, 200, plain == null ? answer(path, data) : siteCipher(Cipher.ENCRYPT_MODE, answer(path, plain)));
		} catch (Exception e) {
			reply(exchange, 400, String.valueOf(e));
		}
	}

	static String answer(String path, String request) {
		JsonObject answer = new JsonObject();
		answer.addProperty("path", path);
		answer.addProperty("request", request);
		return answer.toString();
	}

	/** AES-CBC of the site key; Base64 in and out. Null when the data does not open. */
	String siteCipher(int mode, String data) {
		try {
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(mode, new SecretKeySpec(siteKey, "AES"), new IvParameterSpec(siteIv));
			if (mode == Cipher.ENCRYPT_MODE) {
				return Base64.getEncoder().encodeToString(cipher.doFinal(data.getBytes(StandardCharsets.UTF_8)));
			}
			return new String(cipher.doFinal(Base64.getMimeDecoder().decode(data)), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return null;
		}
	}

	static String seal(SecretKeySpec key, String plain) throws Exception {
		byte[] iv = new byte[12];
		new SecureRandom().nextBytes(iv);
		Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
		cipher.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(128, iv));
		byte[] sealed = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
		return Base64.getEncoder().encodeToString(ByteBuffer.allocate(12 + sealed.length).put(iv).put(sealed).array());
	}

	static String open(SecretKeySpec key, String sealed) throws Exception {
		byte[] all = Base64.getDecoder().decode(sealed);
		Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
		cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(128, all, 0, 12));
		return new String(cipher.doFinal(all, 12, all.length - 12), StandardCharsets.UTF_8);
	}

	static Map<String, String> form(HttpExchange exchange) throws java.io.IOException {
		Map<String, String> form = new LinkedHashMap<>();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		InputStream in = exchange.getRequestBody();
		byte[] chunk = new byte[4096];
		for (int n; (n = in.read(chunk)) > 0; ) body.write(chunk, 0, n);
		for (String pair : body.toString("UTF-8").split("&")) {
			int i = pair.indexOf('=');
			if (i > 0) form.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
		}
		return form;
	}

	static void reply(HttpExchange exchange, int code, String text) throws java.io.IOException {
		byte[] body = text.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(code, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
