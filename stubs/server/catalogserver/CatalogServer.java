/*
 * Stands in for the parts supplier's servers, which can't be had here (shared/server.md): the AES
 * install service (PIN -> the shop's configuration), the partner token service, the catalog (cod),
 * parts/quote/order (pod) and documents (dod) services and the two catalogue cache files. This class
 * is the HTTP side: a JDK HttpServer on 127.0.0.1, form and query parsing, the PIN and token checks;
 * Catalog computes the answers from catalog.json. Replies are written with the app's own model
 * classes: Jackson 1 for everything but the AES reply, which the app reads with Gson.
 *
 * Start alone (prints the AES install URL): java -cp <app classes>:<their libraries>:<this package compiled>:stubs/server
 *     catalogserver.CatalogServer [port]
 */
package catalogserver;

import com.gallebex.mpfp.aesinstall.AesInstallResponse;
import com.gallebex.mpfp.restmodel.RestError;
import com.gallebex.mpfp.restmodel.TokenResponse;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CatalogServer {

	static final ObjectMapper MAPPER = new ObjectMapper();

	private final HttpServer http;
	private final ExecutorService pool;
	private final Catalog catalog;
	/** Tokens issued by the token call, each with the account it was issued to. */
	private final Map<String, JsonNode> tokens = new ConcurrentHashMap<String, JsonNode>();
	/** Each request served: its path and its parameters, for a test to see what the app sent. */
	private final List<Map.Entry<String, Map<String, String>>> requests = new CopyOnWriteArrayList<Map.Entry<String, Map<String, String>>>();

	private CatalogServer(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		catalog = new Catalog(MAPPER.readTree(CatalogServer.class.getResourceAsStream("/catalogserver/catalog.json")), baseUrl());
		pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "catalog-server");
			t.setDaemon(true);
			return t;
		});
		http.setExecutor(pool);
		http.createContext("/", this::handle);
		http.start();
	}

	/** Starts a server on a free loopback port. */
	public static CatalogServer start() throws IOException {
		return new CatalogServer(0);
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
	}

	/** What Globals.PROD_AES_INSTALL_URL is set to. */
	public String aesInstallUrl() {
		return baseUrl() + "aesInstall/mobile";
	}

	/** The requests served so far, oldest first. */
	public List<Map.Entry<String, Map<String, String>>> requests() {
		return new ArrayList<Map.Entry<String, Map<String, String>>>(requests);
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	public static void main(String[] args) throws IOException {
		CatalogServer s = new CatalogServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println(s.aesInstallUrl());
	}

	/** One HTTP answer. */
	static class Reply {
		int status = 200;
		String body = "";
		String type = "application/json; charset=UTF-8";
		Integer totalParts;

		Reply(int status, String body) {
			this.status = status;
			this.body = body;
		}
	}

	private void handle(HttpExchange ex) throws IOException {
		Reply reply;
		try {
			Map<String, String> form = parseForm(ex.getRequestURI().getRawQuery());
			if ("POST".equalsIgnoreCase(ex.getRequestMethod())) {
				InputStream in = ex.getRequestBody();
				form.putAll(parseForm(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
			}
			requests.add(new AbstractMap.SimpleImmutableEntry<String, Map<String, String>>(ex.getRequestURI().getPath(), form));
			reply = route(ex.getRequestURI().getPath(), form);
		} catch (Exception e) {
			e.printStackTrace();
			reply = new Reply(500, "{\"message\":\"" + String.valueOf(e).replace('"', '\'') + "\"}");
		}
		byte[] bytes = ascii(reply.body).getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", reply.type);
		if (reply.totalParts != null) {
			ex.getResponseHeaders().set("x-total-parts", String.valueOf(reply.totalParts));
		}
		ex.sendResponseHeaders(reply.status, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	private Reply route(String path, Map<String, String> form) throws Exception {
		if (path.endsWith("/aesInstall/mobile")) {
			return aesInstall(form);
		}
		if (path.endsWith("/codv1/token")) {
			return token(form);
		}
		if (path.startsWith("/details/")) {
			String page = catalog.detailsPage(path.substring("/details/".length()));
			Reply r = new Reply(page == null ? 404 : 200, page == null ? "" : page);
			r.type = "text/html; charset=UTF-8";
			return r;
		}
		JsonNode account = tokens.get(form.containsKey("userToken") ? form.get("userToken") : "");
		if (path.startsWith("/cache/")) {
			// the app reads the body without a status check: a bad token gets an empty file
			Reply r = new Reply(200, account == null ? "" : catalog.cacheFile(path.endsWith("ymme")));
			r.type = "text/plain; charset=UTF-8";
			return r;
		}
		if (account == null) {
			RestError error = new RestError();
			error.setMessage("Expired token - date " + utcNow());
			return new Reply(420, MAPPER.writeValueAsString(error));
		}
		if (path.equals("/codv1/navigation")) {
			return new Reply(200, catalog.navigation(form));
		} else if (path.equals("/codv1/codgrpvehicle")) {
			return new Reply(200, catalog.myPlaceGroups(form));
		} else if (path.equals("/codv1/save/codgrpvehicle")) {
			return new Reply(200, catalog.saveToMyPlace(form));
		} else if (path.equals("/podv1/parts") || path.equals("/podv1/parts/page")) {
			return catalog.parts(form);
		} else if (path.equals("/podv1/quote")) {
			return new Reply(200, catalog.quote(form));
		} else if (path.equals("/podv1/order")) {
			return new Reply(200, catalog.order(form));
		} else if (path.equals("/dodv1/document")) {
			return new Reply(200, catalog.documents(form));
		} else if (path.equals("/dodv1/navigation")) {
			return new Reply(200, catalog.documentLines(form));
		}
		return new Reply(404, "");
	}

	/** E1: the PIN gets the shop's business information, credentials and target configurations. */
	private Reply aesInstall(Map<String, String> form) throws Exception {
		JsonNode account = catalog.account(form.get("pin"));
		if (account == null) {
			return new Reply(401, "");
		}
		ObjectNode reply = MAPPER.createObjectNode();
		reply.put("businessInformation", account.get("business"));
		reply.put("credentials", account.get("credentials"));
		ArrayNode configs = reply.putArray("targetConfigurations");
		String base = baseUrl();
		String[][] urls = {{"codURL", base + "codv1/"}, {"podURL", base + "podv1/"}, {"dodURL", base + "dodv1/"},
				{"cacheYmmeURL", base + "cache/ymme"}, {"cacheCgsURL", base + "cache/cgs"}};
		for (String[] url : urls) {
			configs.add(Catalog.obj("propertyName", url[0], "propertyValue", url[1]));
		}
		for (Iterator<Map.Entry<String, JsonNode>> it = account.get("config").getFields(); it.hasNext();) {
			Map.Entry<String, JsonNode> e = it.next();
			configs.add(Catalog.obj("propertyName", e.getKey(), "propertyValue", e.getValue().getTextValue()));
		}
		return new Reply(200, new Gson().toJson(MAPPER.readValue(reply, AesInstallResponse.class)));
	}

	/**
	 * E2: partnerCredential must be Base64(SHA-256(node + ":" + requestedTimestamp)) with the node of
	 * the account that partnerId, buyerId and sellerId name; a bad one gets 401, never a 420.
	 */
	private Reply token(Map<String, String> form) throws Exception {
		JsonNode account = catalog.accountByIds(form.get("partnerId"), form.get("buyerId"), form.get("sellerId"));
		String stamp = form.get("requestedTimestamp");
		if (account == null || stamp == null) {
			return new Reply(401, "");
		}
		MessageDigest md = MessageDigest.getInstance("SHA-256");
		String node = account.get("credentials").get("node").getTextValue();
		String expected = Base64.getEncoder().encodeToString(md.digest((node + ":" + stamp).getBytes(StandardCharsets.UTF_8)));
		if (!expected.equals(form.get("partnerCredential"))) {
			return new Reply(401, "");
		}
		String token = UUID.randomUUID().toString().replace("-", "");
		tokens.put(token, account);
		ObjectNode reply = Catalog.obj("applicationArea", Catalog.obj("userToken", token, "version", "1.0"));
		return new Reply(200, MAPPER.writeValueAsString(MAPPER.readValue(reply, TokenResponse.class)));
	}

	/** name=value pairs joined by '&', values URL-decoded. */
	static Map<String, String> parseForm(String text) throws Exception {
		Map<String, String> form = new HashMap<String, String>();
		if (text == null || text.isEmpty()) {
			return form;
		}
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return form;
	}

	static String utcNow() {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		return f.format(new Date());
	}

	/** The app strips U+0080-U+00FF before parsing: non-ASCII characters go out as \\u escapes. */
	private static String ascii(String s) {
		StringBuilder b = new StringBuilder(s.length());
		for (char c : s.toCharArray()) {
			if (c < 0x80) {
				b.append(c);
			} else {
				b.append(String.format("\\u%04x", (int) c));
			}
		}
		return b.toString();
	}
}
