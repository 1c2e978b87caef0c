/*
 * Stand-in for the store's web service (a server that can't be had here): a small HTTP server on
 * 127.0.0.1 that answers the app's form POSTs (field "fn") the way ApplicationManager and
 * ExtractXML read them, computing each answer from its data files under stubs/store/ (apps.tsv,
 * users.tsv, comments.tsv, messages.tsv, store.properties) and serving the image and apk files
 * under stubs/store/files/, also as a proxy for the app's own file addresses (a request for a whole
 * address gets the file of that name). It keeps sessions by cookie and gzips an answer when asked.
 */
package stubs;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPOutputStream;

public class StoreServer {

	private final Path dir;
	private final ServerSocket server;
	private final ExecutorService workers = Executors.newCachedThreadPool();
	private final Properties settings = new Properties();
	private final List<Map<String, String>> apps;
	private final List<Map<String, String>> users;
	private final List<Map<String, String>> comments;
	private final List<Map<String, String>> messages;
	/** The Cookie header of every request, in order. */
	public final List<String> cookies = new CopyOnWriteArrayList<String>();

	private StoreServer(Path dir) throws IOException {
		this.dir = dir;
		try (Reader in = Files.newBufferedReader(dir.resolve("store.properties"), StandardCharsets.UTF_8)) {
			settings.load(in);
		}
		apps = table("apps.tsv");
		users = table("users.tsv");
		comments = new CopyOnWriteArrayList<Map<String, String>>(table("comments.tsv"));
		messages = table("messages.tsv");
		server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
		Thread acceptor = new Thread(this::accept, "store-stand-in");
		acceptor.setDaemon(true);
		acceptor.start();
	}

	/** Starts a server on a free port of 127.0.0.1 over the data in the given folder. */
	public static StoreServer start(String dataDir) throws IOException {
		return new StoreServer(Paths.get(dataDir));
	}

	/** The address to set as Public_Data.Base_URL. */
	public String url() {
		return "http://127.0.0.1:" + server.getLocalPort() + "/index.php";
	}

	/** The address under which the server gives its files. */
	public String filesUrl() {
		return "http://127.0.0.1:" + server.getLocalPort() + "/files/";
	}

	/** The port, for the proxy setting (http.proxyPort) that sends the app's file addresses here. */
	public int port() {
		return server.getLocalPort();
	}

	public void stop() throws IOException {
		server.close();
		workers.shutdownNow();
	}

	private void accept() {
		while (!server.isClosed()) {
			try {
				final Socket socket = server.accept();
				workers.execute(() -> serve(socket));
			} catch (IOException e) {
				return;
			}
		}
	}

	/** One HTTP/1.1 request on the connection, answered and closed. */
	private void serve(Socket socket) {
		try (Socket s = socket) {
			InputStream in = new BufferedInputStream(s.getInputStream());
			String[] requestLine = line(in).split(" ");
			Map<String, String> headers = new HashMap<String, String>();
			for (String header = line(in); !header.isEmpty(); header = line(in)) {
				int colon = header.indexOf(':');
				headers.put(header.substring(0, colon).trim().toLowerCase(), header.substring(colon + 1).trim());
			}
			byte[] body = in.readNBytes(Integer.parseInt(headers.getOrDefault("content-length", "0")));
			handle(requestLine[1], headers, new String(body, StandardCharsets.UTF_8), s.getOutputStream());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static String line(InputStream in) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		for (int c = in.read(); c != -1 && c != '\n'; c = in.read())
			if (c != '\r')
				line.write(c);
		return line.toString(StandardCharsets.UTF_8);
	}

	private List<Map<String, String>> table(String name) throws IOException {
		List<String> lines = Files.readAllLines(dir.resolve(name), StandardCharsets.UTF_8);
		String[] header = lines.get(0).split("\t");
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (String line : lines.subList(1, lines.size())) {
			if (line.trim().isEmpty())
				continue;
			String[] cells = line.split("\t", -1);
			Map<String, String> row = new LinkedHashMap<String, String>();
			for (int i = 0; i < header.length; i++)
				row.put(header[i], i < cells.length ? cells[i] : "");
			rows.add(row);
		}
		return rows;
	}

	private void handle(String path, Map<String, String> headers, String body, OutputStream out) throws IOException {
		// A proxy request names the whole address: its last part is the file's name too.
		if (path.startsWith("/files/") || path.startsWith("http://")) {
			Path file = dir.resolve("files").resolve(Paths.get(path.substring(7)).getFileName());
			if (Files.isRegularFile(file))
				send(out, "200 OK", "", Files.readAllBytes(file), false);
			else
				send(out, "404 Not Found", "", new byte[0], false);
			return;
		}
		String cookie = headers.getOrDefault("cookie", "");
		cookies.add(cookie);
		String extra = cookie.contains("PHPSESSID=") ? ""
				: "Set-Cookie: PHPSESSID=" + UUID.randomUUID().toString().replace("-", "") + "; path=/\r\n";
		String answer = answer(form(body), "http://" + headers.get("host") + "/files/");
		send(out, "200 OK", extra, answer.getBytes(StandardCharsets.UTF_8),
				headers.getOrDefault("accept-encoding", "").contains("gzip"));
	}

	private static void send(OutputStream out, String status, String extraHeaders, byte[] body, boolean gzip)
			throws IOException {
		if (gzip) {
			ByteArrayOutputStream zipped = new ByteArrayOutputStream();
			try (GZIPOutputStream zip = new GZIPOutputStream(zipped)) {
				zip.write(body);
			}
			body = zipped.toByteArray();
			extraHeaders += "Content-Encoding: gzip\r\n";
		}
		out.write(("HTTP/1.1 " + status + "\r\n" + extraHeaders + "Content-Length: " + body.length
				+ "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
		out.write(body);
		out.flush();
	}

	private static Map<String, String> form(String body) {
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return form;
	}

	private String answer(Map<String, String> form, String files) {
		String fn = form.getOrDefault("fn", "");
		int pageSize = Integer.parseInt(settings.getProperty("page_size"));
		int page = number(form.get("no"));
		String word = form.getOrDefault("word", "");
		switch (fn) {
		case "login":
			for (Map<String, String> user : users)
				if (user.get("uname").equals(form.get("uname")) && md5(user.get("password")).equals(form.get("pw")))
					return user.get("id") + "|" + user.get("type");
			return "-1";
		case "comment":
			return comment(form);
		case "checkversion":
			return updates(number(form.get("version")), files);
		case "new":
			return apps(page(sorted("ID", null), page, pageSize), files, false);
		case "top":
			return apps(page(sorted("DC", null), page, pageSize), files, false);
		case "category":
			return apps(page(sorted("ID", form.get("catno")), page, pageSize), files, false);
		case "topcategory":
			return apps(page(sorted("DC", form.get("catno")), page, pageSize), files, false);
		case "search":
			List<Map<String, String>> found = new ArrayList<Map<String, String>>();
			for (Map<String, String> app : apps)
				if (!word.isEmpty() && app.get("NE").toLowerCase().contains(word.toLowerCase()))
					found.add(app);
			return apps(found, files, false);
		case "spackage":
			List<Map<String, String>> byPackage = new ArrayList<Map<String, String>>();
			for (Map<String, String> app : apps)
				if (app.get("PN").equals(word))
					byPackage.add(app);
			return apps(byPackage, files, false);
		case "detail":
			List<Map<String, String>> detail = new ArrayList<Map<String, String>>();
			for (Map<String, String> app : apps)
				if (app.get("ID").equals(form.get("no")))
					detail.add(app);
			return apps(detail, files, true);
		case "myapps":
			return apps(newer(form.getOrDefault("PN", ""), form.getOrDefault("VC", "")), files, false);
		default:
			return "";
		}
	}

	private String comment(Map<String, String> form) {
		for (Map<String, String> user : users) {
			if (!user.get("id").equals(form.get("userid")))
				continue;
			Map<String, String> comment = new LinkedHashMap<String, String>();
			comment.put("appid", form.getOrDefault("appid", ""));
			comment.put("cmid", String.valueOf(comments.size() + 1));
			comment.put("name", user.get("uname"));
			comment.put("text", form.getOrDefault("cm", ""));
			comment.put("rate", form.getOrDefault("rate", ""));
			comments.add(comment);
			return user.get("id") + "|" + user.get("type");
		}
		return "-1";
	}

	private String updates(int version, String files) {
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><updates>");
		if (version < number(settings.getProperty("latest_version")))
			update(xml, "-1", settings.getProperty("update_message"), files + settings.getProperty("latest_apk"));
		for (Map<String, String> message : messages)
			update(xml, message.get("id"), message.get("message"), message.get("link"));
		return xml.append("</updates>").toString();
	}

	private static void update(StringBuilder xml, String id, String message, String link) {
		xml.append("<update><messageid>").append(id).append("</messageid><message>").append(escape(message))
				.append("</message><link>").append(escape(link)).append("</link></update>");
	}

	/** The store's apps among the packages sent whose version code is above the one sent with it. */
	private List<Map<String, String>> newer(String packages, String versions) {
		String[] names = packages.split("\\|");
		String[] codes = versions.split("\\|");
		List<Map<String, String>> newer = new ArrayList<Map<String, String>>();
		for (int i = 1; i < names.length && i < codes.length; i++)
			for (Map<String, String> app : apps)
				if (app.get("PN").equals(names[i]) && number(app.get("VCode")) > number(codes[i]))
					newer.add(app);
		return newer;
	}

	/** The apps of a category (all when it is null), the highest value of the column first. */
	private List<Map<String, String>> sorted(final String column, String category) {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		for (Map<String, String> app : apps)
			if (category == null || app.get("CI").equals(category))
				list.add(app);
		list.sort(Comparator.comparingInt((Map<String, String> app) -> number(app.get(column))).reversed());
		return list;
	}

	private static List<Map<String, String>> page(List<Map<String, String>> list, int page, int size) {
		int from = Math.max(page - 1, 0) * size;
		return from >= list.size() ? new ArrayList<Map<String, String>>()
				: list.subList(from, Math.min(from + size, list.size()));
	}

	private String apps(List<Map<String, String>> list, String files, boolean detail) {
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Apps>");
		for (Map<String, String> app : list)
			xml.append(app(app, files, detail));
		return xml.append("</Apps>").toString();
	}

	private String app(Map<String, String> app, String files, boolean detail) {
		StringBuilder xml = new StringBuilder("<App>");
		for (String field : new String[] { "ID", "PN", "NE", "VN", "VCode", "SV", "FS", "FD", "ED", "IN", "FN", "DC",
				"VC", "SL", "CI", "UN", "UI", "RE" })
			xml.append('<').append(field).append('>').append(escape(app.getOrDefault(field, ""))).append("</")
					.append(field).append('>');
		if (detail) {
			StringBuilder shots = new StringBuilder();
			for (String shot : app.get("screens").split(","))
				if (!shot.isEmpty())
					shots.append("<mysn><sn>").append(files).append(shot).append("</sn></mysn>");
			StringBuilder cms = new StringBuilder();
			for (Map<String, String> comment : comments)
				if (comment.get("appid").equals(app.get("ID")))
					cms.append("<cm><cmid>").append(comment.get("cmid")).append("</cmid><cmname>")
							.append(escape(comment.get("name"))).append("</cmname><cmtext>")
							.append(escape(comment.get("text"))).append("</cmtext></cm>");
			// The related apps go as a whole document, which ExtractXML parses again.
			StringBuilder related = new StringBuilder("<Apps>");
			for (Map<String, String> other : apps)
				if (other.get("CI").equals(app.get("CI")) && !other.get("ID").equals(app.get("ID")))
					related.append(app(other, files, false));
			related.append("</Apps>");
			xml.append("<screen>").append(escape(shots.toString())).append("</screen><comments>")
					.append(escape(cms.toString())).append("</comments><REL>").append(escape(related.toString()))
					.append("</REL>");
		}
		return xml.append("</App>").toString();
	}

	private static int number(String text) {
		try {
			return Integer.parseInt(text.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static String md5(String text) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)))
				hex.append(String.format("%02x", b));
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
