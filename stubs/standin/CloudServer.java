package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.UUID;

import javax.imageio.ImageIO;

/**
 * Stand-in for the app's cloud / API server (not to be had here), on 127.0.0.1:PORT. It answers
 * POST /api/mobile2/ACTION (a form) with {"code":1,"msg":..,"data":..}, or code 0 and the reason
 * when it refuses. It keeps accounts (signed up with a code it "texts" into smsCodes), their cloud
 * items, the firmware entries, the feedback and the upload signs it hands out; it serves the app's
 * version file from its release fields, and the files of its folder (firmware, thumbnails) under
 * /files/. It is also the upload host: a multipart form posted to /upload (key, token, file, x:name)
 * with a token it signed for that key is stored, up to uploadQuota bytes in all, and becomes a
 * cloud item of the signing user, whose id comes back as {"data":{"id":..}}. An item with a
 * stored file is listed with its byte size and pixel size.
 */
public class CloudServer {
    public static final int PORT = 18090;
    public static final String URL = "http://127.0.0.1:" + PORT;
    public static final String VERSION_FILE = "/static/app/android/vr-camera/version.xml";
    public static final String UPLOAD_PATH = "/upload";

    public static class Account {
        public String phone, password, nickname, usercode, domainname;
    }

    public static class Item {
        public long id;
        public String owner, name;
        public int picmode, views;
        public long uploadtime;
        /** The stored photo or video, if any. */
        public byte[] file;
    }

    /** A camera firmware, offered to apps from minAppVersion on. */
    public static class Firmware {
        public int typeId;
        public String version, minAppVersion, info, file;
    }

    public final Map<String, String> smsCodes = new HashMap<>();
    public final List<Account> accounts = new ArrayList<>();
    public final TreeMap<Long, Item> items = new TreeMap<>();
    public final List<Firmware> firmwares = new ArrayList<>();
    public final List<String> feedback = new ArrayList<>();
    public final Map<String, String> signs = new HashMap<>();
    /** The files uploaded, by key. */
    public final Map<String, byte[]> uploads = new HashMap<>();
    public long uploadQuota = Long.MAX_VALUE;
    /** The app release the version file offers. */
    public String appVersion = "1.0", appUrl = URL + "/files/app.apk", appInfo = "";
    public boolean appForce;

    private final File folder;
    private final Random random = new Random();
    private HttpServer http;

    /** The files it serves are in folder. */
    public CloudServer(File folder) {
        this.folder = folder;
    }

    public CloudServer start() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), PORT), 0);
        http.createContext("/", this::serve);
        http.start();
        return this;
    }

    public void stop() {
        http.stop(0);
    }

    public synchronized Account addAccount(String phone, String password) {
        Account account = new Account();
        account.phone = phone;
        account.password = password;
        account.nickname = phone;
        account.usercode = UUID.randomUUID().toString();
        account.domainname = "user" + (accounts.size() + 1);
        accounts.add(account);
        return account;
    }

    public synchronized Item addItem(Account owner, String name, int picmode) {
        Item item = new Item();
        item.id = items.isEmpty() ? 1 : items.lastKey() + 1;
        item.owner = owner.usercode;
        item.name = name;
        item.picmode = picmode;
        item.uploadtime = System.currentTimeMillis();
        items.put(item.id, item);
        return item;
    }

    private synchronized void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] reply;
        String type = "application/json";
        if (path.startsWith("/files/")) {
            File file = new File(folder, path.substring("/files/".length()));
            if (!file.isFile()) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            reply = Files.readAllBytes(file.toPath());
            type = "application/octet-stream";
        } else if (path.equals(VERSION_FILE)) {
            reply = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<version><versionName>" + appVersion
                    + "</versionName><url>" + appUrl + "</url><info>" + appInfo + "</info><force>" + appForce
                    + "</force></version>").getBytes(StandardCharsets.UTF_8);
            type = "text/xml";
        } else if (path.equals(UPLOAD_PATH)) {
            upload(exchange);
            return;
        } else if (path.startsWith("/api/mobile2/")) {
            Map<String, String> form = form(exchange);
            JSONObject answer = new JSONObject();
            try {
                answer.put("code", 1).put("msg", "ok");
                Object data = handle(path.substring("/api/mobile2/".length()), form);
                if (data instanceof String) {
                    answer.put("code", 0).put("msg", data);
                } else if (data != null) {
                    answer.put("data", data);
                }
            } catch (JSONException e) {
                throw new IOException(e);
            }
            reply = answer.toString().getBytes(StandardCharsets.UTF_8);
        } else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, reply.length);
        exchange.getResponseBody().write(reply);
        exchange.close();
    }

    /** The reply's data (a JSONObject / JSONArray, or null for none), or a String: the refusal. */
    private Object handle(String action, Map<String, String> form) throws JSONException, IOException {
        Account user = null;
        for (Account account : accounts) {
            if (account.usercode.equals(form.get("usercode"))) {
                user = account;
            }
        }
        String phone = form.get("phone");
        switch (action) {
            case "send_sms_code":
                if (phone == null || !phone.matches("\\d{11}")) {
                    return "not a phone number";
                }
                if (accountByPhone(phone) != null) {
                    return "already registered";
                }
                smsCodes.put(phone, String.format("%06d", random.nextInt(1000000)));
                return null;
            case "verify_register_code":
                return codeMatches(form) ? null : "wrong code";
            case "register":
                if (!codeMatches(form) || accountByPhone(phone) != null) {
                    return "wrong code";
                }
                String password = form.get("password");
                if (password == null || password.length() < 6) {
                    return "password too short";
                }
                smsCodes.remove(phone);
                return new JSONArray().put(user(addAccount(phone, password)));
            case "login":
                Account account = accountByPhone(form.get("account"));
                if (account == null || !account.password.equals(form.get("password"))) {
                    return "wrong account or password";
                }
                return user(account);
            case "submit_feedback":
                if (form.get("content") == null || form.get("content").isEmpty()) {
                    return "no content";
                }
                feedback.add(form.get("content") + "\n" + form.get("contact"));
                return null;
            case "get_firmware_by_appversion":
                return firmwareFor(form.get("appversion"));
            case "get_user_all_collection":
                return page(form);
            case "get_collection_by_id":
            case "check_collection_exsits":
                Item item = items.get(Long.parseLong(form.get("id")));
                if (item != null && action.startsWith("get")) {
                    item.views++;
                }
                return item == null ? "no such item" : action.startsWith("get") ? item(item) : null;
            case "get_channels":
                return channels(form);
            case "delete_collection":
            case "delete_collections":
                String ids = form.containsKey("ids") ? form.get("ids") : form.get("id");
                for (String id : ids.split(",")) {
                    if (!owns(user, id)) {
                        return "no such item";
                    }
                }
                for (String id : ids.split(",")) {
                    items.remove(Long.parseLong(id));
                }
                return null;
            case "set_collection_name":
                if (!owns(user, form.get("id"))) {
                    return "no such item";
                }
                items.get(Long.parseLong(form.get("id"))).name = form.get("name");
                return null;
            case "get_video_sign":
                if (user == null) {
                    return "not signed in";
                }
                String key = user.usercode + "/" + form.get("filename");
                signs.put(key, uploadToken(key));
                return new JSONObject().put("token", signs.get(key)).put("key", key);
            default:
                return "unknown action";
        }
    }

    /** An upload token as the upload SDK reads it: access key, signature, encoded put policy. */
    private static String uploadToken(String key) throws JSONException {
        String policy = new JSONObject().put("scope", "cloud:" + key)
                .put("deadline", System.currentTimeMillis() / 1000 + 3600).toString();
        // The middle part is a random UUID, not a keyed hash of the encoded policy as in a real
        // token. So upload accepts it only by matching the copy kept in signs. The deadline is the
        // current time in seconds plus 3600.
        return "standin:" + UUID.randomUUID() + ":"
                + Base64.getUrlEncoder().encodeToString(policy.getBytes(StandardCharsets.UTF_8));
    }

    private void upload(HttpExchange exchange) throws IOException {
        Map<String, byte[]> parts = multipart(exchange);
        String key = parts.containsKey("key") ? new String(parts.get("key"), StandardCharsets.UTF_8) : null;
        String token = parts.containsKey("token") ? new String(parts.get("token"), StandardCharsets.UTF_8) : null;
        byte[] file = parts.get("file");
        long stored = 0;
        for (byte[] bytes : uploads.values()) {
            stored += bytes.length;
        }
        int status = 200;
        JSONObject answer = new JSONObject();
        try {
            if (key == null || token == null || !token.equals(signs.get(key))) {
                status = 401;
                answer.put("error", "bad token");
            } else if (file == null) {
                status = 400;
                answer.put("error", "no file");
            } else if (stored + file.length > uploadQuota) {
                status = 403;
                answer.put("error", "over quota");
            } else {
                uploads.put(key, file);
                Account owner = null;
                for (Account account : accounts) {
                    if (key.startsWith(account.usercode + "/")) {
                        owner = account;
                    }
                }
                String name = new String(parts.get("x:name"), StandardCharsets.UTF_8);
                Item item = addItem(owner, name, name.toLowerCase().matches(".*\\.(jpe?g|png)") ? 3 : 6);
                item.file = file;
                answer.put("code", 1).put("msg", "ok").put("data", new JSONObject().put("id", item.id));
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        byte[] reply = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.getResponseHeaders().set("X-Reqid", UUID.randomUUID().toString());
        exchange.sendResponseHeaders(status, reply.length);
        exchange.getResponseBody().write(reply);
        exchange.close();
    }

    /** The parts of a multipart/form-data body, by field name. */
    private static Map<String, byte[]> multipart(HttpExchange exchange) throws IOException {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        byte[] boundary = ("--" + type.substring(type.indexOf("boundary=") + "boundary=".length())).getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                bytes.write(buffer, 0, n);
            }
        }
        byte[] body = bytes.toByteArray();
        Map<String, byte[]> parts = new HashMap<>();
        int start = indexOf(body, boundary, 0);
        while (start >= 0) {
            int headersStart = start + boundary.length + 2;
            int next = indexOf(body, boundary, headersStart);
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.UTF_8), headersStart);
            if (next < 0 || headersEnd < 0) {
                break;
            }
            String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
            int nameAt = headers.indexOf("name=\"") + "name=\"".length();
            String name = headers.substring(nameAt, headers.indexOf('"', nameAt));
            parts.put(name, Arrays.copyOfRange(body, headersEnd + 4, next - 2));
            start = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        for (int i = from; i <= data.length - pattern.length; i++) {
            int j = 0;
            while (j < pattern.length && data[i + j] == pattern[j]) {
                j++;
            }
            if (j == pattern.length) {
                return i;
            }
        }
        return -1;
    }

    private Account accountByPhone(String phone) {
        for (Account account : accounts) {
            if (account.phone.equals(phone)) {
                return account;
            }
        }
        return null;
    }

    private boolean codeMatches(Map<String, String> form) {
        String code = smsCodes.get(form.get("phone"));
        return code != null && code.equals(form.get("code"));
    }

    private boolean owns(Account user, String id) {
        Item item = id.trim().isEmpty() ? null : items.get(Long.parseLong(id.trim()));
        return user != null && item != null && item.owner.equals(user.usercode);
    }

    private static JSONObject user(Account account) throws JSONException {
        return new JSONObject().put("nickname", account.nickname).put("usercode", account.usercode)
                .put("domainname", account.domainname);
    }

    /** With a stored file, also its byte size and pixel size (a photo's, or a video's MP4 header's). */
    private JSONObject item(Item item) throws JSONException, IOException {
        Account owner = null;
        for (Account account : accounts) {
            if (account.usercode.equals(item.owner)) {
                owner = account;
            }
        }
        JSONObject json = new JSONObject().put("id", String.valueOf(item.id)).put("name", item.name)
                .put("picmode", String.valueOf(item.picmode)).put("uploadtime", item.uploadtime)
                .put("thumburl", URL + "/files/" + item.id + ".jpg").put("app_config", URL + "/files/" + item.id)
                .put("author", new JSONObject().put("nickname", owner.nickname));
        if (item.file != null) {
            json.put("imagesize", item.file.length);
            if (item.picmode == 3) {
                BufferedImage image = ImageIO.read(new ByteArrayInputStream(item.file));
                json.put("width", image.getWidth()).put("height", image.getHeight());
            } else {
                Mp4Header video = Mp4Header.read(new ByteArrayInputStream(item.file));
                json.put("width", video.width).put("height", video.height);
            }
        }
        return json;
    }

    /** The owner's items newest first, from the one before lastid (0: the newest) on. */
    private JSONArray page(Map<String, String> form) throws JSONException, IOException {
        long lastId = Long.parseLong(form.get("lastid"));
        int size = Integer.parseInt(form.get("pagesize"));
        JSONArray page = new JSONArray();
        Account owner = accountByDomain(form.get("domainname"));
        for (Item item : (lastId == 0 ? items : items.headMap(lastId, false)).descendingMap().values()) {
            if (page.length() < size && owner != null && item.owner.equals(owner.usercode)
                    && (!form.containsKey("picmode") || form.get("picmode").equals(String.valueOf(item.picmode)))) {
                page.put(item(item));
            }
        }
        return page;
    }

    /**
     * Everyone's items, newest first by "uploadtime", else most viewed first (it keeps no other
     * ranking), from the one after lastid (0: the first) on.
     */
    private JSONArray channels(Map<String, String> form) throws JSONException, IOException {
        List<Item> ordered = new ArrayList<>(items.descendingMap().values());
        if (!"uploadtime".equals(form.get("order"))) {
            ordered.sort((a, b) -> Integer.compare(b.views, a.views));
        }
        long lastId = Long.parseLong(form.get("lastid"));
        int from = 0;
        for (int i = 0; i < ordered.size(); i++) {
            if (ordered.get(i).id == lastId) {
                from = i + 1;
            }
        }
        JSONArray page = new JSONArray();
        for (Item item : ordered.subList(from, Math.min(ordered.size(), from + Integer.parseInt(form.get("pagesize"))))) {
            page.put(item(item));
        }
        return page;
    }

    private Account accountByDomain(String domainname) {
        for (Account account : accounts) {
            if (account.domainname.equals(domainname)) {
                return account;
            }
        }
        return null;
    }

    /** For each camera type, the newest firmware offered to this app version, keyed by type id. */
    private JSONObject firmwareFor(String appVersion) throws JSONException {
        Map<Integer, Firmware> newest = new HashMap<>();
        for (Firmware firmware : firmwares) {
            Firmware best = newest.get(firmware.typeId);
            if (compare(firmware.minAppVersion, appVersion) <= 0
                    && (best == null || compare(firmware.version, best.version) > 0)) {
                newest.put(firmware.typeId, firmware);
            }
        }
        JSONObject data = new JSONObject();
        for (Firmware firmware : newest.values()) {
            data.put(String.valueOf(firmware.typeId), new JSONObject().put("version", firmware.version)
                    .put("info", firmware.info).put("time", "").put("path", URL + "/files/" + firmware.file));
        }
        return data;
    }

    /** Compares dotted versions part by part as numbers. */
    private static int compare(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int difference = Integer.compare(i < x.length ? Integer.parseInt(x[i]) : 0, i < y.length ? Integer.parseInt(y[i]) : 0);
            if (difference != 0) {
                return difference;
            }
        }
        return 0;
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                body.write(buffer, 0, n);
            }
        }
        Map<String, String> form = new HashMap<>();
        for (String pair : body.toString("UTF-8").split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                form.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
            }
        }
        return form;
    }
}
