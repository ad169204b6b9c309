/*
 * Tests ReqCheckReceipt against a local HTTP server whose address is passed through the
 * receipt.url system property. receiptServer fixes the server's reply and copies every posted
 * field into the shared form map. checkReceipt runs the job and returns the single message logged
 * under the Unity tag. Each test calls receiptServer first; tearDown stops the server and clears
 * the property so no test inherits another's endpoint.
 */
package com.calsavan.billing.core;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ReqCheckReceiptTest {

	private static final String PURCHASE = "{\"orderId\":\"GPA.1\",\"productId\":\"gold_100\"}";

	private HttpServer server;
	private final Map<String, String> form = new HashMap<String, String>();

	/** Points receipt.url at a server on this machine that answers every post with {@code answer}. */
	private void receiptServer(final String answer) throws Exception {
		// Port 0 lets the system choose a free port, which is read back through getAddress when
		// receipt.url is built.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/receipt/Receipt.aspx", exchange -> {
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			for (String pair : body.split("&")) {
				// A limit of 2 keeps any '=' inside a value, such as Base64 padding, as part of
				// that value.
				String[] kv = pair.split("=", 2);
				form.put(kv[0], URLDecoder.decode(kv[1], "UTF-8"));
			}
			byte[] out = answer.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, out.length);
			try (OutputStream os = exchange.getResponseBody()) {
				os.write(out);
			}
		});
		server.start();
		System.setProperty("receipt.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/receipt/Receipt.aspx");
	}

	@After
	public void tearDown() {
		if (server != null) {
			server.stop(0);
		}
		System.clearProperty("receipt.url");
	}

	/** Runs the job as the game does and returns what Unity's objects were told. */
	private String checkReceipt() throws Exception {
		new ReqCheckReceipt().execute(PURCHASE, "c2ln", "gold_100").get();
		// ShadowLog holds the Log.i call made for each Unity message, so a count of one means the
		// job reported exactly one outcome.
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Unity");
		assertEquals(1, logs.size());
		return logs.get(0).msg;
	}

	@Test
	public void acceptedReceiptCompletesPurchaseWithPostedForm() throws Exception {
		receiptServer("1");
		assertEquals("Billing.onPuchasesComplete(gold_100)", checkReceipt());
		assertEquals("ReceiptGoogle", form.get("Func"));
		assertEquals("c2ln", form.get("signature"));
		assertEquals("gold_100", form.get("chargecode"));
		// signeddata arrives Base64-encoded; the MIME decoder also accepts line breaks, and
		// decoding must give back PURCHASE unchanged.
		assertEquals(PURCHASE, new String(Base64.getMimeDecoder().decode(form.get("signeddata")), StandardCharsets.UTF_8));
	}

	@Test
	public void refusedReceiptReportsError() throws Exception {
		receiptServer("0");
		assertEquals("Billing.onPuchasesError(gold_100)", checkReceipt());
	}

	@Test
	public void unreachableServerReportsError() throws Exception {
		receiptServer("1");
		// Stopping the server leaves receipt.url pointing at a closed port, so the post fails and
		// the job must report an error.
		server.stop(0);
		assertEquals("Billing.onPuchasesError(gold_100)", checkReceipt());
	}
}
