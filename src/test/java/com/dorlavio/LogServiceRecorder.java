package com.dorlavio;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.dorlavio.log.LogContainer;
import com.dorlavio.log.LogInitConfig;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * The log service as the tests see it: one HTTP server on 127.0.0.1 for the whole test JVM that
 * records each request with its path and form, and answers {"rc": rc} or a body set for its path
 * (an empty one as 204 No Content).
 */
public class LogServiceRecorder {

	/**
	 * The port is fixed so that LogContainer, which is set up once per JVM, always reaches this
	 * one server.
	 */
	public static final int PORT = 28082;
	public static final String HOST = "http://127.0.0.1:" + PORT;

	public static class Request {
		public String method;
		public String path;
		public String contentType;
		public String body;
		public Map<String, String> form = new LinkedHashMap<String, String>();
	}

	private static HttpServer server;
	/**
	 * Server threads write this list while the tests read it. requests() copies it under its lock.
	 */
	private static final List<Request> requests = Collections.synchronizedList(new ArrayList<Request>());
	private static final Map<String, String> answers = new ConcurrentHashMap<String, String>();
	/**
	 * volatile, so a value set by a test is seen on the server thread.
	 */
	public static volatile int rc = 0;

	public static synchronized void start() throws IOException {
		// Every test class calls start. Returning here avoids a second bind on the same port,
		// which would fail.
		if (server != null) {
			return;
		}
		// A backlog of 0 lets the system choose its default.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
		// No executor is set, so requests are answered one at a time on the server's own thread.
		server.createContext("/", exchange -> answer(exchange));
		server.start();
	}

	/** Starts the server and runs LogContainer.init against it with the given answer. */
	public static void initLogContainer(String deployId, String cfgAnswer) throws IOException {
		start();
		answers.put("/ls/slog/service_query_log_cfg", cfgAnswer);
		LogContainer.init(logInitConfig(deployId));
		// Clears the cfg request and its answer, so each test sees only its own requests.
		reset();
	}

	/** A LogInitConfig that points at this server. */
	public static LogInitConfig logInitConfig(final String deployId) {
		return new LogInitConfig() {
			public String getZtfsServiceHost() {
				return HOST;
			}

			public String getDeployId() {
				return deployId;
			}
		};
	}

	public static void reset() {
		requests.clear();
		answers.clear();
		rc = 0;
	}

	public static void answer(String path, String body) {
		answers.put(path, body);
	}

	public static List<Request> requests() {
		// A synchronizedList must be locked while it is iterated, which the copy does.
		synchronized (requests) {
			return new ArrayList<Request>(requests);
		}
	}

	/** The last request made to this path, or null. */
	public static Request last(String path) {
		List<Request> all = requests();
		// Searches backwards so the latest match wins.
		for (int i = all.size() - 1; i >= 0; i--) {
			if (all.get(i).path.equals(path)) {
				return all.get(i);
			}
		}
		return null;
	}

	private static void answer(HttpExchange exchange) throws IOException {
		Request request = new Request();
		request.method = exchange.getRequestMethod();
		request.path = exchange.getRequestURI().getPath();
		request.contentType = exchange.getRequestHeaders().getFirst("Content-Type");
		request.body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		if (request.contentType != null && request.contentType.startsWith("application/x-www-form-urlencoded")) {
			for (String pair : request.body.split("&")) {
				int eq = pair.indexOf('=');
				// Drops a pair with no '=' or with an empty name but keeps an empty value. For
				// example, "a=&=b&c" gives {a: ""}.
				if (eq > 0) {
					request.form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
							URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
		}
		requests.add(request);
		String body = answers.get(request.path);
		// A path with no answer set gets the current rc. For example, rc = -5 gives {"rc":-5}.
		byte[] bytes = (body != null ? body : "{\"rc\":" + rc + "}").getBytes(StandardCharsets.UTF_8);
		// Length -1 means no body, so an empty answer goes out as 204 with nothing written.
		exchange.sendResponseHeaders(bytes.length == 0 ? 204 : 200, bytes.length == 0 ? -1 : bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}
}
