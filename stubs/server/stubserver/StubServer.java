// Stands in for the two public servers the app calls: the time service and the games list.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * On 127.0.0.1, a free port: /php/time.php answers {"time": now in ms, plus shift}; /php/more_games.php
 * answers the POSTed {"table_name": ...} with that table's game_images from games.json beside
 * this folder, picture URLs pointing here; /icons/NAME serves the icons folder.
 */
public class StubServer {

	private static final Path DIR = Paths.get("stubs/server");
	private final HttpServer http;
	/** Milliseconds added to the clock that /php/time.php reads, for tests that play other days. */
	public volatile long shift;

	private StubServer(HttpServer http) {
		this.http = http;
	}

	public static StubServer start() {
		try {
			HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			StubServer server = new StubServer(http);
			http.createContext("/php/time.php", ex -> {
				read(ex);
				send(ex, 200, "application/json", "{\"time\": " + (System.currentTimeMillis() + server.shift) + "}");
			});
			http.createContext("/php/more_games.php", server::games);
			http.createContext("/icons/", ex -> {
				Path icon = DIR.resolve("icons").resolve(Paths.get(ex.getRequestURI().getPath()).getFileName());
				if (Files.isRegularFile(icon))
					send(ex, 200, "image/png", Files.readAllBytes(icon));
				else
					send(ex, 404, "text/plain", "no such icon");
			});
			http.start();
			return server;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public String url(String path) {
		return "http://127.0.0.1:" + http.getAddress().getPort() + path;
	}

	public void stop() {
		http.stop(0);
	}

	private void games(HttpExchange ex) throws IOException {
		try {
			String table = new JSONObject(read(ex)).getString("table_name");
			JSONArray all = new JSONObject(new String(Files.readAllBytes(DIR.resolve("games.json")), StandardCharsets.UTF_8))
					.optJSONArray(table);
			JSONArray games = new JSONArray();
			for (int i = 0; all != null && i < all.length(); i++) {
				JSONObject game = new JSONObject(all.getJSONObject(i).toString());
				game.put("picture_url", url("/icons/" + game.getString("picture_url")));
				game.put("large_picture_url", url("/icons/" + game.getString("large_picture_url")));
				games.put(game);
			}
			send(ex, 200, "application/json", new JSONObject().put("game_images", games).toString());
		} catch (org.json.JSONException e) {
			send(ex, 400, "text/plain", "bad request: " + e.getMessage());
		}
	}

	private static String read(HttpExchange ex) throws IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		InputStream in = ex.getRequestBody();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0; )
			body.write(buf, 0, n);
		return body.toString("UTF-8");
	}

	private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
		send(ex, status, type, body.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}
