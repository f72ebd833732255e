// Stand-in for the union's mobile portal, which can't be had here: a small HTTP server (the JDK's own)
// that serves the client's plists, images and pages from its data folder, checks the members' logins
// against members.properties, answers counters from counters.properties and the app's version per site
// from versions.properties, and records device registrations.
package portal;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executors;

public class PortalServer {

	/** The page a wrong login gets, as the portal answers it. */
	static final String LOGIN_ERROR = "<html><body><p class=\"errortext\"><b>Incorrect username or password.</b></p></body></html>";

	private final HttpServer server;
	private final Path data;
	private final List<String> registrations = Collections.synchronizedList(new ArrayList<String>());

	public PortalServer(Path data, int port) throws IOException {
		this.data = data;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
	}

	/** Each registration as "regid package version deviceid", in the order they came. */
	public List<String> getRegistrations() {
		return new ArrayList<String>(registrations);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
		try {
			if (path.equals("/getversion.php")) {
				String version = properties("versions.properties").getProperty(String.valueOf(query.get("siteid")));
				send(exchange, version == null ? 404 : 200, "androidversion: " + version);
			} else if (path.equals("/register.php")) {
				registrations.add(query.get("regid") + " " + query.get("package") + " " + query.get("version") + " " + query.get("deviceid"));
				send(exchange, 200, "OK");
			} else if (path.equals("/counter.php")) {
				// the app sends the password as it was typed here
				String counts = isMember(query, false)
						? properties("counters.properties").getProperty(query.get("username") + "." + query.get("list"), "0") : "0";
				send(exchange, 200, counts);
			} else if (path.startsWith("/members/") && !isMember(query, true)) {
				send(exchange, 200, LOGIN_ERROR);
			} else {
				Path file = data.resolve(path.substring(1));
				if (!Files.isRegularFile(file)) {
					send(exchange, 404, "Not found");
				} else {
					send(exchange, 200, Files.readAllBytes(file));
				}
			}
		} catch (Exception e) {
			send(exchange, 500, String.valueOf(e));
		}
	}

	/** A login: the action, a known username and its password, MD5-hashed where the app hashes it. */
	private boolean isMember(Map<String, String> query, boolean hashed) throws Exception {
		String password = properties("members.properties").getProperty(String.valueOf(query.get("username")));
		if (password == null || !"applogin".equals(query.get("action"))) {
			return false;
		}
		return (hashed ? md5(password) : password).equals(query.get("password"));
	}

	private Properties properties(String name) throws IOException {
		Properties properties = new Properties();
		try (Reader reader = Files.newBufferedReader(data.resolve(name))) {
			properties.load(reader);
		}
		return properties;
	}

	private static Map<String, String> parseQuery(String rawQuery) {
		Map<String, String> query = new HashMap<String, String>();
		if (rawQuery != null) {
			for (String pair : rawQuery.split("&")) {
				int equals = pair.indexOf('=');
				String key = equals < 0 ? pair : pair.substring(0, equals);
				String value = equals < 0 ? "" : pair.substring(equals + 1);
				query.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
			}
		}
		return query;
	}

	private static String md5(String text) throws Exception {
		byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
		return String.format("%032x", new BigInteger(1, digest));
	}

	private static void send(HttpExchange exchange, int status, String body) throws IOException {
		send(exchange, status, body.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

}
