// Stands in for the app's business server (hosts in stubs/hosts): JSON posts on port 12544, file upload/download on port 80,
// and for WeChat's sign-in API (api.weixin.qq.com): HTTPS GETs on port 443 with the certificate in stubs/server/https.p12.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONObject;

@SuppressWarnings("unchecked")
public class AppServer {
	public static final String DATA = "stubs/server/data/";
	// state is held in JDK types under one system property, so every class loader (Robolectric sandboxes, plain JUnit) shares one server
	static final Map<String, Object> S = (Map<String, Object>) System.getProperties().computeIfAbsent("stubs.server", k -> new ConcurrentHashMap<String, Object>());
	static final Map<String, String> ANSWERS = (Map<String, String>) S.computeIfAbsent("answers", k -> new ConcurrentHashMap<String, String>());
	static final Map<String, byte[]> FILES = (Map<String, byte[]>) S.computeIfAbsent("files", k -> new ConcurrentHashMap<String, byte[]>());
	static final List<Map<String, String>> REQUESTS = (List<Map<String, String>>) S.computeIfAbsent("requests", k -> Collections.synchronizedList(new ArrayList<Map<String, String>>()));
	static final AtomicInteger IDS = (AtomicInteger) S.computeIfAbsent("ids", k -> new AtomicInteger(1000));

	/** Starts the server on 127.0.0.1:12544, :80 and :443 (HTTPS) once per JVM. */
	public static synchronized void start() throws IOException {
		if (S.putIfAbsent("running", Boolean.TRUE) != null) return;
		for (int port : new int[] { 12544, 80, 443 }) {
			HttpServer hs = port == 443 ? https() : HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
			hs.createContext("/", AppServer::handle);
			hs.start();
		}
	}

	/** An HTTPS server on 127.0.0.1:443 with the self-signed key of stubs/server/https.p12 (the tests' trust store). */
	static HttpsServer https() throws IOException {
		char[] pass = "stubpass".toCharArray();
		try (InputStream in = new FileInputStream("stubs/server/https.p12")) {
			KeyStore ks = KeyStore.getInstance("PKCS12");
			ks.load(in, pass);
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(ks, pass);
			SSLContext ssl = SSLContext.getInstance("TLS");
			ssl.init(kmf.getKeyManagers(), null, null);
			HttpsServer hs = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
			hs.setHttpsConfigurator(new HttpsConfigurator(ssl));
			return hs;
		} catch (GeneralSecurityException e) {
			throw new IOException(e);
		}
	}

	/** Clears the answers set, the requests recorded and the files stored. */
	public static void reset() {
		ANSWERS.clear();
		REQUESTS.clear();
		FILES.clear();
	}

	/** Sets the answer to posts of this service_Type and service_Method (WeChat's GETs by path: "sns", "userinfo"). */
	public static void answer(String type, String method, String json) {
		ANSWERS.put(type + "." + method, json);
	}

	/** Every request so far: method, host, path, query, body (text) and, for uploads, file (the id given). */
	public static List<Map<String, String>> requests() {
		synchronized (REQUESTS) {
			return new ArrayList<Map<String, String>>(REQUESTS);
		}
	}

	/** The JSON the app last posted for this service_Type and service_Method, or null. */
	public static JSONObject sent(String type, String method) {
		List<Map<String, String>> all = requests();
		for (int i = all.size() - 1; i >= 0; i--) {
			JSONObject j = json(all.get(i).get("body"));
			if (type.equals(j.optString("service_Type")) && method.equals(j.optString("service_Method"))) return j;
		}
		return null;
	}

	/** Stores a file to download by id (or by path) and returns the id. */
	public static String file(String id, byte[] bytes) {
		FILES.put(id, bytes);
		return id;
	}

	static JSONObject json(String body) {
		try {
			return new JSONObject(body);
		} catch (Exception e) {
			return new JSONObject();
		}
	}

	/** The fields of a query (or form) text. */
	static Map<String, String> form(String s) throws IOException {
		Map<String, String> f = new HashMap<String, String>();
		if (s != null) for (String kv : s.split("&")) {
			int e = kv.indexOf('=');
			if (e > 0) f.put(URLDecoder.decode(kv.substring(0, e), "UTF-8"), URLDecoder.decode(kv.substring(e + 1), "UTF-8"));
		}
		return f;
	}

	static void handle(HttpExchange ex) throws IOException {
		byte[] in = read(ex.getRequestBody());
		String path = ex.getRequestURI().getPath(), query = ex.getRequestURI().getRawQuery();
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		Map<String, String> r = new HashMap<String, String>();
		r.put("method", ex.getRequestMethod());
		r.put("host", ex.getRequestHeaders().getFirst("Host"));
		r.put("path", path);
		r.put("query", query == null ? "" : query);
		byte[] out;
		int code = 200;
		if (type != null && type.startsWith("multipart/")) {
			String id = file(String.valueOf(IDS.incrementAndGet()), part(in, type.replaceAll(".*boundary=\"?([^\";]+).*", "$1")));
			r.put("file", id);
			out = ("{\"result\":\"0\",\"fileId\":\"" + id + "\"}").getBytes(StandardCharsets.UTF_8);
		} else if ("GET".equals(ex.getRequestMethod()) && ex.getLocalAddress().getPort() == 80) {
			Map<String, String> q = form(query);
			String id = q.containsKey("fileId") ? q.get("fileId") : path.startsWith("/rest/download/") ? path.substring(15) : path;
			out = FILES.get(id);
			if (out == null) {
				code = 404;
				out = new byte[0];
			}
		} else {
			String body = new String(in, StandardCharsets.UTF_8);
			r.put("body", body);
			JSONObject j = json(body);
			// WeChat's API is asked by path: /sns/userinfo answers as "sns.userinfo"
			String key = ex.getLocalAddress().getPort() == 443 ? path.substring(1).replace('/', '.') : j.optString("service_Type") + "." + j.optString("service_Method");
			String answer = ANSWERS.get(key);
			File f = new File(DATA + key + ".json");
			if (answer == null && f.isFile()) answer = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
			out = (answer == null ? "{\"result\":\"0\"}" : answer).getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
		}
		REQUESTS.add(r);
		ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}

	/** The bytes of the first file part of a multipart body. */
	static byte[] part(byte[] in, String boundary) {
		String s = new String(in, StandardCharsets.ISO_8859_1);
		int p = s.indexOf("filename=");
		if (p < 0) p = 0;
		int a = s.indexOf("\r\n\r\n", p) + 4, b = s.indexOf("\r\n--" + boundary, a);
		return a < 4 || b < 0 ? new byte[0] : s.substring(a, b).getBytes(StandardCharsets.ISO_8859_1);
	}

	static byte[] read(InputStream is) throws IOException {
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = is.read(buf)) > 0;) bo.write(buf, 0, n);
		return bo.toByteArray();
	}
}
