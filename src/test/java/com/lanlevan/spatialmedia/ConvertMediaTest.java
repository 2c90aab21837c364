/*
 * Builds a minimal MP4 in memory and checks that ConvertMedia.startConvert copies it as a
 * spherical video. The box and text helpers assemble the bytes. The test reads the copy back with
 * getFmtAndInf and by searching its bytes for the spherical XML and the chunk offset.
 */
package com.lanlevan.spatialmedia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class ConvertMediaTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Writes a 4-byte big-endian size that counts the 8 header bytes plus the body, then the type
     * in ISO-8859-1, so the © sign stays a single byte. For example, box("mdat", "SAMPLE") has
     * size 14.
     */
    private static byte[] box(String type, byte[]... content) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (byte[] part : content) {
            body.write(part);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream data = new DataOutputStream(out);
        data.writeInt(8 + body.size());
        data.write(type.getBytes(StandardCharsets.ISO_8859_1));
        data.write(body.toByteArray());
        return out.toByteArray();
    }

    /**
     * Writes a 2-byte length followed by the ASCII value. For TWIN_FMT that is a length of 8 and a
     * box size of 18.
     */
    private static byte[] text(String type, String value) throws IOException {
        return box(type, ByteBuffer.allocate(4).putShort((short) value.length()).array(), value.getBytes(StandardCharsets.US_ASCII));
    }

    @Test
    public void aCameraMovieIsCopiedAsASphericalVideoAndKeepsItsCalibration() throws Exception {
        String calibration = "5_960_960_940_3840_1920_200_0_0_0";
        // Comes to 16 bytes: the header, the brand, and 4 zero bytes.
        byte[] ftyp = box("ftyp", "isom".getBytes(StandardCharsets.US_ASCII), new byte[4]);
        byte[] hdlr = box("hdlr", new byte[8], "vide".getBytes(StandardCharsets.US_ASCII), new byte[13]);
        byte[] udta = box("udta", text("\u00a9fmt", "TWIN_FMT"), text("\u00a9inf", calibration));
        // The movie box is first built with a placeholder stco that has the same 12-byte body, to
        // learn its size. The real chunk offset is then ftyp.length + moovSize + 8, the first byte
        // after the mdat header, where SAMPLE begins.
        int moovSize = box("moov", box("trak", box("mdia", hdlr, box("minf", box("stbl", box("stco", new byte[12]))))), udta).length;
        // The body is 4 bytes of version and flags, an entry count of 1, and that offset.
        byte[] stco = box("stco", new byte[4], ByteBuffer.allocate(8).putInt(1).putInt(ftyp.length + moovSize + 8).array());
        byte[] moov = box("moov", box("trak", box("mdia", hdlr, box("minf", box("stbl", stco)))), udta);
        File src = folder.newFile("VID_0001.MP4");
        File dst = new File(folder.getRoot(), "VID_0001_360.MP4");
        ByteArrayOutputStream movie = new ByteArrayOutputStream();
        movie.write(ftyp);
        movie.write(moov);
        movie.write(box("mdat", "SAMPLE".getBytes(StandardCharsets.US_ASCII)));
        Files.write(src.toPath(), movie.toByteArray());

        assertEquals(0, ConvertMedia.startConvert(src.getAbsolutePath(), dst.getAbsolutePath()));

        byte[] fmt = new byte[1024];
        byte[] inf = new byte[512];
        // getFmtAndInf fills the two buffers. trim then drops the trailing zero bytes along with
        // any whitespace.
        ConvertMedia.getFmtAndInf(dst.getAbsolutePath(), fmt, inf);
        assertEquals("TWIN_FMT", new String(fmt).trim());
        assertEquals(calibration, new String(inf).trim());
        // Decoding as ISO-8859-1 maps each byte to exactly one char, so string indexes equal byte
        // offsets.
        String copy = new String(Files.readAllBytes(dst.toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(copy.contains("<GSpherical:Spherical>true</GSpherical:Spherical>"));
        // The spherical XML must come before the udta box in the copy.
        assertTrue(copy.indexOf("GSpherical") < copy.indexOf("udta"));
        // the media moved behind the larger movie box, and the chunk offset still finds it
        int chunk = ByteBuffer.wrap(copy.getBytes(StandardCharsets.ISO_8859_1), copy.indexOf("stco") + 12, 4).getInt();
        assertEquals("SAMPLE", copy.substring(chunk, chunk + 6));
    }
}
