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

    // Response codes, as model/protocol/ServerResponse names them.
    static final int OK = 200;
    static final int ILLEGAL_COMMAND = 2;
    static final int USER_NOT_REGISTERED = 3;
    static final int USER_ALREADY_REGISTERED = 4;
    static final int USER_NOT_AUTHENTICATED = 5;
    static final int NO_ACTIVE_DASHBOARD = 8;
    static final int INVALID_TOKEN = 9;
    static final int ILLEGAL_COMMAND_BODY = 11;

    /** The JSON field of a project that holds its active state (the model's Project). */
    static final String ACTIVE_FIELD = "isActive";

    /** Energy balance of an account registered through the app. */
    static final int NEW_USER_ENERGY = 2000;

    private static final String SEPARATOR = "\0";

    private final SSLServerSocket serverSocket;
    private final Map<String, Account> accounts = new ConcurrentHashMap<>();
    private final List<Session> sessions = new CopyOnWriteArrayList<>();
    private final SecureRandom random = new SecureRandom();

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
        }
        for (Session session : sessions) {
            if (session.account == account) {
                session.sendBody(HARDWARE, session.nextPushId(), pinValue.body().getBytes(StandardCharsets.UTF_8));
            }
        }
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
        } catch (IOException ignored) {
        }
        dropConnections();
    }

    //---------------------------------------------------------------------------------------------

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
                    case MOBILE_GET_DEVICE:
                        getDevice(account, id, parts);
                        break;
                    case HARDWARE:
                        hardware(account, id, body.split(SEPARATOR, 4));
                        break;
                    case SYNC:
                        sync(account, id, body);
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
                    found.resetCode = Long.toHexString(random.nextLong() & Long.MAX_VALUE);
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
            }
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
