package com.alsadex.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.ToLongFunction;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.DeflaterOutputStream;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;

/**
 * Remplaçant du back end de l'application (le centre mobile joint par GoomeoApp.getCurrentHost(),
 * getSecureCurrentHost() et getDemoUrl()), qu'on ne peut pas joindre ici. Petit serveur HTTP sur
 * 127.0.0.1 qui répond à chaque chemin que le client appelle (/mapi/..., /api/confi/..., les fichiers
 * /data/<événement>/...) comme le client les lit : JSON compressé zlib, sauf pollandroid et
 * pollmsgandroid en JSON simple. Il répond aussi à la recherche de Twitter telle que twitter4j 2.2.6
 * la lit (GET <twitter4j.searchBaseURL>search.json).
 *
 * Tout vient du dossier de données ou de ce que l'application a envoyé :
 * <pre>
 *   hats.json                  {"code multi":["id événement",...]}
 *   id/event.json              l'événement (c, k, tz, l, f, j, i, h, m...)
 *   id/modules/nom.json        un module par fichier (menu, scheduler, info, live, map, media,
 *                              visit, exhibitor, weblink, speaker, product, qrcode)
 *   id/news.json, wall.json, msges.json, tweets.json, confi.json (votes des conférences)
 *   id/data/...                fichiers servis sous /data/id/...
 * </pre>
 * Les fichiers sont relus à chaque requête ; "{host}" y devient l'adresse appelée par le client.
 * Les envois (mur, push, rapport, stats, plantages, questions, votes, avis) sont gardés en mémoire,
 * et un message posté sur le mur revient ensuite dans getmsgwall.
 */
public class BackEnd {

	/** Nom du module (paramètre module=) et sa balise dans getevent, dans l'ordre de getevent. */
	private static final String[][] MODULES = { { "menu", "m" }, { "scheduler", "sh" }, { "info", "i" },
			{ "map", "mp" }, { "media", "me" }, { "exhibitor", "e" }, { "speaker", "sp" }, { "visit", "mv" },
			{ "weblink", "wl" }, { "live", "lv" }, { "qrcode", "qr" }, { "product", "pdt" } };
	/** Modules en base : à version égale, le client ne lit que v (et d). */
	private static final List<String> DB_MODULES = Arrays.asList("scheduler", "map", "exhibitor", "speaker", "product");

	private final File dir;
	private final HttpServer server;
	private final ExecutorService pool;
	private final ObjectMapper mapper = new ObjectMapper();
	private final Map<String, List<Map<String, String>>> posted = new HashMap<String, List<Map<String, String>>>();
	/** Messages postés sur le mur, par événement. */
	private final Map<String, List<JsonNode>> wall = new HashMap<String, List<JsonNode>>();

	private BackEnd(int port, File dataDir) throws IOException {
		dir = dataDir;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "back-end");
			t.setDaemon(true);
			return t;
		});
		server.setExecutor(pool);
		server.createContext("/", this::handle);
		server.start();
	}

	public static BackEnd start(int port, File dataDir) {
		try {
			return new BackEnd(port, dataDir);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
		pool.shutdownNow();
	}

	/** Les champs reçus sur ce chemin, requête par requête (pour un multipart : nom -> texte ou nom de fichier). */
	public List<Map<String, String>> posted(String path) {
		synchronized (posted) {
			List<Map<String, String>> l = posted.get(path);
			return l == null ? Collections.<Map<String, String>>emptyList() : new ArrayList<Map<String, String>>(l);
		}
	}

	public static void main(String[] args) {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
		File data = new File(args.length > 1 ? args[1] : "stubs/event");
		BackEnd b = start(port, data);
		System.out.println("Back end de remplacement sur http://127.0.0.1:" + b.port() + " (données : " + data.getAbsolutePath() + ")");
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			if (path.startsWith("/data/")) {
				file(ex, path.substring(6));
				return;
			}
			Map<String, String> f = form(ex);
			synchronized (posted) {
				posted.computeIfAbsent(path, k -> new ArrayList<Map<String, String>>()).add(f);
			}
			String host = "http://" + ex.getRequestHeaders().getFirst("Host");
			String evt = f.containsKey("idEvent") && f.get("idEvent").matches("\\d+") ? f.get("idEvent") : "-";
			ObjectNode out = mapper.createObjectNode();
			switch (path) {
			case "/mapi/event/getevents":
				zlib(ex, events(host, null, f.get("search")));
				break;
			case "/mapi/event/getmultievents":
				JsonNode hats = read(host, "hats.json");
				zlib(ex, events(host, hats == null ? mapper.createArrayNode() : hats.path(String.valueOf(f.get("multi"))), f.get("search")));
				break;
			case "/mapi/event/geteventstand":
				JsonNode e = read(host, evt + "/event.json");
				if (e == null) {
					send(ex, 404, "text/plain", new byte[0]);
				} else {
					out.put("a", e);
					zlib(ex, out);
				}
				break;
			case "/mapi/event/getevent":
				if (read(host, evt + "/event.json") == null) {
					send(ex, 404, "text/plain", new byte[0]);
					break;
				}
				ObjectNode ml = out.putObject("ml");
				for (String[] m : MODULES) {
					JsonNode mod = read(host, evt + "/modules/" + m[0] + ".json");
					if (mod != null) {
						ml.put(m[1], mod);
					}
				}
				zlib(ex, out);
				break;
			case "/mapi/event/getmodule":
				module(ex, host, evt, f);
				break;
			case "/mapi/live/pollandroid":
				int last = number(f.get("last"), 0);
				int nb = 0, top = last;
				for (JsonNode n : items(read(host, evt + "/news.json"), "nws")) {
					int id = number(n.get("id").getTextValue(), 0);
					if (id > last) {
						nb++;
					}
					top = Math.max(top, id);
				}
				out.put("nb", String.valueOf(nb));
				out.put("last", String.valueOf(top));
				plain(ex, out);
				break;
			case "/mapi/live/getmsgnews":
				out.put("nws", page(items(read(host, evt + "/news.json"), "nws"), f));
				zlib(ex, out);
				break;
			case "/mapi/live/getmsgwall":
				out.put("wls", page(wall(host, evt), f));
				zlib(ex, out);
				break;
			case "/mapi/live/addmsgwall":
				out.put("wls", post(host, evt, f));
				zlib(ex, out);
				break;
			case "/mapi/live/pollmsgandroid":
				long since = number(f.get("last"), 0);
				List<JsonNode> msges = new ArrayList<JsonNode>();
				for (JsonNode m : items(read(host, evt + "/msges.json"), "msges")) {
					if (number(m.get("d").getTextValue(), 0) > since) {
						msges.add(m);
					}
				}
				msges.sort(Comparator.comparingLong(m -> number(m.get("d").getTextValue(), 0)));
				out.putArray("msges").addAll(msges);
				plain(ex, out);
				break;
			case "/mapi/event/report":
			case "/mapi/stats/dl":
			case "/mapi/stats/event":
			case "/mapi/event/push":
			case "/mapi/event/nopush":
			case "/mapi/bug/mail":
				// Reçu et gardé : le client ne lit que la présence d'une réponse.
				zlib(ex, out);
				break;
			case "/search.json":
				search(ex, host, f);
				break;
			case "/api/confi/htmlquestion":
			case "/api/confi/htmlvote":
			case "/api/confi/htmlfeedback":
				conference(ex, host, evt, path, f);
				break;
			default:
				send(ex, 404, "text/plain", new byte[0]);
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", new byte[0]);
		}
	}

	/** getmodule : le module demandé, le menu sous "m" ; un module en base inchangé se réduit à v et d. */
	private void module(HttpExchange ex, String host, String evt, Map<String, String> f) throws IOException {
		String name = String.valueOf(f.get("module"));
		JsonNode mod = null;
		for (String[] m : MODULES) {
			if (m[0].equals(name)) {
				mod = read(host, evt + "/modules/" + name + ".json");
			}
		}
		if (mod == null) {
			send(ex, 404, "text/plain", new byte[0]);
			return;
		}
		ObjectNode out = mapper.createObjectNode();
		String version = f.get("version");
		if (name.equals("menu")) {
			out.put("m", mod);
		} else if (DB_MODULES.contains(name) && version != null
				&& version.trim().equals(mod.get("v").asText().trim())) {
			out.put("v", mod.get("v"));
			out.put("d", mod.get("d"));
		} else {
			out = (ObjectNode) mod;
		}
		zlib(ex, out);
	}

	/** Les événements, restreints aux ids donnés, et à la recherche (titre, lieu, ville). */
	private JsonNode events(String host, JsonNode ids, String search) throws IOException {
		ObjectNode out = mapper.createObjectNode();
		ArrayNode list = out.putObject("a").putArray("b");
		String s = search == null ? "" : search.replaceFirst("^@", "").toLowerCase();
		File[] dirs = dir.listFiles(File::isDirectory);
		if (dirs == null) {
			return out;
		}
		Arrays.sort(dirs, Comparator.comparingInt(d -> number(d.getName(), 0)));
		for (File d : dirs) {
			JsonNode e = read(host, d.getName() + "/event.json");
			if (e == null || (ids != null && !ids.toString().contains("\"" + d.getName() + "\""))) {
				continue;
			}
			String text = (e.path("k").asText() + " " + e.path("m").path("m1").asText() + " "
					+ e.path("m").path("m5").path("m52").asText()).toLowerCase();
			if (text.contains(s)) {
				list.add(e);
			}
		}
		return out;
	}

	/** Le mur de l'événement : les messages du dossier puis ceux postés. */
	private List<JsonNode> wall(String host, String evt) throws IOException {
		List<JsonNode> all = items(read(host, evt + "/wall.json"), "wls");
		synchronized (wall) {
			all.addAll(wall.getOrDefault(evt, Collections.<JsonNode>emptyList()));
		}
		return all;
	}

	/** addmsgwall : le message reçoit l'id suivant et l'heure de réception. */
	private ArrayNode post(String host, String evt, Map<String, String> f) throws IOException {
		ArrayNode out = mapper.createArrayNode();
		String content = f.get("content");
		if (content == null || content.trim().length() == 0) {
			return out;
		}
		synchronized (wall) {
			int id = 0;
			for (JsonNode m : wall(host, evt)) {
				id = Math.max(id, number(m.get("id").getTextValue(), 0));
			}
			ObjectNode m = out.addObject();
			m.put("id", String.valueOf(id + 1));
			m.put("idp", f.containsKey("id_parent") ? f.get("id_parent") : "0");
			m.put("nm", f.containsKey("name") ? f.get("name") : "");
			m.put("ic", f.get("icon") == null || f.get("icon").equals("null") ? "" : f.get("icon"));
			m.put("ct", content);
			m.put("hg", "0");
			m.put("d2", String.valueOf(System.currentTimeMillis() / 1000));
			wall.computeIfAbsent(evt, k -> new ArrayList<JsonNode>()).add(m);
		}
		return out;
	}

	/** Une page de news ou de messages : since < id < until, les plus récents d'abord, count au plus. */
	private ArrayNode page(List<JsonNode> all, Map<String, String> f) {
		int since = number(f.get("since"), 0);
		int until = number(f.get("until"), Integer.MAX_VALUE);
		int count = number(f.get("count"), Integer.MAX_VALUE);
		ToLongFunction<JsonNode> id = n -> number(n.get("id").getTextValue(), 0);
		all.sort(Comparator.comparingLong(id).reversed());
		ArrayNode out = mapper.createArrayNode();
		for (JsonNode n : all) {
			if (id.applyAsLong(n) > since && id.applyAsLong(n) < until && out.size() < count) {
				out.add(n);
			}
		}
		return out;
	}

	/** Recherche de twitter4j 2.2.6 : les tweets du dossier qui répondent à l'un des termes de q (séparés par OR). */
	private void search(HttpExchange ex, String host, Map<String, String> f) throws IOException {
		String q = f.containsKey("q") ? f.get("q") : "";
		int rpp = number(f.get("rpp"), 15);
		long sinceId = number(f.get("since_id"), 0);
		List<JsonNode> found = new ArrayList<JsonNode>();
		File[] dirs = dir.listFiles(File::isDirectory);
		for (File d : dirs == null ? new File[0] : dirs) {
			for (JsonNode t : items(read(host, d.getName() + "/tweets.json"), "results")) {
				if (t.path("id").asLong() > sinceId && matches(t, q)) {
					found.add(t);
				}
			}
		}
		found.sort(Comparator.comparingLong((JsonNode t) -> t.path("id").asLong()).reversed());
		ObjectNode out = mapper.createObjectNode();
		ArrayNode res = out.putArray("results");
		long max = sinceId;
		// The page parameter is only echoed back and never shifts the results, so each call
		// returns the newest rpp matches above since_id and page 2 repeats page 1. Twitter's
		// search used page to step through older results. rpp also has no upper bound here, while
		// Twitter capped it at 100.
		for (JsonNode t : found.subList(0, Math.min(rpp, found.size()))) {
			res.add(t);
			max = Math.max(max, t.path("id").asLong());
		}
		String query = URLEncoder.encode(q, "UTF-8");
		out.put("max_id", max);
		out.put("since_id", sinceId);
		out.put("refresh_url", "?since_id=" + max + "&q=" + query);
		out.put("results_per_page", rpp);
		out.put("page", number(f.get("page"), 1));
		out.put("completed_in", 0.001);
		out.put("query", query);
		send(ex, 200, "application/json; charset=UTF-8", mapper.writeValueAsBytes(out));
	}

	private static boolean matches(JsonNode tweet, String q) {
		String text = tweet.path("text").asText().toLowerCase();
		// Only " or " (any case) splits the query, and each remaining term, spaces included, must
		// match as one run of text. Twitter's search joined space-separated words with AND and
		// read operators such as a leading minus or quoted phrases, which this code treats as
		// literal text.
		for (String term : q.toLowerCase().split("\\s+or\\s+")) {
			term = term.trim();
			if (term.startsWith("from:")) {
				if (tweet.path("from_user").asText().equalsIgnoreCase(term.substring(5))) {
					return true;
				}
			} else if (term.startsWith("to:")) {
				if (tweet.path("to_user").asText().equalsIgnoreCase(term.substring(3))) {
					return true;
				}
			} else if (term.length() > 0 && Pattern.compile("(^|[^\\w])#?" + Pattern.quote(term.replaceFirst("^#", "")) + "\\b").matcher(text).find()) {
				return true;
			}
		}
		return false;
	}

	/** Pages des conférences interactives : questions, votes et avis de la séance idConf, et ce qui y a été envoyé. */
	private void conference(HttpExchange ex, String host, String evt, String path, Map<String, String> f) throws IOException {
		String conf = String.valueOf(f.get("idConf"));
		JsonNode session = null;
		JsonNode sch = read(host, evt + "/modules/scheduler.json");
		for (JsonNode s : items(sch, "es")) {
			if (s.get("id").getTextValue().equals(conf) && s.has("itv")) {
				session = s;
			}
		}
		StringBuilder b = new StringBuilder("<html><head><meta charset=\"UTF-8\"></head><body>");
		if (session == null) {
			b.append("<p>Conférence inconnue</p></body></html>");
			send(ex, 404, "text/html; charset=UTF-8", b.toString().getBytes(StandardCharsets.UTF_8));
			return;
		}
		b.append("<h3>").append(esc(session.get("n").getTextValue())).append("</h3>");
		List<Map<String, String>> sent = new ArrayList<Map<String, String>>();
		for (Map<String, String> p : posted(path)) {
			if (evt.equals(p.get("idEvent")) && conf.equals(p.get("idConf"))) {
				sent.add(p);
			}
		}
		StringBuilder form = new StringBuilder("<form method=\"post\" action=\"" + path + "\">");
		for (String k : new String[] { "idPhone", "idEvent", "idConf", "apiKey", "lang" }) {
			form.append("<input type=\"hidden\" name=\"").append(k).append("\" value=\"").append(esc(f.get(k))).append("\">");
		}
		if (path.endsWith("question")) {
			b.append("<ul>");
			for (Map<String, String> p : sent) {
				if (p.containsKey("question") && p.get("question").trim().length() > 0) {
					b.append("<li>").append(esc(p.get("question"))).append("</li>");
				}
			}
			b.append("</ul>").append(form).append("<textarea name=\"question\"></textarea><input type=\"submit\" value=\"Poser la question\"></form>");
		} else if (path.endsWith("vote")) {
			JsonNode poll = read(host, evt + "/confi.json");
			poll = poll == null ? null : poll.get(conf);
			if (poll == null) {
				b.append("<p>Aucun vote en cours</p>");
			} else {
				b.append("<p>").append(esc(poll.get("q").getTextValue())).append("</p>").append(form);
				for (int i = 0; i < poll.get("c").size(); i++) {
					int n = 0;
					for (Map<String, String> p : sent) {
						n += String.valueOf(i).equals(p.get("vote")) ? 1 : 0;
					}
					b.append("<label><input type=\"radio\" name=\"vote\" value=\"").append(i).append("\">")
							.append(esc(poll.get("c").get(i).getTextValue())).append(" (").append(n).append(")</label><br>");
				}
				b.append("<input type=\"submit\" value=\"Voter\"></form>");
			}
		} else if (!session.has("fd")) {
			b.append("<p>Pas d'avis pour cette conférence</p>");
		} else {
			int n = 0, sum = 0;
			for (Map<String, String> p : sent) {
				if (p.containsKey("note")) {
					n++;
					sum += number(p.get("note"), 0);
				}
			}
			b.append("<p>").append(n).append(" avis").append(n > 0 ? ", moyenne " + (sum / n) + "/5" : "").append("</p>").append(form)
					.append("<select name=\"note\"><option>1</option><option>2</option><option>3</option><option>4</option><option>5</option></select>")
					.append("<textarea name=\"avis\"></textarea><input type=\"submit\" value=\"Donner mon avis\"></form>");
		}
		b.append("</body></html>");
		send(ex, 200, "text/html; charset=UTF-8", b.toString().getBytes(StandardCharsets.UTF_8));
	}

	/** Un fichier de /data/<événement>/... pris dans <dossier>/<événement>/data/... */
	private void file(HttpExchange ex, String rest) throws IOException {
		int slash = rest.indexOf('/');
		File f = slash < 0 ? null : new File(new File(dir, rest.substring(0, slash)), "data/" + rest.substring(slash + 1));
		if (f == null || !f.isFile()) {
			send(ex, 404, "text/plain", new byte[0]);
			return;
		}
		String n = f.getName().toLowerCase();
		String type = n.endsWith(".png") ? "image/png" : n.endsWith(".jpg") ? "image/jpeg" : n.endsWith(".pdf") ? "application/pdf"
				: n.endsWith(".html") ? "text/html; charset=UTF-8" : "application/octet-stream";
		send(ex, 200, type, Files.readAllBytes(f.toPath()));
	}

	/** Un fichier JSON du dossier, "{host}" remplacé ; null s'il n'existe pas. */
	private JsonNode read(String host, String name) throws IOException {
		File f = new File(dir, name);
		if (!f.isFile()) {
			return null;
		}
		return mapper.readTree(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8).replace("{host}", host));
	}

	private static List<JsonNode> items(JsonNode root, String key) {
		List<JsonNode> l = new ArrayList<JsonNode>();
		if (root != null && root.has(key)) {
			for (Iterator<JsonNode> it = root.get(key).getElements(); it.hasNext();) {
				l.add(it.next());
			}
		}
		return l;
	}

	/** Les champs de la requête : la query, puis le corps (formulaire urlencodé ou multipart). */
	private static Map<String, String> form(HttpExchange ex) throws IOException {
		Map<String, String> f = new LinkedHashMap<String, String>();
		byte[] body = ex.getRequestBody().readAllBytes();
		String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		Matcher cs = Pattern.compile("charset=\"?([^;\"]+)").matcher(type);
		Charset charset = cs.find() ? Charset.forName(cs.group(1)) : StandardCharsets.UTF_8;
		if (ex.getRequestURI().getRawQuery() != null) {
			decode(ex.getRequestURI().getRawQuery(), StandardCharsets.UTF_8, f);
		}
		Matcher bd = Pattern.compile("boundary=\"?([^;\"]+)").matcher(type);
		if (type.startsWith("multipart/") && bd.find()) {
			String all = new String(body, StandardCharsets.ISO_8859_1);
			for (String part : all.split("--" + Pattern.quote(bd.group(1)))) {
				int h = part.indexOf("\r\n\r\n");
				Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(part);
				if (h < 0 || !name.find()) {
					continue;
				}
				String head = part.substring(0, h);
				Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
				String value = part.substring(h + 4, part.lastIndexOf("\r\n"));
				f.put(name.group(1), file.find() ? file.group(1) : new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
			}
		} else {
			decode(new String(body, StandardCharsets.ISO_8859_1), charset, f);
		}
		return f;
	}

	private static void decode(String s, Charset charset, Map<String, String> f) throws IOException {
		for (String pair : s.split("&")) {
			if (pair.length() > 0) {
				int eq = pair.indexOf('=');
				String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), charset.name());
				f.put(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), charset.name()));
			}
		}
	}

	private static int number(String s, int def) {
		try {
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			return def;
		}
	}

	private static String esc(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
	}

	private void zlib(HttpExchange ex, JsonNode json) throws IOException {
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		DeflaterOutputStream z = new DeflaterOutputStream(bo);
		z.write(mapper.writeValueAsBytes(json));
		z.close();
		send(ex, 200, "application/octet-stream", bo.toByteArray());
	}

	private void plain(HttpExchange ex, JsonNode json) throws IOException {
		send(ex, 200, "application/json; charset=UTF-8", mapper.writeValueAsBytes(json));
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		OutputStream os = ex.getResponseBody();
		os.write(body);
		os.close();
	}
}
