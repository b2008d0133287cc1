// Stand-in for the app's web API server, which can't be had here. It keeps users and messages in
// memory and computes every answer from what it is sent. The app reaches it unchanged: the JVM's
// https.proxyHost/https.proxyPort point its requests at this server, which answers each CONNECT as a
// proxy would, speaks TLS with a certificate for the app's host and matches on the path.
package com.gallerix.honestapp.stub;

import com.gallerix.honestapp.Constants.Constant;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.security.KeyStore;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The constructor binds the HTTPS server and the proxy socket to free loopback ports, and
 * useAsProxy must be called before the app sends requests; tls() builds one shared SSLContext that
 * both sides use. serve cuts the path after "/API/", returns stored pictures for profilePic/ and
 * otherwise parses the body as multipart or JSON into a form map for handle, which dispatches on
 * the method and the first path segment. Any exception becomes a 404 with plain text. Replies
 * carry success, message and an optional data field, and one counter supplies user ids, message
 * ids and picture versions.
 */
public class StubServer {

    private static final String[] PUBLIC_USER_FIELDS = {"userId", "userName", "name", "mobile", "email", "profilePic"};

    private static SSLContext tls;

    private final HttpsServer server;
    private final ServerSocket proxy;
    private final List<JSONObject> users = new ArrayList<>();
    private final List<JSONObject> messages = new ArrayList<>();
    private final Map<String, byte[]> pictures = new HashMap<>();
    private int nextId = 1;

    public StubServer() throws Exception {
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls()));
        server.createContext("/", this::serve);
        server.start();
        proxy = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        Thread accept = new Thread(this::tunnel);
        accept.setDaemon(true);
        accept.start();
    }

    /** Sends the app's HTTPS requests to this server, whose certificate the JVM then trusts. */
    public void useAsProxy() {
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(proxy.getLocalPort()));
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
    }

    public void stop() throws IOException {
        proxy.close();
        server.stop(0);
    }

    /** A key and a certificate for the app's host, made once by the JDK's keytool. */
    private static synchronized SSLContext tls() throws Exception {
        if (tls == null) {
            char[] password = "stub-pass".toCharArray();
            File store = File.createTempFile("stub", ".p12");
            store.delete();
            store.deleteOnExit();
            String host = URI.create(Constant.BASE_URL).getHost();
            Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                    "-keystore", store.getPath(), "-storepass", new String(password), "-alias", "stub", "-keyalg", "EC",
                    "-dname", "CN=" + host, "-ext", "SAN=dns:" + host, "-validity", "2").redirectErrorStream(true).start();
            String said = new String(keytool.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            if (keytool.waitFor() != 0) {
                throw new IOException("keytool: " + said);
            }
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(store)) {
                keys.load(in, password);
            }
            KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagers.init(keys, password);
            TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagers.init(keys);
            tls = SSLContext.getInstance("TLS");
            tls.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
        }
        return tls;
    }

    /** Answers each CONNECT as a proxy would, then joins the connection to the HTTPS server. */
    private void tunnel() {
        while (!proxy.isClosed()) {
            try {
                Socket client = proxy.accept();
                InputStream in = client.getInputStream();
                for (int last = 0, c; last != 0x0d0a0d0a && (c = in.read()) >= 0; ) {
                    last = last << 8 | c;
                }
                client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                Socket target = new Socket("127.0.0.1", server.getAddress().getPort());
                pipe(in, target);
                pipe(target.getInputStream(), client);
            } catch (IOException e) {
                // The proxy socket was closed by stop().
            }
        }
    }

    /** Copies one direction of a tunnel on its own thread and closes the receiving side at the end. */
    private static void pipe(InputStream from, Socket to) {
        Thread thread = new Thread(() -> {
            try (Socket socket = to) {
                from.transferTo(socket.getOutputStream());
            } catch (IOException e) {
                // The other side closed the tunnel.
            }
        });
        thread.setDaemon(true);
        thread.start();
    }

    public synchronized JSONObject user(String userName) {
        for (JSONObject user : users) {
            if (user.optString("userName").equalsIgnoreCase(userName)) {
                return user;
            }
        }
        return null;
    }

    public synchronized byte[] picture(String userId) {
        return pictures.get(userId);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        int api = path.indexOf("/API/");
        byte[] body = exchange.getRequestBody().readAllBytes();
        byte[] answer;
        String type = "application/json; charset=utf-8";
        int status = 200;
        try {
            if (api < 0) {
                throw new IllegalArgumentException(path);
            }
            String call = path.substring(api + 5);
            if (call.startsWith("profilePic/")) {
                answer = picture(call.substring("profilePic/".length()).replace(".jpg", ""));
                type = "image/jpeg";
                if (answer == null) {
                    status = 404;
                    answer = new byte[0];
                }
            } else {
                String base = "https://" + exchange.getRequestHeaders().getFirst("Host") + path.substring(0, api + 5);
                String contentType = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
                Map<String, Object> form = contentType.startsWith("multipart/form-data")
                        ? multipart(body, contentType.substring(contentType.indexOf("boundary=") + 9))
                        : json(body);
                answer = handle(exchange.getRequestMethod(), call, form, base).toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            status = 404;
            answer = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
            type = "text/plain";
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    /** Answers one API call; tests may call it directly to set up data through the same rules. */
    public synchronized JSONObject handle(String method, String call, Map<String, Object> form, String base) throws JSONException {
        String name = call.contains("/") ? call.substring(0, call.indexOf('/')) : call;
        String argument = call.substring(name.length()).replaceFirst("^/", "");
        switch (method + " " + name) {
            case "POST login":
                return login(form);
            case "POST forgotPassword":
                return forgot(form);
            case "POST signUp":
                return signUp(form);
            case "GET getMessage":
                return messages(argument, "to_userId", false, "No messages received yet.");
            case "GET getSentMessage":
                return messages(argument, "from_userId", false, "You have not sent any message yet.");
            case "GET favoriteMessage":
                return messages(argument, "to_userId", true, "No favorite messages yet.");
            case "POST favoriteUnfavorite":
                return favoriteUnfavorite(form);
            case "POST deleteMessage":
                return deleteMessage(form);
            case "POST sendMessage":
                return sendMessage(form);
            case "GET search":
                return search(argument);
            case "GET getUserDetails":
                JSONObject user = user(argument);
                return user == null ? answer(false, "User not found.", null) : answer(true, "User found.", publicUser(user));
            case "PUT updateProfile":
                return updateProfile(form);
            case "POST updateProfilePicture":
                return updateProfilePicture(form, base);
            default:
                throw new IllegalArgumentException("No such call: " + method + " " + call);
        }
    }

    private JSONObject login(Map<String, Object> form) throws JSONException {
        JSONObject user = user(text(form, "userName"));
        if (user == null || !user.getString("password").equals(text(form, "password"))) {
            return answer(false, "Invalid user name or password.", null);
        }
        user.put("deviceToken", text(form, "deviceToken"));
        return answer(true, "Login successful.", publicUser(user));
    }

    private JSONObject forgot(Map<String, Object> form) throws JSONException {
        for (JSONObject user : users) {
            if (user.getString("email").equalsIgnoreCase(text(form, "email"))) {
                return answer(true, "Password reset mail sent to " + user.getString("email") + ".", null);
            }
        }
        return answer(false, "No account found with this email.", null);
    }

    private JSONObject signUp(Map<String, Object> form) throws JSONException {
        if (user(text(form, "userName")) != null) {
            return answer(false, "User name already taken.", null);
        }
        JSONObject user = new JSONObject();
        user.put("userId", String.valueOf(nextId++));
        for (String field : new String[]{"userName", "email", "name", "mobile", "password", "deviceType", "deviceToken"}) {
            user.put(field, text(form, field));
        }
        user.put("profilePic", "");
        users.add(user);
        return answer(true, "Registered successfully.", publicUser(user));
    }

    private JSONObject messages(String userId, String party, boolean favoritesOnly, String none) throws JSONException {
        JSONArray list = new JSONArray();
        for (int i = messages.size() - 1; i >= 0; i--) {
            JSONObject message = messages.get(i);
            if (message.getString(party).equals(userId) && (!favoritesOnly || message.getBoolean("isFavorite"))) {
                JSONObject item = new JSONObject();
                for (String field : new String[]{"messageId", "message", "isFavorite"}) {
                    item.put(field, message.get(field));
                }
                if (party.equals("from_userId")) {
                    JSONObject to = userById(message.getString("to_userId"));
                    item.put("name", to.getString("name"));
                    item.put("userName", to.getString("userName"));
                }
                list.put(item);
            }
        }
        return list.length() == 0 ? answer(false, none, null) : answer(true, "Messages found.", list);
    }

    private JSONObject favoriteUnfavorite(Map<String, Object> form) throws JSONException {
        JSONObject message = message(text(form, "messageId"));
        if (message == null) {
            return answer(false, "Message not found.", null);
        }
        boolean favorite = !message.getBoolean("isFavorite");
        message.put("isFavorite", favorite);
        JSONObject data = new JSONObject().put("messageId", message.getString("messageId")).put("isFavorite", favorite);
        return answer(true, favorite ? "Marked as favorite." : "Removed from favorites.", data);
    }

    private JSONObject deleteMessage(Map<String, Object> form) throws JSONException {
        JSONObject message = message(text(form, "messageId"));
        if (message == null) {
            return answer(false, "Message not found.", null);
        }
        messages.remove(message);
        return answer(true, "Message deleted.", null);
    }

    private JSONObject sendMessage(Map<String, Object> form) throws JSONException {
        if (userById(text(form, "to_userId")) == null || userById(text(form, "from_userId")) == null) {
            return answer(false, "User not found.", null);
        }
        if (text(form, "message").trim().isEmpty()) {
            return answer(false, "Message is empty.", null);
        }
        JSONObject message = new JSONObject();
        message.put("messageId", String.valueOf(nextId++));
        message.put("to_userId", text(form, "to_userId"));
        message.put("from_userId", text(form, "from_userId"));
        message.put("message", text(form, "message"));
        message.put("isFavorite", false);
        messages.add(message);
        return answer(true, "Message sent successfully.", null);
    }

    private JSONObject search(String text) throws JSONException {
        String needle = text.toLowerCase(Locale.ROOT);
        JSONArray found = new JSONArray();
        for (JSONObject user : users) {
            if (user.getString("userName").toLowerCase(Locale.ROOT).contains(needle)
                    || user.getString("name").toLowerCase(Locale.ROOT).contains(needle)) {
                found.put(publicUser(user));
            }
        }
        return found.length() == 0 ? answer(false, "No user found.", null) : answer(true, "Users found.", found);
    }

    private JSONObject updateProfile(Map<String, Object> form) throws JSONException {
        JSONObject user = userById(text(form, "userId"));
        if (user == null) {
            return answer(false, "User not found.", null);
        }
        user.put("name", text(form, "name"));
        user.put("email", text(form, "email"));
        return answer(true, "Profile updated successfully.", publicUser(user));
    }

    private JSONObject updateProfilePicture(Map<String, Object> form, String base) throws JSONException {
        JSONObject user = userById(text(form, "userId"));
        Object picture = form.get("profilePic");
        if (user == null || !(picture instanceof byte[])) {
            return answer(false, "No picture received.", null);
        }
        pictures.put(user.getString("userId"), (byte[]) picture);
        // A new address for each upload, so that a cached copy of the old picture is not shown.
        user.put("profilePic", base + "profilePic/" + user.getString("userId") + ".jpg?v=" + nextId++);
        return answer(true, "Profile picture updated.", new JSONObject().put("profilePic", user.getString("profilePic")));
    }

    private JSONObject userById(String userId) {
        for (JSONObject user : users) {
            if (user.optString("userId").equals(userId)) {
                return user;
            }
        }
        return null;
    }

    private JSONObject message(String messageId) {
        for (JSONObject message : messages) {
            if (message.optString("messageId").equals(messageId)) {
                return message;
            }
        }
        return null;
    }

    private static JSONObject publicUser(JSONObject user) throws JSONException {
        return new JSONObject(user, PUBLIC_USER_FIELDS);
    }

    private static JSONObject answer(boolean success, String message, Object data) throws JSONException {
        JSONObject answer = new JSONObject().put("success", success).put("message", message);
        return data == null ? answer : answer.put("data", data);
    }

    private static String text(Map<String, Object> form, String key) {
        Object value = form.get(key);
        return value instanceof byte[] ? new String((byte[]) value, StandardCharsets.UTF_8) : value == null ? "" : value.toString();
    }

    private static Map<String, Object> json(byte[] body) throws JSONException {
        Map<String, Object> form = new HashMap<>();
        if (body.length > 0) {
            JSONObject object = new JSONObject(new String(body, StandardCharsets.UTF_8));
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                form.put(key, object.get(key));
            }
        }
        return form;
    }

    /** The parts of a multipart/form-data body: text for plain fields, bytes for files. */
    private static Map<String, Object> multipart(byte[] body, String boundary) {
        Map<String, Object> form = new HashMap<>();
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int headersStart = start + delimiter.length + 2;
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            int next = indexOf(body, delimiter, headersStart);
            if (headersEnd < 0 || next < 0) {
                break;
            }
            String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.ISO_8859_1);
            int nameAt = headers.indexOf("name=\"") + 6;
            String name = headers.substring(nameAt, headers.indexOf('"', nameAt));
            byte[] value = Arrays.copyOfRange(body, headersEnd + 4, next - 2);
            form.put(name, headers.contains("filename=") ? value : new String(value, StandardCharsets.UTF_8));
            start = next;
        }
        return form;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
