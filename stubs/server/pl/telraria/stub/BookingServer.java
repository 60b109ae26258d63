/*
 * Stand-in for the app's booking server (the real one can't be reached here).
 * Serves the app's API (/app/start, /app/klub/{id}, /app/klub/{id}/rezerwacja_kortu/{date})
 * and images (/img/...) from stubs/server/data. start() also points this JVM's HTTP and HTTPS
 * proxy properties at the server, so requests to http(s)://www.api-host.example/ end up here: as
 * the HTTPS proxy it answers CONNECT www.api-host.example:443, takes the TLS handshake itself with
 * the self-signed certificate in stubs/server/data/tls.p12 (which this JVM is made to trust) and
 * hands the requests on that connection to the HTTP server.
 * It also stands in for Google's static map service (the profile's map image) the same way: it
 * answers CONNECT maps.googleapis.com:443 and any request on that connection with the plain
 * placeholder stubs/server/data/map.png.
 */
package pl.telraria.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

public final class BookingServer {
    private static final Path DATA_DIR = Paths.get("stubs/server/data");
    private static final String[] CLUB_FIELDS = {"adres_www_klubu", "nazwa_klubu", "logo", "tel",
            "ulica", "mapa_google_lat", "mapa_google_lng", "dyscypliny"};
    private static final Path TLS_KEYSTORE = DATA_DIR.resolve("tls.p12");
    private static final String TLS_KEYSTORE_PASSWORD = "telraria";
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    /** The loaded booking.json; may be changed at run time, it is read on every request. */
    public final JsonObject data;

    private final Path imgDir;
    private final HttpServer server;
    private final ExecutorService executor;
    private final ServerSocket tunnel;
    private final SSLContext tlsContext;

    private BookingServer(JsonObject data, Path imgDir) throws IOException {
        this.data = data;
        this.imgDir = imgDir;
        this.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        this.executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        this.tunnel = new ServerSocket(0, 0, InetAddress.getLoopbackAddress());
        try (InputStream in = Files.newInputStream(TLS_KEYSTORE)) {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            keys.load(in, TLS_KEYSTORE_PASSWORD.toCharArray());
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, TLS_KEYSTORE_PASSWORD.toCharArray());
            this.tlsContext = SSLContext.getInstance("TLS");
            tlsContext.init(kmf.getKeyManagers(), null, null);
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    /** Loads the data, starts on free ports of 127.0.0.1 and routes this JVM's HTTP and HTTPS to it. */
    public static BookingServer start() throws IOException {
        JsonObject data;
        try (Reader r = Files.newBufferedReader(DATA_DIR.resolve("booking.json"), StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(r).getAsJsonObject();
        }
        BookingServer s = new BookingServer(data, DATA_DIR.resolve("img").toAbsolutePath());
        s.server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(s.getPort()));
        s.executor.execute(s::acceptTunnels);
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(s.tunnel.getLocalPort()));
        System.setProperty("javax.net.ssl.trustStore", TLS_KEYSTORE.toAbsolutePath().toString());
        System.setProperty("javax.net.ssl.trustStorePassword", TLS_KEYSTORE_PASSWORD);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        return s;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        try {
            tunnel.close();
        } catch (IOException ignored) {
            // closed already
        }
        executor.shutdownNow();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
    }

    private void acceptTunnels() {
        while (!tunnel.isClosed()) {
            try {
                Socket socket = tunnel.accept();
                executor.execute(() -> serveTunnel(socket));
            } catch (IOException e) {
                return;
            }
        }
    }

    /**
     * Opens the CONNECT tunnel to www.api-host.example:443, whose requests go on to the HTTP server,
     * or to maps.googleapis.com:443, answered with the map; both through TLS.
     */
    private void serveTunnel(Socket socket) {
        try (Socket plain = socket) {
            String connect = readHead(plain.getInputStream());
            OutputStream out = plain.getOutputStream();
            boolean api = connect.startsWith("CONNECT www.api-host.example:443 ");
            if (!api && !connect.startsWith("CONNECT maps.googleapis.com:443 ")) {
                out.write("HTTP/1.1 502 Bad Gateway\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                return;
            }
            out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            out.flush();
            try (SSLSocket tls = (SSLSocket) tlsContext.getSocketFactory()
                    .createSocket(plain, null, plain.getPort(), false)) {
                tls.setUseClientMode(false);
                if (api) {
                    relay(tls);
                    return;
                }
                // The request's query (centre, marker and key) is not read: every map is the same.
                readHead(tls.getInputStream());
                byte[] png = Files.readAllBytes(DATA_DIR.resolve("map.png"));
                OutputStream tlsOut = tls.getOutputStream();
                tlsOut.write(("HTTP/1.1 200 OK\r\nContent-Type: image/png\r\nContent-Length: " + png.length
                        + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
                tlsOut.write(png);
                tlsOut.flush();
            }
        } catch (IOException e) {
            // the client went away
        }
    }

    /** Copies the decrypted requests to the HTTP server and its answers back, until either side closes. */
    private void relay(SSLSocket tls) throws IOException {
        try (Socket http = new Socket(InetAddress.getLoopbackAddress(), getPort())) {
            executor.execute(() -> copy(http, tls));
            copy(tls, http);
        }
    }

    private static void copy(Socket from, Socket to) {
        try {
            from.getInputStream().transferTo(to.getOutputStream());
        } catch (IOException e) {
            // one side went away
        } finally {
            try {
                to.close();
            } catch (IOException ignored) {
                // closed already
            }
        }
    }

    /** Reads a request line and its headers, up to the blank line. */
    private static String readHead(InputStream in) throws IOException {
        StringBuilder head = new StringBuilder();
        int c;
        while (!head.toString().endsWith("\r\n\r\n") && (c = in.read()) != -1) {
            head.append((char) c);
        }
        return head.toString();
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path == null) path = "/";
            if (path.equals("/app") || path.startsWith("/app/")) {
                handleApi(ex, path.length() > 5 ? path.substring(5) : "");
            } else {
                String name = path.startsWith("/img/") ? path.substring(5) : "";
                Path file = imgDir.resolve(name.matches("[A-Za-z0-9._-]+") ? name : "placeholder.png");
                if (!Files.isRegularFile(file)) file = imgDir.resolve("placeholder.png");
                send(ex, 200, "image/png", Files.readAllBytes(file));
            }
        } catch (Exception e) {
            sendJson(ex, 500, error(500, "Internal error: " + e));
        } finally {
            ex.close();
        }
    }

    private void handleApi(HttpExchange ex, String rest) throws IOException {
        String[] p = rest.split("/");
        JsonElement body;
        synchronized (data) {
            if (p.length == 1 && p[0].equals("start")) {
                body = startResponse();
            } else if ((p.length == 2 || p.length == 4 && p[2].equals("rezerwacja_kortu")) && p[0].equals("klub")) {
                JsonObject club = findClub(p[1]);
                if (club == null) {
                    // an unknown club has no details (an empty list) and no availability (404)
                    body = p.length == 2 ? new JsonArray() : null;
                } else if (p.length == 2) {
                    JsonArray list = new JsonArray();
                    list.add(details(club));
                    body = list;
                } else {
                    LocalDate date;
                    try {
                        date = LocalDate.parse(p[3]);
                    } catch (DateTimeParseException e) {
                        String msg = "Invalid date '" + p[3] + "', expected yyyy-MM-dd";
                        JsonObject err = error(400, msg);
                        JsonObject fieldErr = new JsonObject();
                        fieldErr.addProperty("field", "date");
                        fieldErr.addProperty("message", msg);
                        JsonArray errors = new JsonArray();
                        errors.add(fieldErr);
                        err.add("errors", errors);
                        sendJson(ex, 400, err);
                        return;
                    }
                    body = availability(club, date);
                }
            } else {
                body = null;
            }
        }
        if (body == null) sendJson(ex, 404, error(404, "Not found: " + ex.getRequestURI().getPath()));
        else sendJson(ex, 200, body);
    }

    private JsonObject startResponse() {
        JsonObject out = new JsonObject();
        for (String key : new String[]{"rezerwujkort_o_nas", "rezerwujkort_email", "rezerwujkort_tel"}) {
            out.add(key, data.get(key));
        }
        JsonArray cities = new JsonArray();
        for (JsonElement c : data.getAsJsonArray("miasta_i_kluby")) {
            JsonObject city = c.getAsJsonObject();
            JsonObject outCity = new JsonObject();
            outCity.add("id", city.get("id"));
            outCity.add("miasto", city.get("miasto"));
            JsonArray clubs = new JsonArray();
            for (JsonElement k : city.getAsJsonArray("kluby")) clubs.add(summary(k.getAsJsonObject()));
            outCity.add("kluby", clubs);
            cities.add(outCity);
        }
        out.add("miasta_i_kluby", cities);
        JsonElement message = data.get("message");
        if (message != null && !message.isJsonNull()) out.add("message", message);
        return out;
    }

    private JsonObject findClub(String id) {
        for (JsonElement c : data.getAsJsonArray("miasta_i_kluby")) {
            for (JsonElement k : c.getAsJsonObject().getAsJsonArray("kluby")) {
                JsonObject club = k.getAsJsonObject();
                if (id.equals(club.get("adres_www_klubu").getAsString())) return club;
            }
        }
        return null;
    }

    private static JsonObject summary(JsonObject club) {
        JsonObject out = new JsonObject();
        for (String f : CLUB_FIELDS) {
            if (club.has(f)) out.add(f, club.get(f).deepCopy());
        }
        return out;
    }

    private static JsonObject details(JsonObject club) {
        JsonObject out = summary(club);
        out.addProperty("opis_dlugi", club.has("opis_dlugi") ? club.get("opis_dlugi").getAsString() : "");
        out.add("zdjecia", club.has("zdjecia") ? club.get("zdjecia").deepCopy() : new JsonArray());
        return out;
    }

    /**
     * Half-hour slots from opening to closing, the last one cut at closing; 0 where a booking covers
     * the slot, 1 where free.
     */
    private static JsonObject availability(JsonObject club, LocalDate date) {
        String day = date.getDayOfWeek().name();
        JsonObject hours = club.getAsJsonObject("hours");
        JsonObject dayHours = (hours.has(day) ? hours.get(day) : hours.get("default")).getAsJsonObject();
        int open = minutes(dayHours.get("open").getAsString(), false);
        int close = minutes(dayHours.get("close").getAsString(), true);
        JsonArray courts = club.getAsJsonArray("courts");
        JsonObject allBookings = club.getAsJsonObject("bookings");
        JsonArray bookings = allBookings != null && allBookings.has(day)
                ? allBookings.getAsJsonArray(day) : new JsonArray();

        JsonObject slots = new JsonObject();
        for (int t = open; t < close; t += 30) {
            int end = Math.min(t + 30, close);
            JsonArray states = new JsonArray();
            for (int court = 0; court < courts.size(); court++) {
                int state = 1;
                for (JsonElement b : bookings) {
                    JsonObject bo = b.getAsJsonObject();
                    if (bo.get("court").getAsInt() == court
                            && minutes(bo.get("from").getAsString(), false) < end
                            && minutes(bo.get("to").getAsString(), true) > t) {
                        state = 0;
                    }
                }
                states.add(state);
            }
            slots.add(hhmm(t) + "-" + hhmm(end), states);
        }
        JsonObject out = new JsonObject();
        out.addProperty("godzina_otwarcia_klubu", hhmm(open));
        out.addProperty("godzina_zamkniecia_klubu", hhmm(close));
        out.add("nazwy_kortow", courts.deepCopy());
        out.add("dostepnosc", slots);
        return out;
    }

    /** "HH:mm" to minutes of the day; as an end time, "00:00" means midnight at the day's end. */
    private static int minutes(String hhmm, boolean end) {
        String[] s = hhmm.trim().split(":");
        int m = Integer.parseInt(s[0]) * 60 + Integer.parseInt(s[1]);
        return end && m == 0 ? 24 * 60 : m;
    }

    private static String hhmm(int minutes) {
        return String.format("%02d:%02d", (minutes / 60) % 24, minutes % 60);
    }

    private static JsonObject error(int code, String message) {
        JsonObject err = new JsonObject();
        err.addProperty("code", code);
        err.addProperty("message", message);
        return err;
    }

    private static void sendJson(HttpExchange ex, int status, JsonElement body) throws IOException {
        send(ex, status, "application/json; charset=utf-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }
}
