/*
 * A stand-in of a device in set-up mode, for tests: the small HTTP server that a board answers
 * on its own WiFi access point, as the app's ProvisioningClient (communication/transport/http)
 * calls it. It is NOT a device: it answers GET /board_info.json with its board info and
 * GET /config?ssid=&pass=&auth=&host=&port=&port_ssl= with the result of taking those settings,
 * and then, as a board does, joins that WiFi network (one of the networks it is told are in range,
 * with the right password) and connects to the server it was given with its auth token, using the
 * device login of the app's protocol (command 29, as communication/socket frames it). It listens
 * on the given loopback address and port; the phone's WiFi (Robolectric's shadows) names that
 * address as the gateway of the device's network.
 */
package standin.device;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public final class SetupAccessPoint implements Closeable {

    /** The device login command, as model/protocol/Action names it (BLUETOOTH_LOGIN). */
    static final int HARDWARE_LOGIN = 29;

    private final HttpServer httpServer;
    private final JsonObject boardInfo;
    /** The WiFi networks in the device's range, by name, with their passwords. */
    private final Map<String, String> networks = new ConcurrentHashMap<>();
    private volatile Map<String, String> lastConfig;
    private volatile Socket serverConnection;

    private SetupAccessPoint(InetSocketAddress address, JsonObject boardInfo) throws IOException {
        this.boardInfo = boardInfo;
        httpServer = HttpServer.create(address, 0);
        httpServer.createContext("/board_info.json", this::boardInfo);
        httpServer.createContext("/config", this::config);
        httpServer.start();
    }

    /**
     * Starts answering at the given address and port, with the given board info
     * ({"board", "vendor", "tmpl_id", "fw_ver", "hw_ver", "uid"}, as BoardInfo reads it).
     */
    public static SetupAccessPoint start(InetAddress address, int port, JsonObject boardInfo) throws IOException {
        return new SetupAccessPoint(new InetSocketAddress(address, port), boardInfo);
    }

    /** A WiFi network the device can join. */
    public void addNetwork(String ssid, String password) {
        networks.put(ssid, password);
    }

    /** The query of the last config request, or null before one came. */
    public Map<String, String> getLastConfig() {
        return lastConfig;
    }

    /** True while the device is connected and logged in to its server. */
    public boolean isOnline() {
        Socket connection = serverConnection;
        return connection != null && !connection.isClosed();
    }

    @Override
    public void close() {
        httpServer.stop(0);
        Socket connection = serverConnection;
        if (connection != null) {
            try {
                connection.close();
            } catch (IOException ignored) {
            }
        }
    }

    //---------------------------------------------------------------------------------------------

    private void boardInfo(HttpExchange exchange) throws IOException {
        respond(exchange, 200, boardInfo.toString());
    }

    /**
     * Takes the settings. A network out of range is answered 404, as the board cannot find it;
     * otherwise 200, and the board then joins: with a wrong password it never gets on the network
     * and so never reaches its server.
     */
    private void config(HttpExchange exchange) throws IOException {
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        lastConfig = query;

        String ssid = query.get("ssid");
        if (ssid == null || !networks.containsKey(ssid)) {
            respond(exchange, 404, "{\"status\":\"error\"}");
            return;
        }
        respond(exchange, 200, "{\"status\":\"ok\"}");

        if (networks.get(ssid).equals(query.get("pass"))) {
            Thread thread = new Thread(() -> connectToServer(query.get("host"),
                    Integer.parseInt(query.get("port_ssl")), query.get("auth")), "stand-in device");
            thread.setDaemon(true);
            thread.start();
        }
    }

    /**
     * Connects over TLS, trusting what this JVM's default trust store holds, and logs in with the
     * token: a frame of command, message id, body length and the token.
     */
    private void connectToServer(String host, int port, String token) {
        try {
            TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trust.init((KeyStore) null);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, trust.getTrustManagers(), null);
            Socket socket = context.getSocketFactory().createSocket(host, port);

            byte[] body = token.getBytes(StandardCharsets.UTF_8);
            ByteBuffer frame = ByteBuffer.allocate(7 + body.length);
            frame.put((byte) HARDWARE_LOGIN).putShort((short) 1).putInt(body.length).put(body);
            OutputStream output = socket.getOutputStream();
            output.write(frame.array());
            output.flush();

            // the answer: command 0, the message id, and the status in place of a length
            DataInputStream input = new DataInputStream(socket.getInputStream());
            input.readUnsignedByte();
            input.readUnsignedShort();
            if (input.readInt() == 200) {
                serverConnection = socket;
            } else {
                socket.close();
            }
        } catch (Exception e) {
            // the server could not be reached: the device stays offline
        }
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new LinkedHashMap<>();
        if (rawQuery == null) {
            return query;
        }
        for (String pair : rawQuery.split("&")) {
            int equals = pair.indexOf('=');
            String name = equals == -1 ? pair : pair.substring(0, equals);
            String value = equals == -1 ? "" : pair.substring(equals + 1);
            query.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return query;
    }

    private static void respond(HttpExchange exchange, int code, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream body = exchange.getResponseBody()) {
            body.write(bytes);
        }
    }
}
