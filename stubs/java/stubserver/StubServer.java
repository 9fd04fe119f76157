/*
 * Stand-in for the game's pay and report server, on this machine only. GET /service/pay/list
 * serves stubs/paylist.json; GET /service/pay/order answers a page naming the order, always
 * unpaid, as no billing is here; POST /crash prints the report it gets.
 * Run: java -cp target/classes stubserver.StubServer PORT
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;

public class StubServer {

	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]));
		System.out.println("stub server on port " + args[0]);
	}

	/**
	 * Starts the server on the port (0: a free one); getAddress().getPort() tells which.
	 */
	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/service/pay/list", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				reply(ex, "application/json", Files.readAllBytes(Paths.get("stubs", "paylist.json")));
			}
		});
		server.createContext("/service/pay/order", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				Map q = query(ex.getRequestURI().getRawQuery());
				String page = "<html><head><meta charset=\"utf-8\"/></head><body><h3>订单</h3>"
						+ "<p>金额: " + html(q.get("pay_money")) + " 元</p>"
						+ "<p>支付方式: " + html(q.get("pay_type")) + " / " + html(q.get("sub_type")) + "</p>"
						+ "<p>用户: " + html(q.get("username")) + "</p>"
						+ "<p>状态: 未支付 (unpaid)</p></body></html>";
				reply(ex, "text/html; charset=utf-8", page.getBytes("UTF-8"));
			}
		});
		server.createContext("/crash", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				System.out.println("crash report " + ex.getRequestURI().getRawQuery() + ":\n"
						+ new String(ex.getRequestBody().readAllBytes(), "UTF-8"));
				reply(ex, "text/plain", "ok".getBytes("UTF-8"));
			}
		});
		server.start();
		return server;
	}

	private static void reply(HttpExchange ex, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(200, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	private static Map query(String raw) throws UnsupportedEncodingException {
		Map map = new LinkedHashMap();
		if (raw != null) {
			String[] pairs = raw.split("&");
			for (int i = 0; i < pairs.length; i++) {
				int eq = pairs[i].indexOf('=');
				if (eq > 0) {
					map.put(URLDecoder.decode(pairs[i].substring(0, eq), "UTF-8"), URLDecoder.decode(pairs[i].substring(eq + 1), "UTF-8"));
				}
			}
		}
		return map;
	}

	private static String html(Object value) {
		return value == null? "": value.toString().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
