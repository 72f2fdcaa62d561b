/*
 * Replacement for Twitter's API, which can't be had here: OAuth 1.0a request token, authorize
 * (redirects to the app's callback with a verifier), access token, verify credentials, and status
 * updates with an optional image. It issues its own tokens, refuses any other, and keeps and prints
 * the tweets it was sent.
 * Run alone: java stubs/servers/servers/TwitterServer.java <port>
 */
package servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TwitterServer {

	private final HttpServer server;
	private final Map<String, String> callbacks = new ConcurrentHashMap<>(); // request token -> callback
	private final Map<String, String> verifiers = new ConcurrentHashMap<>(); // request token -> verifier
	private final Set<String> accessTokens = ConcurrentHashMap.newKeySet();
	/** What was tweeted: the text, then " [image N bytes]" when an image came with it. */
	public final List<String> tweets = Collections.synchronizedList(new ArrayList<>());

	public TwitterServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	/** Points twitter4j at this server. */
	public void useForTwitter4j() {
		System.setProperty("twitter4j.restBaseURL", url() + "1.1/");
		System.setProperty("twitter4j.oauth.requestTokenURL", url() + "oauth/request_token");
		System.setProperty("twitter4j.oauth.authorizationURL", url() + "oauth/authorize");
		System.setProperty("twitter4j.oauth.accessTokenURL", url() + "oauth/access_token");
	}

	public void stop() {
		server.stop(0);
	}

	private static String param(String text, String name) {
		Matcher m = Pattern.compile("(?:^|[\\s,&?])" + name + "=\"?([^\",&]*)").matcher(text == null ? "" : text);
		return m.find() ? URLDecoder.decode(m.group(1), StandardCharsets.UTF_8) : null;
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		byte[] body = ex.getRequestBody().readAllBytes();
		// OAuth parameters come in the header, and twitter4j sends some with the form
		String auth = ex.getRequestHeaders().getFirst("Authorization") + "&" + new String(body, StandardCharsets.UTF_8);
		// No OAuth signature is ever checked, only whether the token is one this server issued,
		// while Twitter rejects a request whose signature does not match.
		String token = param(auth, "oauth_token");
		int code = 200;
		String answer;
		if (path.equals("/oauth/request_token")) {
			String requestToken = UUID.randomUUID().toString().replace("-", "");
			callbacks.put(requestToken, param(auth, "oauth_callback"));
			answer = "oauth_token=" + requestToken + "&oauth_token_secret=s" + requestToken + "&oauth_callback_confirmed=true";
		} else if (path.equals("/oauth/authorize") && callbacks.containsKey(String.valueOf(param(ex.getRequestURI().getQuery(), "oauth_token")))) {
			String requestToken = param(ex.getRequestURI().getQuery(), "oauth_token");
			String verifier = UUID.randomUUID().toString().substring(0, 8);
			verifiers.put(requestToken, verifier);
			// There is no sign-in page to approve, so the redirect comes at once, where Twitter
			// first asks the user.
			ex.getResponseHeaders().set("Location", callbacks.get(requestToken) + "?oauth_token=" + requestToken + "&oauth_verifier=" + verifier);
			code = 302;
			answer = "";
		} else if (path.equals("/oauth/access_token") && token != null && verifiers.containsKey(token)
				&& verifiers.get(token).equals(param(auth, "oauth_verifier"))) {
			verifiers.remove(token);
			callbacks.remove(token);
			String accessToken = UUID.randomUUID().toString().replace("-", "");
			accessTokens.add(accessToken);
			answer = "oauth_token=" + accessToken + "&oauth_token_secret=s" + accessToken + "&user_id=1&screen_name=gomanila";
		} else if (!path.startsWith("/1.1/") || token == null || !accessTokens.contains(token)) {
			code = 401;
			answer = "{\"errors\":[{\"message\":\"Invalid or expired token\",\"code\":89}]}";
		} else if (path.equals("/1.1/account/verify_credentials.json")) {
			// Every access token is the same fixed user here.
			answer = "{\"id\":1,\"screen_name\":\"gomanila\",\"name\":\"Go Manila\"}";
		} else if (path.startsWith("/1.1/statuses/update")) {
			String text = new String(body, StandardCharsets.ISO_8859_1);
			String tweet;
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.contains("boundary=")) {
				tweet = null;
				int image = -1;
				for (String part : text.split("--" + type.substring(type.indexOf("boundary=") + 9))) {
					// A part's content runs from its blank line to the CRLF before the next boundary
					int start = part.indexOf("\r\n\r\n") + 4;
					if (part.contains("name=\"status\""))
						tweet = new String(part.substring(start, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
					else if (part.contains("name=\"media[]\""))
						image = part.length() - 2 - start;
				}
				tweet += image < 0 ? "" : " [image " + image + " bytes]";
			} else {
				tweet = param("&" + new String(body, StandardCharsets.UTF_8).replace("+", "%20"), "status");
			}
			// Duplicate and overlong texts are kept too, while Twitter refuses both.
			tweets.add(tweet);
			System.out.println("Tweet posted: " + tweet);
			// The reply's text is always empty and its id is the count of tweets, where Twitter
			// echoes the text and gives a unique id.
			answer = "{\"id\":" + tweets.size() + ",\"text\":\"\",\"user\":{\"id\":1,\"screen_name\":\"gomanila\",\"name\":\"Go Manila\"}}";
		} else {
			code = 404;
			answer = "{\"errors\":[{\"message\":\"Sorry, that page does not exist\",\"code\":34}]}";
		}
		byte[] out = answer.getBytes(StandardCharsets.UTF_8);
		ex.sendResponseHeaders(code, code == 302 ? -1 : out.length);
		try (OutputStream os = ex.getResponseBody()) {
			if (code != 302)
				os.write(out);
		}
	}

	public static void main(String[] args) throws IOException {
		TwitterServer server = new TwitterServer(Integer.parseInt(args[0]));
		System.out.println("Twitter replacement at " + server.url());
	}
}
