/*
 * Reads the whole JPEG into memory, walks its segments up to the scan data to find the frame size
 * and drop any old XMP segment, then rewrites the file in place with a new APP1 XMP segment placed
 * before the first segment that is not APPn. The XMP declares the image's own width and height as
 * both the cropped area and the whole panorama, with no offset. The return code tells success, an
 * unreadable or unusable file, and a write failure apart.
 */
package com.lanlevan.xmp;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Marks a JPEG as a full 2:1 equirectangular panorama by writing the photo-sphere (GPano) XMP
 * into its APP1 segment, so panorama viewers show it as a sphere.
 */
public class XmpUtil {
    /**
     * The identifier that opens an XMP APP1 payload, ending in a zero byte; startsWith compares
     * against it to spot an existing XMP segment.
     */
    private static final String XMP_HEADER = "http://ns.adobe.com/xap/1.0/\0";
    /**
     * %1$d is filled with the width and %2$d with the height, each used twice.
     */
    private static final String XMP_PACKET = "<?xpacket begin=\"\uFEFF\" id=\"W5M0MpCehiHzreSzNTczkc9d\"?>"
            + "<x:xmpmeta xmlns:x=\"adobe:ns:meta/\"><rdf:RDF xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\">"
            + "<rdf:Description rdf:about=\"\" xmlns:GPano=\"http://ns.google.com/photos/1.0/panorama/\""
            + " GPano:UsePanoramaViewer=\"True\" GPano:ProjectionType=\"equirectangular\""
            + " GPano:CroppedAreaImageWidthPixels=\"%1$d\" GPano:CroppedAreaImageHeightPixels=\"%2$d\""
            + " GPano:FullPanoWidthPixels=\"%1$d\" GPano:FullPanoHeightPixels=\"%2$d\""
            + " GPano:CroppedAreaLeftPixels=\"0\" GPano:CroppedAreaTopPixels=\"0\"/>"
            + "</rdf:RDF></x:xmpmeta><?xpacket end=\"w\"?>";

    /**
     * Returns 0 when the XMP was written (replacing any XMP the file had), -1 when the file is no
     * readable JPEG and -2 when it cannot be written.
     */
    public static int addXmpToJPEG(String path) {
        byte[] jpeg;
        try {
            // Any read error, a missing file included, returns -1 before anything is written.
            jpeg = Files.readAllBytes(new File(path).toPath());
        } catch (IOException e) {
            return -1;
        }
        // A JPEG must begin with the bytes FF D8, the start-of-image marker.
        if (jpeg.length < 4 || (jpeg[0] & 0xFF) != 0xFF || (jpeg[1] & 0xFF) != 0xD8) {
            return -1;
        }
        // The XMP goes after the leading APPn segments (JFIF, EXIF), any old XMP is left out.
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        int width = 0;
        int height = 0;
        // Segments start right after the two-byte start marker.
        int pos = 2;
        int insertAt = -1;
        int headEnd = -1;
        // Each segment is FF, a marker byte, and a two-byte big-endian length that counts itself
        // but not the marker.
        while (pos + 4 <= jpeg.length && (jpeg[pos] & 0xFF) == 0xFF) {
            int marker = jpeg[pos + 1] & 0xFF;
            int length = ((jpeg[pos + 2] & 0xFF) << 8) | (jpeg[pos + 3] & 0xFF);
            // Stops at end-of-image, at start-of-scan, whose entropy-coded data follows without
            // segment framing, and at a length running past the file's end.
            if (marker == 0xD9 || marker == 0xDA || pos + 2 + length > jpeg.length) {
                break;
            }
            boolean app = marker >= 0xE0 && marker <= 0xEF;
            // Measured in kept bytes, so old XMP segments dropped earlier do not shift the insert
            // point.
            if (!app && insertAt < 0) {
                insertAt = head.size();
            }
            // Markers C0 to CF are start-of-frame except C4, C8 and CC; in a frame header the byte
            // after the length is the precision, then height and width as 16-bit values.
            if (marker >= 0xC0 && marker <= 0xCF && marker != 0xC4 && marker != 0xC8 && marker != 0xCC) {
                height = ((jpeg[pos + 5] & 0xFF) << 8) | (jpeg[pos + 6] & 0xFF);
                width = ((jpeg[pos + 7] & 0xFF) << 8) | (jpeg[pos + 8] & 0xFF);
            }
            // Only APP1 segments whose payload opens with the XMP identifier are dropped; EXIF,
            // also in APP1, stays.
            boolean oldXmp = marker == 0xE1 && startsWith(jpeg, pos + 4, XMP_HEADER);
            if (!oldXmp) {
                head.write(jpeg, pos, 2 + length);
            }
            pos += 2 + length;
            // headEnd marks where copying from the original resumes: the scan segment, or the
            // first segment that failed the checks.
            headEnd = pos;
        }
        // No start-of-frame before the scan means no size to write, so the file is left untouched.
        if (width == 0 || height == 0) {
            return -1;
        }
        byte[] xmp = (XMP_HEADER + String.format(XMP_PACKET, width, height)).getBytes(StandardCharsets.UTF_8);
        byte[] segments = head.toByteArray();
        // If every kept segment is APPn, the XMP goes after them all.
        if (insertAt < 0) {
            insertAt = segments.length;
        }
        try (OutputStream out = new FileOutputStream(path)) {
            // The start-of-image marker is written again because the kept segments begin after it.
            out.write(0xFF);
            out.write(0xD8);
            out.write(segments, 0, insertAt);
            out.write(0xFF);
            out.write(0xE1);
            // The length field counts itself, so two is added; a 600-byte payload gives 602,
            // written as 02 5A.
            out.write((xmp.length + 2) >> 8);
            out.write((xmp.length + 2) & 0xFF);
            out.write(xmp);
            // Non-APPn segments, and any APPn after them, follow the new XMP in their original
            // order.
            out.write(segments, insertAt, segments.length - insertAt);
            // Copies everything from headEnd to the end unchanged, the scan data and end marker
            // included.
            out.write(jpeg, headEnd, jpeg.length - headEnd);
        } catch (IOException e) {
            return -2;
        }
        return 0;
    }

    private static boolean startsWith(byte[] data, int offset, String prefix) {
        // ISO-8859-1 maps each char to one byte, so the prefix compares byte for byte with the
        // file.
        byte[] bytes = prefix.getBytes(StandardCharsets.ISO_8859_1);
        if (offset + bytes.length > data.length) {
            return false;
        }
        for (int i = 0; i < bytes.length; i++) {
            if (data[offset + i] != bytes[i]) {
                return false;
            }
        }
        return true;
    }
}
