/*
 * Stand-in for the banner server, an ad network's server that can't be had here and is not
 * rebuilt. It serves /banner/ on 127.0.0.1 from a data file, read when it starts, that maps each
 * key to its apps:
 *   prepare/{key}      the key's apps as a JSON array, or {"errorMessage": ...} for an unknown key
 *   view/{key}/{id}    the bytes of the image file, beside the data file, that banner_url names
 *   click/{key}/{id}   a redirect to the app's target_url
 * An unknown id or path gets 404.
 */
package com.lanlelor.tcn;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BannerServer {

	private final HttpServer server;
	private final Path data;
	private final JSONObject keys;

	public BannerServer(Path data) throws IOException, JSONException {
		this.data = data;
		keys = new JSONObject(Files.readString(data));
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/banner/", this::handle);
		server.start();
	}

	public String getBaseUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/banner/";
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			String[] parts = exchange.getRequestURI().getPath().substring("/banner/".length()).split("/");
			String key = parts.length > 1 ? parts[1] : "";
			JSONArray apps = keys.optJSONArray(key);
			if (parts.length == 2 && parts[0].equals("prepare")) {
				String body = apps != null ? apps.toString()
						: new JSONObject().put("errorMessage", "Unknown key: " + key).toString();
				send(exchange, 200, body.getBytes(StandardCharsets.UTF_8));
				return;
			}
			JSONObject app = parts.length == 3 ? find(apps, parts[2]) : null;
			if (app != null && parts[0].equals("view")) {
				send(exchange, 200, Files.readAllBytes(data.resolveSibling(app.getString("banner_url"))));
			} else if (app != null && parts[0].equals("click")) {
				exchange.getResponseHeaders().set("Location", app.getString("target_url"));
				send(exchange, 302, new byte[0]);
			} else {
				send(exchange, 404, "Not found".getBytes(StandardCharsets.UTF_8));
			}
		} catch (JSONException e) {
			send(exchange, 500, e.getMessage().getBytes(StandardCharsets.UTF_8));
		}
	}

	private static JSONObject find(JSONArray apps, String id) throws JSONException {
		for (int i = 0; apps != null && i < apps.length(); ++i) {
			if (apps.getJSONObject(i).getString("id").equals(id))
				return apps.getJSONObject(i);
		}
		return null;
	}

	private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
