// Stands in for the delivery center's servers, which can't be had here: the center server (TCP on
// each center's two loopback addresses, port 30000: the center socket and the rider socket, KSC5601
// lines) and the web server (HTTP for the WebServer base URL, HTTPS for https://app.example/... on 443
// and https://geo.example:45626/...). Loopback only. It answers from stubs/server/data.txt and from
// each request. Tests start it in-process with start()/stop(); main() runs it from a console.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONObject;

import kr.co.galvazo.aes.AES_Convert;

import static java.nio.charset.StandardCharsets.UTF_8;

public class StandInServer {
	public static final int PORT = 30000, HTTP_PORT = 38080, APP_PORT = 443, GEO_PORT = 45626;
	static final String DIR = "stubs/server/";
	static final Charset KS = Charset.forName("KSC5601");
	static final ZoneId SEOUL = ZoneId.of("Asia/Seoul");
	static final DateTimeFormatter DT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	static final String LOAD = "/app.delivery.galvazo/app.rider.load.php", MAIN = "/appdata/deliverymain/deliverymainload.asp";
	/** The path each web request (by key1) is sent to. */
	static final Map<String, String> PATHS = Map.of("manload", MAIN, "riderjusoload", MAIN, "locationagree", MAIN,
			"sawonpay", LOAD, "sawondeliverylist", LOAD, "sawonpaylist", LOAD,
			"balanceaccounts", "/app.delivery.galvazo/app.rider.edit.php",
			"rider_assign", "/app.delivery.galvazo/rider/app.rider.f.load.php",
			"road", "/api/daum/newjibun.php");

	// Data records as split from their lines (see data.txt); times already made absolute.
	final Map<String, String[]> centers = new LinkedHashMap<>(), addrs = new LinkedHashMap<>(), companies = new LinkedHashMap<>();
	final List<String[]> riders = new ArrayList<>(), groups = new ArrayList<>(), fees = new ArrayList<>(),
			calls = new ArrayList<>(), deliveries = new ArrayList<>(), pays = new ArrayList<>();
	final List<Ord> orders = new ArrayList<>();
	final List<String> centerLines = new ArrayList<>(), riderLines = new ArrayList<>();
	final List<Map<String, String>> webRequests = new ArrayList<>();
	final List<Conn> conns = new CopyOnWriteArrayList<>();
	final List<Closeable> sockets = new ArrayList<>();
	final List<Thread> acceptors = new ArrayList<>();
	final List<HttpServer> webs = new ArrayList<>();
	int callSeq;

	/** A rider's order: the 39 fields of kr.co.galvazo.delivery.Order in declaration order. */
	static class Ord {
		final String phone, center;
		final String[] f = new String[39];
		String[] addr;

		Ord(String phone, String center) {
			this.phone = phone;
			this.center = center;
			Arrays.fill(f, "");
		}
	}

	/** One accepted connection: a center socket, or a rider socket (phone set by its log-on). */
	static class Conn {
		final Socket s;
		final String center;
		final boolean rider;
		volatile String phone;

		Conn(Socket s, String center, boolean rider) {
			this.s = s;
			this.center = center;
			this.rider = rider;
		}

		synchronized void send(String line) {
			try {
				OutputStream o = s.getOutputStream();
				o.write((line + "\n").getBytes(KS));
				o.flush();
			} catch (IOException e) {
			}
		}
	}

	public StandInServer() throws IOException {
		for (String l : Files.readAllLines(Paths.get(DIR + "data.txt"), UTF_8))
			if (!l.isBlank() && !l.startsWith("#") && !command(l)) throw new IOException("bad data line: " + l);
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + HTTP_PORT;
	}

	/** Binds every port: 30000 on each center's center_ip and rider_ip, HTTP_PORT, APP_PORT, GEO_PORT. */
	public synchronized void start() throws IOException {
		try {
			for (String[] c : centers.values()) {
				listen(c[3], c[1], false);
				listen(c[4], c[1], true);
			}
			KeyStore ks = KeyStore.getInstance("PKCS12");
			char[] pass = "standin".toCharArray();
			try (InputStream in = Files.newInputStream(Paths.get(DIR + "server.p12"))) {
				ks.load(in, pass);
			}
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(ks, pass);
			SSLContext ssl = SSLContext.getInstance("TLS");
			ssl.init(kmf.getKeyManagers(), null, null);
			web(HttpServer.create(new InetSocketAddress("127.0.0.1", HTTP_PORT), 0));
			for (int port : new int[] { APP_PORT, GEO_PORT }) {
				HttpsServer h = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
				h.setHttpsConfigurator(new HttpsConfigurator(ssl));
				web(h);
			}
		} catch (Exception e) {
			stop();
			throw e instanceof IOException ? (IOException) e : new IOException(e);
		}
	}

	public void stop() {
		List<HttpServer> w;
		List<Thread> a;
		synchronized (this) {
			for (Closeable c : sockets) close(c);
			for (Conn c : conns) close(c.s);
			sockets.clear();
			conns.clear();
			w = new ArrayList<>(webs);
			webs.clear();
			a = new ArrayList<>(acceptors);
			acceptors.clear();
		}
		// Outside the lock: a request being answered waits for it, and stop waits for the request.
		for (HttpServer h : w) h.stop(0);
		// A closed listener is let go only when its accept() returns, so a start right after can bind again.
		for (Thread t : a)
			try {
				t.join(2000);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
	}

	/** Lines received on the center sockets / rider sockets, without keep-alives and '\n'. */
	public synchronized List<String> centerLines() {
		return new ArrayList<>(centerLines);
	}

	public synchronized List<String> riderLines() {
		return new ArrayList<>(riderLines);
	}

	/** Each web request's fields as received (AES values not decoded), plus "path". */
	public synchronized List<Map<String, String>> webRequests() {
		return new ArrayList<>(webRequests);
	}

	/** The open links, each as its center id and the address it reached, sorted ("C02 127.0.0.3"). */
	public List<String> links() {
		List<String> r = new ArrayList<>();
		for (Conn c : conns) r.add(c.center + " " + c.s.getLocalAddress().getHostAddress());
		Collections.sort(r);
		return r;
	}

	/** The rider's stored orders, each as the fields of its ORDER line. */
	public synchronized List<String[]> orders(String phone) {
		List<String[]> r = new ArrayList<>();
		for (Ord o : orders) if (o.phone.equals(phone)) r.add(o.f.clone());
		return r;
	}

	/**
	 * A data line (see data.txt) adds or replaces a record: a call is pushed to its center's center
	 * sockets as ZPHONE5009_P, an order to its rider's rider socket, a rider's rules to it as TIMER.
	 * Commands: notice|003|text, notice|006|text, notice|1003|text|title (to every center socket);
	 * remove|center|com id|sale no (ZPHONE5021_P); clear|center (ZPHONE5010_P) and newday|center
	 * (ZPHONE5001_P) drop the center's open calls. Returns false for a line it can't use.
	 */
	public synchronized boolean command(String line) {
		String[] f = line.trim().split("\\|", -1);
		try {
			switch (f[0]) {
			case "center": centers.put(f[1], f); break;
			case "addr": addrs.put(f[1], f); break;
			case "company": companies.put(f[1], f); break;
			case "rider":
				riders.removeIf(r -> r[1].equals(f[1]) && r[3].equals(f[3]));
				riders.add(f);
				for (Conn c : conns) if (c.rider && f[1].equals(c.phone) && f[3].equals(c.center)) c.send(timerLine(f));
				break;
			case "group": groups.add(f); break;
			case "fee": fees.add(f); break;
			case "delivery":
				for (int i = 10; i < 13; i++) f[i] = day(f[i]);
				deliveries.add(f);
				break;
			case "pay":
				f[2] = day(f[2]);
				pays.add(f);
				break;
			case "call": {
				f[5] = LocalDateTime.now(SEOUL).minusMinutes(Long.parseLong(f[5])).format(DT);
				String l = callLine(f);
				calls.remove(findCall(f[1], f[2], f[3]));
				calls.add(f);
				toCenter(f[1], l);
				break;
			}
			case "order": {
				Ord o = order(f[1], f[2], f[3], f[4], f[5], f[6], f[7], f[8], Integer.parseInt(f[9]),
						LocalDateTime.now(SEOUL).minusMinutes(Long.parseLong(f[10])).format(DT), f[11]);
				orders.removeIf(x -> x.f[0].equals(o.f[0]));
				orders.add(o);
				sendOrder(o);
				break;
			}
			case "notice":
				if (!f[1].matches("003|006|1003") || f.length < ("1003".equals(f[1]) ? 4 : 3)) return false;
				toCenter(null, "ZPHONE" + f[1] + "_P|" + String.join("|", Arrays.copyOfRange(f, 2, f.length)));
				break;
			case "remove": {
				String[] k = findCall(f[1], f[2], f[3]);
				if (k == null) return false;
				calls.remove(k);
				toCenter(f[1], "ZPHONE5021_P|" + f[1] + "||" + f[2] + "|" + f[3]);
				break;
			}
			case "clear":
			case "newday":
				if (!centers.containsKey(f[1])) return false;
				calls.removeIf(k -> k[1].equals(f[1]));
				toCenter(f[1], f[0].equals("clear") ? "ZPHONE5010_P|" + f[1] : "ZPHONE5001_P|" + f[1] + "|" + LocalDate.now(SEOUL));
				break;
			default: return false;
			}
			return true;
		} catch (RuntimeException e) {
			return false;
		}
	}

	public static void main(String[] args) throws Exception {
		StandInServer s = new StandInServer();
		s.start();
		System.out.println("Stand-in servers: center sockets on port " + PORT + " (" + s.centers.size() + " centers), web "
				+ s.baseUrl() + ", https://app.example:" + APP_PORT + ", https://geo.example:" + GEO_PORT
				+ ". Type a data line or a command (notice|003|text ...), or quit.");
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, UTF_8));
		String l;
		while ((l = in.readLine()) != null && !l.trim().equals("quit"))
			if (!l.isBlank()) System.out.println(s.command(l) ? "ok" : "?");
		if (l == null) Thread.sleep(Long.MAX_VALUE);
		s.stop();
	}

	// ---- center server ----

	void listen(String ip, String center, boolean rider) throws IOException {
		ServerSocket ss = new ServerSocket();
		ss.setReuseAddress(true);
		sockets.add(ss);
		ss.bind(new InetSocketAddress(ip, PORT));
		acceptors.add(daemon(() -> {
			try {
				while (true) {
					Conn c = new Conn(ss.accept(), center, rider);
					conns.add(c);
					if (!rider) sendCalls(c);
					daemon(() -> read(c));
				}
			} catch (IOException e) {
			}
		}));
	}

	/** A line ends at '\n'. */
	void read(Conn c) {
		try (Socket s = c.s) {
			InputStream in = new BufferedInputStream(s.getInputStream());
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			for (int b = 0; b != -1; ) {
				b = in.read();
				if (b >= 0 && b != '\n') buf.write(b);
				else if (buf.size() > 0) {
					line(c, buf.toString(KS));
					buf.reset();
				}
			}
		} catch (IOException e) {
		}
		conns.remove(c);
	}

	synchronized void sendCalls(Conn c) {
		StringBuilder sb = new StringBuilder("ZPHONE5008_P|" + c.center);
		for (String[] k : calls) if (k[1].equals(c.center)) sb.append("||").append(k[2]).append('|').append(k[3]);
		c.send(sb.toString());
		for (String[] k : calls) if (k[1].equals(c.center)) c.send(callLine(k));
	}

	synchronized void line(Conn c, String s) {
		while (s.startsWith("NOOP")) s = s.substring(4);
		if (s.isEmpty()) return;
		(c.rider ? riderLines : centerLines).add(s);
		String[] f = s.split("\\|", -1);
		try {
			if (c.rider) {
				// '@' + cmd + sub + |phone|a|b|c|d|e: C0 logs the rider on, C1 off.
				if (s.startsWith("@C0")) {
					c.phone = f[1];
					for (String[] r : riders) if (r[1].equals(c.phone) && r[3].equals(c.center)) c.send(timerLine(r));
					for (Ord o : orders) if (o.phone.equals(c.phone) && o.center.equals(c.center)) c.send(orderLine(o));
				} else if (s.startsWith("@C1")) c.phone = null;
				return;
			}
			switch (f[0]) {
			case "ZPHONE5002": claim(c, f); break;
			case "ZPHONE011": feeFor(c, f); break;
			case "ZPHONE012": addressOf(c, f); break;
			case "ZPHONE6001": history(c, f); break;
			case "ZPHONE6002": detail(c, f); break;
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
	}

	/** ZPHONE5002|phone|part||com id|sale no|company|address: 1 claimed, 2 taken already, 0 no such call. */
	void claim(Conn c, String[] f) {
		String[] k = findCall(c.center, f[4], f[5]);
		String res = k != null ? "1" : findOrder(null, f[4], f[5]) != null ? "2" : "0";
		c.send("ZPHONE5002_P|" + f[1] + "||" + rec(f[4], f[5], f[6], f[7], res));
		if (k == null) return;
		calls.remove(k);
		toCenter(c.center, "ZPHONE5021_P|" + c.center + "||" + f[4] + "|" + f[5]);
		Ord o = order(f[1], c.center, f[4], f[5], k[6], k[7], k[8], k[9], 1, k[5], k[10]);
		orders.add(o);
		sendOrder(o);
	}

	/**
	 * ZPHONE011|phone|com id||sale no|price|area|bunji|apt: the fee and distance from the company to
	 * the address, read by GeoMapView by position (4 km, 5 seconds at 30 km/h, 6 metres, 7 fee,
	 * 13/14 the address's KATEC point, 15 result: 1 ok, 6 no such order, 0 no point, 4 too far).
	 */
	void feeFor(Conn c, String[] f) {
		Ord o = findOrder(f[1], f[2], f[4]);
		String[] a = o == null ? null : findAddr(f[6], f[7], f[8]);
		long m = a == null ? 0 : dist(addrs.get(companies.get(o.f[11])[5]), a);
		int fee = a == null ? 0 : fee(m);
		String res = o == null ? "6" : a == null ? "0" : fee < 0 ? "4" : "1";
		String price = o != null && "x".equals(f[5]) ? o.f[5] : f[5];
		c.send(String.join("|", "ZPHONE011_P", f[1], "", f[2], String.format(Locale.ROOT, "%.1f", m / 1000.0), Long.toString(m * 12 / 100),
				Long.toString(m), Integer.toString(Math.max(fee, 0)), f[4], f[6], f[7], f[8], price,
				a == null ? "0" : a[13], a == null ? "0" : a[14], res));
		if (!"1".equals(res)) return;
		o.f[5] = price;
		move(o, a);
		sendOrder(o);
	}

	/** ZPHONE012|phone|com id||sale no: the order's area|bunji|apt (x = none)|mcode|1, or 0 when unknown. */
	void addressOf(Conn c, String[] f) {
		Ord o = findOrder(f[1], f[2], f[4]);
		String[] a = o == null ? null : o.addr;
		c.send("ZPHONE012_P|" + f[1] + "||" + f[2] + "|" + f[4] + "|"
				+ (a == null ? "x|x|x|x|0" : area(a) + "|" + a[8] + "|" + (a[9].isEmpty() ? "x" : a[9]) + "|" + a[2] + "|1"));
	}

	/** ZPHONE6001|phone|A||from|to: requested|completed|amount|fee|tax|pay type|company|com id|sale no per delivery. */
	void history(Conn c, String[] f) {
		StringBuilder sb = new StringBuilder("ZPHONE6001_P|" + f[1] + "|" + f[2]);
		for (String[] d : deliveries(f[1], f[4], f[5]))
			sb.append("||").append(rec(d[10], d[12], d[5], d[6], d[7], d[8], companies.get(d[2])[3], d[2], d[3]));
		c.send(sb.toString());
	}

	/** ZPHONE6002|phone|A||com id|sale no: the delivery's fields as in 6001, then the address. */
	void detail(Conn c, String[] f) {
		StringBuilder sb = new StringBuilder("ZPHONE6002_P|" + f[1] + "|" + f[2]);
		for (String[] d : deliveries)
			if (d[1].equals(f[1]) && d[2].equals(f[4]) && d[3].equals(f[5]))
				sb.append("||").append(rec(d[10], d[12], d[5], d[6], d[7], d[8], companies.get(d[2])[3], d[2], d[3],
						text(addrs.get(d[4]))));
		c.send(sb.toString());
	}

	/** ZPHONE5009_P|center|part||com id|sale no|company|fee|metres|time|company addr|x|y|customer addr|x|y|pay type|amount|memo|customer tel (KATEC points). */
	String callLine(String[] k) {
		String[] co = companies.get(k[2]), ca = addrs.get(co[5]), ma = addrs.get(k[6]);
		long m = dist(ca, ma);
		return "ZPHONE5009_P|" + k[1] + "|" + k[4] + "||" + rec(k[2], k[3], co[3], Integer.toString(Math.max(fee(m), 0)),
				Long.toString(m), k[5], text(ca), ca[13], ca[14], text(ma), ma[13], ma[14], k[9], k[8], k[10], k[7]);
	}

	Ord order(String phone, String center, String comId, String saleNo, String addr, String tel, String amount, String pay,
			int flag, String time, String memo) {
		String[] co = companies.get(comId), ca = addrs.get(co[5]), ma = addrs.get(addr);
		if (ma == null) throw new IllegalArgumentException(addr);
		Ord o = new Ord(phone, center);
		o.f[0] = comId + "-" + saleNo;
		o.f[1] = Integer.toString(++callSeq);
		o.f[2] = co[3];
		o.f[3] = co[4];
		o.f[4] = text(ca);
		o.f[5] = amount;
		o.f[7] = time;
		o.f[10] = tel;
		o.f[11] = comId;
		o.f[12] = saleNo;
		o.f[13] = e6(ca[16]);
		o.f[14] = e6(ca[15]);
		o.f[17] = Integer.toString(flag);
		o.f[18] = co[7];
		o.f[19] = pay;
		o.f[23] = memo;
		o.f[25] = co[6];
		o.f[37] = now();
		move(o, ma);
		return o;
	}

	/** Sets the order's customer address, distance, fee and point (degrees x 1E6, as the map screens read them). */
	void move(Ord o, String[] a) {
		long m = dist(addrs.get(companies.get(o.f[11])[5]), a);
		o.addr = a;
		o.f[6] = Long.toString(m);
		o.f[8] = Integer.toString(Math.max(fee(m), 0));
		o.f[9] = text(a);
		o.f[15] = e6(a[16]);
		o.f[16] = e6(a[15]);
		o.f[38] = now();
	}

	/** One record of a '||'-separated reply: an empty field would read as a record break, so it goes as " ". */
	static String rec(String... f) {
		for (int i = 0; i < f.length; i++) if (f[i].isEmpty()) f[i] = " ";
		return String.join("|", f);
	}

	/** TIMER|delay timer|delay timer two|app delay timer|lock timer: the center's call-board rules for the rider. */
	static String timerLine(String[] rider) {
		return "TIMER|" + String.join("|", Arrays.copyOfRange(rider, 4, 8));
	}

	static String orderLine(Ord o) {
		return "ORDER|" + String.join("|", o.f);
	}

	void sendOrder(Ord o) {
		for (Conn c : conns) if (c.rider && o.phone.equals(c.phone) && o.center.equals(c.center)) c.send(orderLine(o));
	}

	void toCenter(String center, String line) {
		for (Conn c : conns) if (!c.rider && (center == null || c.center.equals(center))) c.send(line);
	}

	String[] findCall(String center, String comId, String saleNo) {
		for (String[] k : calls) if (k[1].equals(center) && k[2].equals(comId) && k[3].equals(saleNo)) return k;
		return null;
	}

	Ord findOrder(String phone, String comId, String saleNo) {
		for (Ord o : orders) if ((phone == null || o.phone.equals(phone)) && o.f[11].equals(comId) && o.f[12].equals(saleNo)) return o;
		return null;
	}

	/** The address row with this area and bunji, and this apt unless it is "x". */
	String[] findAddr(String area, String bunji, String apt) {
		String ar = area.replaceAll("\\s+", " ").trim();
		for (String[] a : addrs.values())
			if (area(a).equals(ar) && a[8].equals(bunji.trim()) && ("x".equals(apt) || a[9].equals(apt.trim()))) return a;
		return null;
	}

	/** The rider's deliveries completed between the two dates (yyyy-MM-dd, both included), oldest first. */
	List<String[]> deliveries(String phone, String from, String to) {
		List<String[]> r = new ArrayList<>();
		for (String[] d : deliveries) if (d[1].equals(phone) && between(d[12], from, to)) r.add(d);
		r.sort(Comparator.comparing(d -> d[12]));
		return r;
	}

	// ---- web server ----

	void web(HttpServer h) {
		h.createContext("/", this::exchange);
		h.start();
		webs.add(h);
	}

	void exchange(HttpExchange x) throws IOException {
		Map<String, String> p = new LinkedHashMap<>();
		p.put("path", x.getRequestURI().getPath());
		String body = new String(x.getRequestBody().readAllBytes(), UTF_8), type = x.getRequestHeaders().getFirst("Content-Type");
		try {
			if (type != null && type.contains("json")) {
				JSONObject j = new JSONObject(body);
				for (Iterator<String> i = j.keys(); i.hasNext(); ) {
					String k = i.next();
					p.put(k, j.getString(k));
				}
			} else for (String kv : body.split("&")) {
				int i = kv.indexOf('=');
				if (i > 0) p.put(URLDecoder.decode(kv.substring(0, i), UTF_8), URLDecoder.decode(kv.substring(i + 1), UTF_8));
			}
		} catch (Exception e) {
		}
		String reply = answer(p);
		byte[] b = reply == null ? new byte[0] : reply.getBytes(UTF_8);
		x.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		x.sendResponseHeaders(reply == null ? 404 : 200, b.length == 0 ? -1 : b.length);
		x.getResponseBody().write(b);
		x.close();
	}

	synchronized String answer(Map<String, String> p) {
		webRequests.add(p);
		String key = p.getOrDefault("key1", ""), d1 = p.getOrDefault("param11", ""), d2 = p.getOrDefault("param12", "");
		if (!p.get("path").equals(PATHS.get(key))) return null;
		String phone = p.getOrDefault("param1", "");
		List<Object> rows = new ArrayList<>();
		switch (key) {
		case "manload": {
			Set<String> mine = new HashSet<>();
			for (String[] r : riders) if (r[1].equals(phone)) mine.add(r[3]);
			for (String[] c : centers.values())
				if (mine.isEmpty() || mine.contains(c[1]))
					rows.add(map("center_name", c[2], "center_id", c[1], "center_ip", c[3], "webserver", baseUrl(), "rider_ip", c[4]));
			return json("process", key, "results", "1", "records", n(rows.size()), "ver", "1.0", "join", mine.isEmpty() ? "0" : "1", "rows", rows);
		}
		case "riderjusoload": {
			List<Object> detail = new ArrayList<>(), group = new ArrayList<>();
			Set<String> seen = new HashSet<>();
			boolean known = false;
			for (String[] c : centers.values()) known |= c[3].equals(p.get("param2"));
			if (known) {
				for (String[] a : addrs.values()) {
					if (seen.add(a[2])) rows.add(map("mcode", a[2], "sido", a[4], "gugun", a[5], "dong", a[6], "ri", a[7]));
					detail.add(map("mcode", "JU" + a[2], "dcode", a[3], "apt", a[9], "bunji", a[8], "newdong", a[10], "newbunji", a[11], "gno", a[12]));
				}
				for (String[] g : groups) group.add(map("gno", g[1], "gname", g[2]));
			}
			return json("process", key, "results", "1", "records", n(rows.size()), "ver", "1.0", "rows", rows, "rows_detail", detail, "rows_group", group);
		}
		case "locationagree":
			return json("process", key, "results", "1", "records", "1", "regdate", now());
		case "rider_assign":
			for (Ord o : orders)
				if (o.center.equals(p.get("param7")) && o.f[17].compareTo("3") < 0) {
					String name = o.phone;
					for (String[] r : riders) if (r[1].equals(o.phone)) name = r[2];
					rows.add(map("companyname", o.f[2], "payment1", "C".equals(o.f[19]) ? "카드" : "A".equals(o.f[19]) ? "선결제" : "현금",
							"calltime", o.f[7].substring(11, 16), "ridername", name, "end_addr1", area(o.addr), "end_addr2", o.addr[8], "end_addr3", o.addr[9]));
				}
			return json("key1", key, "results", "1", "records", n(rows.size()), "rows", rows);
		case "road": {
			// param1 the road name (part of it), param2 the building number ("508" also finds "508-1").
			String q = phone.replace(" ", ""), no = p.getOrDefault("param2", "").trim();
			for (String[] a : addrs.values())
				if (a[10].contains(q) && (a[11].equals(no) || a[11].startsWith(no + "-")))
					rows.add(map("sido", a[4], "gugun", a[5], "dong", a[6], "ri", a[7], "bunji", a[8], "newaddress", a[4] + " " + a[5] + " " + a[10],
							"newbunji", a[11], "apt", a[9], "lat", a[15], "lng", a[16], "ktm_x", a[13], "ktm_y", a[14],
							"regdate", now().substring(0, 10), "regtime", now().substring(11)));
			return json("process", key, "results", rows.isEmpty() ? "2" : "1", "records", n(rows.size()), "rows", rows);
		}
		}
		// The settlement requests carry phone, server and center AES-encoded.
		phone = dec(phone);
		if (phone == null || dec(p.get("param6")) == null || dec(p.get("param7")) == null)
			return json("key1", key, "results", "0", "records", "0", "rows", rows, "returnmsg", "인증 실패");
		int count = 0, fee = 0, pay = 0, extra = 0;
		switch (key) {
		case "sawonpay":
			for (String[] d : deliveries(phone, d1, d2)) {
				count++;
				fee += Integer.parseInt(d[6]);
				pay += riderPay(d);
			}
			for (String[] e : pays) if (e[1].equals(phone) && between(e[2], d1, d2)) extra += Integer.parseInt(e[5]);
			rows.add(map("totalprice", n(fee), "totalcount", n(count), "payamount", n(pay), "extrapay", n(extra)));
			return json("key1", key, "results", "1", "records", "1", "rows", rows);
		case "sawondeliverylist": {
			String t = p.getOrDefault("param13", "");
			List<String[]> ds = deliveries(phone, d1, d2);
			ds.removeIf(d -> t.equals("cashtocard") ? !(d[8].equals("C") && !d[9].equals("C"))
					: t.equals("cardtocash") && !(d[9].equals("C") && !d[8].equals("C")));
			if ("DESC".equals(p.get("param14"))) Collections.reverse(ds);
			if ("1".equals(p.get("param16"))) {
				// By month: servertime/completetime yyyy-MM, companyname the count, amount and sawonpay the sums.
				Map<String, int[]> months = new LinkedHashMap<>();
				for (String[] d : ds) {
					int[] s = months.computeIfAbsent(d[12].substring(0, 7), k -> new int[3]);
					s[0]++;
					s[1] += Integer.parseInt(d[5]);
					s[2] += riderPay(d);
				}
				months.forEach((mo, s) -> rows.add(map("servertime", mo, "calltime", "", "completetime", mo, "amount", n(s[1]), "sawonpay", n(s[2]),
						"paymenttype", "", "companyname", n(s[0]), "companyid", "", "saleno", "", "addr", "")));
			} else for (String[] d : ds)
				rows.add(map("servertime", d[10], "calltime", d[11], "completetime", d[12], "amount", d[5], "sawonpay", n(riderPay(d)),
						"paymenttype", d[8], "companyname", companies.get(d[2])[3], "companyid", d[2], "saleno", d[3], "addr", text(addrs.get(d[4]))));
			return json("key1", key, "results", "1", "records", n(rows.size()), "rows", rows);
		}
		case "sawonpaylist": {
			String t = p.getOrDefault("param13", "99");
			List<String[]> es = new ArrayList<>();
			for (String[] e : pays) if (e[1].equals(phone) && between(e[2], d1, d2) && ("99".equals(t) || t.equals(e[3]))) es.add(e);
			es.sort(Comparator.comparing(e -> e[2]));
			if ("DESC".equals(p.get("param14"))) Collections.reverse(es);
			for (String[] e : es)
				rows.add(map("companyname", e[4].isEmpty() ? "" : companies.get(e[4])[3], "paytype", e[3], "salary", e[5], "price", e[6],
						"regdate", e[2], "note1", e[7]));
			return json("key1", key, "results", "1", "records", n(rows.size()), "rows", rows);
		}
		case "balanceaccounts": {
			// The balance is the pay of every delivery plus every pay entry; the amount asked (param2, whole won)
			// is booked as wage paid when it is above 0 and within the balance.
			int bal = 0, amt = p.getOrDefault("param2", "").trim().matches("\\d{1,9}") ? Integer.parseInt(p.get("param2").trim()) : 0;
			for (String[] d : deliveries) if (d[1].equals(phone)) bal += riderPay(d);
			for (String[] e : pays) if (e[1].equals(phone)) bal += Integer.parseInt(e[5]);
			boolean ok = amt > 0 && amt <= bal;
			if (ok) pays.add(new String[] { "pay", phone, now(), "2", "", n(-amt), n(-amt), "정산 요청" });
			return json("key1", key, "results", ok ? "1" : "0", "records", "1", "returnmsg", ok
					? String.format(Locale.ROOT, "정산 요청이 접수되었습니다. 정산 금액 %,d원", amt)
					: String.format(Locale.ROOT, "정산 금액을 확인하세요. 정산 가능 금액 %,d원", Math.max(bal, 0)));
		}
		}
		return null;
	}

	// ---- helpers ----

	static String area(String[] a) {
		return a[4] + " " + (a[5] + " " + a[6] + " " + a[7]).trim();
	}

	static String text(String[] a) {
		return area(a) + " " + a[8] + (a[9].isEmpty() ? "" : " " + a[9]);
	}

	/** Metres between two address rows' KATEC points. */
	static long dist(String[] a, String[] b) {
		return Math.round(Math.hypot(Double.parseDouble(a[13]) - Double.parseDouble(b[13]), Double.parseDouble(a[14]) - Double.parseDouble(b[14])));
	}

	/** The fee for the distance from the fee table, -1 past its last row. */
	int fee(long m) {
		for (String[] r : fees) if (m <= Long.parseLong(r[1])) return Integer.parseInt(r[2]);
		return -1;
	}

	static int riderPay(String[] d) {
		return Integer.parseInt(d[6]) - Integer.parseInt(d[7]);
	}

	static boolean between(String time, String from, String to) {
		String d = time.substring(0, 10);
		return d.compareTo(from) >= 0 && d.compareTo(to) <= 0;
	}

	static String e6(String degrees) {
		return Long.toString(Math.round(Double.parseDouble(degrees) * 1e6));
	}

	static String day(String s) {
		String[] d = s.trim().split(" ");
		return LocalDate.now(SEOUL).plusDays(Long.parseLong(d[0])).atTime(LocalTime.parse(d[1])).format(DT);
	}

	static String now() {
		return LocalDateTime.now(SEOUL).format(DT);
	}

	static String n(int i) {
		return Integer.toString(i);
	}

	static String dec(String s) {
		try {
			return AES_Convert.Decode(s);
		} catch (Exception e) {
			return null;
		}
	}

	static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	static String json(Object... kv) {
		return new JSONObject(map(kv)).toString();
	}

	static Thread daemon(Runnable r) {
		Thread t = new Thread(r, "standin");
		t.setDaemon(true);
		t.start();
		return t;
	}

	static void close(Closeable c) {
		try {
			c.close();
		} catch (IOException e) {
		}
	}
}
