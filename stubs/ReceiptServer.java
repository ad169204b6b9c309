/*
 * Stand-in for the game's receipt server (receipt/Receipt.aspx), a billing service that is not
 * rebuilt here. It prints the form that ReqCheckReceipt posts and answers "0", unpaid, to every
 * receipt: it verifies nothing and never answers "1".
 * Run: java stubs/ReceiptServer.java [port]   (default 8080, on 127.0.0.1)
 */
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class ReceiptServer {

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/receipt/Receipt.aspx", exchange -> {
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			for (String pair : body.split("&")) {
				String[] kv = pair.split("=", 2);
				String value = kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "";
				if (kv[0].equals("signeddata")) {
					value = new String(Base64.getMimeDecoder().decode(value), StandardCharsets.UTF_8);
				}
				System.out.println(kv[0] + ": " + value);
			}
			byte[] answer = "0".getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, answer.length);
			try (OutputStream os = exchange.getResponseBody()) {
				os.write(answer);
			}
		});
		server.start();
		System.out.println("Receipt server stand-in on http://127.0.0.1:" + port + "/receipt/Receipt.aspx");
	}
}
