/*
 * Tests MediaFileUtils on real files in a JUnit temporary folder with native graphics: saving and
 * probing PNGs, sampled and rotated decoding, telling images from other files, copying and
 * deleting, and the audio format code chosen by file extension. The png helper writes through
 * saveBitmap itself, so the other image tests depend on saving working.
 */
package com.samsung.spen.media;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MediaFileUtilsTest {
    /**
     * Gives each test a fresh folder that is deleted afterwards, so file names may repeat between
     * tests.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Writes a w by h all-red bitmap through saveBitmap and returns its path.
     */
    private String png(String name, int w, int h) throws Exception {
        String path = new File(tmp.getRoot(), name).getPath();
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.RED);
        assertTrue(MediaFileUtils.saveBitmap(path, b));
        return path;
    }

    @Test
    public void savesPngAndReadsItsSize() throws Exception {
        String path = png("a.png", 30, 20);
        // readBitmapOptions reads the header: size 30 by 20 and the PNG mime type, showing that
        // saveBitmap wrote a PNG.
        BitmapFactory.Options o = MediaFileUtils.readBitmapOptions(path);
        assertEquals(30, o.outWidth);
        assertEquals(20, o.outHeight);
        assertEquals("image/png", o.outMimeType);
        assertEquals(Color.RED, BitmapFactory.decodeFile(path).getPixel(5, 5));
    }

    @Test
    public void decodesSampledBitmap() throws Exception {
        String path = png("big.png", 400, 200);
        // 400 by 200 against a 100 by 100 target gives a sample size of 4, and decoding at that
        // size yields 400/4 by 200/4, that is 100 by 50, keeping the aspect ratio.
        assertEquals(4, MediaFileUtils.calculateInSampleSize(400, 200, 100, 100));
        Bitmap b = MediaFileUtils.decodeSampledBitmap(path, 100, 100, false);
        assertEquals(100, b.getWidth());
        assertEquals(50, b.getHeight());
    }

    @Test
    public void turnsBitmapByExifRotation() throws Exception {
        String path = new File(tmp.getRoot(), "r.jpg").getPath();
        Bitmap src = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(path)) {
            src.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ExifInterface exif = new ExifInterface(path);
        // The JPEG holds no rotation until this tag is written, so the 90 read back comes from
        // EXIF alone.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();

        assertEquals(90, MediaFileUtils.getExifRotation(path));
        // With true the decode applies the 90-degree turn, swapping 40 by 20 into 20 by 40;
        // decodeBitmapFile with false keeps the stored width of 40.
        Bitmap b = MediaFileUtils.decodeSampledBitmap(path, 100, 100, true);
        assertEquals(20, b.getWidth());
        assertEquals(40, b.getHeight());
        assertEquals(40, MediaFileUtils.decodeBitmapFile(path, null, false).getWidth());
    }

    @Test
    public void tellsImageFileFromOther() throws Exception {
        File text = tmp.newFile("t.txt");
        Files.write(text.toPath(), "not an image".getBytes());
        assertTrue(MediaFileUtils.isImageFile(png("i.png", 4, 4)));
        // A text file and a null path are both rejected without throwing.
        assertFalse(MediaFileUtils.isImageFile(text.getPath()));
        assertFalse(MediaFileUtils.isImageFile(null));
    }

    @Test
    public void copiesAndDeletesFile() throws Exception {
        File in = tmp.newFile("in.bin");
        byte[] data = { 1, 2, 3, 4, 5 };
        Files.write(in.toPath(), data);
        String out = tmp.getRoot() + "/sub/dir/out.bin";

        // The target's sub/dir does not exist yet: with false the copy fails, with true it
        // succeeds and the bytes match.
        assertFalse(MediaFileUtils.copyFile(in.getPath(), out, false));
        assertTrue(MediaFileUtils.copyFile(in.getPath(), out, true));
        assertArrayEquals(data, Files.readAllBytes(new File(out).toPath()));

        // After deleteFile the target no longer exists.
        MediaFileUtils.deleteFile(out);
        assertFalse(new File(out).exists());
    }

    @Test
    public void givesAudioFormatForEachExtension() {
        String[] ext = { "mp3", "3gp", "wav", "amr", "wma", "m4a", "aac", "ogg", "mid", "3ga" };
        for (int i = 0; i < ext.length; i++) {
            // Extensions map in listed order to 2 through 11, so mp3 gives 2 and 3ga gives 11; the
            // extension is the failure message.
            assertEquals(ext[i], i + 2, MediaFileUtils.getAudioFormat("/sdcard/a." + ext[i]));
        }
        // An unlisted extension and a null path both give 0.
        assertEquals(0, MediaFileUtils.getAudioFormat("/sdcard/a.flac"));
        assertEquals(0, MediaFileUtils.getAudioFormat(null));
    }
}
