/*
 * api, resources and doc each route a request by its path and answer through send, which sets the
 * status, an optional Content-Type and the body, then closes the exchange; an empty body goes out
 * with length -1, meaning no body. Uploads parse the body with form, which merges the fields from
 * query with multipart fields or takes a raw body as the file. The bytes are then written into the
 * shared Store while its lock is held, along with the uploader's avatar or resource list.
 * Downloads turn servlet and query into a Store path and hand it to serve, which answers 404 for a
 * missing file and 206 with Content-Range for a ranged request.
 */
package com.renvovan.standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands in for the RainbowChat server's web side apart from the REST jobs: the file servlets under
 * /resources/ (uploads kept in the Store's temporary folder and served back by file name), the
 * clause pages under /rainbowchat_pro/clause/, and the office-document converter on HTTP_DOC_URL,
 * which here keeps the document and answers with a URL that serves it unconverted.
 */
class FileServlets
{
	/** Uploader servlet → kind of file it keeps. */
	private static final Map<String, String> UP = Map.of("UserAvatarUploader", "avatar", "MsgImageUploader", "image",
			"MsgVoiceUploader", "voice", "MyPhotoUploder", "photo", "MyVoiceUploader", "pvoice", "BigFileUploader", "bigfile",
			"ShortVideoUploader", "video", "ShortVideoThumbUploader", "videothumb", "LocationPreviewUploader", "location");
	/** Downloader servlet → kind it serves (BinaryDownloader: the kind its action names, e.g. voice_d). */
	private static final Map<String, String> DOWN = Map.of("UserAvatarDownloader", "avatar", "BigFileDownloader", "bigfile",
			"ShortVideoDownloader", "video", "ShortVideoThumbDownloader", "videothumb", "BinaryDownloader", "");
	/** Where the clause pages are (the stand-in's own folder, from the project root). */
	static Path pages = Paths.get(System.getProperty("rainbowchat.standin.dir", "stubs/server"), "clause");

	/** HTTP_COMMON_CONTROLLER_URL: the REST jobs (POST rest_post) and the clause pages. */
	static void api(HttpExchange ex) throws IOException
	{
		String path = ex.getRequestURI().getPath();
		if ("POST".equals(ex.getRequestMethod()) && path.endsWith("/rest_post"))
			send(ex, 200, Rest.handle(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), ex).getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
		else if (path.contains("/clause/"))
			serve(ex, pages.resolve(Paths.get(path).getFileName().toString()));
		else
			send(ex, 404, new byte[0], null);
	}

	/** HTTP_SERVER_RESOURCES_URL: the uploader and downloader servlets. */
	static void resources(HttpExchange ex) throws IOException
	{
		String servlet = Paths.get(ex.getRequestURI().getPath()).getFileName().toString();
		Map<String, Object> q = query(ex);
		Store st = Store.get();
		if (UP.containsKey(servlet))
		{
			String kind = UP.get(servlet);
			Map<String, Object> f = form(ex, q);
			byte[] data = (byte[]) f.get("$file");
			String uid = (String) f.get("user_uid"), name = (String) f.getOrDefault("file_name", f.get("$filename"));
			if (data == null || name == null) { send(ex, 400, "0".getBytes(), "text/plain"); return; }
			synchronized (st)
			{
				if (kind.equals("bigfile") || kind.equals("video"))
				{
					// a chunked upload (chunk 0..chunks-1) appends; an unchunked one is the whole file
					int chunk = Rest.num(f.get("chunk")), chunks = f.get("chunks") == null ? 1 : Rest.num(f.get("chunks"));
					Files.write(st.file(kind, name), data, chunk == 0 ? new StandardOpenOption[]{StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING, StandardOpenOption.WRITE}
							: new StandardOpenOption[]{StandardOpenOption.CREATE, StandardOpenOption.APPEND});
					String md5 = (String) f.getOrDefault("file_md5", name);
					st.bigFiles.put(md5, new String[]{kind, name, chunk >= chunks - 1 ? "1" : "0"});
				}
				else
					st.putFile(kind, name, data);
				Store.User u = st.user(uid);
				if (kind.equals("avatar") && u != null) u.avatar = name;
				if ((kind.equals("photo") || kind.equals("pvoice")) && u != null)
				{
					Store.Res r = new Store.Res();
					r.id = st.newId(); r.uid = uid; r.fileName = name; r.type = kind.equals("photo") ? 0 : 1; r.size = data.length; r.time = Store.now();
					st.resources.add(r);
				}
			}
			send(ex, 200, "1".getBytes(), "text/plain");
		}
		else if (DOWN.containsKey(servlet))
		{
			String kind = DOWN.get(servlet), name = (String) q.get("file_name");
			if (kind.equals("avatar") && name == null && st.user((String) q.get("user_uid")) != null) name = st.user((String) q.get("user_uid")).avatar;
			if (kind.isEmpty()) kind = String.valueOf(q.get("action")).replaceFirst("_d$", "");
			if (name == null && q.get("file_md5") != null && st.bigFiles.get(q.get("file_md5")) != null) name = st.bigFiles.get(q.get("file_md5"))[1];
			Path p = name == null ? null : st.file(kind, name);
			// thumbnails ("th_" names) fall back to the full picture
			if (p != null && !Files.exists(p) && name.startsWith("th_")) p = st.file(kind, name.substring(3));
			serve(ex, p);
		}
		else
			send(ex, 404, new byte[0], null);
	}

	/** HTTP_DOC_URL: uploadDoc / uploadDocX / uploadExcel keep the document (multipart name, imfile); /doc/ serves it. */
	static void doc(HttpExchange ex) throws IOException
	{
		String path = ex.getRequestURI().getPath();
		if (path.startsWith("/doc/")) { serve(ex, Store.get().file("doc", path.substring(5))); return; }
		Map<String, Object> f = form(ex, query(ex));
		String name = (String) f.getOrDefault("name", f.get("$filename"));
		if (!path.startsWith("/upload") || f.get("$file") == null || name == null) { send(ex, 400, new byte[0], null); return; }
		Store.get().putFile("doc", name, (byte[]) f.get("$file"));
		send(ex, 200, ("http://" + ex.getRequestHeaders().getFirst("Host") + "/doc/" + name).getBytes(StandardCharsets.UTF_8), "text/plain");
	}

	//------------------------------------------------------------------ helpers
	/** Serves a file, from the byte a "Range: bytes=N-" header asks for (resumed downloads). */
	static void serve(HttpExchange ex, Path p) throws IOException
	{
		if (p == null || !Files.isRegularFile(p)) { send(ex, 404, new byte[0], null); return; }
		long from = 0, len = Files.size(p);
		String range = ex.getRequestHeaders().getFirst("Range");
		if (range != null && range.matches("bytes=\\d+-.*")) from = Math.min(len, Long.parseLong(range.replaceAll("bytes=(\\d+)-.*", "$1")));
		byte[] data = new byte[(int) (len - from)];
		try (RandomAccessFile f = new RandomAccessFile(p.toFile(), "r")) { f.seek(from); f.readFully(data); }
		if (from > 0) ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (len - 1) + "/" + len);
		String type = URLConnection.guessContentTypeFromName(p.getFileName().toString());
		send(ex, from > 0 ? 206 : 200, data, type != null ? type : "application/octet-stream");
	}

	static void send(HttpExchange ex, int code, byte[] body, String type) throws IOException
	{
		if (type != null) ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream o = ex.getResponseBody()) { o.write(body); }
	}

	static Map<String, Object> query(HttpExchange ex)
	{
		Map<String, Object> q = new HashMap<>();
		String raw = ex.getRequestURI().getRawQuery();
		if (raw != null)
			for (String kv : raw.split("&"))
			{
				int i = kv.indexOf('=');
				if (i > 0) q.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
			}
		return q;
	}

	private static final Pattern ATTR = Pattern.compile("; *(name|filename)=\"([^\"]*)\"");

	/**
	 * The query fields plus a posted form: multipart fields as text, the file part as "$file"
	 * (with "$filename"); any other body is the file itself.
	 */
	static Map<String, Object> form(HttpExchange ex, Map<String, Object> q) throws IOException
	{
		Map<String, Object> f = new HashMap<>(q);
		byte[] body = ex.getRequestBody().readAllBytes();
		String ct = ex.getRequestHeaders().getFirst("Content-Type");
		if (ct == null || !ct.contains("boundary="))
		{
			if (body.length > 0) f.put("$file", body);
			return f;
		}
		byte[] sep = ("--" + ct.substring(ct.indexOf("boundary=") + 9).replace("\"", "").trim()).getBytes(StandardCharsets.ISO_8859_1);
		for (int p = indexOf(body, sep, 0); p >= 0 && p + sep.length + 2 <= body.length && body[p + sep.length] != '-'; )
		{
			int h = p + sep.length + 2, d = indexOf(body, "\r\n\r\n".getBytes(), h) + 4, next = indexOf(body, sep, d);
			if (d < 4 || next < 0) break;
			Map<String, String> at = new HashMap<>();
			for (Matcher m = ATTR.matcher(new String(body, h, d - 4 - h, StandardCharsets.UTF_8)); m.find(); ) at.put(m.group(1), m.group(2));
			byte[] v = Arrays.copyOfRange(body, d, next - 2);
			if (at.containsKey("filename")) { f.put("$file", v); f.put("$filename", at.get("filename")); }
			else if (at.containsKey("name")) f.put(at.get("name"), new String(v, StandardCharsets.UTF_8));
			p = next;
		}
		return f;
	}

	static int indexOf(byte[] a, byte[] b, int from)
	{
		outer:
		for (int i = Math.max(0, from); i <= a.length - b.length; i++)
		{
			for (int k = 0; k < b.length; k++) if (a[i + k] != b[k]) continue outer;
			return i;
		}
		return -1;
	}
}
