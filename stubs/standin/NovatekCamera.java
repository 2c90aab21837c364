/*
 * Emulates the camera's command server on loopback. serve parses the query and returns a raw card
 * file when there is no cmd or for the thumbnail command; otherwise it wraps the XML fragment from
 * handle in an XML declaration. handle changes the public fields and the card folder, so a test
 * can set the state beforehand and inspect it afterwards. serve is synchronized, so commands run
 * one at a time. Pushes go to the socket the acceptor thread accepted last, and start must run
 * first.
 */
package standin;

import com.lanlevan.novatek.protocol.Protocol;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Stand-in for a SphereS or TwinN360 camera (the device is not to be had here). It answers the
 * camera's HTTP commands (GET /?custom=1&cmd=N[&par=..][&str=..], replies in XML) on
 * 127.0.0.1:HTTP_PORT and pushes messages on TCP 3333. Its card is a real folder: photos and
 * videos (3840x1920 MP4s) are created there on capture and record, then listed, described (a
 * video by its MP4 header), served and deleted. It keeps the settings, mode, date, calibration
 * and Wi-Fi it is sent.
 */
public class NovatekCamera {
    public static final int HTTP_PORT = 18254;
    public static final int PUSH_PORT = 3333;

    protected final File card;
    private final int httpPort;
    private HttpServer http;
    private ServerSocket pushServer;
    private Thread acceptor;
    private volatile OutputStream pushOut;
    private int captures;
    private long recordStart = -1;
    private String pendingSsid;
    private String pendingPassword;

    public final Map<Integer, Integer> settings = new LinkedHashMap<>();
    public String date;
    public String time;
    public int operationMode = Protocol.OPERATION_MODE.PREVIEW_START.ordinal();
    public int sdCardState = Protocol.NOVATEK_SDCARD_STATE.CARD_INSERTED.ordinal();
    public int batteryLevel = 4;
    public String firmware = "NT96660_1.0.0";
    public String deviceInfo = "SPHERE_S";
    public String calibration = "1.0,0.0,0.0,1.0";
    public String ssid = "SphereS-0001";
    public String password = "12345678";

    public NovatekCamera(File card) {
        this(card, HTTP_PORT);
    }

    /** A camera of the same protocol at another address. */
    protected NovatekCamera(File card, int httpPort) {
        this.card = card;
        this.httpPort = httpPort;
        for (int key : new int[]{1002, 1004, 1005, 1007, 1009, 2002, 2003, 2010, 2011, 3007, 8002, 8007, 8019, 8023}) {
            settings.put(key, 0);
        }
        settings.put(Protocol.CMD_EXPOSURE, Protocol.NOVATEK_EXPOSURE.EV_0.ordinal());
    }

    public NovatekCamera start() throws IOException {
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        http = HttpServer.create(new InetSocketAddress(loopback, httpPort), 0);
        http.createContext("/", this::serve);
        http.start();
        pushServer = new ServerSocket();
        pushServer.setReuseAddress(true);
        pushServer.bind(new InetSocketAddress(loopback, PUSH_PORT));
        acceptor = new Thread(() -> {
            while (!pushServer.isClosed()) {
                try {
                    Socket socket = pushServer.accept();
                    pushOut = socket.getOutputStream();
                } catch (IOException closed) {
                    return;
                }
            }
        }, "camera-push");
        acceptor.setDaemon(true);
        acceptor.start();
        return this;
    }

    /** Returns once the ports are free again: a socket closed while accepting is released by its thread. */
    public void stop() throws IOException, InterruptedException {
        http.stop(0);
        pushServer.close();
        acceptor.join();
    }

    /** Whether the app has opened the message socket, so a push can reach it. */
    public boolean isListening() {
        return pushOut != null;
    }

    /** Closes the message socket, as the camera does when it goes off; the app may open a new one. */
    public void hangUp() throws IOException {
        pushOut.close();
        pushOut = null;
    }

    /** Pushes a message, as the camera does when its state changes (3019: battery level). */
    public void push(int type, int value) throws IOException {
        byte[] message = ("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n<Function><Cmd>" + type + "</Cmd><Status>0</Status><Type>"
                + type + "</Type><Value>" + value + "</Value></Function>").getBytes(StandardCharsets.UTF_8);
        pushOut.write(message);
        pushOut.flush();
    }

    protected synchronized void serve(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(kv[0], kv.length > 1 ? kv[1] : "");
            }
        }
        String path = exchange.getRequestURI().getPath();
        byte[] body;
        if (!query.containsKey("cmd")) {
            File file = new File(card, path);
            if (!file.isFile()) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            body = Files.readAllBytes(file.toPath());
        } else if (Integer.parseInt(query.get("cmd")) == Protocol.CMD_THUMBNAIL) {
            body = Files.readAllBytes(new File(card, path).toPath());
        } else {
            body = ("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n" + handle(Integer.parseInt(query.get("cmd")), query, path))
                    .getBytes(StandardCharsets.UTF_8);
        }
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    protected static String reply(int cmd, int status, String more) {
        return "<Function><Cmd>" + cmd + "</Cmd><Status>" + status + "</Status>" + more + "</Function>";
    }

    private static String value(int cmd, Object value) {
        return reply(cmd, 0, "<Value>" + value + "</Value>");
    }

    protected String handle(int cmd, Map<String, String> query, String path) throws IOException {
        String par = query.get("par");
        String str = query.get("str");
        switch (cmd) {
            case Protocol.CMD_CAPTURE:
                String photo = String.format("/CARDV/PHOTO/IMG_%04d.JPG", ++captures);
                File file = media(photo);
                // The captured photo is a blank 64x32 JPEG, not an image from the lenses.
                ImageIO.write(new BufferedImage(64, 32, BufferedImage.TYPE_INT_RGB), "jpg", file);
                return reply(cmd, 0, "<File><NAME>" + file.getName() + "</NAME><FPATH>" + photo + "</FPATH></File>");
            case Protocol.CMD_RECORD:
                if ("1".equals(par)) {
                    recordStart = System.currentTimeMillis();
                    operationMode = Protocol.OPERATION_MODE.RECORDING.ordinal();
                } else if (recordStart >= 0) {
                    int seconds = (int) Math.max(1, (System.currentTimeMillis() - recordStart) / 1000);
                    recordStart = -1;
                    operationMode = Protocol.OPERATION_MODE.PREVIEW_START.ordinal();
                    // No footage is recorded: stopping writes an MP4 that holds only a header,
                    // with a fixed 3840x1920 size and a duration of the elapsed whole seconds, at
                    // least 1.
                    Files.write(media(String.format("/CARDV/MOVIE/VID_%04d.MP4", ++captures)).toPath(), Mp4Header.write(seconds * 1000, 3840, 1920));
                }
                return value(cmd, 0);
            case Protocol.CMD_RECORD_TIME:
                return value(cmd, recordStart < 0 ? 0 : (System.currentTimeMillis() - recordStart) / 1000);
            case Protocol.CMD_MODE:
                Protocol.OPERATION_MODE[] modes = {Protocol.OPERATION_MODE.PHOTO, Protocol.OPERATION_MODE.PREVIEW_START, Protocol.OPERATION_MODE.PLAYBACK};
                operationMode = modes[Integer.parseInt(par)].ordinal();
                return reply(cmd, 0, "");
            case Protocol.CMD_OPERATION_MODE:
                return value(cmd, operationMode);
            case Protocol.CMD_DATE:
                date = str;
                return reply(cmd, 0, "");
            case Protocol.CMD_TIME:
                time = str;
                return reply(cmd, 0, "");
            case Protocol.CMD_FIRMWARE_VERSION:
                return value(cmd, firmware);
            case Protocol.CMD_DEVICE_INFO:
                return value(cmd, deviceInfo);
            case Protocol.CMD_ALL_SETTINGS:
                StringBuilder list = new StringBuilder("<LIST>");
                for (Map.Entry<Integer, Integer> setting : settings.entrySet()) {
                    list.append("<Setting><Cmd>").append(setting.getKey()).append("</Cmd><Status>").append(setting.getValue()).append("</Status></Setting>");
                }
                return list.append("</LIST>").toString();
            case Protocol.CMD_FILE_LIST:
                StringBuilder files = new StringBuilder("<LIST>");
                for (File media : listFiles(listRoot(), new ArrayList<>())) {
                    String cameraPath = media.getPath().substring(card.getPath().length());
                    files.append("<File><NAME>").append(media.getName()).append("</NAME><FPATH>").append(cameraPath)
                            .append("</FPATH><SIZE>").append(media.length()).append("</SIZE><TIMECODE>").append(media.lastModified() / 1000)
                            .append("</TIMECODE><TIME>").append(new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date(media.lastModified())))
                            .append("</TIME></File>");
                }
                return files.append("</LIST>").toString();
            case Protocol.CMD_FILE_DETAIL:
                File video = new File(card, path);
                if (!video.isFile()) {
                    return reply(cmd, -1, "");
                }
                Mp4Header header = Mp4Header.read(new FileInputStream(video));
                return reply(cmd, 0, "<Info>w:" + header.width + ", h:" + header.height + ", t:" + header.duration / 1000 + " s</Info>");
            case Protocol.CMD_DELETE:
                return reply(cmd, new File(card, str).delete() ? 0 : -1, "");
            case Protocol.CMD_FREE_SPACE:
                // The free space reported is that of the host drive holding the card folder.
                return value(cmd, card.getUsableSpace());
            case Protocol.CMD_BATTERY:
                return value(cmd, batteryLevel);
            case Protocol.CMD_SDCARD_STATE:
                return value(cmd, sdCardState);
            case Protocol.CMD_READ_CALIBRATION:
                return value(cmd, calibration);
            case Protocol.CMD_WRITE_CALIBRATION:
                calibration = str;
                return reply(cmd, 0, "");
            case Protocol.CMD_SSID:
                pendingSsid = str;
                return reply(cmd, 0, "");
            case Protocol.CMD_PASSPHRASE:
                pendingPassword = str;
                return reply(cmd, 0, "");
            case Protocol.CMD_APPLY_WIFI:
                ssid = pendingSsid != null ? pendingSsid : ssid;
                password = pendingPassword != null ? pendingPassword : password;
                return reply(cmd, 0, "");
            case Protocol.CMD_WIFI_CONFIG:
                return "<LIST><SSID>" + ssid + "</SSID><PASSPHRASE>" + password + "</PASSPHRASE></LIST>";
            default:
                if (settings.containsKey(cmd) && par != null) {
                    settings.put(cmd, Integer.parseInt(par));
                    return reply(cmd, 0, "");
                }
                return reply(cmd, -256, "");
        }
    }

    /** The folder whose files the camera lists. */
    protected File listRoot() {
        return new File(card, "CARDV");
    }

    private File media(String path) {
        File file = new File(card, path);
        file.getParentFile().mkdirs();
        return file;
    }

    private static List<File> listFiles(File dir, List<File> found) {
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    listFiles(child, found);
                } else {
                    found.add(child);
                }
            }
        }
        Collections.sort(found);
        return found;
    }
}
