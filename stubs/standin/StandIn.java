/*
 * Stand-in for the app's own servers, which cannot be had: one HTTP server on port 80 of the
 * address live.example resolves to (the *.example hosts resolve to 127.0.0.1 through stubs/hosts)
 * serving
 * - the data service at http://live.example/interface/dataService (DataApi),
 * - the shop's hot search words at http://shop.example/mobile/interface.php?act=hotsearch,
 * - the upload service at http://upload.example:80/FileUploadService/upload (field "filedata"),
 *   giving the stored files back under /FileUploadService/files/,
 * - the catalogue's pictures and the newest APK under /files/ (pictures drawn from their names,
 *   the APK made of bytes seeded by its version; Range requests supported),
 * - settings for a run at /standin/admin?maintain=1&version=..&forced=1&notice=..&shakeNext=ID&dayOffset=N
 *   &apkSize=N (0: no APK)&fileDelay=MS (a pause after each 4 KB of a file served).
 * System properties: standin.port (80), standin.dir (TMPDIR/ttlapp-standin, one place for every
 * process on this machine, since only one of them holds the port: logs and uploads; the SMS
 * codes it "sends" go to sms.log there), standin.catalogue (stubs/catalogue.json),
 * standin.maintain, standin.version, standin.forced.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class StandIn {
	private static HttpServer server;
	static File dir;
	private static DataApi api;
	private static int uploads;

	/**
	 * Starts the stand-in once. If the port is taken (another test sandbox or a run started it
	 * already), it is taken to be running and false is returned.
	 */
	public static synchronized boolean start() throws IOException {
		if (System.getProperty("standin.dir") == null) {
			System.setProperty("standin.dir", new File(System.getProperty("java.io.tmpdir"), "ttlapp-standin").getPath());
		}
		if (server != null) {
			return false;
		}
		int port = Integer.getInteger("standin.port", 80);
		HttpServer s;
		try {
			s = HttpServer.create(new InetSocketAddress(address(), port), 50);
		} catch (BindException e) {
			return false;
		}
		dir = new File(System.getProperty("standin.dir"));
		new File(dir, "uploads").mkdirs();
		try {
			api = new DataApi(new String(Files.readAllBytes(new File(System.getProperty("standin.catalogue",
					"stubs/catalogue.json")).toPath()), StandardCharsets.UTF_8));
		} catch (JSONException e) {
			throw new IOException(e);
		}
		s.createContext("/interface/dataService", ex -> {
			Map<String, String> p = query(ex.getRequestURI().getRawQuery());
			p.putAll(query(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8)));
			send(ex, 200, "application/json; charset=utf-8", api.call(p).getBytes(StandardCharsets.UTF_8));
		});
		s.createContext("/mobile/interface.php", ex -> {
			Map<String, String> p = query(ex.getRequestURI().getRawQuery());
			p.put("method", p.getOrDefault("act", ""));
			send(ex, 200, "application/json; charset=utf-8", api.call(p).getBytes(StandardCharsets.UTF_8));
		});
		s.createContext("/FileUploadService/upload", StandIn::upload);
		s.createContext("/FileUploadService/files/", ex -> serveFile(ex, new File(dir, "uploads/"
				+ new File(ex.getRequestURI().getPath()).getName())));
		s.createContext("/files/", StandIn::files);
		s.createContext("/standin/admin", ex -> {
			try {
				send(ex, 200, "application/json; charset=utf-8",
						api.admin(query(ex.getRequestURI().getRawQuery())).getBytes(StandardCharsets.UTF_8));
			} catch (JSONException e) {
				send(ex, 400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
			}
		});
		// Every *.example host is this one server on port 80: other stand-ins served over HTTP
		// add their own paths here with s.createContext.
		s.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "standin");
			t.setDaemon(true);
			return t;
		}));
		s.start();
		server = s;
		log("standin.log", "started on port " + port);
		return true;
	}

	/**
	 * The address live.example resolves to (a run may give its own hosts file), else 127.0.0.1.
	 */
	private static InetAddress address() throws IOException {
		try {
			return InetAddress.getByName("live.example");
		} catch (UnknownHostException e) {
			return InetAddress.getByName("127.0.0.1");
		}
	}

	static synchronized void log(String file, String line) {
		try (OutputStream out = new FileOutputStream(new File(dir, file), true)) {
			out.write((LocalDateTime.now() + " " + line + "\n").getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	static Map<String, String> query(String raw) throws IOException {
		Map<String, String> map = new HashMap<String, String>();
		if (raw == null || raw.isEmpty()) {
			return map;
		}
		for (String pair : raw.split("&")) {
			int i = pair.indexOf('=');
			if (i > 0) {
				map.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
			}
		}
		return map;
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int len;
		while ((len = in.read(buf)) != -1) {
			bos.write(buf, 0, len);
		}
		return bos.toByteArray();
	}

	static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			ex.getResponseBody().write(body);
		}
		ex.close();
	}

	/**
	 * Multipart POST: stores the part named "filedata" and answers with its path and URL.
	 */
	private static void upload(HttpExchange ex) throws IOException {
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		byte[] body = readAll(ex.getRequestBody());
		String reply;
		int b = type == null ? -1 : type.indexOf("boundary=");
		byte[] content = null;
		String name = null;
		if (b >= 0) {
			byte[] delim = ("--" + type.substring(b + 9).replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
			int pos = indexOf(body, delim, 0);
			while (pos >= 0 && content == null) {
				int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), pos);
				int next = headEnd < 0 ? -1 : indexOf(body, delim, headEnd);
				if (next < 0) {
					break;
				}
				String head = new String(body, pos, headEnd - pos, StandardCharsets.UTF_8);
				if (head.contains("name=\"filedata\"")) {
					int f = head.indexOf("filename=\"");
					name = f < 0 ? "file" : head.substring(f + 10, head.indexOf('"', f + 10));
					content = Arrays.copyOfRange(body, headEnd + 4, next - 2);
				}
				pos = next;
			}
		}
		if (content == null) {
			reply = "[{\"code\":\"200\",\"desc\":\"没有上传的文件\"}]";
		} else {
			String stored;
			synchronized (StandIn.class) {
				stored = (++uploads) + "_" + name.replaceAll("[^A-Za-z0-9._-]", "_");
			}
			Files.write(new File(dir, "uploads/" + stored).toPath(), content);
			log("standin.log", "upload " + stored + " " + content.length + " bytes");
			String path = "/FileUploadService/files/" + stored;
			reply = "[{\"code\":\"100\",\"desc\":\"\",\"data\":{\"path\":\"" + path + "\",\"url\":\"http://upload.example"
					+ path + "\"}}]";
		}
		send(ex, 200, "application/json; charset=utf-8", reply.getBytes(StandardCharsets.UTF_8));
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer: for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	private static void serveFile(HttpExchange ex, File file) throws IOException {
		if (!file.isFile()) {
			send(ex, 404, "text/plain", new byte[0]);
			return;
		}
		sendBytes(ex, Files.readAllBytes(file.toPath()), "application/octet-stream");
	}

	/**
	 * /files/pic/NAME.png: a picture of one colour chosen by NAME; /files/apk/ttlapp-CODE.apk:
	 * the package of version CODE.
	 */
	private static void files(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String name = new File(path).getName();
		if (path.startsWith("/files/pic/") && name.endsWith(".png")) {
			BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
			int rgb = Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.6f, 0.9f);
			for (int x = 0; x < 64; x++) {
				for (int y = 0; y < 64; y++) {
					img.setRGB(x, y, rgb);
				}
			}
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ImageIO.write(img, "png", bos);
			sendBytes(ex, bos.toByteArray(), "image/png");
		} else if (path.startsWith("/files/apk/") && name.startsWith("ttlapp-") && name.endsWith(".apk")) {
			byte[] apk;
			try {
				apk = new byte[api.apkSize()];
			} catch (JSONException e) {
				throw new IOException(e);
			}
			if (apk.length == 0) {
				send(ex, 404, "text/plain", new byte[0]);
				return;
			}
			log("standin.log", "apk " + name + " Range " + ex.getRequestHeaders().getFirst("Range"));
			new Random(name.hashCode()).nextBytes(apk);
			sendBytes(ex, apk, "application/vnd.android.package-archive");
		} else {
			send(ex, 404, "text/plain", new byte[0]);
		}
	}

	/**
	 * Sends the bytes, or the part a "Range: bytes=a-b" header asks for.
	 */
	private static void sendBytes(HttpExchange ex, byte[] data, String type) throws IOException {
		String range = ex.getRequestHeaders().getFirst("Range");
		int from = 0;
		int to = data.length - 1;
		int status = 200;
		if (range != null && range.startsWith("bytes=")) {
			String[] r = range.substring(6).split("-", -1);
			from = Integer.parseInt(r[0].trim());
			if (r.length > 1 && !r[1].trim().isEmpty()) {
				to = Math.min(to, Integer.parseInt(r[1].trim()));
			}
			if (from > to) {
				ex.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
				send(ex, 416, type, new byte[0]);
				return;
			}
			status = 206;
			ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
		}
		ex.getResponseHeaders().set("Accept-Ranges", "bytes");
		ex.getResponseHeaders().set("Content-Type", type);
		int len = to - from + 1;
		if ("HEAD".equals(ex.getRequestMethod())) {
			ex.getResponseHeaders().set("Content-Length", String.valueOf(len));
			ex.sendResponseHeaders(status, -1);
		} else {
			ex.sendResponseHeaders(status, len);
			for (int off = from; off <= to; off += 4096) {
				ex.getResponseBody().write(data, off, Math.min(4096, to + 1 - off));
				try {
					Thread.sleep(api.fileDelay);
				} catch (InterruptedException e) {
					throw new IOException(e);
				}
			}
		}
		ex.close();
	}
}
