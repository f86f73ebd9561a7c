// Part of the stand-in shop backend for tests and local runs: starts and stops the HTTP server.
package shopstub;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Serves the paths the app's loaders call, computed from the catalogue in
 * /shopstub/catalogue.json. Binds 127.0.0.1 only.
 */
public final class ShopStub {

	private final HttpServer server;

	private final ExecutorService executor;

	private ShopStub(HttpServer server, ExecutorService executor) {
		this.server = server;
		this.executor = executor;
	}

	/**
	 * @param port
	 *            the port to bind, 0 for a free one
	 */
	public static ShopStub start(int port) throws IOException {
		Catalogue catalogue = Catalogue.load();
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		// Catalogue reads, pictures and the data sheet PDF; any path no other context takes.
		server.createContext("/", new CatalogueHandler(catalogue));
		Accounts accounts = new Accounts();
		server.createContext("/rest/authenticate", accounts);
		server.createContext("/rest/registration/register", accounts);
		server.createContext("/rest/checkout/", new CheckoutHandler(catalogue, accounts));
		server.createContext("/payment/", new PaymentPage());
		server.createContext("/rest/wishlist", new WishlistHandler(accounts));

		ExecutorService executor = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "shopstub");
			t.setDaemon(true);
			return t;
		});
		server.setExecutor(executor);
		server.start();
		return new ShopStub(server, executor);
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + port();
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	/**
	 * Runs the stub until the process ends; the port is args[0], default 8080.
	 */
	public static void main(String[] args) throws IOException {
		ShopStub stub = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println(stub.baseUrl());
	}
}
