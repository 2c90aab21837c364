package standin;

import com.lanlevan.sp800.protocol.Sp800Protocol;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;

/**
 * Stand-in for a Sphere800 camera (the device is not to be had here). It speaks the SphereS
 * camera's HTTP commands (see NovatekCamera) on 127.0.0.1:HTTP_PORT over a folder of real files,
 * and the Sphere800's own: it keeps whether the app has control, names the URL it takes a
 * firmware upload at, and stores the multipart field "uploadfile" of a POST (the app posts to that
 * URL's folder) as that file on its card.
 */
public class Sp800Camera extends NovatekCamera {
    public static final int HTTP_PORT = 18800;

    public boolean enabled;

    public Sp800Camera(File card) {
        super(card, HTTP_PORT);
    }

    @Override
    protected synchronized void serve(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            super.serve(exchange);
            return;
        }
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        String boundary = "\r\n--" + type.substring(type.indexOf("boundary=") + "boundary=".length());
        ByteArrayOutputStream read = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                read.write(buffer, 0, n);
            }
        }
        byte[] body = read.toByteArray();
        // one byte per char, so positions in the text are positions in the body
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int field = text.indexOf("name=\"uploadfile\"");
        int status = -1;
        if (field >= 0) {
            int start = text.indexOf("\r\n\r\n", field) + 4;
            Files.write(new File(card, Sp800Protocol.FIRMWARE_FILE).toPath(),
                    Arrays.copyOfRange(body, start, text.indexOf(boundary, start)));
            status = 0;
        }
        byte[] reply = reply(0, status, "").getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, reply.length);
        exchange.getResponseBody().write(reply);
        exchange.close();
    }

    @Override
    protected String handle(int cmd, Map<String, String> query, String path) throws IOException {
        switch (cmd) {
            case Sp800Protocol.CMD_ENABLE:
                enabled = "1".equals(query.get("par"));
                return reply(cmd, 0, "");
            case Sp800Protocol.CMD_UPLOAD_PATH:
                return reply(cmd, 0, "<FPATH>http://127.0.0.1:" + HTTP_PORT + Sp800Protocol.FIRMWARE_FILE + "</FPATH>");
            default:
                return super.handle(cmd, query, path);
        }
    }
}
