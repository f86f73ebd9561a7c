// Stand-in for the online payment (billing) service the shop redirects to; it is not the real
// service and takes no payment. Part of the stand-in shop backend for tests and local runs.
package shopstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Serves /payment/pay?order=N, a page whose element "result" reads CANCEL: nothing is ever paid.
 * Only a test may make the next page read SUCCESS, by calling {@link #payNext()}.
 */
public final class PaymentPage implements HttpHandler {

	private static volatile boolean payNext;

	/**
	 * Test switch: the next payment page answers paid. The app never calls this.
	 */
	public static void payNext() {
		payNext = true;
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		String result = payNext ? "SUCCESS" : "CANCEL";
		payNext = false;
		String page = "<html><body><h1>Zahlungsdienst (Platzhalter)</h1><p>" + ex.getRequestURI().getQuery()
				+ "</p><div id=\"result\">" + result + "</div></body></html>";
		Http.bytes(ex, 200, "text/html; charset=UTF-8", page.getBytes(StandardCharsets.UTF_8));
	}
}
