/*
 * Stand-in for the promo server: serves the files of one folder (the promo text file and its
 * image) on localhost, at the port that Costanti.PUB_URL names.
 */
package the.floor.escape.desktop;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;

import the.floor.escape.common.Costanti;

public class PromoServer {

	public static HttpServer start(final File cartella) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", new URL(Costanti.PUB_URL).getPort()), 0);
		server.createContext("/", exchange -> {
			File file = new File(cartella, exchange.getRequestURI().getPath());
			if (!file.isFile()) {
				exchange.sendResponseHeaders(404, -1);
			} else {
				byte[] dati = Files.readAllBytes(file.toPath());
				exchange.sendResponseHeaders(200, dati.length);
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(dati);
				}
			}
			exchange.close();
		});
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		start(new File(args.length > 0 ? args[0] : "."));
		System.out.println("promo server on " + Costanti.PUB_URL);
	}
}
