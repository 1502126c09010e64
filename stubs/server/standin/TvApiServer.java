// Stand-in for the TV API server (the operator's backend, which can't be had here). It serves the
// app's routes on 127.0.0.1 from the JSON files in stubs/server/data (the guide's schedule made
// around today), keeps the bookmarks, reminders, recordings, rentals, consents, stop markers, Pick &
// Mix picks and the accounts' logged-in devices in memory: logins (password, TV box code, SMS code, SSO
// token) check the accounts file, refuse wrong credentials, and past an account's device limit answer
// 409 with the devices one of which must go. Each account's device profile takes the account's own
// "parameters"; recordings are refused past the account's "recordingMinutes" and, for an account whose
// "recordingKind" is the TV box, unless asked in the cloud. It streams each asset as a tone it writes
// itself (WAV), or refuses the stream as streams.json sets up. It also stands in for the SMS gateway (a
// code "sent" is printed and kept per number), the SSO provider's page, the free registration pages and
// the ad server, with a plain ad route that answers a zone's banners from ads.json.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class TvApiServer {

    /** A title's stream lasts twenty minutes. */
    private static final int TITLE_SECONDS = 1200;

    private final HttpServer server;
    private final Path data;
    private final JsonArray accounts;
    /** Account user → its logged-in devices (id → {name, type}). */
    private final Map<String, Map<String, JsonObject>> devices = new LinkedHashMap<>();
    /** Phone number → the last SMS code sent to it; encrypted number → phone number. */
    private final Map<String, String> smsCodes = new LinkedHashMap<>();
    private final Map<String, String> encryptedNumbers = new LinkedHashMap<>();
    /** SSO token handed out by the provider's page → account user; each is good for one login. */
    private final Map<String, String> ssoTokens = new LinkedHashMap<>();
    private final java.util.Random random = new java.util.Random(7);
    /** Secret of a login refused for the device limit → account user and the device that asked. */
    private final Map<String, String[]> pendingSecrets = new LinkedHashMap<>();
    private final java.util.Set<String> bookmarks = new java.util.LinkedHashSet<>();
    private final java.util.Set<String> reminders = new java.util.LinkedHashSet<>();
    /** Each account's recorded programmes by id ("<channel>-<start epoch second>", as the schedule names them). */
    private final Map<String, Map<String, JsonObject>> recordings = new LinkedHashMap<>();
    /** Each account's series recorded as a whole. */
    private final Map<String, java.util.Set<String>> scheduledSeries = new LinkedHashMap<>();
    /** Each account's rentals (entitlements of assets). */
    private final Map<String, JsonArray> rentals = new LinkedHashMap<>();
    /** Asset id → where its last play stopped. */
    private final Map<String, JsonObject> stopMarkers = new LinkedHashMap<>();
    /** Channels added to the Pick & Mix choice. */
    private final java.util.Set<String> picks = new java.util.HashSet<>();
    /** Play token of each stream handed out → its asset id; the tokens fetched; asset id → plays had. */
    private final Map<String, String> handedOut = new LinkedHashMap<>();
    private final java.util.Set<String> played = new java.util.HashSet<>();
    private final Map<String, Integer> plays = new LinkedHashMap<>();
    private final java.util.concurrent.ExecutorService executor = java.util.concurrent.Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "stand-in server");
        thread.setDaemon(true);
        return thread;
    });
    private String currentUser;
    private final List<String> errorReports = new java.util.ArrayList<>();

    public TvApiServer(int port, Path data) throws IOException {
        this.data = data;
        this.accounts = read("accounts.json").getAsJsonArray();
        for (int i = 0; i < accounts.size(); i++) {
            JsonObject account = accounts.get(i).getAsJsonObject();
            Map<String, JsonObject> known = new LinkedHashMap<>();
            if (account.has("devices")) {
                account.getAsJsonObject("devices").entrySet().forEach(e -> known.put(e.getKey(), e.getValue().getAsJsonObject()));
            }
            devices.put(account.get("user").getAsString(), known);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        // media are written while the player reads them, beside the other requests
        server.createContext("/media/", this::media);
        server.setExecutor(executor);
    }

    public TvApiServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The bodies of the error reports received, oldest first. */
    public synchronized List<String> errorReports() {
        return new java.util.ArrayList<>(errorReports);
    }

    /** The last SMS code sent to the number, as that phone shows it. */
    public synchronized String smsTo(String msisdn) {
        return smsCodes.get(msisdn);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        URI uri = exchange.getRequestURI();
        String path = uri.getPath().replaceAll("^/+|/+$", "");
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        try {
            if (method.equals("POST") && path.equals("login")) {
                login(exchange, JsonParser.parseString(body).getAsJsonObject());
            } else if (method.equals("POST") && path.equals("sms/code")) {
                smsCode(exchange, JsonParser.parseString(body).getAsJsonObject().get("msisdn").getAsString());
            } else if (method.equals("POST") && path.equals("sms/login")) {
                smsLogin(exchange, JsonParser.parseString(body).getAsJsonObject());
            } else if (method.equals("GET") && path.equals("sso/start")) {
                ssoPage(exchange);
            } else if (method.equals("GET") && path.equals("members")) {
                JsonObject account = currentAccount();
                JsonObject result = new JsonObject();
                result.add("members", account != null && account.has("members") ? account.get("members") : new JsonArray());
                result.addProperty("maxMembers", 5);
                send(exchange, 200, result.toString());
            } else if (method.equals("GET") && path.equals("freeRegistration")) {
                JsonObject offer = new JsonObject();
                offer.addProperty("FreeRegistration.BaseUrl", "http://127.0.0.1:" + port() + "/freeRegistration/page");
                send(exchange, 200, offer.toString());
            } else if (method.equals("GET") && path.equals("freeRegistration/page")) {
                freeRegistrationPage(exchange);
            } else if (method.equals("GET") && path.equals("account/create")) {
                page(exchange, "Create an account", "<p>Call us on 0800 1234 or visit a Wellaria shop to get an account.</p>");
            } else if (method.equals("GET") && path.equals("account/forgottenPassword")) {
                page(exchange, "Forgotten password", "<p>Call us on 0800 1234 to set a new password.</p>");
            } else if (method.equals("POST") && path.equals("login/removeDevice")) {
                removeDeviceAndLogin(exchange, JsonParser.parseString(body).getAsJsonObject());
            } else if (path.equals("devices")) {
                if (method.equals("PUT")) {
                    JsonObject request = JsonParser.parseString(body).getAsJsonObject();
                    if (request.has("delete")) {
                        request.getAsJsonArray("delete").forEach(id -> currentDevices().remove(id.getAsString()));
                    }
                }
                send(exchange, 200, deviceList());
            } else if (method.equals("POST") && path.equals("provision")) {
                // the ad server is this server, at the address the app asked
                JsonObject provision = read("provision.json").getAsJsonObject();
                provision.getAsJsonObject("system").getAsJsonObject("parameters").addProperty("openx.host", exchange.getRequestHeaders().getFirst("Host"));
                send(exchange, 200, provision.toString());
            } else if (method.equals("GET") && path.startsWith("translations/")) {
                send(exchange, 200, read("translations.json").toString());
            } else if (method.equals("GET") && path.equals("deviceProfile")) {
                deviceProfile(exchange);
            } else if (method.equals("GET") && path.matches("(discovery|collections|library)/[^/]+")) {
                JsonObject pages = read("pages.json").getAsJsonObject().getAsJsonObject(path.substring(0, path.indexOf('/')));
                String name = path.substring(path.indexOf('/') + 1);
                if (pages.has(name)) send(exchange, 200, pages.get(name).toString());
                else error(exchange, 404, "page_not_found", "No page " + path);
            } else if (method.equals("GET") && path.equals("search")) {
                search(exchange, query(uri).getOrDefault("query", ""));
            } else if (path.equals("consent")) {
                JsonObject account = currentAccount();
                if (method.equals("PUT")) account.add("consents", JsonParser.parseString(body).getAsJsonObject().get("consents"));
                JsonObject consent = new JsonObject();
                consent.add("consents", account.has("consents") ? account.get("consents") : new JsonObject());
                send(exchange, 200, consent.toString());
            } else if (method.equals("GET") && path.equals("entitlements")) {
                send(exchange, 200, entitlements().toString());
            } else if (method.equals("POST") && path.startsWith("rent/")) {
                rent(exchange, path.substring("rent/".length()));
            } else if (method.equals("GET") && path.equals("csat")) {
                byte[] page = "<html><body><h1>How do you like the app?</h1></body></html>".getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "text/html");
                exchange.sendResponseHeaders(200, page.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(page);
                }
            } else if (method.equals("GET") && path.equals("assets")) {
                assets(exchange, query(uri));
            } else if (method.equals("GET") && path.matches("converter/vod-\\d+")) {
                // A VOD's number in the old id scheme is the number in its TV API id
                send(exchange, 200, "{\"type\": \"VOD\", \"id\": " + path.substring("converter/vod-".length()) + "}");
            } else if (method.equals("GET") && path.matches("assetId/vod/\\d+")) {
                send(exchange, 200, "{\"assetId\": \"vod-" + path.substring("assetId/vod/".length()) + "\"}");
            } else if (method.equals("GET") && path.startsWith("stream/")) {
                stream(exchange, path.substring("stream/".length()));
            } else if (method.equals("PUT") && path.startsWith("stopMarkers/")) {
                stopMarkers.put(path.substring("stopMarkers/".length()), JsonParser.parseString(body).getAsJsonObject());
                send(exchange, 200, body);
            } else if (method.equals("POST") && path.startsWith("pickMix/")) {
                picks.add(path.substring("pickMix/".length()));
                send(exchange, 200, "{}");
            } else if (method.equals("GET") && path.startsWith("epg/")) {
                schedule(exchange, path.substring("epg/".length()));
            } else if (method.equals("GET") && path.matches("profiles/[^/]+/assets/[^/]+/collections")) {
                send(exchange, 200, read("collections.json").toString());
            } else if (path.startsWith("reminders")) {
                if (method.equals("POST")) reminders.add(path.substring("reminders/".length()));
                if (method.equals("DELETE")) reminders.removeAll(java.util.Arrays.asList(query(uri).getOrDefault("ids", "").split(",")));
                JsonArray list = new JsonArray();
                reminders.forEach(id -> {
                    JsonObject reminder = new JsonObject();
                    reminder.addProperty("id", id);
                    list.add(reminder);
                });
                JsonObject result = new JsonObject();
                result.add("reminders", list);
                send(exchange, 200, result.toString());
            } else if (path.startsWith("recordings")) {
                recordings(exchange, method, path.replaceFirst("^recordings/?", ""), query(uri));
            } else if (path.startsWith("bookmarks")) {
                String id = path.substring("bookmarks".length()).replaceFirst("^/", "");
                if (method.equals("POST")) bookmarks.add(id);
                if (method.equals("DELETE")) bookmarks.remove(id);
                JsonObject result = new JsonObject();
                JsonArray ids = new JsonArray();
                bookmarks.forEach(ids::add);
                result.add("bookmarks", ids);
                send(exchange, 200, result.toString());
            } else if (method.equals("GET") && path.startsWith("assets/")) {
                asset(exchange, path.substring("assets/".length()));
            } else if (path.equals("parentalPin")) {
                parentalPin(exchange, method, body);
            } else if (method.equals("POST") && path.equals("errorReports")) {
                errorReports.add(body);
                System.out.println("TV API stand-in: error report " + body);
                send(exchange, 200, "\"ok\"");
            } else if (method.equals("GET") && path.equals("products")) {
                JsonObject account = currentAccount();
                JsonObject result = new JsonObject();
                result.add("products", account == null || !account.has("products") ? new JsonArray() : account.getAsJsonArray("products"));
                send(exchange, 200, result.toString());
            } else if (method.equals("GET") && path.equals("ads/banner")) {
                banner(exchange, query(uri));
            } else if (method.equals("GET") && path.startsWith("ads/images/")) {
                byte[] image = Files.readAllBytes(data.resolve(path));
                exchange.getResponseHeaders().set("Content-Type", "image/png");
                exchange.sendResponseHeaders(200, image.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(image);
                }
            } else if (method.equals("GET") && path.startsWith("portal/")) {
                portal(exchange, path.substring("portal/".length()));
            } else {
                error(exchange, 404, "not_found", "No route " + method + " /" + path);
            }
        } catch (RuntimeException e) {
            error(exchange, 400, "bad_request", String.valueOf(e.getMessage()));
        }
    }

    private void login(HttpExchange exchange, JsonObject credentials) throws IOException {
        JsonObject account = null;
        for (int i = 0; i < accounts.size(); i++) {
            JsonObject candidate = accounts.get(i).getAsJsonObject();
            boolean byPassword = credentials.has("user") && credentials.has("password")
                    && candidate.get("user").getAsString().equals(credentials.get("user").getAsString())
                    && candidate.get("password").getAsString().equals(credentials.get("password").getAsString());
            boolean byCode = credentials.has("code") && candidate.has("code")
                    && candidate.get("code").getAsString().equals(credentials.get("code").getAsString());
            boolean bySso = credentials.has("ssoToken")
                    && candidate.get("user").getAsString().equals(ssoTokens.get(credentials.get("ssoToken").getAsString()));
            if (byPassword || byCode || bySso) {
                account = candidate;
            }
        }
        if (credentials.has("ssoToken")) ssoTokens.remove(credentials.get("ssoToken").getAsString());
        if (account == null) {
            error(exchange, 401, "login_failed", "Wrong credentials");
            return;
        }
        admit(exchange, account, credentials.get("deviceId").getAsString(),
                credentials.has("deviceModel") ? credentials.get("deviceModel").getAsString() : credentials.get("deviceId").getAsString());
    }

    /** Logs the device in to the account, or past the account's device limit answers 409 with its devices. */
    private void admit(HttpExchange exchange, JsonObject account, String deviceId, String deviceName) throws IOException {
        String user = account.get("user").getAsString();
        Map<String, JsonObject> known = devices.get(user);
        if (!known.containsKey(deviceId) && known.size() >= account.get("maxDevices").getAsInt()) {
            String secret = UUID.randomUUID().toString();
            pendingSecrets.put(secret, new String[]{user, deviceId});
            JsonObject pairHash = new JsonObject();
            pairHash.addProperty("error", "device_limit");
            pairHash.addProperty("secret", secret);
            pairHash.addProperty("id", user);
            JsonArray list = new JsonArray();
            known.forEach((id, entry) -> {
                JsonObject device = new JsonObject();
                device.addProperty("id", id);
                device.addProperty("name", entry.get("name").getAsString());
                device.add("type", entry.get("type"));
                device.addProperty("lastactivity", System.currentTimeMillis());
                list.add(device);
            });
            pairHash.add("devices", list);
            send(exchange, 409, pairHash.toString());
            return;
        }
        loggedIn(exchange, account, deviceId, deviceName);
    }

    private void removeDeviceAndLogin(HttpExchange exchange, JsonObject request) throws IOException {
        String[] pending = pendingSecrets.remove(request.get("secret").getAsString());
        if (pending == null) {
            error(exchange, 401, "login_failed", "Unknown secret");
            return;
        }
        devices.get(pending[0]).remove(request.get("deviceId").getAsString());
        for (int i = 0; i < accounts.size(); i++) {
            JsonObject account = accounts.get(i).getAsJsonObject();
            if (account.get("user").getAsString().equals(pending[0])) {
                loggedIn(exchange, account, request.get("newDeviceId").getAsString(), pending[1]);
            }
        }
    }

    private void loggedIn(HttpExchange exchange, JsonObject account, String deviceId, String deviceName) throws IOException {
        currentUser = account.get("user").getAsString();
        JsonObject device = new JsonObject();
        device.addProperty("name", deviceName);
        device.addProperty("type", "AndroidPhone");
        devices.get(currentUser).putIfAbsent(deviceId, device);
        JsonObject result = new JsonObject();
        result.addProperty("token", UUID.randomUUID().toString());
        result.addProperty("userName", currentUser);
        result.addProperty("communityName", account.get("community").getAsString());
        result.addProperty("brandName", account.get("brand").getAsString());
        result.addProperty("consent", true);
        send(exchange, 200, result.toString());
    }

    private Map<String, JsonObject> currentDevices() {
        return currentUser == null ? new LinkedHashMap<>() : devices.get(currentUser);
    }

    private String deviceList() {
        JsonArray list = new JsonArray();
        currentDevices().forEach((id, known) -> {
            JsonObject device = new JsonObject();
            device.addProperty("deviceId", id);
            device.addProperty("address", "");
            device.add("type", known.get("type"));
            device.add("desc", known.get("name"));
            device.addProperty("removable", true);
            list.add(device);
        });
        JsonObject result = new JsonObject();
        result.add("devices", list);
        return result.toString();
    }

    /**
     * The assets that match the "query" ("key=value&..."; other queries match all), from the index in
     * "next", at most "limit" long, with the next page's index.
     */
    private void assets(HttpExchange exchange, Map<String, String> query) throws IOException {
        JsonArray all = new JsonArray();
        allAssets().forEach(asset -> {
            if (matches(asset.getAsJsonObject(), query.getOrDefault("query", ""))) all.add(asset);
        });
        int from = Integer.parseInt(query.getOrDefault("next", "0"));
        int to = Math.min(all.size(), from + Integer.parseInt(query.getOrDefault("limit", String.valueOf(all.size()))));
        JsonArray page = new JsonArray();
        for (int i = from; i < to; i++) {
            page.add(all.get(i));
        }
        JsonObject result = new JsonObject();
        result.add("assets", page);
        result.addProperty("nextAsset", to < all.size() ? String.valueOf(to) : null);
        send(exchange, 200, result.toString());
    }

    /** Each "key=value" holds when the asset's key, its params' "keys" or its credits in that role hold the value. */
    private static boolean matches(JsonObject asset, String query) {
        JsonObject params = asset.has("params") ? asset.getAsJsonObject("params") : new JsonObject();
        for (String condition : query.split("&")) {
            String[] kv = condition.split("=", 2);
            if (kv.length < 2) continue;
            JsonArray credits = new JsonArray();
            if (params.has("credits")) params.getAsJsonArray("credits").forEach(credit -> {
                if (credit.getAsJsonObject().get("role").getAsString().equals(kv[0])) credits.add(credit);
            });
            if (!(contains(asset.get(kv[0]), kv[1]) || contains(params.get(kv[0] + "s"), kv[1]) || contains(credits, kv[1]))) return false;
        }
        return true;
    }

    private static boolean contains(com.google.gson.JsonElement value, String text) {
        if (value == null || value.isJsonNull()) return false;
        if (value.isJsonPrimitive()) return value.getAsString().equalsIgnoreCase(text);
        if (value.isJsonArray()) {
            for (com.google.gson.JsonElement item : value.getAsJsonArray()) if (contains(item, text)) return true;
            return false;
        }
        return value.getAsJsonObject().entrySet().stream().anyMatch(e -> contains(e.getValue(), text));
    }

    /**
     * The channel's programmes from yesterday's local midnight to the end of tomorrow, an hour each,
     * cycling through its titles in epg.json.
     */
    private void schedule(HttpExchange exchange, String channelId) throws IOException {
        JsonArray programmes = programmes(channelId);
        if (programmes == null) {
            error(exchange, 404, "asset_not_found", "No channel " + channelId);
            return;
        }
        JsonObject result = new JsonObject();
        result.add("assets", programmes);
        send(exchange, 200, result.toString());
    }

    /** The channel's programmes, as the schedule route gives them; each programme of a channel in epg.json's "series" is an episode of its title's series. */
    private JsonArray programmes(String channelId) throws IOException {
        JsonObject titles = read("epg.json").getAsJsonObject();
        if (!titles.has(channelId) || channelId.equals("series")) return null;
        boolean series = titles.getAsJsonArray("series").contains(new com.google.gson.JsonPrimitive(channelId));
        JsonArray names = titles.getAsJsonArray(channelId);
        java.time.ZonedDateTime start = java.time.LocalDate.now().minusDays(1).atStartOfDay(java.time.ZoneId.systemDefault());
        JsonArray programmes = new JsonArray();
        for (int hour = 0; hour < 72; hour++) {
            java.time.Instant from = start.plusHours(hour).toInstant();
            JsonObject params = new JsonObject();
            params.addProperty("start", from.toString());
            params.addProperty("end", from.plusSeconds(3600).toString());
            params.addProperty("channelId", channelId);
            params.addProperty("npvr", true);
            String title = names.get(hour % names.size()).getAsString();
            if (series) params.addProperty("seriesId", channelId + "-" + title.toLowerCase().replace(' ', '-'));
            JsonObject programme = new JsonObject();
            programme.addProperty("type", "EPG");
            programme.addProperty("id", channelId + "-" + from.getEpochSecond());
            programme.addProperty("title", title);
            programme.add("images", new JsonArray());
            programme.add("overlays", new JsonArray());
            programme.add("params", params);
            programmes.add(programme);
        }
        return programmes;
    }

    /**
     * GET lists the recordings; POST records a scheduled programme, or with "series/<id>" every
     * programme of that series still to end; DELETE removes a recording. A record past the account's storage, or
     * of the TV box kind not asked in the cloud, is refused.
     */
    private void recordings(HttpExchange exchange, String method, String id, Map<String, String> query) throws IOException {
        String user = String.valueOf(currentUser);
        Map<String, JsonObject> recorded = recordings.computeIfAbsent(user, u -> new LinkedHashMap<>());
        java.util.Set<String> series = scheduledSeries.computeIfAbsent(user, u -> new java.util.LinkedHashSet<>());
        JsonObject account = currentAccount();
        if (method.equals("POST")) {
            List<JsonObject> toRecord = new java.util.ArrayList<>();
            JsonObject epg = read("epg.json").getAsJsonObject();
            for (String channelId : epg.keySet()) {
                JsonArray programmes = programmes(channelId);
                if (programmes != null) programmes.forEach(p -> {
                    JsonObject programme = p.getAsJsonObject();
                    JsonObject params = programme.getAsJsonObject("params");
                    boolean ofSeries = id.startsWith("series/") && params.has("seriesId") && params.get("seriesId").getAsString().equals(id.substring("series/".length()))
                            && java.time.Instant.parse(params.get("end").getAsString()).isAfter(java.time.Instant.now());
                    if ((ofSeries || programme.get("id").getAsString().equals(id)) && !recorded.containsKey(programme.get("id").getAsString())) toRecord.add(programme);
                });
            }
            if (toRecord.isEmpty() && !id.startsWith("series/")) {
                error(exchange, 404, "asset_not_found", "No programme " + id);
                return;
            }
            if (account != null && account.has("recordingKind") && account.get("recordingKind").getAsString().equals("lpvr") && !query.containsKey("cloud")) {
                error(exchange, 409, "recording_kind", "This account records on its TV box");
                return;
            }
            int minutes = account != null && account.has("recordingMinutes") ? account.get("recordingMinutes").getAsInt() : 6000;
            if ((recorded.size() + toRecord.size()) * 60 > minutes) {
                error(exchange, 409, "recording_storage_full", "No room for " + id);
                return;
            }
            if (id.startsWith("series/")) series.add(id.substring("series/".length()));
            toRecord.forEach(programme -> recorded.put(programme.get("id").getAsString(), programme));
        } else if (method.equals("DELETE") && recorded.remove(id) == null) {
            error(exchange, 404, "recording_not_found", "No recording " + id);
            return;
        }
        JsonArray list = new JsonArray();
        recorded.values().forEach(programme -> {
            JsonObject params = programme.getAsJsonObject("params");
            JsonObject recording = new JsonObject();
            recording.add("id", programme.get("id"));
            recording.add("channelId", params.get("channelId"));
            recording.add("start", params.get("start"));
            recording.add("end", params.get("end"));
            list.add(recording);
        });
        JsonArray seriesList = new JsonArray();
        series.forEach(seriesId -> {
            JsonObject scheduled = new JsonObject();
            scheduled.addProperty("seriesId", seriesId);
            seriesList.add(scheduled);
        });
        JsonObject result = new JsonObject();
        result.add("recordings", list);
        result.add("scheduledSeries", seriesList);
        result.addProperty("usedDuration", recorded.size() * 60);
        result.addProperty("maxDuration", account != null && account.has("recordingMinutes") ? account.get("recordingMinutes").getAsInt() : 6000);
        send(exchange, 200, result.toString());
    }

    /**
     * The ad route: the next banner of the zone after the one named in "context" (rotating), leaving
     * out the banners named in "exclude" ("bannerid:N,..."), with its context; 204 when none is left.
     */
    private void banner(HttpExchange exchange, Map<String, String> query) throws IOException {
        JsonArray zone = new JsonArray();
        read("ads.json").getAsJsonObject().getAsJsonArray("banners").forEach(banner -> {
            if (banner.getAsJsonObject().get("zone").getAsString().equals(query.get("zoneid"))) zone.add(banner);
        });
        List<String> exclude = java.util.Arrays.asList(query.getOrDefault("exclude", "").split(","));
        int after = -1;
        for (int i = 0; i < zone.size(); i++) {
            if (("bannerid:" + zone.get(i).getAsJsonObject().get("bannerId").getAsString()).equals(query.get("context"))) after = i;
        }
        for (int n = 1; n <= zone.size(); n++) {
            JsonObject banner = zone.get((after + n) % zone.size()).getAsJsonObject().deepCopy();
            String id = "bannerid:" + banner.get("bannerId").getAsString();
            if (exclude.contains(id)) continue;
            banner.addProperty("imageUrl", "http://" + exchange.getRequestHeaders().getFirst("Host") + "/" + banner.get("imageUrl").getAsString());
            banner.addProperty("context", id);
            send(exchange, 200, banner.toString());
            return;
        }
        exchange.sendResponseHeaders(204, -1);
        exchange.close();
    }

    /** The assets of assets.json and the account's recordings, as PVR assets. */
    private JsonArray allAssets() throws IOException {
        JsonArray all = read("assets.json").getAsJsonObject().getAsJsonArray("assets");
        recordings.getOrDefault(String.valueOf(currentUser), Map.of()).values().forEach(programme -> {
            JsonObject pvr = programme.deepCopy();
            pvr.addProperty("type", "PVR");
            pvr.getAsJsonObject("params").add("recordedId", programme.get("id"));
            all.add(pvr);
        });
        return all;
    }

    /** The device profile, with the account's own parameters; a survey it enables is on this server. */
    private void deviceProfile(HttpExchange exchange) throws IOException {
        JsonObject profile = read("deviceProfile.json").getAsJsonObject();
        JsonObject parameters = profile.getAsJsonObject("system").getAsJsonObject("parameters");
        JsonObject account = currentAccount();
        if (account != null && account.has("parameters")) account.getAsJsonObject("parameters").entrySet().forEach(e -> parameters.add(e.getKey(), e.getValue()));
        if (parameters.has("csat.enabled")) parameters.addProperty("csat.baseUrl", "http://127.0.0.1:" + port() + "/csat");
        send(exchange, 200, profile.toString());
    }

    /** The assets whose title holds the text, a row of each type. */
    private void search(HttpExchange exchange, String text) throws IOException {
        Map<String, JsonArray> rows = new LinkedHashMap<>();
        allAssets().forEach(asset -> {
            JsonObject found = asset.getAsJsonObject();
            if (!text.isBlank() && found.get("title").getAsString().toLowerCase().contains(text.toLowerCase())) {
                rows.computeIfAbsent(found.get("type").getAsString(), type -> new JsonArray()).add(found);
            }
        });
        JsonArray collection = new JsonArray();
        rows.forEach((type, assets) -> {
            JsonObject row = new JsonObject();
            row.addProperty("label", "search." + type.toLowerCase());
            row.add("assets", assets);
            collection.add(row);
        });
        JsonObject result = new JsonObject();
        result.add("collection", collection);
        send(exchange, 200, result.toString());
    }

    private JsonObject entitlements() {
        JsonObject result = new JsonObject();
        result.add("products", new JsonArray());
        result.add("offers", new JsonArray());
        result.add("assets", rentals.computeIfAbsent(String.valueOf(currentUser), u -> new JsonArray()));
        return result;
    }

    /** Rents a VOD under a deal whose time holds now, for the asset's rental period (hours, 48 if none). */
    private void rent(HttpExchange exchange, String id) throws IOException {
        java.time.Instant now = java.time.Instant.now();
        for (com.google.gson.JsonElement element : read("assets.json").getAsJsonObject().getAsJsonArray("assets")) {
            JsonObject asset = element.getAsJsonObject();
            if (!asset.get("id").getAsString().equals(id) || !asset.has("deals")) continue;
            for (com.google.gson.JsonElement deal : asset.getAsJsonArray("deals")) {
                JsonObject terms = deal.getAsJsonObject();
                if (now.isBefore(java.time.Instant.parse(terms.get("start").getAsString())) || now.isAfter(java.time.Instant.parse(terms.get("end").getAsString()))) continue;
                JsonObject params = asset.getAsJsonObject("params");
                long hours = params.has("rentalPeriod") ? params.get("rentalPeriod").getAsLong() : 48;
                JsonObject rental = new JsonObject();
                rental.addProperty("id", id);
                rental.addProperty("start", now.truncatedTo(java.time.temporal.ChronoUnit.SECONDS).toString());
                rental.addProperty("end", now.plusSeconds(hours * 3600).truncatedTo(java.time.temporal.ChronoUnit.SECONDS).toString());
                rentals.computeIfAbsent(String.valueOf(currentUser), u -> new JsonArray()).add(rental);
                send(exchange, 200, entitlements().toString());
                return;
            }
        }
        error(exchange, 403, "cannot_rent", "Asset " + id + " cannot be rented now");
    }

    /** GET gives the account's parental PIN; PUT changes it when the old PIN given is the account's. */
    private void parentalPin(HttpExchange exchange, String method, String body) throws IOException {
        JsonObject account = currentAccount();
        if (account == null) {
            error(exchange, 401, "not_logged_in", "No login");
            return;
        }
        if (method.equals("PUT")) {
            JsonObject change = JsonParser.parseString(body).getAsJsonObject();
            if (change.has("oldPin") && !change.get("oldPin").isJsonNull()
                    && !change.get("oldPin").getAsString().equals(account.get("parentalPin").getAsString())) {
                error(exchange, 403, "wrong_pin", "The old PIN is not right");
                return;
            }
            account.addProperty("parentalPin", change.get("pin").getAsString());
        }
        JsonObject pin = new JsonObject();
        pin.addProperty("pin", account.get("parentalPin").getAsString());
        send(exchange, 200, pin.toString());
    }

    /** Sends a new six-digit code to the account's phone number; answers the number encrypted. */
    private void smsCode(HttpExchange exchange, String msisdn) throws IOException {
        if (accountWith("phone", msisdn) == null) {
            error(exchange, 404, "unknown_number", "No account has the number " + msisdn);
            return;
        }
        String code = String.format("%06d", random.nextInt(1_000_000));
        smsCodes.put(msisdn, code);
        String encrypted = UUID.randomUUID().toString();
        encryptedNumbers.put(encrypted, msisdn);
        System.out.println("SMS to " + msisdn + ": your login code is " + code);
        JsonObject result = new JsonObject();
        result.addProperty("encryptedMsisdn", encrypted);
        send(exchange, 200, result.toString());
    }

    private void smsLogin(HttpExchange exchange, JsonObject request) throws IOException {
        String msisdn = encryptedNumbers.get(request.get("encryptedMsisdn").getAsString());
        if (msisdn == null || !request.get("code").getAsString().equals(smsCodes.get(msisdn))) {
            error(exchange, 401, "wrong_code", "The code is not right");
            return;
        }
        smsCodes.remove(msisdn);
        admit(exchange, accountWith("phone", msisdn), request.get("deviceId").getAsString(), msisdn);
    }

    /** The provider's page: a link for each account that ends the sign-on with a new token for it. */
    private void ssoPage(HttpExchange exchange) throws IOException {
        StringBuilder links = new StringBuilder();
        for (int i = 0; i < accounts.size(); i++) {
            String user = accounts.get(i).getAsJsonObject().get("user").getAsString();
            String token = UUID.randomUUID().toString();
            ssoTokens.put(token, user);
            links.append("<p><a href=\"norvator-sso://login?token=").append(token).append("\">Continue as ").append(user).append("</a></p>");
        }
        page(exchange, "Your provider", links.toString());
    }

    /** Registers a free account and hands its id and secret to the app's page bridge. */
    private void freeRegistrationPage(HttpExchange exchange) throws IOException {
        JsonObject account = new JsonObject();
        String id = "free-" + (accounts.size() + 1);
        String secret = UUID.randomUUID().toString();
        account.addProperty("user", id);
        account.addProperty("password", secret);
        account.addProperty("maxDevices", 2);
        account.addProperty("parentalPin", "0000");
        account.addProperty("community", "Wellaria");
        account.addProperty("brand", "norvator");
        accounts.add(account);
        devices.put(id, new LinkedHashMap<>());
        String message = "{&quot;id&quot;:&quot;" + id + "&quot;,&quot;secret&quot;:&quot;" + secret + "&quot;}";
        page(exchange, "Register for free", "<p>Your free account " + id + " is ready.</p>"
                + "<p><a href=\"javascript:Android.postMessage('" + message + "')\">Start watching</a></p>");
    }

    private JsonObject accountWith(String key, String value) {
        for (int i = 0; i < accounts.size(); i++) {
            JsonObject account = accounts.get(i).getAsJsonObject();
            if (account.has(key) && account.get(key).getAsString().equals(value)) return account;
        }
        return null;
    }

    private JsonObject currentAccount() {
        return currentUser == null ? null : accountWith("user", currentUser);
    }

    private static Map<String, String> query(URI uri) {
        Map<String, String> query = new LinkedHashMap<>();
        if (uri.getRawQuery() != null) {
            for (String pair : uri.getRawQuery().split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(kv[0], kv.length > 1 ? java.net.URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return query;
    }

    private void asset(HttpExchange exchange, String id) throws IOException {
        JsonObject asset = findAsset(id);
        if (asset == null) {
            error(exchange, 404, "asset_not_found", "No asset " + id);
        } else {
            send(exchange, 200, asset.toString());
        }
    }

    private JsonObject findAsset(String id) throws IOException {
        JsonArray assets = allAssets();
        for (int i = 0; i < assets.size(); i++) {
            if (assets.get(i).getAsJsonObject().get("id").getAsString().equals(id)) return assets.get(i).getAsJsonObject();
        }
        return null;
    }

    /**
     * The asset's stream: its address with a play token, live for a channel, a title's length and the
     * stop marker kept for it, the plays it has had when streams.json limits them and the tracks it
     * describes; or the refusal streams.json sets up for it (a Pick & Mix refusal ends once the channel
     * is picked).
     */
    private void stream(HttpExchange exchange, String id) throws IOException {
        JsonObject asset = findAsset(id);
        if (asset == null) {
            error(exchange, 404, "asset_not_found", "No asset " + id);
            return;
        }
        JsonObject setup = read("streams.json").getAsJsonObject();
        JsonObject rules = setup.has(id) ? setup.getAsJsonObject(id) : new JsonObject();
        if (rules.has("refusal") && !(rules.get("refusal").getAsString().equals("pick_mix") && picks.contains(id))) {
            JsonObject refusal = new JsonObject();
            refusal.addProperty("label", rules.get("refusal").getAsString());
            refusal.addProperty("Message", rules.get("message").getAsString());
            if (rules.has("backoff")) refusal.add("backoff", rules.get("backoff"));
            send(exchange, 403, refusal.toString());
            return;
        }
        String token = UUID.randomUUID().toString();
        JsonObject stream = new JsonObject();
        stream.addProperty("url", "http://127.0.0.1:" + port() + "/media/" + id + ".wav?play=" + token);
        stream.addProperty("type", asset.get("type").getAsString().equals("CHANNEL") ? "LIVE_TV" : "VOD");
        if (stopMarkers.containsKey(id)) stream.add("stopMarker", stopMarkers.get(id));
        if (!asset.get("type").getAsString().equals("CHANNEL")) stream.addProperty("duration", TITLE_SECONDS * 1000L);
        if (rules.has("tracks")) stream.add("tracks", rules.get("tracks"));
        boolean removed = false;
        if (rules.has("playbackLimit")) {
            JsonObject limit = new JsonObject();
            limit.addProperty("max", rules.get("playbackLimit").getAsInt());
            limit.addProperty("n", plays.getOrDefault(id, 0));
            removed = plays.getOrDefault(id, 0) >= rules.get("playbackLimit").getAsInt();
            limit.addProperty("removed", removed);
            stream.add("playbackLimit", limit);
        }
        if (!removed) handedOut.put(token, id);
        send(exchange, 200, stream.toString());
    }

    /**
     * A stream handed out (its play token): a tone of 8000 one-byte samples a second, an hour for a
     * channel and twenty minutes for a title, from the byte a Range header asks for. Its first fetch
     * counts as a play.
     */
    private void media(HttpExchange exchange) throws IOException {
        String id = exchange.getRequestURI().getPath().replaceAll("^/media/|\\.wav$", "");
        String token = query(exchange.getRequestURI()).get("play");
        boolean channel;
        synchronized (this) {
            if (!id.equals(handedOut.get(token))) {
                error(exchange, 403, "no_stream", "No stream " + id);
                return;
            }
            if (played.add(token)) plays.merge(id, 1, Integer::sum);
            channel = findAsset(id).get("type").getAsString().equals("CHANNEL");
        }
        long size = 44 + 8000L * (channel ? 3600 : TITLE_SECONDS);
        String range = exchange.getRequestHeaders().getFirst("Range");
        long from = range == null ? 0 : Long.parseLong(range.replaceAll("^bytes=(\\d+)-.*$", "$1"));
        exchange.getResponseHeaders().set("Content-Type", "audio/wav");
        exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        if (range != null) exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (size - 1) + "/" + size);
        exchange.sendResponseHeaders(range == null ? 200 : 206, size - from);
        java.nio.ByteBuffer header = java.nio.ByteBuffer.allocate(44).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        header.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt((int) size - 8).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII))
                .putInt(16).putShort((short) 1).putShort((short) 1).putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt((int) size - 44);
        byte[] chunk = new byte[8000];
        try (OutputStream out = exchange.getResponseBody()) {
            for (long at = from; at < size; ) {
                int length = (int) Math.min(chunk.length, size - at);
                for (int i = 0; i < length; i++) {
                    long sample = at + i - 44;
                    chunk[i] = sample < 0 ? header.get((int) (at + i)) : (byte) (128 + 60 * Math.sin(2 * Math.PI * 440 * sample / 8000.0));
                }
                out.write(chunk, 0, length);
                at += length;
            }
        } catch (IOException closedByThePlayer) {
            // the player has what it needs, or has stopped
        }
    }

    private com.google.gson.JsonElement read(String name) throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(data.resolve(name)), StandardCharsets.UTF_8));
    }

    private void error(HttpExchange exchange, int status, String label, String message) throws IOException {
        JsonObject error = new JsonObject();
        error.addProperty("label", label);
        error.addProperty("Message", message);
        send(exchange, status, error.toString());
    }

    private static void page(HttpExchange exchange, String title, String body) throws IOException {
        send(exchange, 200, "<html><head><title>" + title + "</title></head><body><h1>" + title + "</h1>" + body + "</body></html>", "text/html");
    }

    /** The TV portal's page (data/portal) and the stream it plays, which PortalStream makes. */
    private void portal(HttpExchange exchange, String file) throws IOException {
        byte[] body;
        if (file.equals("stream.mkv")) {
            body = PortalStream.matroska(30);
            exchange.getResponseHeaders().set("Content-Type", "video/x-matroska");
        } else if (file.matches("[a-z]+\\.html") && Files.isRegularFile(data.resolve("portal").resolve(file))) {
            body = Files.readAllBytes(data.resolve("portal").resolve(file));
            exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        } else {
            error(exchange, 404, "not_found", "No portal file " + file);
            return;
        }
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static void send(HttpExchange exchange, int status, String json) throws IOException {
        send(exchange, status, json, "application/json");
    }

    private static void send(HttpExchange exchange, int status, String json, String type) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Runs the server alone: the port is the first argument (default 8480). */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8480;
        new TvApiServer(port, Paths.get("stubs/server/data")).start();
        System.out.println("TV API stand-in on http://127.0.0.1:" + port + "/");
    }
}
