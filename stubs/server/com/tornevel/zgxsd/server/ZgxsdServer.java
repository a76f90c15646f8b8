/*
 * ZgxsdServer: a small working stand-in for the app's backend, for the tests only (it is not part
 * of the app). JDK HttpServer plus org.json; all state is in memory, seeded at start from
 * stubs/server/seed.json (paths are relative to the working directory, the repo root under maven).
 * Every reply is computed from that state and from what earlier requests changed (Backend.java).
 *
 * Use from a test:
 *   String base = ZgxsdServer.start();   // idempotent per JVM; binds 127.0.0.1 at the port of the
 *                                         // system property zgxsd.server (default
 *                                         // http://127.0.0.1:18080/singkids); the context path is
 *                                         // that URL's path; returns that URL
 *   ZgxsdServer.reset();                 // back to the seed (forgets uploads, accounts, votes...)
 *   ZgxsdServer.lastSmsCode("13800000009"); // the last code /getValidateCode "sent" to that phone
 *
 * Every endpoint is POST <base>/<name> with a form (urlencoded) or multipart body, and answers
 * HTTP 200 with one JSON object. GET <base>/media/... serves the seed media (stubs/server/media),
 * GET <base>/upload/... the uploaded files (kept in a temp folder).
 *
 * SMS stand-in: /getValidateCode prints "SMS to <phone>: <code>" to stdout and appends that line
 * to a log file (its path is in the system property zgxsd.server.smslog); lastSmsCode reads it.
 *
 * Seed accounts (passwords are stored as the app sends them: MD5 hex of the text):
 *   uid 10001 小明, phone 13800000001, password "abc123"
 *   uid 10002 小红, phone 13800000002, password "abc123"
 *   uid 10003 乐乐, third-party login ltype 2, lid "qq-10003" (no phone)
 * Seed accompaniments aid 101-123 (104-123 reuse 101's media, so the sing list has a second page), dub segments aid 201-202, works cid 5001-5005 (see seed.json).
 * New uids count on from 10004 (device uids from /userId too), new works from the last cid + 1.
 *
 * The classes may be loaded more than once (Robolectric's sandbox class loaders): the running
 * server and its reset are kept in the system properties, so any copy finds them. The server runs
 * until the JVM exits (surefire ends its JVM; a plain main must call System.exit).
 *
 * Seed media (stubs/server/media): accompaniments acc/<aid>.aac (ADTS AAC, 44.1 kHz stereo) with
 * acc/<aid>.lrc and a cover; dub segments dub/<aid>.mp4 (the clip, no voice), dub/<aid>_orig.m4a
 * (the original voice) and dub/<aid>.lrc; works work/<cid>.*; one-colour PNG pictures; a
 * placeholder app/zgxsd-1.3.apk for /versionDetail (version 1.3, newer than the app's 1.2).
 */
package com.tornevel.zgxsd.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class ZgxsdServer {
	public static final String DEFAULT_BASE = "http://127.0.0.1:18080/singkids";
	/** The folder with seed.json and media/, relative to the working directory. */
	static final Path ROOT = Paths.get("stubs", "server");

	private static final String KEY_RESET = "zgxsd.server.reset";
	private static final String KEY_SMSLOG = "zgxsd.server.smslog";

	private static String sBase;

	/**
	 * Starts the server once per JVM and returns its base URL.
	 */
	public static synchronized String start() {
		if (sBase != null) {
			return sBase;
		}
		String base = System.getProperty("zgxsd.server", DEFAULT_BASE);
		if (System.getProperties().get(KEY_RESET) == null) {
			try {
				URI uri = URI.create(base);
				Path uploads = Files.createTempDirectory("zgxsd-server");
				Path smsLog = uploads.resolve("sms.log");
				Files.createFile(smsLog);
				Backend backend = new Backend(base, uploads, smsLog);
				HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", uri.getPort()), 0);
				String context = uri.getPath();
				server.createContext(context.isEmpty() ? "/" : context, exchange -> handle(exchange, context, backend));
				server.setExecutor(Executors.newFixedThreadPool(4, runnable -> {
					Thread thread = new Thread(runnable, "zgxsd-server");
					thread.setDaemon(true);
					return thread;
				}));
				server.start();
				Runtime.getRuntime().addShutdownHook(new Thread(() -> delete(uploads.toFile())));
				System.setProperty(KEY_SMSLOG, smsLog.toString());
				System.getProperties().put(KEY_RESET, (Runnable) backend::reset);
				System.out.println("ZgxsdServer at " + base + ", uploads in " + uploads);
			} catch (IOException e) {
				throw new IllegalStateException("cannot start the server at " + base, e);
			}
		}
		sBase = base;
		return base;
	}

	/**
	 * Puts the state back to the seed.
	 */
	public static void reset() {
		Object reset = System.getProperties().get(KEY_RESET);
		if (reset != null) {
			((Runnable) reset).run();
		}
	}

	/**
	 * The last SMS code sent to phone, or null.
	 */
	public static String lastSmsCode(String phone) {
		String log = System.getProperty(KEY_SMSLOG);
		if (log == null) {
			return null;
		}
		String code = null;
		String prefix = "SMS to " + phone + ": ";
		try {
			for (String line : Files.readAllLines(Paths.get(log), StandardCharsets.UTF_8)) {
				if (line.startsWith(prefix)) {
					code = line.substring(prefix.length());
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return code;
	}

	/** The SMS stand-in: the message goes to stdout and to the log. */
	static void sendSms(Path smsLog, String phone, String code) {
		String line = "SMS to " + phone + ": " + code;
		System.out.println(line);
		try {
			Files.write(smsLog, (line + "\n").getBytes(StandardCharsets.UTF_8), StandardOpenOption.APPEND);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** One request: its text fields and its files (multipart parts with a file name). */
	static class Request {
		final Map<String, String> params = new HashMap<String, String>();
		final Map<String, Upload> files = new HashMap<String, Upload>();

		String get(String key) {
			return params.get(key);
		}
	}

	static class Upload {
		final String fileName;
		final byte[] data;

		Upload(String fileName, byte[] data) {
			this.fileName = fileName;
			this.data = data;
		}
	}

	private static void handle(HttpExchange exchange, String context, Backend backend) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath().substring(context.length());
			String method = exchange.getRequestMethod();
			if ("GET".equals(method) || "HEAD".equals(method)) {
				serveFile(exchange, backend.file(path));
				return;
			}
			Request request = new Request();
			parseForm(exchange.getRequestURI().getRawQuery(), request);
			byte[] body = readAll(exchange.getRequestBody());
			String type = exchange.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.toLowerCase().startsWith("multipart/")) {
				parseMultipart(body, type, request);
			} else {
				parseForm(new String(body, StandardCharsets.ISO_8859_1), request);
			}
			JSONObject reply = backend.call(path, request);
			byte[] out = reply.toString().getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
			exchange.sendResponseHeaders(200, out.length);
			exchange.getResponseBody().write(out);
		} catch (Exception e) {
			e.printStackTrace();
			exchange.sendResponseHeaders(500, -1);
		} finally {
			exchange.close();
		}
	}

	private static void parseForm(String form, Request request) {
		if (form == null || form.isEmpty()) {
			return;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			request.params.put(URLDecoder.decode(key, StandardCharsets.UTF_8),
					URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
	}

	/**
	 * multipart/form-data: parts split at "--boundary"; each has headers, a blank line, then its
	 * bytes up to the CRLF before the next boundary. Text parts are read as UTF-8.
	 */
	private static void parseMultipart(byte[] body, String type, Request request) {
		String boundary = null;
		for (String item : type.split(";")) {
			item = item.trim();
			if (item.startsWith("boundary=")) {
				boundary = item.substring("boundary=".length()).replace("\"", "");
			}
		}
		if (boundary == null) {
			return;
		}
		byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int start = indexOf(body, delimiter, 0);
		while (start >= 0) {
			int headersStart = start + delimiter.length;
			if (headersStart + 1 < body.length && body[headersStart] == '-' && body[headersStart + 1] == '-') {
				break;
			}
			headersStart += 2;
			int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
			int next = indexOf(body, delimiter, headersStart);
			if (headersEnd < 0 || next < 0) {
				break;
			}
			String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
			byte[] data = new byte[Math.max(0, next - 2 - (headersEnd + 4))];
			System.arraycopy(body, headersEnd + 4, data, 0, data.length);
			String name = headerValue(headers, "name");
			String fileName = headerValue(headers, "filename");
			if (name != null) {
				if (fileName != null) {
					request.files.put(name, new Upload(fileName, data));
				} else {
					request.params.put(name, new String(data, StandardCharsets.UTF_8));
				}
			}
			start = next;
		}
	}

	/** The value of key="..." in a part's Content-Disposition header. */
	private static String headerValue(String headers, String key) {
		for (String line : headers.split("\r\n")) {
			if (!line.toLowerCase().startsWith("content-disposition:")) {
				continue;
			}
			for (String item : line.split(";")) {
				item = item.trim();
				if (item.startsWith(key + "=")) {
					return item.substring(key.length() + 1).replace("\"", "");
				}
			}
		}
		return null;
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer:
		for (int i = from; i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	/** Sends a file with its length; a "Range: bytes=a-b" request gets that part (206). */
	private static void serveFile(HttpExchange exchange, File file) throws IOException {
		if (file == null || !file.isFile()) {
			exchange.sendResponseHeaders(404, -1);
			return;
		}
		byte[] data = Files.readAllBytes(file.toPath());
		int from = 0;
		int to = data.length - 1;
		int status = 200;
		String range = exchange.getRequestHeaders().getFirst("Range");
		if (range != null && range.startsWith("bytes=") && data.length > 0) {
			String[] ends = range.substring("bytes=".length()).split("-", -1);
			from = ends[0].isEmpty() ? 0 : Math.min(Integer.parseInt(ends[0]), to);
			to = ends.length < 2 || ends[1].isEmpty() ? to : Math.min(Integer.parseInt(ends[1]), to);
			status = 206;
			exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
		}
		exchange.getResponseHeaders().set("Content-Type", contentType(file.getName()));
		exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
		int length = to - from + 1;
		if ("HEAD".equals(exchange.getRequestMethod())) {
			exchange.getResponseHeaders().set("Content-Length", String.valueOf(length));
			exchange.sendResponseHeaders(status, -1);
			return;
		}
		exchange.sendResponseHeaders(status, length == 0 ? -1 : length);
		OutputStream out = exchange.getResponseBody();
		out.write(data, from, length);
	}

	private static String contentType(String name) {
		String[][] types = {{".png", "image/png"}, {".jpg", "image/jpeg"}, {".aac", "audio/aac"},
				{".m4a", "audio/mp4"}, {".mp3", "audio/mpeg"}, {".mp4", "video/mp4"},
				{".lrc", "text/plain; charset=utf-8"}, {".apk", "application/vnd.android.package-archive"}};
		for (String[] type : types) {
			if (name.toLowerCase().endsWith(type[0])) {
				return type[1];
			}
		}
		return "application/octet-stream";
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int read;
		while ((read = in.read(buffer)) > 0) {
			out.write(buffer, 0, read);
		}
		return out.toByteArray();
	}

	private static void delete(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
	}
}
