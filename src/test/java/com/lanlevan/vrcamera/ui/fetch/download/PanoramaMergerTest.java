/*
 * Checks that PanoramaMerger fetches a left and a right shot from a local HTTP camera, joins them
 * into one image written to the output directory, and reports the result. shot() writes a blank
 * JPEG of the given size under the camera folder and builds an import pointing at its URL. Each
 * test starts the camera before merging and stops it in finally, then polls until the result
 * appears, since the merge completes asynchronously.
 */
package com.lanlevan.vrcamera.ui.fetch.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static testsupport.Await.await;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;

import com.lanlevan.vrcamera.application.db.camera.DBImportHelper.DataImport;
import com.lanlevan.vrcamera.hardware.camera.CameraFile;
import com.lanlevan.vrcamera.libs.CameraFileMapper;
import com.nostra13.universalimageloader.core.assist.FailReason;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import standin.NovatekCamera;

@RunWith(RobolectricTestRunner.class)
public class PanoramaMergerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private DataImport shot(String name, int width, int height) throws Exception {
        File photo = new File(folder.getRoot(), "CARDV/PHOTO/" + name);
        photo.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        CameraFile file = new CameraFile();
        file.setName(name);
        file.setHttpPath("http://127.0.0.1:" + NovatekCamera.HTTP_PORT + "/CARDV/PHOTO/" + name);
        return new DataImport(5, "", -2, file);
    }

    @Test
    public void aLeftAndARightShotAreMergedSavedAndHandedOverWithTheLeftExif() throws Exception {
        DataImport left = shot("L_0001.JPG", 1600, 1200);
        DataImport right = shot("R_0001.JPG", 1600, 1200);
        // Make and model are written only into the left shot, so finding them in the merged file
        // shows the left EXIF was carried over.
        ExifInterface exif = new ExifInterface(new File(folder.getRoot(), "CARDV/PHOTO/L_0001.JPG").getAbsolutePath());
        exif.setAttribute(ExifInterface.TAG_MAKE, "Lanlevan");
        exif.setAttribute(ExifInterface.TAG_MODEL, "Twin 360");
        exif.saveAttributes();
        NovatekCamera camera = new NovatekCamera(folder.getRoot()).start();
        // A final array lets the anonymous listener hand back values: index 0 holds the path and
        // index 1 the bitmap.
        final Object[] loaded = {null, null};
        try {
            PanoramaMerger.getInstance().merge(left, right, new ImageLoadListener() {
                public void onProgress(String path, int progress) {
                }

                public void onLoaded(String path, Bitmap bitmap) {
                    loaded[0] = path;
                    loaded[1] = bitmap;
                }

                public void onFailed(String path, FailReason failReason) {
                }
            });
            await(() -> loaded[0] != null);
        } finally {
            camera.stop();
        }
        // The merged file is named after the right shot, with a fixed prefix, in the output
        // directory.
        assertEquals(new File(CameraFileMapper.getOutputDir(), "acmePano_R_0001.JPG").getAbsolutePath(), loaded[0]);
        Bitmap bitmap = (Bitmap) loaded[1];
        // The bitmap passed to onLoaded must still be usable, not recycled.
        assertFalse(bitmap.isRecycled());
        // Two 1600 by 1200 shots give a 2496 by 1080 result.
        assertEquals(2496, bitmap.getWidth());
        assertEquals(1080, bitmap.getHeight());
        ExifInterface merged = new ExifInterface((String) loaded[0]);
        assertEquals("Lanlevan", merged.getAttribute(ExifInterface.TAG_MAKE));
        assertEquals("Twin 360", merged.getAttribute(ExifInterface.TAG_MODEL));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real Bitmap code: createBitmap hands back an unchanged input
    public void aSquareShotAndAShotAlreadyFullHeightAreMergedWithNoCallback() throws Exception {
        DataImport left = shot("L_0002.JPG", 1000, 1000);
        DataImport right = shot("R_0002.JPG", 1920, 1080);
        String merged = new File(CameraFileMapper.getOutputDir(), "acmePano_R_0002.JPG").getAbsolutePath();
        BitmapFactory.Options size = new BitmapFactory.Options();
        // Decoding bounds only reads the size without loading pixels, so the polling stays cheap.
        size.inJustDecodeBounds = true;
        NovatekCamera camera = new NovatekCamera(folder.getRoot()).start();
        try {
            // A null listener must still produce the file, so completion is detected by polling
            // the output file.
            PanoramaMerger.getInstance().merge(left, right, null);
            await(() -> {
                BitmapFactory.decodeFile(merged, size);
                // Polls until the file decodes to the expected width, which also means it has been
                // fully written.
                return size.outWidth == 2496;
            });
        } finally {
            camera.stop();
        }
        // Inputs of 1000 by 1000 and 1920 by 1080 still give the same 2496 by 1080 output.
        assertEquals(1080, size.outHeight);
    }
}
