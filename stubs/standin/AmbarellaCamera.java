package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonStreamParser;
import com.lanlevan.ambarella.type.MsgId;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Stand-in for a TwinA360 camera (the device is not to be had here). It speaks the camera's JSON
 * protocol on 127.0.0.1: commands on TCP 7878, thumbnail bytes on TCP 8787, files over HTTP on
 * 8989. Its card is a real folder (camera path /tmp/SD0/..., C:\... and /SD0/... over HTTP): photos
 * and videos (MP4s of the set video and viewfinder sizes) are created there on capture and record,
 * then listed, described (a video by its MP4 header), served and deleted. It keeps the settings,
 * Wi-Fi, lens and RTMP values it is sent; default_setting "on" restores its default settings.
 */
public class AmbarellaCamera {
    /** Each setting's name, default value, then its options. */
    private static final String[][] SETTINGS = {
            {"app_status", "idle"},
            {"camera_clock", ""},
            {"video_quality", "S.Fine", "S.Fine", "Fine", "Normal"},
            {"video_resolution", "3840x1920 30P", "3840x1920 30P", "2880x1440 30P", "1920x960 60P"},
            {"dt_vf_resolution", "1280x640", "1280x640", "960x480"},
            {"dt_photo_size", "7680x3840", "7680x3840", "3840x1920"},
            {"dt_photo_quality", "S.Fine", "S.Fine", "Fine", "Normal"},
            {"default_setting", "off", "on", "off"},
            {"dt_hdr", "hdr_off", "hdr_on", "hdr_off"},
            {"dt_metering", "center", "center", "average", "spot"},
            {"dt_iso", "auto", "auto", "100", "200", "400", "800", "1600"},
            {"dt_wb", "auto", "auto", "sunny", "cloudy", "tungsten", "fluorescent"},
            {"dt_video_split_time", "5min", "3min", "5min", "10min"},
            {"dt_mic_switch", "on", "on", "off"},
            {"dt_spk_switch", "on", "on", "off"},
    };

    private final File card;
    private final Map<String, String> settings = new LinkedHashMap<>();
    private final Map<String, List<String>> options = new LinkedHashMap<>();
    private ServerSocket jsonServer;
    private ServerSocket dataServer;
    private HttpServer httpServer;
    private final List<Thread> acceptors = new ArrayList<>();
    private volatile OutputStream jsonOut;
    private volatile OutputStream dataOut;
    private String directory = "/";
    private int sessions;
    private int captures;
    private long recordStart = -1;

    /** While false, commands are read and left unanswered, as by a camera that hangs. */
    public volatile boolean answering = true;
    /** While true, thumbnail bytes stop halfway and the data connection closes, as when it drops. */
    public volatile boolean cuttingData;
    /** A notification sent in the same write as the next reply, as the camera may when its state changes. */
    private volatile String noticeWithReply = "";
    public String ssid = "Twin_A_0001";
    public String password = "12345678";
    public String lensParam = "1.0,0.0,0.0,1.0,0.0,0.0";
    public String rtmpAddress = "";
    public String rtmpState = "idle";
    public String powerState = "on";
    public String powerSource = "battery";
    public int batteryLevel = 80;

    public AmbarellaCamera(File card) {
        this.card = card;
        new File(card, "DCIM").mkdirs();
        for (String[] setting : SETTINGS) {
            settings.put(setting[0], setting[1]);
            options.put(setting[0], Arrays.asList(setting).subList(2, setting.length));
        }
    }

    public AmbarellaCamera start() throws IOException {
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        jsonServer = listen(7878, loopback);
        dataServer = listen(8787, loopback);
        httpServer = HttpServer.create(new InetSocketAddress(loopback, 8989), 0);
        httpServer.createContext("/", this::serveFile);
        httpServer.start();
        accept(dataServer, false);
        accept(jsonServer, true);
        return this;
    }

    /** Returns once the ports are free again: a socket closed while accepting is released by its thread. */
    public void stop() throws IOException, InterruptedException {
        jsonServer.close();
        dataServer.close();
        httpServer.stop(0);
        for (Thread acceptor : acceptors) {
            acceptor.join();
        }
    }

    public String getSetting(String name) {
        return settings.get(name);
    }

    /** Pushes a notification, as the camera does when its state changes. */
    public void notify(String type, String param) throws IOException {
        write(jsonOut, notice(type, param).getBytes(StandardCharsets.UTF_8));
    }

    /** Sends a notification right after the next reply, in the same write. */
    public void notifyWithNextReply(String type, String param) {
        noticeWithReply = notice(type, param);
    }

    private static String notice(String type, String param) {
        JsonObject message = reply(MsgId.SYSTEM_NOTIFICATION.value, 0);
        message.remove("rval");
        message.addProperty("type", type);
        message.addProperty("param", param);
        return message.toString();
    }

    /** Closes the command connection, as a camera that is switched off. */
    public void disconnect() throws IOException {
        jsonOut.close();
    }

    /** Stops taking connections on the data port, as a camera whose data channel is down. */
    public void closeDataPort() throws IOException {
        dataServer.close();
    }

    private static ServerSocket listen(int port, InetAddress address) throws IOException {
        ServerSocket server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(address, port));
        return server;
    }

    private void accept(final ServerSocket server, final boolean commands) {
        Thread thread = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    final Socket socket = server.accept();
                    socket.setTcpNoDelay(true);
                    if (commands) {
                        jsonOut = socket.getOutputStream();
                        Thread session = new Thread(() -> serve(socket), "camera-json");
                        session.setDaemon(true);
                        session.start();
                    } else {
                        dataOut = socket.getOutputStream();
                    }
                } catch (IOException closed) {
                    return;
                }
            }
        }, "camera-accept-" + server.getLocalPort());
        thread.setDaemon(true);
        thread.start();
        acceptors.add(thread);
    }

    private void serve(Socket socket) {
        try {
            OutputStream out = socket.getOutputStream();
            JsonStreamParser requests = new JsonStreamParser(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            while (requests.hasNext()) {
                JsonObject request = requests.next().getAsJsonObject();
                if (!answering) {
                    continue;
                }
                JsonObject answer = handle(request);
                if (answer != null) {
                    write(out, (answer.toString() + noticeWithReply).getBytes(StandardCharsets.UTF_8));
                    noticeWithReply = "";
                }
            }
        } catch (Exception closed) {
            // the app closed the connection
        } finally {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    private static void write(OutputStream out, byte[] bytes) throws IOException {
        synchronized (out) {
            out.write(bytes);
            out.flush();
        }
    }

    private static JsonObject reply(int msgId, int rval) {
        JsonObject reply = new JsonObject();
        reply.addProperty("rval", rval);
        reply.addProperty("msg_id", msgId);
        return reply;
    }

    private synchronized JsonObject handle(JsonObject request) throws IOException {
        int id = request.get("msg_id").getAsInt();
        String param = request.has("param") ? request.get("param").getAsString() : null;
        String type = request.has("type") ? request.get("type").getAsString() : null;
        JsonObject reply = reply(id, 0);
        switch (MsgId.fromValue(id)) {
            case SESSION_START_SESSION:
                reply.addProperty("param", ++sessions);
                break;
            case SESSION_RESET_VF:
                settings.put("app_status", "vf");
                break;
            case SESSION_STOP_VF:
                settings.put("app_status", "idle");
                break;
            case SESSION_STOP_SESSION:
            case SESSION_SET_CLNT_INFO:
            case WIFI_RESTART:
            case WIFI_STOP:
            case WIFI_START:
                break;
            case QUERY_SESSION_HOLDER:
                return null;
            case SYSTEM_GET_SETTING:
                if (!settings.containsKey(type)) {
                    return reply(id, -1);
                }
                reply.addProperty("type", type);
                reply.addProperty("param", settings.get(type));
                break;
            case SYSTEM_SET_SETTING:
                if (!settings.containsKey(type)) {
                    return reply(id, -1);
                }
                settings.put(type, param);
                // a factory reset: each setting with choices (not the state or clock) back to its default
                if (type.equals("default_setting") && param.equals("on")) {
                    for (String[] setting : SETTINGS) {
                        if (setting.length > 2) {
                            settings.put(setting[0], setting[1]);
                        }
                    }
                }
                reply.addProperty("type", type);
                reply.addProperty("param", param);
                break;
            case SYSTEM_GET_SINGLE_SETTING_OPTIONS:
                if (!options.containsKey(param)) {
                    return reply(id, -1);
                }
                reply.addProperty("param", param);
                JsonArray list = new JsonArray();
                options.get(param).forEach(list::add);
                reply.add("options", list);
                break;
            case SYSTEM_GET_ALL_CURRENT_SETTINGS:
                JsonArray all = new JsonArray();
                for (Map.Entry<String, String> setting : settings.entrySet()) {
                    JsonObject entry = new JsonObject();
                    entry.addProperty(setting.getKey(), setting.getValue());
                    all.add(entry);
                }
                reply.add("param", all);
                break;
            case SYSTEM_GET_SPACE:
                reply.addProperty("type", type);
                reply.addProperty("param", ("total".equals(type) ? card.getTotalSpace() : card.getUsableSpace()) / 1024);
                break;
            case SYSTEM_GET_DEVICE_INFO:
                // The identity and firmware version are fixed, whereas a camera reports its own
                // model, serial and firmware.
                reply.addProperty("camera_type", "TWIN_A");
                reply.addProperty("machine_id", "TA0000000001");
                reply.addProperty("fw_version", "1.0.0");
                break;
            case SYSTEM_GET_BATTERY_LEVEL:
                reply.addProperty("type", powerSource);
                reply.addProperty("param", String.valueOf(batteryLevel));
                break;
            case SYSTEM_FORMAT:
                delete(card);
                new File(card, "DCIM").mkdirs();
                break;
            case SYSTEM_POWER_MANAGE:
                powerState = param;
                break;
            case VIDEO_START_RECORD:
                if (recordStart >= 0) {
                    return reply(id, -1);
                }
                recordStart = System.currentTimeMillis();
                settings.put("app_status", "record");
                break;
            case VIDEO_GET_RECORD_TIME:
                reply.addProperty("param", String.valueOf(recordStart < 0 ? 0 : (System.currentTimeMillis() - recordStart) / 1000));
                break;
            case VIDEO_STOP_RECORD:
                if (recordStart < 0) {
                    return reply(id, -1);
                }
                int seconds = (int) Math.max(1, (System.currentTimeMillis() - recordStart) / 1000);
                recordStart = -1;
                settings.put("app_status", "vf");
                String name = String.format("DCIM/100MEDIA/VID_%04d", ++captures);
                Files.write(media(name + "A.MP4").toPath(), recording(seconds, "video_resolution"));
                Files.write(media(name + "B.MP4").toPath(), recording(seconds, "dt_vf_resolution"));
                reply.addProperty("param", "/tmp/SD0/" + name + "A.MP4");
                break;
            case PHOTO_TAKE_PHOTO:
                String photo = String.format("DCIM/100MEDIA/IMG_%04d.JPG", ++captures);
                // Every photo is a black 64x32 JPEG, whatever dt_photo_size and dt_photo_quality
                // say. The camera shoots at the set size, for example 7680x3840.
                ImageIO.write(new BufferedImage(64, 32, BufferedImage.TYPE_INT_RGB), "jpg", media(photo));
                reply.addProperty("param", "/tmp/SD0/" + photo);
                break;
            case FILE_CD:
                if ("/".equals(param)) {
                    directory = "/";
                } else if (file(param).isDirectory()) {
                    directory = param.endsWith("/") ? param : param + "/";
                } else {
                    return reply(id, -1);
                }
                break;
            case FILE_LS:
                File dir = file(param != null ? param : directory);
                File[] children = dir.listFiles();
                if (children == null) {
                    return reply(id, -1);
                }
                Arrays.sort(children);
                JsonArray listing = new JsonArray();
                for (File child : children) {
                    JsonObject entry = new JsonObject();
                    if (child.isDirectory()) {
                        entry.addProperty(child.getName() + "/", "");
                    } else {
                        entry.addProperty(child.getName(), child.length() + " bytes|" + date(child));
                    }
                    listing.add(entry);
                }
                reply.add("listing", listing);
                break;
            case FILE_DEL_FILE:
                if (!file(param).isFile() || !file(param).delete()) {
                    return reply(id, -1);
                }
                break;
            case MEDIA_GET_MEDIA_INFO:
                File media = file(param);
                if (!media.isFile()) {
                    return reply(id, -1);
                }
                boolean image = media.getName().toUpperCase().endsWith(".JPG");
                reply.addProperty("size", media.length());
                reply.addProperty("date", date(media));
                if (image) {
                    BufferedImage picture = ImageIO.read(media);
                    reply.addProperty("resolution", picture.getWidth() + "x" + picture.getHeight());
                    reply.addProperty("duration", "0");
                } else {
                    Mp4Header header = Mp4Header.read(new FileInputStream(media));
                    reply.addProperty("resolution", header.width + "x" + header.height);
                    reply.addProperty("duration", String.valueOf(header.duration / 1000));
                }
                reply.addProperty("media_type", image ? "img" : "mov");
                break;
            case MEDIA_GET_THUMB:
                File source = file(param);
                if (!source.isFile()) {
                    return reply(id, -1);
                }
                // The data port gets the stored file itself, or for type IDR only its first 4096
                // bytes (a 10000-byte file sends 4096). The camera instead sends a thumbnail image
                // or a frame of the video.
                byte[] bytes = Files.readAllBytes(source.toPath());
                if ("IDR".equals(type)) {
                    bytes = Arrays.copyOf(bytes, Math.min(bytes.length, 4096));
                }
                reply.addProperty("size", bytes.length);
                write(jsonOut, reply.toString().getBytes(StandardCharsets.UTF_8));
                write(dataOut, cuttingData ? Arrays.copyOf(bytes, bytes.length / 2) : bytes);
                if (cuttingData) {
                    dataOut.close();
                }
                return null;
            case WIFI_GET_WIFI_SETTING:
                reply.addProperty("param", "AP_SSID=" + ssid + "\nAP_PASSWD=" + password);
                break;
            case WIFI_SET_WIFI_SETTING:
                Map<String, String> values = new LinkedHashMap<>();
                for (String line : param.split("\n")) {
                    String[] pair = line.split("=", 2);
                    values.put(pair[0], pair.length > 1 ? pair[1] : "");
                }
                if (!values.containsKey("AP_SSID") || !values.containsKey("AP_PASSWD")) {
                    return reply(id, -1);
                }
                ssid = values.get("AP_SSID");
                password = values.get("AP_PASSWD");
                break;
            case WIFI_GET_WIFI_STATUS:
                reply.addProperty("param", "on");
                break;
            case GET_LENS_PARAM:
                reply.addProperty("param", lensParam);
                break;
            case SET_LENS_PARAM:
                lensParam = param;
                break;
            case SET_RTMP_SERVER_ADDR:
                rtmpAddress = param;
                break;
            case GET_RTMP_SERVER_ADDR:
                reply.addProperty("param", rtmpAddress);
                break;
            case START_RTMP_PUSH:
                if (rtmpAddress.isEmpty()) {
                    return reply(id, -1);
                }
                // Only the state changes, and no stream is sent to rtmpAddress, where the camera
                // would start pushing its live view.
                rtmpState = "pushing";
                break;
            case STOP_RTMP_PUSH:
                rtmpState = "idle";
                break;
            case GET_RTMP_STATE:
                reply.addProperty("param", rtmpState);
                break;
            default:
                return reply(id, -1);
        }
        return reply;
    }

    /** A recorded MP4 of that length, at the size the setting names ("3840x1920 30P": 3840x1920). */
    private byte[] recording(int seconds, String setting) throws IOException {
        String[] size = settings.get(setting).split(" ")[0].split("x");
        return Mp4Header.write(seconds * 1000, Integer.parseInt(size[0]), Integer.parseInt(size[1]));
    }

    /** The card folder for a camera path: /tmp/SD0/x, C:\x and /SD0/x all name card/x. */
    private File file(String path) {
        String relative = path.replace('\\', '/').replaceFirst("^(/tmp/SD0|C:|/SD0)", "");
        return new File(card, relative);
    }

    private File media(String name) {
        File file = new File(card, name);
        file.getParentFile().mkdirs();
        return file;
    }

    private static String date(File file) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(file.lastModified()));
    }

    private static void delete(File dir) {
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
                child.delete();
            }
        }
    }

    private void serveFile(HttpExchange exchange) throws IOException {
        File file = file(exchange.getRequestURI().getPath());
        if (file.isFile()) {
            byte[] bytes = Files.readAllBytes(file.toPath());
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
        } else {
            exchange.sendResponseHeaders(404, -1);
        }
        exchange.close();
    }
}
