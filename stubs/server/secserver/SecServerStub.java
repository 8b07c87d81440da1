/*
 * Stand-in for the SecServer REST server, which can't be had here: not the real server. It serves, over HTTPS
 * with a client certificate, the routes that the library calls, on the users of a JSON file kept in memory.
 * Run: SecServerStub <port, 0 for a free one> <users file>; its keys are read from keys/ beside the users file.
 */
package secserver;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.dataformat.xml.XmlMapper;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsParameters;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLParameters;

import org.apache.http.ssl.SSLContexts;

public class SecServerStub {

	public static class User {
		public String windowsLogin;
		@JsonProperty(access = JsonProperty.Access.WRITE_ONLY)
		public String password;
		public String userEmail;
		public boolean locked;
		public List<String> listAccess = new ArrayList<String>();
	}

	public static class Login {
		public String lastLogin;
		public List<String> listAccess;
	}

	@JacksonXmlRootElement(localName = "error")
	public static class ErrorMessage {
		public final String message;

		ErrorMessage(String message) {
			this.message = message;
		}
	}

	private static class Answer extends RuntimeException {
		private final int status;

		Answer(int status, String message) {
			super(message);
			this.status = status;
		}
	}

	private final Map<String, User> users = new LinkedHashMap<String, User>();
	private final HttpsServer server;

	public SecServerStub(int port, File usersFile) throws Exception {
		for(User user : new ObjectMapper().readValue(usersFile, User[].class)){
			users.put(user.windowsLogin, user);
		}
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		keyStore.load(new FileInputStream(new File(usersFile.getParentFile(), "keys/server.p12")), "changeit".toCharArray());
		server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(SSLContexts.custom()
				.loadKeyMaterial(keyStore, "changeit".toCharArray()).loadTrustMaterial(keyStore, null).build()){
			@Override
			public void configure(HttpsParameters params) {
				SSLParameters ssl = getSSLContext().getDefaultSSLParameters();
				ssl.setNeedClientAuth(true);
				params.setSSLParameters(ssl);
			}
		});
		server.createContext("/", this::handle);
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	private void handle(HttpExchange exchange) throws IOException {
		ObjectMapper mapper = mapper(exchange.getRequestHeaders().getFirst("Accept"));
		int status = "POST".equals(exchange.getRequestMethod()) ? 201 : 200;
		Object body;
		try{
			body = route(exchange, signedIn(exchange.getRequestHeaders()));
		}catch(Answer answer){
			status = answer.status;
			body = new ErrorMessage(answer.getMessage());
		}
		byte[] bytes = mapper.writeValueAsBytes(body);
		exchange.getResponseHeaders().set("Content-Type", mapper instanceof XmlMapper ? "application/xml" : "application/json");
		exchange.sendResponseHeaders(status, bytes.length);
		exchange.getResponseBody().write(bytes);
		exchange.close();
	}

	private User signedIn(Headers headers) {
		String authorization = headers.getFirst("Authorization");
		String cookie = headers.getFirst("Cookie");
		for(User user : users.values()){
			if(user.password != null && ("Basic "+Base64.getEncoder().encodeToString(
						(user.windowsLogin+":"+user.password).getBytes(StandardCharsets.UTF_8))).equals(authorization)
					|| cookie != null && cookie.matches("(.*;)?\\s*CTSESSION=[^;\\s]+.*") && user.userEmail.equals(headers.getFirst("REMOTE_USER"))){
				return user;
			}
		}
		throw new Answer(401, "Invalid credentials: give a valid login and password, or a CTSESSION cookie with a known REMOTE_USER.");
	}

	private Object route(HttpExchange exchange, User signedIn) throws IOException {
		String method = exchange.getRequestMethod();
		String[] path = exchange.getRequestURI().getPath().split("/");
		if(path.length == 2 && path[1].equals("login") && method.equals("GET")){
			Login login = new Login();
			login.lastLogin = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
			login.listAccess = signedIn.listAccess;
			return login;
		}else if(path.length == 2 && path[1].equals("individualusers") && method.equals("POST")){
			User user = new User();
			user.windowsLogin = free(readUser(exchange).windowsLogin);
			users.put(user.windowsLogin, user);
			return user;
		}else if(path.length < 3 || !path[1].equals("individualusers")){
			throw new Answer(404, "No route for "+method+" "+exchange.getRequestURI().getPath()+".");
		}
		User user = users.get(path[2]);
		if(user == null){
			throw new Answer(404, "User '"+path[2]+"' not found.");
		}else if(path.length == 4 && path[3].equals("lockcode") && method.equals("GET")){
			return Collections.singletonMap("locked", user.locked);
		}else if(path.length == 3 && method.equals("PUT")){
			String windowsLogin = readUser(exchange).windowsLogin;
			if(!windowsLogin.equals(user.windowsLogin)){
				free(windowsLogin);
				users.remove(user.windowsLogin);
				user.windowsLogin = windowsLogin;
				users.put(windowsLogin, user);
			}
			return user;
		}else if(path.length == 3 && method.equals("DELETE")){
			return users.remove(user.windowsLogin);
		}else{
			throw new Answer(404, "No route for "+method+" "+exchange.getRequestURI().getPath()+".");
		}
	}

	private String free(String windowsLogin) {
		if(users.containsKey(windowsLogin)){
			throw new Answer(409, "User '"+windowsLogin+"' already exists.");
		}
		return windowsLogin;
	}

	private User readUser(HttpExchange exchange) throws IOException {
		return mapper(exchange.getRequestHeaders().getFirst("Content-Type")).readValue(exchange.getRequestBody(), User.class);
	}

	private static ObjectMapper mapper(String type) {
		return type != null && type.startsWith("application/xml") ? new XmlMapper() : new ObjectMapper();
	}

	public static void main(String[] args) throws Exception {
		int port = new SecServerStub(Integer.parseInt(args[0]), new File(args[1])).getPort();
		System.out.println("SecServer stand-in listening on https://localhost:"+port+"; stop it with Ctrl-C or kill.");
	}
}
