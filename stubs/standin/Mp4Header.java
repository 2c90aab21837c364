/*
 * Parses an MP4 stream box by box, descending only into moov and trak, to take the duration in
 * milliseconds from mvhd and the first nonzero size from tkhd; write builds a minimal file that
 * read parses back.
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * What an MP4 file's header says, as the stand-ins read it: the duration from the movie header
 * (mvhd) and the video size from the first track header (tkhd) with one, found by walking the
 * boxes down through moov and trak. The pano engine's MediaPlane and the camera stand-ins read
 * their videos with it; the cameras write their recordings with it.
 */
public class Mp4Header {
    /** In milliseconds; 0 when there is no movie header. */
    public int duration;
    public int width;
    public int height;

    /** Reads the header from the stream, then closes it. */
    public static Mp4Header read(InputStream in) throws IOException {
        Mp4Header header = new Mp4Header();
        try {
            header.readBoxes(new DataInputStream(in), Long.MAX_VALUE);
        } catch (EOFException e) {
            // the end of the file ends the walk
        } finally {
            in.close();
        }
        return header;
    }

    private void readBoxes(DataInputStream in, long length) throws IOException {
        long read = 0;
        while (read < length) {
            long size = in.readInt() & 0xffffffffL;
            String type = new String(new byte[] {in.readByte(), in.readByte(), in.readByte(), in.readByte()}, "ISO-8859-1");
            long header = 8;
            if (size == 1) {
                size = in.readLong();
                header = 16;
            }
            long body = size - header;
            if (type.equals("moov") || type.equals("trak")) {
                readBoxes(in, body);
            } else if (type.equals("mvhd")) {
                int version = in.readInt() >>> 24;
                in.skipBytes(version == 1 ? 16 : 8);
                long timescale = in.readInt() & 0xffffffffL;
                long units = version == 1 ? in.readLong() : in.readInt() & 0xffffffffL;
                duration = (int) (units * 1000 / timescale);
                in.skipBytes((int) body - (version == 1 ? 32 : 20));
            } else if (type.equals("tkhd")) {
                int version = in.readInt() >>> 24;
                int skip = (version == 1 ? 32 : 20) + 8 + 8 + 36;
                in.skipBytes(skip);
                int w = in.readInt() >> 16;
                int h = in.readInt() >> 16;
                if (width == 0 && w > 0) {
                    width = w;
                    height = h;
                }
                in.skipBytes((int) body - skip - 12);
            } else {
                for (long left = body; left > 0; ) {
                    long n = in.skip(left);
                    if (n <= 0) {
                        throw new EOFException();
                    }
                    left -= n;
                }
            }
            read += size;
        }
    }

    /** A small MP4: ftyp, then moov with a movie header and one video track, then a little mdat. */
    public static byte[] write(int durationMs, int width, int height) throws IOException {
        // Unlike a real recording, the file carries no media: the track holds only tkhd and a
        // handler box, and mdat is 64 zero bytes.
        ByteArrayOutputStream mvhd = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(mvhd);
        d.writeInt(0);
        d.writeInt(0);
        d.writeInt(0);
        d.writeInt(1000);
        d.writeInt(durationMs);
        d.write(new byte[80]);
        ByteArrayOutputStream tkhd = new ByteArrayOutputStream();
        d = new DataOutputStream(tkhd);
        d.writeInt(0);
        d.write(new byte[20 + 8 + 8 + 36]);
        d.writeInt(width << 16);
        d.writeInt(height << 16);
        ByteArrayOutputStream trak = new ByteArrayOutputStream();
        trak.write(box("tkhd", tkhd.toByteArray()));
        trak.write(box("mdia", box("hdlr", "\0\0\0\0\0\0\0\0vide\0\0\0\0".getBytes("ISO-8859-1"))));
        ByteArrayOutputStream moov = new ByteArrayOutputStream();
        moov.write(box("mvhd", mvhd.toByteArray()));
        moov.write(box("trak", trak.toByteArray()));
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        file.write(box("ftyp", "isom".getBytes()));
        file.write(box("moov", moov.toByteArray()));
        file.write(box("mdat", new byte[64]));
        return file.toByteArray();
    }

    private static byte[] box(String type, byte[] body) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(out);
        d.writeInt(8 + body.length);
        d.writeBytes(type);
        d.write(body);
        return out.toByteArray();
    }
}
