/*
 * A stand-in of the app's server, for tests. It is NOT the real server (which commands other
 * machines and is not rebuilt here): it speaks just enough of the app's own binary protocol
 * (see communication/socket and model/protocol in the app) to log users in and serve their
 * profiles, devices, pin writes and pin values, computing each answer from what it is sent and
 * what it holds. It listens on loopback only, over TLS with its own certificate (server.p12 next
 * to this file, signed by the CA that the app ships in res/raw/server_prod_crt.crt).
 *
 * Start by hand (see README, "Stand-ins"), from the project folder, with the demo user of
 * demo-user.json:
 *   java -cp stubs/server:$HOME/.m2/repository/com/google/code/gson/gson/2.10.1/gson-2.10.1.jar \
 *        stubs/server/standin/server/StandInServer.java [port]
 */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.DeflaterOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;

public final class StandInServer implements Closeable {

    // Command codes, as model/protocol/Action names them.
    static final int RESPONSE = 0;
    static final int REGISTER = 1;
    static final int LOGIN = 2;
    static final int PING = 6;
    static final int ACTIVATE_PROJECT = 7;
    static final int DEACTIVATE_PROJECT = 8;
    static final int HARDWARE = 20;
    static final int LOAD_GZIPPED_PROFILE = 24;
    static final int SYNC = 25;
    static final int GET_ENERGY = 36;
    static final int GET_DEVICES = 45;
    static final int MOBILE_GET_DEVICE = 50;
    static final int LOGOUT = 66;
    static final int RESET_PASSWORD = 81;
    // A device's own login (with its auth token), and the notice the app gets when it connects.
    static final int HARDWARE_LOGIN = 29;
    static final int DEVICE_CONNECTED = 4;
    // A device's code, read from its QR label, given to a device of a project.
    static final int ASSIGN_TOKEN = 39;
    // The super graph's commands: its history for a period, the export of its data (the real
    // server e-mails it) and the erase of its history.
    static final int EXPORT_GRAPH_DATA = 28;
    static final int GET_GRAPH_DATA = 60;
    static final int CLEAR_GRAPH_DATA = 61;
    // Device commands: a device's fields, the device itself, tile templates and report data.
    static final int UPDATE_DEVICE_METAFIELD = 11;
    static final int UPDATE_DEVICE = 43;
    static final int DELETE_DEVICE = 44;
    static final int UPDATE_TILE_TEMPLATE = 68;
    static final int GET_WIDGET = 70;
    static final int ERASE_REPORTS_DATA = 76;
    static final int MOBILE_GET_DEVICES_BY_REFERENCE_METAFIELD = 130;
    // Notification, e-mail, widget settings and report commands.
    static final int EMAIL = 13;
    static final int ADD_PUSH = 27;
    static final int UPDATE_WIDGET = 34;
    static final int CREATE_REPORT = 77;
    static final int UPDATE_REPORT = 78;
    static final int DELETE_REPORT = 79;
    static final int EXPORT_REPORT = 80;
    // A widget's property as its settings screen saves it, a new device of a project with its
    // token, and a device's pin values that the app forwards from a Bluetooth link.
    static final int SET_WIDGET_PROPERTY = 19;
    static final int GET_PROVISION_TOKEN = 74;
    static final int FORWARD_HARDWARE = 65;
    // A fresh token for a device of a project that has none (the app asks at log-in).
    static final int REFRESH_TOKEN = 9;

    // Response codes, as model/protocol/ServerResponse names them.
    static final int OK = 200;
    static final int ILLEGAL_COMMAND = 2;
    static final int USER_NOT_REGISTERED = 3;
    static final int USER_ALREADY_REGISTERED = 4;
    static final int USER_NOT_AUTHENTICATED = 5;
    static final int NO_ACTIVE_DASHBOARD = 8;
    static final int INVALID_TOKEN = 9;
    static final int ILLEGAL_COMMAND_BODY = 11;
    static final int NO_DATA = 17;

    /** The JSON field of a project that holds its active state (the model's Project). */
    static final String ACTIVE_FIELD = "isActive";

    /** Energy balance of an account registered through the app. */
    static final int NEW_USER_ENERGY = 2000;

    private static final String SEPARATOR = "\0";

    private final SSLServerSocket serverSocket;
    private final Map<String, Account> accounts = new ConcurrentHashMap<>();
    private final List<Session> sessions = new CopyOnWriteArrayList<>();
    private final SecureRandom random = new SecureRandom();
    /** Pin values with the time they came, per user: what devices sent and what the app wrote. */
    private final Map<String, List<PinSample>> histories = new ConcurrentHashMap<>();
    /** The graph exports each user asked for, as "projectId/widgetId", in order. */
    private final Map<String, List<String>> graphExports = new ConcurrentHashMap<>();
    /** The HTTPS API's socket, once startHttpApi has run. */
    private volatile SSLServerSocket httpSocket;

    private StandInServer(int port) throws Exception {
        KeyStore keyStore = loadKeyStore();
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, "changeit".toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);

        serverSocket = (SSLServerSocket) context.getServerSocketFactory()
                .createServerSocket(port, 50, InetAddress.getLoopbackAddress());

        Thread acceptThread = new Thread(this::acceptLoop, "stand-in server " + getPort());
        acceptThread.setDaemon(true);
        acceptThread.start();
    }

    /** The stand-in's key and certificate chain, server.p12 next to this class. */
    private static KeyStore loadKeyStore() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = StandInServer.class.getResourceAsStream("server.p12")) {
            if (in == null) {
                throw new IOException("server.p12 is not on the class path next to StandInServer");
            }
            keyStore.load(in, "changeit".toCharArray());
        }
        return keyStore;
    }

    /** Starts listening on 127.0.0.1 at the given port, or at a free one when port is 0. */
    public static StandInServer start(int port) throws Exception {
        return new StandInServer(port);
    }

    public String getHost() {
        return serverSocket.getInetAddress().getHostAddress();
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    //---------------------------------------------------------------------------------------------
    // What tests (and main) use

    /**
     * Adds an account. passwordHash is the hash that the app sends at login (its PasswordUtils
     * hash of the password, salted with the lower-cased login); profileJson is the profile as the
     * app's model reads it ({"projects":[...]}), or null for an empty one.
     */
    public void addUser(String email, String passwordHash, String profileJson, int energy) {
        JsonObject profile = profileJson == null ? new JsonObject() : JsonParser.parseString(profileJson).getAsJsonObject();
        if (!profile.has("projects")) {
            profile.add("projects", new JsonArray());
        }
        accounts.put(normalise(email), new Account(normalise(email), passwordHash, profile, energy));
    }

    /** Adds the users of a seed file: {"users":[{"email","passwordHash","energy","profile"}]}. */
    public void addUsers(Reader seed) {
        JsonObject root = JsonParser.parseReader(seed).getAsJsonObject();
        for (JsonElement element : root.getAsJsonArray("users")) {
            JsonObject user = element.getAsJsonObject();
            addUser(user.get("email").getAsString(),
                    user.get("passwordHash").getAsString(),
                    user.has("profile") ? user.get("profile").toString() : null,
                    user.has("energy") ? user.get("energy").getAsInt() : NEW_USER_ENERGY);
        }
    }

    public boolean hasUser(String email) {
        return accounts.containsKey(normalise(email));
    }

    /** True while a connection is logged in as this user. */
    public boolean isLoggedIn(String email) {
        for (Session session : sessions) {
            Account account = session.account;
            if (account != null && account.email.equals(normalise(email))) {
                return true;
            }
        }
        return false;
    }

    /** The user's profile as the server now holds it (active states included). */
    public String getProfileJson(String email) {
        Account account = account(email);
        synchronized (account) {
            return account.profile.toString();
        }
    }

    /** The last value written to or pushed for a pin, or null. pinType is 'd', 'a' or 'v'. */
    public String getPinValue(String email, int projectId, int deviceId, char pinType, int pin) {
        Account account = account(email);
        synchronized (account) {
            PinValue value = account.pins.get(PinValue.key(projectId, deviceId, pinType, pin));
            return value == null ? null : value.value;
        }
    }

    /** The code that a password reset started for this user (the real server e-mails it), or null. */
    public String getResetCode(String email) {
        Account account = account(email);
        synchronized (account) {
            return account.resetCode;
        }
    }

    /**
     * Relays a value of a device pin to the user's logged-in connections, as the server sends a
     * device's value: command 20 with body "projectId-deviceId\0{type}w\0pin\0value". The value is
     * also stored, so a later sync replays it.
     */
    public void sendValue(String email, int projectId, int deviceId, char pinType, int pin, String value) throws IOException {
        Account account = account(email);
        PinValue pinValue;
        synchronized (account) {
            if (findProject(account, projectId) == null) {
                throw new IllegalArgumentException("no project " + projectId + " for " + email);
            }
            pinValue = new PinValue(projectId, deviceId, pinType, 'w', pin, value);
            account.pins.put(pinValue.key(), pinValue);
            record(account, pinValue, System.currentTimeMillis());
        }
        for (Session session : sessions) {
            if (session.account == account) {
                session.sendBody(HARDWARE, session.nextPushId(), pinValue.body().getBytes(StandardCharsets.UTF_8));
            }
        }
    }

    /**
     * Starts or stops a project of the user as another of the user's apps does through the server:
     * the active state is stored and told to the user's logged-in connections, command 7 (start)
     * or 8 (stop) with the project id as body.
     */
    public void setProjectActive(String email, int projectId, boolean active) throws IOException {
        Account account = account(email);
        synchronized (account) {
            JsonObject project = findProject(account, projectId);
            if (project == null) {
                throw new IllegalArgumentException("no project " + projectId + " for " + email);
            }
            project.addProperty(ACTIVE_FIELD, active);
        }
        byte[] body = String.valueOf(projectId).getBytes(StandardCharsets.UTF_8);
        for (Session session : sessions) {
            if (session.account == account) {
                session.sendBody(active ? ACTIVATE_PROJECT : DEACTIVATE_PROJECT, session.nextPushId(), body);
            }
        }
    }

    /**
     * A device's bridge write, as the server relays it: the device fromDeviceId of the project
     * writes value to a pin of the device whose token it names, through the project's bridge
     * widget. The value is stored and relayed (as sendValue does) to the target device's project
     * on the user's logged-in connections. A project with no bridge widget, or an unknown device
     * or token, is refused with IllegalArgumentException.
     */
    public void bridgeWrite(String email, int projectId, int fromDeviceId, String targetToken,
                            char pinType, int pin, String value) throws IOException {
        Account account = account(email);
        int targetProjectId = -1;
        int targetDeviceId = -1;
        synchronized (account) {
            JsonObject project = findProject(account, projectId);
            if (project == null || findDevice(project, fromDeviceId) == null) {
                throw new IllegalArgumentException("no device " + fromDeviceId + " in project " + projectId);
            }
            boolean hasBridge = false;
            for (JsonElement widget : arrayOf(project, "widgets")) {
                JsonObject widgetObject = widget.getAsJsonObject();
                if (widgetObject.has("type") && widgetObject.get("type").getAsString().equals("BRIDGE")) {
                    hasBridge = true;
                }
            }
            if (!hasBridge) {
                throw new IllegalArgumentException("project " + projectId + " has no bridge widget");
            }
            for (JsonElement element : account.profile.getAsJsonArray("projects")) {
                for (JsonElement device : devicesOf(element.getAsJsonObject())) {
                    JsonObject deviceObject = device.getAsJsonObject();
                    if (deviceObject.has("token") && deviceObject.get("token").getAsString().equals(targetToken)) {
                        targetProjectId = element.getAsJsonObject().get("id").getAsInt();
                        targetDeviceId = deviceObject.get("id").getAsInt();
                    }
                }
            }
        }
        if (targetDeviceId == -1) {
            throw new IllegalArgumentException("no device with token " + targetToken);
        }
        sendValue(email, targetProjectId, targetDeviceId, pinType, pin, value);
    }

    /**
     * Makes this JVM's default TLS trust, which the app's SslConfigFactory gives to a custom
     * server host, trust the stand-in's CA: points javax.net.ssl.trustStore at a store holding
     * the CA certificate of server.p12's chain.
     */
    public static void trustStandInCa() throws Exception {
        KeyStore keyStore = loadKeyStore();
        Certificate[] chain = keyStore.getCertificateChain(keyStore.aliases().nextElement());
        KeyStore trustStore = KeyStore.getInstance("PKCS12");
        trustStore.load(null, null);
        trustStore.setCertificateEntry("stand-in-ca", chain[chain.length - 1]);
        File file = File.createTempFile("stand-in-ca", ".p12");
        file.deleteOnExit();
        try (OutputStream out = new FileOutputStream(file)) {
            trustStore.store(out, "changeit".toCharArray());
        }
        System.setProperty("javax.net.ssl.trustStore", file.getPath());
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
    }

    /** The push registrations the app made for this user, as "projectId/instanceId/token". */
    public List<String> getPushRegistrations(String email) {
        Account account = account(email);
        synchronized (account) {
            return new ArrayList<>(account.pushRegistrations);
        }
    }

    /** What the real server would have e-mailed for this user, as "to|subject", in order. */
    public List<String> getMails(String email) {
        Account account = account(email);
        synchronized (account) {
            return new ArrayList<>(account.mails);
        }
    }

    /** Closes every open connection, as a dropped network would. */
    public void dropConnections() {
        for (Session session : sessions) {
            session.close();
        }
    }

    @Override
    public void close() {
        try {
            serverSocket.close();
            if (httpSocket != null) {
                httpSocket.close();
            }
        } catch (IOException ignored) {
        }
        dropConnections();
    }

    //---------------------------------------------------------------------------------------------

    /**
     * Adds a value that a device sent at the given time (ms since 1970) to the server's history,
     * from which it answers the super graph.
     */
    public void addPinHistory(String email, int projectId, int deviceId, char pinType, int pin, String value, long ts) {
        Account account = account(email);
        synchronized (account) {
            record(account, new PinValue(projectId, deviceId, pinType, 'w', pin, value), ts);
        }
    }

    /** The values that the server's history holds for a pin, oldest first. */
    public List<String> getPinHistory(String email, int projectId, int deviceId, char pinType, int pin) {
        String key = PinValue.key(projectId, deviceId, pinType, pin);
        List<String> values = new ArrayList<>();
        for (PinSample sample : histories.getOrDefault(normalise(email), new ArrayList<>())) {
            if (sample.key.equals(key)) {
                values.add(sample.value);
            }
        }
        return values;
    }

    /** The graph exports the user asked for, as "projectId/widgetId", in order. */
    public List<String> getGraphExports(String email) {
        return new ArrayList<>(graphExports.getOrDefault(normalise(email), new ArrayList<>()));
    }

    /**
     * Starts the server's HTTPS API on loopback at the given port (the app reaches it at the
     * standard HTTPS port of its server host), with the same certificate. GET
     * /{token}/update/{pin}?value=... writes a value to a pin ("V5", "D2", ...) of the device
     * that the token belongs to, as the app's background work (GPS) does without a connection.
     * Answer: 200, or 400 for an unknown token or pin.
     */
    public void startHttpApi(int port) throws Exception {
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(loadKeyStore(), "changeit".toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        SSLServerSocket socket = (SSLServerSocket) context.getServerSocketFactory()
                .createServerSocket(port, 50, InetAddress.getLoopbackAddress());
        httpSocket = socket;
        Thread thread = new Thread(() -> {
            while (!socket.isClosed()) {
                try {
                    Socket connection = socket.accept();
                    Thread worker = new Thread(() -> serveHttp(connection), "stand-in http " + connection.getPort());
                    worker.setDaemon(true);
                    worker.start();
                } catch (IOException e) {
                    // closed
                }
            }
        }, "stand-in http " + port);
        thread.setDaemon(true);
        thread.start();
    }

    /** One HTTP/1.1 request on the connection, then it is closed. */
    private void serveHttp(Socket connection) {
        try (Socket closing = connection) {
            java.io.BufferedReader reader = new java.io.BufferedReader(
                    new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8));
            String requestLine = reader.readLine();
            String line;
            do {
                line = reader.readLine();
            } while (line != null && !line.isEmpty());
            int status = requestLine == null ? 400 : httpRequest(requestLine);
            String response = "HTTP/1.1 " + status + (status == 200 ? " OK" : " Bad Request")
                    + "\r\nContent-Length: 0\r\nConnection: close\r\n\r\n";
            OutputStream out = connection.getOutputStream();
            out.write(response.getBytes(StandardCharsets.UTF_8));
            out.flush();
        } catch (IOException e) {
            // dropped
        }
    }

    /** "GET /{token}/update/{pin}?value=... HTTP/1.1": the status to answer. */
    private int httpRequest(String requestLine) {
        String[] words = requestLine.split(" ");
        if (words.length < 2 || !words[0].equals("GET")) {
            return 400;
        }
        String target = words[1];
        int query = target.indexOf('?');
        String path = query < 0 ? target : target.substring(0, query);
        String value = null;
        if (query >= 0) {
            for (String pair : target.substring(query + 1).split("&")) {
                if (pair.startsWith("value=")) {
                    value = java.net.URLDecoder.decode(pair.substring(6), StandardCharsets.UTF_8);
                }
            }
        }
        String[] parts = path.split("/");
        if (parts.length != 4 || !parts[2].equals("update") || value == null || parts[3].length() < 2) {
            return 400;
        }
        String token = java.net.URLDecoder.decode(parts[1], StandardCharsets.UTF_8);
        char pinType = Character.toLowerCase(parts[3].charAt(0));
        int pin = parseId(parts[3].substring(1));
        for (Account account : accounts.values()) {
            synchronized (account) {
                for (JsonElement element : account.profile.getAsJsonArray("projects")) {
                    JsonObject project = element.getAsJsonObject();
                    for (JsonElement device : devicesOf(project)) {
                        JsonObject deviceObject = device.getAsJsonObject();
                        if (pin >= 0 && deviceObject.has("token") && deviceObject.get("token").getAsString().equals(token)) {
                            PinValue pinValue = new PinValue(project.get("id").getAsInt(), deviceObject.get("id").getAsInt(),
                                    pinType, 'w', pin, value);
                            account.pins.put(pinValue.key(), pinValue);
                            record(account, pinValue, System.currentTimeMillis());
                            return 200;
                        }
                    }
                }
            }
        }
        return 400;
    }

    private void record(Account account, PinValue value, long ts) {
        histories.computeIfAbsent(account.email, email -> new CopyOnWriteArrayList<>())
                .add(new PinSample(value.key(), value.value, ts));
    }

    private void acceptLoop() {
        while (!serverSocket.isClosed()) {
            try {
                Socket socket = serverSocket.accept();
                Session session = new Session(socket);
                sessions.add(session);
                Thread thread = new Thread(session, "stand-in session " + socket.getPort());
                thread.setDaemon(true);
                thread.start();
            } catch (IOException e) {
                // closed
            }
        }
    }

    private Account account(String email) {
        Account account = accounts.get(normalise(email));
        if (account == null) {
            throw new IllegalArgumentException("no user " + email);
        }
        return account;
    }

    /** The app lower-cases and trims a login before it sends it. */
    private static String normalise(String email) {
        return email.toLowerCase().trim();
    }

    private static JsonObject findProject(Account account, int projectId) {
        for (JsonElement element : account.profile.getAsJsonArray("projects")) {
            JsonObject project = element.getAsJsonObject();
            if (project.has("id") && project.get("id").getAsInt() == projectId) {
                return project;
            }
        }
        return null;
    }

    private static JsonArray devicesOf(JsonObject project) {
        return project.has("devices") ? project.getAsJsonArray("devices") : new JsonArray();
    }

    /** Parses a decimal body; -1 when it is not one. */
    private static int parseId(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static byte[] deflate(String text) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (DeflaterOutputStream deflater = new DeflaterOutputStream(out)) {
            deflater.write(text.getBytes(StandardCharsets.UTF_8));
        }
        return out.toByteArray();
    }

    //---------------------------------------------------------------------------------------------

    private static final class Account {
        final String email;
        String passwordHash;
        final JsonObject profile;
        final int energy;
        /** Pin values by PinValue.key, in the order they were first set. */
        final Map<String, PinValue> pins = new LinkedHashMap<>();
        String resetCode;
        /** Push registrations as "projectId/instanceId/token", in the order they came. */
        final List<String> pushRegistrations = new ArrayList<>();
        /** What the real server would have e-mailed, as "to|subject", in order. */
        final List<String> mails = new ArrayList<>();

        Account(String email, String passwordHash, JsonObject profile, int energy) {
            this.email = email;
            this.passwordHash = passwordHash;
            this.profile = profile;
            this.energy = energy;
        }
    }

    private static final class PinValue {
        final int projectId;
        final int deviceId;
        final char pinType;
        final char mode;
        final int pin;
        final String value;

        PinValue(int projectId, int deviceId, char pinType, char mode, int pin, String value) {
            this.projectId = projectId;
            this.deviceId = deviceId;
            this.pinType = pinType;
            this.mode = mode;
            this.pin = pin;
            this.value = value;
        }

        static String key(int projectId, int deviceId, char pinType, int pin) {
            return projectId + "-" + deviceId + SEPARATOR + pinType + SEPARATOR + pin;
        }

        String key() {
            return key(projectId, deviceId, pinType, pin);
        }

        /** The hardware message body as model/protocol/HardwareMessage reads it. */
        String body() {
            return projectId + "-" + deviceId + SEPARATOR + pinType + mode + SEPARATOR + pin + SEPARATOR + value;
        }
    }

    /**
     * One app connection. Frames from the app have a 7-byte header (command byte, unsigned short
     * message id, int body length) and then the body, as SocketWriter writes them with
     * CommandHelper.get7BytesHeaderHelper. Frames to the app have the same header, read by
     * SocketReader: command 0 carries a status code in place of the length and no body.
     */
    private final class Session implements Runnable {
        private final Socket socket;
        private final OutputStream output;
        volatile Account account;
        private int pushId = 0;

        Session(Socket socket) throws IOException {
            this.socket = socket;
            this.output = socket.getOutputStream();
        }

        synchronized int nextPushId() {
            // Message ids are unsigned shorts; 0 is left to the server lookup.
            pushId = pushId % 0xffff + 1;
            return pushId;
        }

        @Override
        public void run() {
            try {
                DataInputStream input = new DataInputStream(socket.getInputStream());
                while (true) {
                    int command = input.readUnsignedByte();
                    int id = input.readUnsignedShort();
                    int length = input.readInt();
                    byte[] body = new byte[length];
                    input.readFully(body);
                    handle(command, id, new String(body, StandardCharsets.UTF_8));
                }
            } catch (EOFException e) {
                // the app closed the connection
            } catch (IOException e) {
                // dropped
            } finally {
                close();
            }
        }

        void close() {
            sessions.remove(this);
            account = null;
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }

        void sendStatus(int id, int status) throws IOException {
            ByteBuffer frame = ByteBuffer.allocate(7);
            frame.put((byte) RESPONSE).putShort((short) id).putInt(status);
            write(frame.array());
        }

        void sendBody(int command, int id, byte[] body) throws IOException {
            ByteBuffer frame = ByteBuffer.allocate(7 + body.length);
            frame.put((byte) command).putShort((short) id).putInt(body.length).put(body);
            write(frame.array());
        }

        private void write(byte[] frame) throws IOException {
            synchronized (output) {
                output.write(frame);
                output.flush();
            }
        }

        private void handle(int command, int id, String body) throws IOException {
            String[] parts = body.split(SEPARATOR, -1);
            switch (command) {
                case PING:
                    sendStatus(id, OK);
                    return;
                case REGISTER:
                    register(id, parts);
                    return;
                case LOGIN:
                    login(id, parts);
                    return;
                case RESET_PASSWORD:
                    resetPassword(id, parts);
                    return;
                case HARDWARE_LOGIN:
                    // a device's login; for a logged-in app the same code asks for a shared project
                    if (this.account == null) {
                        hardwareLogin(id, body);
                        return;
                    }
                    break;
                default:
                    break;
            }

            Account account = this.account;
            if (account == null) {
                sendStatus(id, USER_NOT_AUTHENTICATED);
                return;
            }

            synchronized (account) {
                switch (command) {
                    case LOAD_GZIPPED_PROFILE:
                        loadProfile(account, id, body);
                        break;
                    case GET_ENERGY:
                        sendBody(GET_ENERGY, id, String.valueOf(account.energy).getBytes(StandardCharsets.UTF_8));
                        break;
                    case ACTIVATE_PROJECT:
                    case DEACTIVATE_PROJECT:
                        setActive(account, id, body, command == ACTIVATE_PROJECT);
                        break;
                    case GET_DEVICES:
                        getDevices(account, id, body);
                        break;
                    case ASSIGN_TOKEN:
                        assignToken(account, id, parts);
                        break;
                    case MOBILE_GET_DEVICE:
                        getDevice(account, id, parts);
                        break;
                    case HARDWARE:
                    case FORWARD_HARDWARE:
                        hardware(account, id, body.split(SEPARATOR, 4));
                        break;
                    case SYNC:
                        sync(account, id, body);
                        break;
                    case UPDATE_DEVICE_METAFIELD:
                        updateMetaFields(account, id, body.split(SEPARATOR, 2));
                        break;
                    case UPDATE_DEVICE:
                        updateDevice(account, id, body.split(SEPARATOR, 2));
                        break;
                    case DELETE_DEVICE:
                        deleteDevice(account, id, parts);
                        break;
                    case UPDATE_TILE_TEMPLATE:
                        updateTileTemplate(account, id, body.split(SEPARATOR, 3));
                        break;
                    case GET_WIDGET:
                        getWidget(account, id, parts);
                        break;
                    case ERASE_REPORTS_DATA:
                        eraseReportsData(account, id, parts);
                        break;
                    case MOBILE_GET_DEVICES_BY_REFERENCE_METAFIELD:
                        getReferencedDevices(account, id, parts);
                        break;
                    case EMAIL:
                        email(account, id, parts);
                        break;
                    case ADD_PUSH:
                        addPush(account, id, parts);
                        break;
                    case UPDATE_WIDGET:
                        updateWidget(account, id, body.split(SEPARATOR, 2));
                        break;
                    case SET_WIDGET_PROPERTY:
                        setWidgetProperty(account, id, body.split(SEPARATOR, 4));
                        break;
                    case GET_PROVISION_TOKEN:
                        provisionDevice(account, id, body.split(SEPARATOR, 2));
                        break;
                    case REFRESH_TOKEN:
                        refreshToken(account, id, parts);
                        break;
                    case CREATE_REPORT:
                    case UPDATE_REPORT:
                        saveReport(account, id, command, body.split(SEPARATOR, 2));
                        break;
                    case DELETE_REPORT:
                        deleteReport(account, id, parts);
                        break;
                    case EXPORT_REPORT:
                        exportReport(account, id, parts);
                        break;
                    case GET_GRAPH_DATA:
                        graphData(account, id, parts);
                        break;
                    case CLEAR_GRAPH_DATA:
                        clearGraphData(account, id, parts);
                        break;
                    case EXPORT_GRAPH_DATA:
                        exportGraphData(account, id, parts);
                        break;
                    case LOGOUT:
                        this.account = null;
                        sendStatus(id, OK);
                        break;
                    default:
                        sendStatus(id, ILLEGAL_COMMAND);
                        break;
                }
            }
        }

        /**
         * Body: target ("projectId" or "projectId-deviceId"), widget id, period tag, and a page
         * when above 0. Answer, deflated: an int (the number of streams), then for each stream of
         * the super graph an int count and that many values, each a double and its time (long,
         * ms): the average of the stream pin's history in each bucket of the period, within the
         * page's window (page 0 ends now, page 1 a period earlier, ...). Status 17 when no stream
         * has a value there, 11 for an unknown widget or period.
         */
        private void graphData(Account account, int id, String[] parts) throws IOException {
            JsonObject project = parts.length >= 3 ? findProject(account, parseId(parts[0].split("-")[0])) : null;
            JsonObject widget = project == null ? null : findWidget(project, parseId(parts[1]));
            long[] period = parts.length >= 3 ? graphPeriod(parts[2]) : null;
            if (widget == null || period == null) {
                sendStatus(id, ILLEGAL_COMMAND_BODY);
                return;
            }
            int page = parts.length > 3 ? Math.max(parseId(parts[3]), 0) : 0;
            long bucket = period[1];
            long to = System.currentTimeMillis() - page * period[0] * bucket;
            long from = to - period[0] * bucket;
            List<PinSample> history = histories.getOrDefault(account.email, new ArrayList<>());

            JsonArray streams = arrayOf(widget, "dataStreams");
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            java.io.DataOutputStream out = new java.io.DataOutputStream(bytes);
            out.writeInt(streams.size());
            int total = 0;
            for (JsonElement element : streams) {
                String key = streamKey(project, element.getAsJsonObject(), parts[0]);
                java.util.TreeMap<Long, double[]> buckets = new java.util.TreeMap<>();
                for (PinSample sample : history) {
                    if (key == null || !sample.key.equals(key) || sample.ts <= from || sample.ts > to) {
                        continue;
                    }
                    double value;
                    try {
                        value = Double.parseDouble(sample.value.split(SEPARATOR)[0]);
                    } catch (NumberFormatException e) {
                        continue;
                    }
                    double[] sum = buckets.computeIfAbsent(sample.ts / bucket * bucket, start -> new double[2]);
                    sum[0] += value;
                    sum[1]++;
                }
                out.writeInt(buckets.size());
                for (Map.Entry<Long, double[]> entry : buckets.entrySet()) {
                    out.writeDouble(entry.getValue()[0] / entry.getValue()[1]);
                    out.writeLong(entry.getKey());
                }
                total += buckets.size();
            }
            out.flush();
            if (total == 0) {
                sendStatus(id, NO_DATA);
            } else {
                sendBody(GET_GRAPH_DATA, id, deflateBytes(bytes.toByteArray()));
            }
        }

        /**
         * Body: target, widget id. Erases the history of the super graph's stream pins. Answer:
         * 200, or 11 for an unknown widget.
         */
        private void clearGraphData(Account account, int id, String[] parts) throws IOException {
            JsonObject project = parts.length >= 2 ? findProject(account, parseId(parts[0].split("-")[0])) : null;
            JsonObject widget = project == null ? null : findWidget(project, parseId(parts[1]));
            if (widget == null) {
                sendStatus(id, ILLEGAL_COMMAND_BODY);
                return;
            }
            List<PinSample> history = histories.getOrDefault(account.email, new ArrayList<>());
            for (JsonElement element : arrayOf(widget, "dataStreams")) {
                String key = streamKey(project, element.getAsJsonObject(), parts[0]);
                history.removeIf(sample -> sample.key.equals(key));
            }
            sendStatus(id, OK);
        }

        /**
         * Body: target, widget id. The real server e-mails the graph's data to the user; the
         * stand-in notes the request. Answer: 200, or 11 for an unknown widget.
         */
        private void exportGraphData(Account account, int id, String[] parts) throws IOException {
            int projectId = parts.length >= 2 ? parseId(parts[0].split("-")[0]) : -1;
            JsonObject project = findProject(account, projectId);
            JsonObject widget = project == null ? null : findWidget(project, parseId(parts[1]));
            if (widget == null) {
                sendStatus(id, ILLEGAL_COMMAND_BODY);
                return;
            }
            graphExports.computeIfAbsent(account.email, email -> new CopyOnWriteArrayList<>())
                    .add(projectId + "/" + widget.get("id").getAsInt());
            sendStatus(id, OK);
        }

        /** Body: login, password hash, app name. */
        private void register(int id, String[] parts) throws IOException {
            if (parts.length < 2 || parts[0].isEmpty() || parts[1].isEmpty()) {
                sendStatus(id, ILLEGAL_COMMAND_BODY);
                return;
            }
            String email = normalise(parts[0]);
            Account created = new Account(email, parts[1], emptyProfile(), NEW_USER_ENERGY);
            if (accounts.putIfAbsent(email, created) != null) {
                sendStatus(id, USER_ALREADY_REGISTERED);
            } else {
                sendStatus(id, OK);
            }
        }

        /** Body: login, password hash, OS, app version, app name. */
        private void login(int id, String[] parts) throws IOException {
            if (parts.length < 2) {
                sendStatus(id, ILLEGAL_COMMAND_BODY);
                return;
            }
            Account found = accounts.get(normalise(parts[0]));
            account = null;
            if (found == null) {
                sendStatus(id, USER_NOT_REGISTERED);
                return;
            }
            boolean match;
            synchronized (found) {
                match = found.passwordHash.equals(parts[1]);
            }
            if (!match) {
                // a wrong password: the app's ErrorMessages shows this code as not logged in
                sendStatus(id, USER_NOT_AUTHENTICATED);
                return;
            }
            account = found;
            sendStatus(id, OK);
        }

        /**
         * Body: "start", login, app url; "verify", code; or "reset", code, new password hash. The
         * code that start makes is what the real server e-mails; tests read it with getResetCode.
         */
        private void resetPassword(int id, String[] parts) throws IOException {
            String step = parts[0];
            if (step.equals("start") && parts.length >= 2) {
                Account found = accounts.get(normalise(parts[1]));
                if (found == null) {
                    sendStatus(id, USER_NOT_REGISTERED);
                    return;
                }
                synchronized (found) {
                    found.resetCode = newToken();
                }
                sendStatus(id, OK);
            } else if (step.equals("verify") && parts.length >= 2) {
                sendStatus(id, accountByResetCode(parts[1]) != null ? OK : INVALID_TOKEN);
            } else if (step.equals("reset") && parts.length >= 3) {
                Account found = accountByResetCode(parts[1]);
                if (found == null) {
                    sendStatus(id, INVALID_TOKEN);
                    return;
                }
                synchronized (found) {
                    found.passwordHash = parts[2];
                    found.resetCode = null;
                }
                sendStatus(id, OK);
            } else {
                sendStatus(id, ILLEGAL_COMMAND_BODY);
            }
        }

        /**
         * Body: a device's auth token, as a device sends it when it connects. The device of that
         * token goes online: its status and connect time are stored, and the user's logged-in app
         * connections are told (command 4, body "projectId-deviceId"). Answer: 200, or 9 for a
         * token no device has. The connection stays a device's one: app commands on it are
         * refused.
         */
        private void hardwareLogin(int id, String token) throws IOException {
            for (Account candidate : accounts.values()) {
                String target = null;
                synchronized (candidate) {
                    for (JsonElement element : candidate.profile.getAsJsonArray("projects")) {
                        JsonObject project = element.getAsJsonObject();
                        for (JsonElement device : devicesOf(project)) {
                            JsonObject deviceObject = device.getAsJsonObject();
                            if (deviceObject.has("token") && deviceObject.get("token").getAsString().equals(token)) {
                                deviceObject.addProperty("status", "ONLINE");
                                deviceObject.addProperty("connectTime", System.currentTimeMillis());
                                target = project.get("id").getAsInt() + "-" + deviceObject.get("id").getAsInt();
                            }
                        }
                    }
                }
                if (target != null) {
                    sendStatus(id, OK);
                    for (Session session : sessions) {
                        if (session.account == candidate) {
                            session.sendBody(DEVICE_CONNECTED, session.nextPushId(), target.getBytes(StandardCharsets.UTF_8));
                        }
                    }
                    return;
                }
            }
            sendStatus(id, INVALID_TOKEN);
        }

        private Account accountByResetCode(String code) {
            for (Account candidate : accounts.values()) {
                synchronized (candidate) {
                    if (code.equals(candidate.resetCode)) {
                        return candidate;
                    }
                }
            }
            return null;
        }

        /**
         * No body: the whole profile. Body "projectId": that project. Either goes back deflated
         * (zlib), as SocketReader inflates binary commands.
         */
        private void loadProfile(Account account, int id, String body) throws IOException {
            if (body.isEmpty()) {
                sendBody(LOAD_GZIPPED_PROFILE, id, deflate(account.profile.toString()));
                return;
            }
            JsonObject project = findProject(account, parseId(body));
            if (project == null) {
                sendStatus(id, ILLEGAL_COMMAND_BODY);
            } else {
                sendBody(LOAD_GZIPPED_PROFILE, id, deflate(project.toString()));
            }
        }

        /** Body: the project id. */
        private void setActive(Account account, int id, String body, boolean active) throws IOException {
            JsonObject project = findProject(account, parseId(body));
            if (project == null) {
                sendStatus(id, ILLEGAL_COMMAND_BODY);
                return;
            }
            project.addProperty(ACTIVE_FIELD, active);
            sendStatus(id, OK);
        }

        /** Body: the project id. Answer: the project's devices as a JSON array. */
        private void getDevices(Account account, int id, String body) throws IOException {
            JsonObject project = findProject(account, parseId(body));
            if (project == null) {
                sendStatus(id, ILLEGAL_COMMAND_BODY);
            } else {
                sendBody(GET_DEVICES, id, devicesOf(project).toString().getBytes(StandardCharsets.UTF_8));
            }
        }

        /**
         * Body: project id, the code of a device's QR label (the token the device was made with).
         * The first device of the project that has no token gets it. Answer: 200, or 11 for an
         * unknown project, a code some device already has, or no device left without a token.
         */
        private void assignToken(Account account, int id, String[] parts) throws IOException {
            JsonObject project = parts.length == 2 && !parts[1].isEmpty() ? findProject(account, parseId(parts[0])) : null;
            JsonObject free = null;
            if (project != null) {
                for (JsonElement device : devicesOf(project)) {
                    JsonObject deviceObject = device.getAsJsonObject();
                    String token = deviceObject.has("token") && !deviceObject.get("token").isJsonNull()
                            ? deviceObject.get("token").getAsString() : "";
                    if (token.equals(parts[1])) {
                        free = null;
                        break;
                    }
                    if (token.isEmpty() && free == null) {
                        free = deviceObject;
                    }
                }
            }
            if (free == null) {
                sendStatus(id, ILLEGAL_COMMAND_BODY);
                return;
            }
            free.addProperty("token", parts[1]);
            sendStatus(id, OK);
        }

        /** Body: device id, provisioned flag. Answer: the first device of that id, as JSON. */
        private void getDevice(Account account, int id, String[] parts) throws IOException {
            int deviceId = parseId(parts[0]);
            for (JsonElement element : account.profile.getAsJsonArray("projects")) {
                for (JsonElement device : devicesOf(element.getAsJsonObject())) {
                    JsonObject deviceObject = device.getAsJsonObject();
                    if (deviceObject.has("id") && deviceObject.get("id").getAsInt() == deviceId) {
                        sendBody(MOBILE_GET_DEVICE, id, deviceObject.toString().getBytes(StandardCharsets.UTF_8));
                        return;
                    }
                }
            }
            sendStatus(id, ILLEGAL_COMMAND_BODY);
        }

        /**
         * Body: target ("projectId" or "projectId-deviceId"), pin mark (type and mode), pin, value
         * (the value may hold further separators).
         * Writes ('w') and updates ('u') to an active project are stored and not answered; reads
         * would go to a device, and no device is attached here.
         */
        private void hardware(Account account, int id, String[] parts) throws IOException {
            if (parts.length < 3 || parts[1].length() < 2) {
                sendStatus(id, ILLEGAL_COMMAND_BODY);
                return;
            }
            String[] target = parts[0].split("-");
            int projectId = parseId(target[0]);
            int deviceId = target.length > 1 ? parseId(target[1]) : 0;
            int pin = parseId(parts[2]);
            JsonObject project = findProject(account, projectId);
            if (project == null || deviceId < 0 || pin < 0) {
                sendStatus(id, ILLEGAL_COMMAND_BODY);
                return;
            }
            if (!project.has(ACTIVE_FIELD) || !project.get(ACTIVE_FIELD).getAsBoolean()) {
                sendStatus(id, NO_ACTIVE_DASHBOARD);
                return;
            }
            char mode = parts[1].charAt(1);
            if ((mode == 'w' || mode == 'u') && parts.length == 4) {
                PinValue pinValue = new PinValue(projectId, deviceId, parts[1].charAt(0), mode, pin, parts[3]);
                account.pins.put(pinValue.key(), pinValue);
                record(account, pinValue, System.currentTimeMillis());
            }
        }

        /**
         * Body: device id, then one meta field or an array of them as JSON. Each replaces the
         * device's field of the same id; a device name field also renames the device. Answer:
         * 200, or 11 when the device or a field is unknown (then nothing is changed).
         */
        private void updateMetaFields(Account account, int id, String[] parts) throws IOException {
            JsonObject project = parts.length == 2 ? projectOfDevice(account, parseId(parts[0])) : null;
            if (project == null) {
                sendStatus(id, ILLEGAL_COMMAND_BODY);
                return;
            }
            JsonObject device = findDevice(project, parseId(parts[0]));
            JsonElement sent = JsonParser.parseString(parts[1]);
            JsonArray fields = new JsonArray();
            if (sent.isJsonArray()) {
                fields = sent.getAsJsonArray();
            } else {
                fields.add(sent);
            }
            JsonArray metaFields = arrayOf(device, "metaFields");
            for (JsonElement field : fields) {
                JsonObject fieldObject = field.getAsJsonObject();
                if (!fieldObject.has("id") || indexOfId(metaFields, fieldObject.get("id").getAsInt()) == -1) {
                    sendStatus(id, ILLEGAL_COMMAND_BODY);
                    return;
                }
            }
            for (JsonElement field : fields) {
                JsonObject fieldObject = field.getAsJsonObject();
                metaFields.set(indexOfId(metaFields, fieldObject.get("id").getAsInt()), fieldObject);
                if (fieldObject.has("type") && "DeviceName".equals(fieldObject.get("type").getAsString())
                        && fieldObject.has("value")) {
                    device.add("name", fieldObject.get("value"));
                }
            }
            sendStatus(id, OK);
        }

        /**
         * Body: project id, the device as JSON. What the app may change (all but the id, the
         * token and the connection state) replaces the stored values. Answer: the stored device.
         */
        private void updateDevice(Account account, int id, String[] parts) throws IOException {
            JsonObject project = parts.length == 2 ? findProject(account, parseId(parts[0])) : null;
            JsonObject sent = project == null ? null : JsonParser.parseString(parts[1]).getAsJsonObject();
            JsonObject device = sent == null || !sent.has("id") ? null : findDevice(project, sent.get("id").getAsInt());
            if (device == null) {
                sendStatus(id, ILLEGAL_COMMAND_BODY);
                return;
            }
            for (Map.Entry<String, JsonElement> entry : sent.entrySet()) {
                String name = entry.getKey();
                if (!name.equals("id") && !name.equals("token") && !name.equals("status")
                        && !name.equals("connectTime") && !name.equals("disconnectTime")) {
                    device.add(name, entry.getValue());
                }
            }
            sendBody(UPDATE_DEVICE, id, device.toString().getBytes(StandardCharsets.UTF_8));
        }

        /**
         * Body: project id, device id. Removes the device, its tiles, its place in tile templates
         * and device selectors, and its stored pin values. Answer: 200, or 11 for an unknown
         * device.
         */
        private void deleteDevice(Account account, int id, String[] parts) throws IOException {
            JsonObject project = parts.length == 2 ? findProject(account, parseId(parts[0])) : null;
            int deviceId = parts.length == 2 ? parseId(parts[1]) : -1;
            if (project == null || findDevice(project, deviceId) == null) {
                sendStatus(id, ILLEGAL_COMMAND_BODY);
                return;
            }
            JsonArray devices = project.getAsJsonArray("devices");
            devices.remove(indexOfId(devices, deviceId));
            for (JsonElement widget : arrayOf(project, "widgets")) {
                JsonObject widgetObject = widget.getAsJsonObject();
                String type = widgetObject.has("type") ? widgetObject.get("type").getAsString() : "";
                if (type.equals("DEVICE_TILES")) {
                    for (JsonElement template : arrayOf(widgetObject, "templates")) {
                        removeInt(arrayOf(template.getAsJsonObject(), "deviceIds"), deviceId);
                    }
                    syncTiles(widgetObject);
                } else if (type.equals("DEVICE_SELECTOR")) {
                    removeInt(arrayOf(widgetObject, "deviceIds"), deviceId);
                }
            }
            int projectId = project.get("id").getAsInt();
            account.pins.values().removeIf(value -> value.projectId == projectId && value.deviceId == deviceId);
            sendStatus(id, OK);
        }

        private void removeInt(JsonArray array, int value) {
            for (int i = array.size() - 1; i >= 0; i--) {
                if (array.get(i).getAsInt() == value) {
                    array.remove(i);
                }
            }
        }

        /**
         * Body: project id, tiles widget id, the template as JSON. The template replaces the
         * stored one of its id, and the widget's tiles follow the devices it lists. Answer: the
         * stored template, or 11 for an unknown widget or template.
         */
        private void updateTileTemplate(Account account, int id, String[] parts) throws IOException {
            JsonObject project = parts.length == 3 ? findProject(account, parseId(parts[0])) : null;
            JsonObject widget = project == null ? null : findWidget(project, parseId(parts[1]));
            JsonObject template = widget == null ? null : JsonParser.parseString(parts[2]).getAsJsonObject();
            JsonArray templates = widget == null ? null : arrayOf(widget, "templates");
            int index = template == null || !template.has("id") ? -1 : indexOfId(templates, template.get("id").getAsInt());
            if (index == -1) {
                sendStatus(id, ILLEGAL_COMMAND_BODY);
                return;
            }
            templates.set(index, template);
            syncTiles(widget);
            sendBody(UPDATE_TILE_TEMPLATE, id, template.toString().getBytes(StandardCharsets.UTF_8));
        }

        /** Body: project id, widget id. Answer: the stored widget as JSON, or 11. */
        private void getWidget(Account account, int id, String[] parts) throws IOException {
            JsonObject project = parts.length == 2 ? findProject(account, parseId(parts[0])) : null;
            JsonObject widget = project == null ? null : findWidget(project, parseId(parts[1]));
            if (widget == null) {
                sendStatus(id, ILLEGAL_COMMAND_BODY);
            } else {
                sendBody(GET_WIDGET, id, widget.toString().getBytes(StandardCharsets.UTF_8));
            }
        }

        /**
         * Body: "projectId-*" (every device), "projectId-deviceId" (one device) or
         * "projectId-deviceId" then pins such as "v3" (those pins of the device). The matching
         * stored values are dropped. Answer: 200, or 11 for an unknown project or device.
         */
        private void eraseReportsData(Account account, int id, String[] parts) throws IOException {
            String[] target = parts[0].split("-");
            JsonObject project = findProject(account, parseId(target[0]));
            boolean allDevices = target.length == 2 && target[1].equals("*");
            int deviceId = target.length == 2 && !allDevices ? parseId(target[1]) : -1;
            if (project == null || (!allDevices && findDevice(project, deviceId) == null)) {
                sendStatus(id, ILLEGAL_COMMAND_BODY);
                return;
            }
            int projectId = project.get("id").getAsInt();
            List<String> pins = new ArrayList<>();
            for (int i = 1; i < parts.length; i++) {
                pins.add(parts[i]);
            }
            account.pins.values().removeIf(value -> value.projectId == projectId
                    && (allDevices || value.deviceId == deviceId)
                    && (pins.isEmpty() || pins.contains(String.valueOf(value.pinType) + value.pin)));
            sendStatus(id, OK);
        }

        /**
         * Body: device id, meta field id. Answer: the other devices of that device's project, the
         * ones its device reference field may point at, as a JSON array; or 11.
         */
        private void getReferencedDevices(Account account, int id, String[] parts) throws IOException {
            int deviceId = parseId(parts[0]);
            JsonObject project = projectOfDevice(account, deviceId);
            if (project == null) {
                sendStatus(id, ILLEGAL_COMMAND_BODY);
                return;
            }
            JsonArray others = new JsonArray();
            for (JsonElement device : devicesOf(project)) {
                if (device.getAsJsonObject().get("id").getAsInt() != deviceId) {
                    others.add(device);
                }
            }
            sendBody(MOBILE_GET_DEVICES_BY_REFERENCE_METAFIELD, id, others.toString().getBytes(StandardCharsets.UTF_8));
        }

        /**
         * Body: project id; project id, device id; or "template", project id, device id, template
         * id. The real server e-mails the project's or the device's token (or the template id) to
         * the user; here the mail is kept. Answer: 200, or 11 for an unknown project or device.
         */
        private void email(Account account, int id, String[] parts) throws IOException {
            boolean template = parts[0].equals("template");
            int first = template ? 1 : 0;
            JsonObject project = parts.length > first ? findProject(account, parseId(parts[first])) : null;
            JsonObject device = project != null && parts.length > first + 1 ? findDevice(project, parseId(parts[first + 1])) : null;
            if (project == null || (parts.length > first + 1 && device == null)) {
                sendStatus(id, ILLEGAL_COMMAND_BODY);
                return;
            }
            String subject;
            if (template) {
                subject = "Template id " + parts[first + 2];
            } else if (device != null) {
                subject = "Auth token for " + device.get("name").getAsString();
            } else {
                subject = "Auth tokens for " + project.get("name").getAsString();
            }
            account.mails.add(account.email + "|" + subject);
            sendStatus(id, OK);
        }

        /** Body: project id, the app's instance id, its push token. Answer: 200, or 11. */
        private void addPush(Account account, int id, String[] parts) throws IOException {
            if (parts.length != 3 || findProject(account, parseId(parts[0])) == null || parts[2].isEmpty()) {
                sendStatus(id, ILLEGAL_COMMAND_BODY);
                return;
            }
            String registration = parseId(parts[0]) + "/" + parts[1] + "/" + parts[2];
            if (!account.pushRegistrations.contains(registration)) {
                account.pushRegistrations.add(registration);
            }
            sendStatus(id, OK);
        }

        /**
         * Body: project id, the widget as JSON. It replaces the stored widget of its id. Answer:
         * 200, or 11 for an unknown project or widget.
         */
        private void updateWidget(Account account, int id, String[] parts) throws IOException {
            JsonObject project = parts.length == 2 ? findProject(account, parseId(parts[0])) : null;
            JsonObject sent = project == null ? null : JsonParser.parseString(parts[1]).getAsJsonObject();
            JsonArray widgets = project == null ? null : arrayOf(project, "widgets");
            int index = sent == null || !sent.has("id") ? -1 : indexOfId(widgets, sent.get("id").getAsInt());
            if (index == -1) {
                sendStatus(id, ILLEGAL_COMMAND_BODY);
                return;
            }
            widgets.set(index, sent);
            sendStatus(id, OK);
        }

        /**
         * Body: project id, widget id, property name, value. The value replaces the stored
         * widget's field of that name. Answer: 200, or 11 for an unknown widget.
         */
        private void setWidgetProperty(Account account, int id, String[] parts) throws IOException {
            JsonObject project = parts.length == 4 ? findProject(account, parseId(parts[0])) : null;
            JsonObject widget = project == null ? null : findWidget(project, parseId(parts[1]));
            if (widget == null || parts[2].isEmpty()) {
                sendStatus(id, ILLEGAL_COMMAND_BODY);
                return;
            }
            widget.addProperty(parts[2], parts[3]);
            sendStatus(id, OK);
        }

        /**
         * Body: project id, the new device as JSON. The device joins the project, offline, with a
         * fresh token (its later device login), under the id it was sent with or, when that one
         * is taken, the next free one. Answer: the stored device; 11 for an unknown project.
         */
        private void provisionDevice(Account account, int id, String[] parts) throws IOException {
            JsonObject project = parts.length == 2 ? findProject(account, parseId(parts[0])) : null;
            if (project == null) {
                sendStatus(id, ILLEGAL_COMMAND_BODY);
                return;
            }
            JsonObject device = JsonParser.parseString(parts[1]).getAsJsonObject();
            JsonArray devices = arrayOf(project, "devices");
            int deviceId = device.has("id") ? device.get("id").getAsInt() : 0;
            if (indexOfId(devices, deviceId) != -1) {
                for (JsonElement other : devices) {
                    deviceId = Math.max(deviceId, other.getAsJsonObject().get("id").getAsInt() + 1);
                }
            }
            device.addProperty("id", deviceId);
            device.addProperty("token", newToken());
            device.addProperty("status", "OFFLINE");
            devices.add(device);
            sendBody(GET_PROVISION_TOKEN, id, device.toString().getBytes(StandardCharsets.UTF_8));
        }

        /** Body: project id, device id. The device gets a fresh token, which is the answer. */
        private void refreshToken(Account account, int id, String[] parts) throws IOException {
            JsonObject project = parts.length == 2 ? findProject(account, parseId(parts[0])) : null;
            JsonArray devices = project == null ? null : arrayOf(project, "devices");
            int index = devices == null ? -1 : indexOfId(devices, parseId(parts[1]));
            if (index == -1) {
                sendStatus(id, ILLEGAL_COMMAND_BODY);
                return;
            }
            String token = newToken();
            devices.get(index).getAsJsonObject().addProperty("token", token);
            sendBody(REFRESH_TOKEN, id, token.getBytes(StandardCharsets.UTF_8));
        }

        /** A fresh random code: a device's token, or a password reset code. */
        private String newToken() {
            return Long.toHexString(random.nextLong() & Long.MAX_VALUE);
        }

        /** The project's report widget, or null. */
        private JsonObject reportWidget(JsonObject project) {
            for (JsonElement widget : arrayOf(project, "widgets")) {
                JsonObject widgetObject = widget.getAsJsonObject();
                if (widgetObject.has("type") && widgetObject.get("type").getAsString().equals("REPORT")) {
                    return widgetObject;
                }
            }
            return null;
        }

        /**
         * Body: project id, the report as JSON. A create adds it to the project's report widget
         * (11 when its id is taken), an update replaces the stored one of its id (11 when there
         * is none). Answer: the stored report.
         */
        private void saveReport(Account account, int id, int command, String[] parts) throws IOException {
            JsonObject project = parts.length == 2 ? findProject(account, parseId(parts[0])) : null;
            JsonObject widget = project == null ? null : reportWidget(project);
            JsonObject report = widget == null ? null : JsonParser.parseString(parts[1]).getAsJsonObject();
            if (report == null || !report.has("id")) {
                sendStatus(id, ILLEGAL_COMMAND_BODY);
                return;
            }
            JsonArray reports = arrayOf(widget, "reports");
            int index = indexOfId(reports, report.get("id").getAsInt());
            if ((command == CREATE_REPORT) != (index == -1)) {
                sendStatus(id, ILLEGAL_COMMAND_BODY);
                return;
            }
            if (index == -1) {
                reports.add(report);
            } else {
                reports.set(index, report);
            }
            sendBody(command, id, report.toString().getBytes(StandardCharsets.UTF_8));
        }

        /** Body: project id, report id. Answer: 200, or 11 for an unknown report. */
        private void deleteReport(Account account, int id, String[] parts) throws IOException {
            JsonObject project = parts.length == 2 ? findProject(account, parseId(parts[0])) : null;
            JsonObject widget = project == null ? null : reportWidget(project);
            JsonArray reports = widget == null ? null : arrayOf(widget, "reports");
            int index = reports == null ? -1 : indexOfId(reports, parseId(parts[1]));
            if (index == -1) {
                sendStatus(id, ILLEGAL_COMMAND_BODY);
                return;
            }
            reports.remove(index);
            sendStatus(id, OK);
        }

        /**
         * Body: project id, report id. Runs the report now: it has data when a selected stream of
         * one of its sources has a stored value for one of the source's devices. With data the
         * report is mailed to its recipients (or to the user when it names none). The run's time
         * and result are kept on the report. Answer: the report.
         */
        private void exportReport(Account account, int id, String[] parts) throws IOException {
            JsonObject project = parts.length == 2 ? findProject(account, parseId(parts[0])) : null;
            JsonObject widget = project == null ? null : reportWidget(project);
            JsonArray reports = widget == null ? null : arrayOf(widget, "reports");
            int index = reports == null ? -1 : indexOfId(reports, parseId(parts[1]));
            if (index == -1) {
                sendStatus(id, ILLEGAL_COMMAND_BODY);
                return;
            }
            JsonObject report = reports.get(index).getAsJsonObject();
            int projectId = project.get("id").getAsInt();
            boolean hasData = false;
            for (JsonElement source : arrayOf(report, "reportSources")) {
                JsonObject sourceObject = source.getAsJsonObject();
                for (JsonElement stream : arrayOf(sourceObject, "reportDataStreams")) {
                    JsonObject streamObject = stream.getAsJsonObject();
                    if (!streamObject.has("isSelected") || !streamObject.get("isSelected").getAsBoolean()
                            || !streamObject.has("pin") || !streamObject.has("pinType")) {
                        continue;
                    }
                    char pinType = Character.toLowerCase(streamObject.get("pinType").getAsString().charAt(0));
                    int pin = streamObject.get("pin").getAsInt();
                    for (JsonElement deviceId : arrayOf(sourceObject, "deviceIds")) {
                        if (account.pins.containsKey(PinValue.key(projectId, deviceId.getAsInt(), pinType, pin))) {
                            hasData = true;
                        }
                    }
                }
            }
            if (hasData) {
                String to = report.has("recipients") && !report.get("recipients").isJsonNull()
                        ? report.get("recipients").getAsString() : account.email;
                String name = report.has("name") && !report.get("name").isJsonNull() ? report.get("name").getAsString() : "";
                account.mails.add(to + "|" + name);
            }
            report.addProperty("lastReportAt", System.currentTimeMillis());
            report.addProperty("lastRunResult", hasData ? "OK" : "NO_DATA");
            sendBody(EXPORT_REPORT, id, report.toString().getBytes(StandardCharsets.UTF_8));
        }

        /**
         * Body: "projectId" or "projectId-deviceId". Answer: each stored pin value of the project
         * (or device) as a command 25 message, then status 200.
         */
        private void sync(Account account, int id, String body) throws IOException {
            String[] target = body.split("-");
            int projectId = parseId(target[0]);
            int deviceId = target.length > 1 ? parseId(target[1]) : -1;
            if (findProject(account, projectId) == null) {
                sendStatus(id, ILLEGAL_COMMAND_BODY);
                return;
            }
            List<PinValue> values = new ArrayList<>();
            for (PinValue value : account.pins.values()) {
                if (value.projectId == projectId && (deviceId == -1 || value.deviceId == deviceId)) {
                    values.add(value);
                }
            }
            for (PinValue value : values) {
                sendBody(SYNC, id, value.body().getBytes(StandardCharsets.UTF_8));
            }
            sendStatus(id, OK);
        }
    }

    //---------------------------------------------------------------------------------------------
    // Devices, tiles and report data, as Session's device commands change them

    private static JsonObject findDevice(JsonObject project, int deviceId) {
        for (JsonElement device : devicesOf(project)) {
            JsonObject deviceObject = device.getAsJsonObject();
            if (deviceObject.has("id") && deviceObject.get("id").getAsInt() == deviceId) {
                return deviceObject;
            }
        }
        return null;
    }

    /** The project of the user that holds the device, or null. */
    private static JsonObject projectOfDevice(Account account, int deviceId) {
        for (JsonElement element : account.profile.getAsJsonArray("projects")) {
            JsonObject project = element.getAsJsonObject();
            if (findDevice(project, deviceId) != null) {
                return project;
            }
        }
        return null;
    }

    private static JsonObject findWidget(JsonObject project, int widgetId) {
        if (project.has("widgets")) {
            for (JsonElement widget : project.getAsJsonArray("widgets")) {
                JsonObject widgetObject = widget.getAsJsonObject();
                if (widgetObject.has("id") && widgetObject.get("id").getAsInt() == widgetId) {
                    return widgetObject;
                }
            }
        }
        return null;
    }

    /** Index in the array of the object whose "id" is the given one; -1 when none is. */
    private static int indexOfId(JsonArray array, int id) {
        for (int i = 0; i < array.size(); i++) {
            JsonObject object = array.get(i).getAsJsonObject();
            if (object.has("id") && object.get("id").getAsInt() == id) {
                return i;
            }
        }
        return -1;
    }

    private static boolean containsInt(JsonArray array, int value) {
        for (JsonElement element : array) {
            if (element.getAsInt() == value) {
                return true;
            }
        }
        return false;
    }

    private static JsonArray arrayOf(JsonObject object, String name) {
        if (!object.has(name) || !object.get(name).isJsonArray()) {
            object.add(name, new JsonArray());
        }
        return object.getAsJsonArray(name);
    }

    /**
     * Makes a tiles widget's tiles follow its templates: one tile for each device a template
     * lists, with the template's pin, and no tile for a device that no template lists.
     */
    private static void syncTiles(JsonObject tilesWidget) {
        JsonArray tiles = arrayOf(tilesWidget, "tiles");
        JsonArray templates = arrayOf(tilesWidget, "templates");
        JsonArray kept = new JsonArray();
        for (JsonElement tile : tiles) {
            JsonObject tileObject = tile.getAsJsonObject();
            int deviceId = tileObject.get("deviceId").getAsInt();
            int templateId = tileObject.get("templateId").getAsInt();
            int index = indexOfId(templates, templateId);
            if (index != -1 && containsInt(arrayOf(templates.get(index).getAsJsonObject(), "deviceIds"), deviceId)) {
                kept.add(tileObject);
            }
        }
        for (JsonElement template : templates) {
            JsonObject templateObject = template.getAsJsonObject();
            int templateId = templateObject.get("id").getAsInt();
            for (JsonElement deviceId : arrayOf(templateObject, "deviceIds")) {
                boolean present = false;
                for (JsonElement tile : kept) {
                    JsonObject tileObject = tile.getAsJsonObject();
                    if (tileObject.get("deviceId").getAsInt() == deviceId.getAsInt()
                            && tileObject.get("templateId").getAsInt() == templateId) {
                        present = true;
                    }
                }
                if (!present) {
                    JsonObject tile = new JsonObject();
                    tile.addProperty("deviceId", deviceId.getAsInt());
                    tile.addProperty("templateId", templateId);
                    if (templateObject.has("pin")) {
                        tile.add("pin", templateObject.get("pin").deepCopy());
                    }
                    kept.add(tile);
                }
            }
        }
        tilesWidget.add("tiles", kept);
    }

    /**
     * The history key of a super graph stream's pin: its device (the stream's targetId, else the
     * request's target device, else 0) and its pin; null for a stream without a pin.
     */
    private static String streamKey(JsonObject project, JsonObject stream, String target) {
        JsonObject pin = stream.has("pin") && stream.get("pin").isJsonObject() ? stream.getAsJsonObject("pin") : null;
        if (pin == null || !pin.has("pin") || !pin.has("pinType") || pin.get("pin").getAsInt() < 0) {
            return null;
        }
        String[] pair = target.split("-");
        int deviceId = stream.has("targetId") ? stream.get("targetId").getAsInt()
                : pair.length > 1 ? parseId(pair[1]) : 0;
        char pinType = Character.toLowerCase(pin.get("pinType").getAsString().charAt(0));
        return PinValue.key(project.get("id").getAsInt(), deviceId, pinType, pin.get("pin").getAsInt());
    }

    /**
     * A super graph period by its tag (the app's GraphPeriod): its number of buckets and a
     * bucket's length in ms; null for an unknown tag. LIVE is the last minute, by the second.
     */
    private static long[] graphPeriod(String tag) {
        long second = 1000L;
        long minute = 60 * second;
        long hour = 60 * minute;
        long day = 24 * hour;
        switch (tag) {
            case "LIVE": return new long[]{60, second};
            case "FIFTEEN_MINUTES": return new long[]{15, minute};
            case "THIRTY_MINUTES": return new long[]{30, minute};
            case "ONE_HOUR": return new long[]{60, minute};
            case "THREE_HOURS": return new long[]{180, minute};
            case "SIX_HOURS": return new long[]{360, minute};
            case "TWELVE_HOURS": return new long[]{720, minute};
            case "N_DAY": return new long[]{24, hour};
            case "DAY": return new long[]{24 * 60, minute};
            case "TWO_DAYS": return new long[]{48, hour};
            case "N_THREE_DAYS": case "THREE_DAYS": return new long[]{72, hour};
            case "N_WEEK": return new long[]{7, day};
            case "WEEK": return new long[]{24 * 7, hour};
            case "N_TWO_WEEKS": return new long[]{14, day};
            case "TWO_WEEKS": return new long[]{24 * 14, hour};
            case "N_MONTH": return new long[]{30, day};
            case "MONTH": return new long[]{24 * 30, hour};
            case "N_THREE_MONTHS": return new long[]{90, day};
            case "THREE_MONTHS": return new long[]{90 * 24, hour};
            case "SIX_MONTHS": return new long[]{180, day};
            case "ONE_YEAR": return new long[]{360, day};
            case "ALL": return new long[]{360 * 24, hour};
            default: return null;
        }
    }

    private static byte[] deflateBytes(byte[] data) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (DeflaterOutputStream deflater = new DeflaterOutputStream(out)) {
            deflater.write(data);
        }
        return out.toByteArray();
    }

    /** A pin's value at a time: key as PinValue.key, value as sent, ts in ms. */
    private static final class PinSample {
        final String key;
        final String value;
        final long ts;

        PinSample(String key, String value, long ts) {
            this.key = key;
            this.value = value;
            this.ts = ts;
        }
    }

    private static JsonObject emptyProfile() {
        JsonObject profile = new JsonObject();
        profile.add("projects", new JsonArray());
        return profile;
    }

    /** Starts the stand-in at the given port (or a free one) with the demo user of demo-user.json. */
    public static void main(String[] args) throws Exception {
        StandInServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        try (InputStream in = StandInServer.class.getResourceAsStream("demo-user.json")) {
            server.addUsers(new InputStreamReader(in, StandardCharsets.UTF_8));
        }
        System.out.println("Stand-in server listening on " + server.getHost() + ":" + server.getPort());
        Thread.currentThread().join();
    }
}
