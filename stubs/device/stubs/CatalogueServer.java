/*
 * Stand-in for the online TV catalogue server that NetworkActivity browses: a small HTTP server
 * on this machine, at the host and port of the catalogue URL (the host name resolves to this
 * machine through -Djdk.net.hosts.file=stubs/hosts). It answers onlinetv_countries.php and
 * onlinetv_channels.php?country=NAME|category=NAME from channels.txt, and serves each channel's
 * stream (bytes sent slowly for a while, then closed).
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executors;

public final class CatalogueServer {
	public static final String URL = "http://www.tvplayer-server.example/antvplayer/";
	public static final int STREAM_SECONDS = 30;

	private final List<String[]> mChannels = new ArrayList<String[]>();
	private HttpServer mServer;

	public void start() throws IOException {
		try (BufferedReader in = new BufferedReader(new InputStreamReader(
				CatalogueServer.class.getResourceAsStream("/channels.txt"), StandardCharsets.UTF_8))) {
			for (String line; (line = in.readLine()) != null;) {
				if (!line.trim().isEmpty() && !line.startsWith("#")) {
					mChannels.add(line.split(";", -1));
				}
			}
		}
		URL url = new URL(URL);
		mServer = HttpServer.create(new InetSocketAddress(InetAddress.getByName(url.getHost()), 80), 16);
		mServer.setExecutor(Executors.newCachedThreadPool());
		mServer.createContext(url.getPath(), this::handle);
		mServer.start();
	}

	public void stop() {
		if (mServer != null) {
			mServer.stop(0);
			((java.util.concurrent.ExecutorService) mServer.getExecutor()).shutdownNow();
			mServer = null;
		}
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String query = exchange.getRequestURI().getRawQuery();
		String name = path.substring(path.lastIndexOf('/') + 1);
		if (path.contains("/stream/")) {
			stream(exchange, name);
		} else if (name.equals("onlinetv_countries.php")) {
			Set<String> countries = new LinkedHashSet<String>();
			for (String[] channel : mChannels) {
				countries.add(channel[4]);
			}
			answer(exchange, 200, "Countries</br>" + String.join(";", countries));
		} else if (name.equals("onlinetv_channels.php") && query != null && query.contains("=")) {
			String field = query.substring(0, query.indexOf('='));
			String value = URLDecoder.decode(query.substring(query.indexOf('=') + 1), "UTF-8");
			int column = field.equals("country") ? 4 : field.equals("category") ? 5 : -1;
			StringBuilder reply = new StringBuilder("Channels");
			for (String[] channel : mChannels) {
				if (column >= 0 && channel[column].equals(value)) {
					reply.append("</br>").append(String.join(";", channel));
				}
			}
			answer(exchange, 200, reply.toString());
		} else {
			answer(exchange, 404, "not found");
		}
	}

	private static void answer(HttpExchange exchange, int code, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
		exchange.sendResponseHeaders(code, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static void stream(HttpExchange exchange, String name) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", name.endsWith(".mp3") ? "audio/mpeg" : "video/mp2t");
		exchange.sendResponseHeaders(200, 0);
		byte[] chunk = new byte[2048];
		try (OutputStream out = exchange.getResponseBody()) {
			for (int i = 0; i < STREAM_SECONDS * 10; i++) {
				chunk[0] = (byte) i;
				out.write(chunk);
				out.flush();
				Thread.sleep(100);
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		} catch (IOException e) {
			// the player went away
		}
		exchange.close();
	}
}
