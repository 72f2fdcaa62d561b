/*
 * Replacement for the GoManila server, which can't be had: it answers api/camera,
 * api/announcement and api/advertisement with the JSON files of a data folder (camera.json,
 * announcement.json, advertisement.json), serves the ad images of its ads/ folder under
 * uploads/ads/android/<density folder>/ and the camera screenshots of its uploads/ folder under
 * api/uploads/.
 * Run alone: java stubs/servers/servers/GoManilaServer.java <port> <data folder>
 */
package servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class GoManilaServer {

	private final HttpServer server;
	private final Path data;

	public GoManilaServer(int port, Path data) throws IOException {
		this.data = data;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	/** The base URL that the app's gomanila.server setting takes. */
	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Path file = null;
		String type = "application/json";
		if (path.matches("/api/(camera|announcement|advertisement)")) {
			file = data.resolve(path.substring(5) + ".json");
		} else if (path.matches("/uploads/ads/android/drawable-[a-z]+/[\\w.-]+")) {
			file = data.resolve("ads").resolve(path.substring(path.lastIndexOf('/') + 1));
			type = "image/png";
		} else if (path.matches("/api/uploads/[\\w.-]+")) {
			file = data.resolve("uploads").resolve(path.substring(13));
			type = "image/png";
		}
		byte[] body = file != null && Files.isRegularFile(file) ? Files.readAllBytes(file) : null;
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			if (body != null)
				out.write(body);
		}
	}

	public static void main(String[] args) throws IOException {
		GoManilaServer server = new GoManilaServer(Integer.parseInt(args[0]), Paths.get(args[1]));
		System.out.println("GoManila server at " + server.url() + " serving " + args[1]);
	}
}
