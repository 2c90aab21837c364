/*
 * Works directly on the MP4 box tree. Top-level boxes are read with RandomAccessFile headers, and
 * only the movie box is loaded into memory, where walk descends through the container boxes and
 * hands each leaf box to a visitor. getFmtAndInf uses this walk to pull two text boxes out.
 * startConvert makes two passes over the file. The first checks the layout and learns whether
 * media data follows the movie box. The second copies every box, rewriting only the movie box: it
 * shifts the chunk offsets if needed and appends a uuid box carrying the spherical XML to the
 * video track. Both entry points return 0 or -1 instead of throwing.
 */
package com.lanlevan.spatialmedia;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

/**
 * MP4 work for 360 videos: reads the format and calibration texts a camera keeps in the movie's
 * user data (the QuickTime text boxes "©fmt" and "©inf"), and copies a movie with the spherical
 * video (V1) metadata put into its video track, so players show it as an equirectangular sphere.
 */
public class ConvertMedia {
    /**
     * Box types walk opens instead of visiting. Any other type, such as "meta", is visited whole,
     * so boxes nested inside it are never reached.
     */
    private static final List<String> CONTAINERS = Arrays.asList("moov", "trak", "mdia", "minf", "stbl", "udta", "edts");
    /**
     * The 16-byte user type written after "uuid", which marks the appended box as holding the
     * spherical XML.
     */
    private static final byte[] SPHERICAL_UUID = {(byte) 0xff, (byte) 0xcc, (byte) 0x82, 0x63, (byte) 0xf8, 0x55, 0x4a,
            (byte) 0x93, (byte) 0x88, 0x14, 0x58, 0x7a, 0x02, 0x52, 0x1f, (byte) 0xdd};
    private static final String SPHERICAL_XML = "<?xml version=\"1.0\"?><rdf:SphericalVideo"
            + " xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\""
            + " xmlns:GSpherical=\"http://ns.google.com/videos/1.0/spherical/\">"
            + "<GSpherical:Spherical>true</GSpherical:Spherical><GSpherical:Stitched>true</GSpherical:Stitched>"
            + "<GSpherical:StitchingSoftware>Spherical Metadata Tool</GSpherical:StitchingSoftware>"
            + "<GSpherical:ProjectionType>equirectangular</GSpherical:ProjectionType></rdf:SphericalVideo>";

    /**
     * Copies the movie's "©fmt" text into fmt and its "©inf" text into inf, each cut to its buffer;
     * a missing text leaves its buffer as it was. Returns 0, or -1 when the file has no movie box.
     */
    public static int getFmtAndInf(String path, byte[] fmt, byte[] inf) {
        try (RandomAccessFile file = new RandomAccessFile(path, "r")) {
            byte[] moov = readMoov(file);
            if (moov == null) {
                return -1;
            }
            // The buffers are filled in place. Neither is cleared first, and no terminator is
            // added after the text.
            readText(moov, "\u00a9fmt", fmt);
            readText(moov, "\u00a9inf", inf);
            return 0;
        } catch (IOException e) {
            return -1;
        }
    }

    /**
     * Writes src to dst with the spherical metadata added to the video track; the chunk offsets
     * move with the media when the movie box comes first. Returns 0, or -1 on failure.
     */
    public static int startConvert(String src, String dst) {
        try (RandomAccessFile in = new RandomAccessFile(src, "r"); OutputStream out = new FileOutputStream(dst)) {
            byte[] xml = SPHERICAL_XML.getBytes(StandardCharsets.UTF_8);
            // A whole box: a 4-byte size, the type "uuid", the 16-byte user type, then the XML.
            // Its length is also the number of bytes the file grows by.
            byte[] uuid = new byte[8 + 16 + xml.length];
            writeInt(uuid, 0, uuid.length);
            System.arraycopy("uuid".getBytes(StandardCharsets.ISO_8859_1), 0, uuid, 4, 4);
            System.arraycopy(SPHERICAL_UUID, 0, uuid, 8, 16);
            System.arraycopy(xml, 0, uuid, 24, xml.length);

            // Putting the uuid box into the movie box pushes every later byte back by uuid.length.
            // Chunk offsets only need moving when media data lies after the movie box. When media
            // data comes first, its offsets stay valid.
            boolean moovSeen = false;
            boolean mediaAfterMoov = false;
            for (long pos = 0; pos < in.length(); ) {
                long[] box = readHeader(in, pos);
                if (box == null) {
                    // Any malformed top-level header stops the work before the second pass writes
                    // anything to dst.
                    return -1;
                }
                if ("mdat".equals(type(box)) && moovSeen) {
                    mediaAfterMoov = true;
                }
                moovSeen |= "moov".equals(type(box));
                pos += box[0];
            }
            for (long pos = 0; pos < in.length(); ) {
                // Cannot return null here, because the first pass already read every header up to
                // the end.
                long[] box = readHeader(in, pos);
                if ("moov".equals(type(box))) {
                    // The movie box is held in one array, so it must be under 2 GiB.
                    byte[] moov = new byte[(int) box[0]];
                    in.seek(pos);
                    in.readFully(moov);
                    if (mediaAfterMoov) {
                        shiftOffsets(moov, uuid.length);
                    }
                    out.write(addToVideoTrack(moov, uuid));
                } else {
                    // Every box other than the movie box is copied byte for byte, in its original
                    // order.
                    copy(in, pos, box[0], out);
                }
                pos += box[0];
            }
            return 0;
        } catch (IOException e) {
            return -1;
        }
    }

    private static byte[] readMoov(RandomAccessFile file) throws IOException {
        for (long pos = 0; pos < file.length(); ) {
            long[] box = readHeader(file, pos);
            if (box == null) {
                return null;
            }
            if ("moov".equals(type(box))) {
                // Only the first top-level movie box is returned. Its own 8-byte header is kept at
                // the front of the array.
                byte[] moov = new byte[(int) box[0]];
                file.seek(pos);
                file.readFully(moov);
                return moov;
            }
            pos += box[0];
        }
        return null;
    }

    /**
     * The box at pos as {size, type}; a size of 1 is read from the 64-bit field, 0 runs to the end.
     */
    private static long[] readHeader(RandomAccessFile file, long pos) throws IOException {
        // Fewer than 8 bytes left means no header fits, and the caller's scan ends there with
        // null.
        if (pos + 8 > file.length()) {
            return null;
        }
        file.seek(pos);
        // Masked so a size of 2^31 or more reads as unsigned rather than negative.
        long size = file.readInt() & 0xFFFFFFFFL;
        long type = file.readInt() & 0xFFFFFFFFL;
        // A size of 1 means the real 64-bit size follows the type. A size of 0 means the box runs
        // to the end of the file.
        if (size == 1) {
            size = file.readLong();
        } else if (size == 0) {
            size = file.length() - pos;
        }
        // A size below 8 cannot cover the box's own header, so it counts as malformed.
        return size < 8 ? null : new long[]{size, type};
    }

    private static String type(long[] box) {
        // Unpacks the four type characters from the big-endian int that readHeader stored.
        byte[] type = {(byte) (box[1] >> 24), (byte) (box[1] >> 16), (byte) (box[1] >> 8), (byte) box[1]};
        return new String(type, StandardCharsets.ISO_8859_1);
    }

    private static String type(byte[] data, int pos) {
        return new String(data, pos + 4, 4, StandardCharsets.ISO_8859_1);
    }

    private interface BoxVisitor {
        void visit(byte[] data, int pos, int size, String type);
    }

    /**
     * Hands each box between start and end, inside the containers too, to the visitor.
     */
    private static void walk(byte[] data, int start, int end, BoxVisitor visitor) {
        // Stops at the first box whose size is under 8 or runs past end, skipping the rest of that
        // level. A 64-bit size reads as 1 here, so it stops the walk too.
        for (int pos = start; pos + 8 <= end; ) {
            int size = readInt(data, pos);
            if (size < 8 || pos + size > end) {
                return;
            }
            String type = type(data, pos);
            if (CONTAINERS.contains(type)) {
                // Only the children are walked, starting after the container's 8-byte header, and
                // the container itself is never visited.
                walk(data, pos + 8, pos + size, visitor);
            } else {
                visitor.visit(data, pos, size, type);
            }
            pos += size;
        }
    }

    private static void readText(byte[] data, final String name, final byte[] buffer) {
        walk(data, 8, data.length, (box, pos, size, type) -> {
            if (type.equals(name) && size >= 12) {
                // A QuickTime text box holds a 16-bit text length at offset 8 and the text at
                // offset 12. For example, a 20-byte box claiming 10 bytes is capped to 20 - 12 = 8
                // bytes, and an 8-byte fmt buffer would then take all 8.
                int length = Math.min(((box[pos + 8] & 0xFF) << 8) | (box[pos + 9] & 0xFF), size - 12);
                System.arraycopy(box, pos + 12, buffer, 0, Math.min(length, buffer.length));
            }
        });
    }

    private static void shiftOffsets(byte[] data, final int shift) {
        walk(data, 8, data.length, (box, pos, size, type) -> {
            if (type.equals("stco")) {
                // stco layout: header to 8, version and flags to 12, entry count at 12, then
                // 4-byte offsets from 16. For example, with a shift of 600, an offset of 1000
                // becomes 1600.
                for (int i = 0, count = readInt(box, pos + 12); i < count; i++) {
                    writeInt(box, pos + 16 + 4 * i, readInt(box, pos + 16 + 4 * i) + shift);
                }
            } else if (type.equals("co64")) {
                for (int i = 0, count = readInt(box, pos + 12); i < count; i++) {
                    int at = pos + 16 + 8 * i;
                    // The low half is masked so its sign bit does not spread into the high half
                    // before the two are joined.
                    long offset = ((long) readInt(box, at) << 32 | (readInt(box, at + 4) & 0xFFFFFFFFL)) + shift;
                    writeInt(box, at, (int) (offset >> 32));
                    writeInt(box, at + 4, (int) offset);
                }
            }
        });
    }

    /**
     * The movie box with the box appended to the first track whose handler is "vide".
     */
    private static byte[] addToVideoTrack(byte[] moov, byte[] box) {
        // Looks only at the movie box's direct children, so a track must sit at its top level to
        // be found.
        for (int pos = 8; pos + 8 <= moov.length; pos += readInt(moov, pos)) {
            int size = readInt(moov, pos);
            if (size < 8) {
                break;
            }
            if (type(moov, pos).equals("trak") && isVideo(moov, pos + 8, pos + size)) {
                byte[] result = new byte[moov.length + box.length];
                // The new box goes right after the track's last byte, so it becomes the track's
                // last child. For example, with a 5000-byte movie box, a 2000-byte track at 100
                // and a 600-byte box, the track grows to 2600, the movie box to 5600, and the
                // bytes from 2100 move to 2700.
                System.arraycopy(moov, 0, result, 0, pos + size);
                System.arraycopy(box, 0, result, pos + size, box.length);
                System.arraycopy(moov, pos + size, result, pos + size + box.length, moov.length - pos - size);
                writeInt(result, 0, result.length);
                writeInt(result, pos, size + box.length);
                return result;
            }
        }
        // Given back unchanged when no track has a "vide" handler.
        return moov;
    }

    private static boolean isVideo(byte[] data, int start, int end) {
        // A one-element array, so the lambda can set the flag.
        final boolean[] video = {false};
        walk(data, start, end, (box, pos, size, type) -> {
            // hdlr layout: header to 8, version and flags to 12, pre_defined to 16, then the
            // handler type. The size check makes sure those four bytes lie inside the box.
            if (type.equals("hdlr") && size >= 20 && new String(box, pos + 16, 4, StandardCharsets.ISO_8859_1).equals("vide")) {
                video[0] = true;
            }
        });
        return video[0];
    }

    private static void copy(RandomAccessFile in, long pos, long length, OutputStream out) throws IOException {
        byte[] buffer = new byte[64 * 1024];
        in.seek(pos);
        for (long left = length; left > 0; ) {
            // read may return fewer bytes than asked for, and the loop asks again for the rest.
            int count = in.read(buffer, 0, (int) Math.min(buffer.length, left));
            if (count < 0) {
                // The file ending before length bytes were copied becomes an IOException, which
                // startConvert turns into -1.
                throw new IOException("short file");
            }
            out.write(buffer, 0, count);
            left -= count;
        }
    }

    /**
     * Big-endian. Each byte is masked so that a value of 0x80 or more does not carry its sign into
     * the higher bits.
     */
    private static int readInt(byte[] data, int pos) {
        return (data[pos] & 0xFF) << 24 | (data[pos + 1] & 0xFF) << 16 | (data[pos + 2] & 0xFF) << 8 | (data[pos + 3] & 0xFF);
    }

    private static void writeInt(byte[] data, int pos, int value) {
        data[pos] = (byte) (value >> 24);
        data[pos + 1] = (byte) (value >> 16);
        data[pos + 2] = (byte) (value >> 8);
        data[pos + 3] = (byte) value;
    }
}
