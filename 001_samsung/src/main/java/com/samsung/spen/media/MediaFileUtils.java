/*
 * Static helpers for media files. They map an audio file's extension to an integer format code,
 * save a bitmap as PNG, and decode an image shrunk toward a target size and optionally turned
 * upright by its EXIF orientation. Other helpers test whether a file decodes as an image, delete a
 * file and copy a file. Decoding runs in two passes: readBitmapOptions reads only the bounds,
 * calculateInSampleSize turns them into a sample factor, and a second decode uses that factor,
 * after which getExifRotation and rotateBitmap fix the orientation. Most failures show up as a 0,
 * false or null result plus a log line or stack trace.
 */
package com.samsung.spen.media;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.channels.FileChannel;

public class MediaFileUtils {
	private static boolean isPathValid(String path) {
		if (path == null)
			return false;

		return com.samsung.samm.lib.engine.util.FileUtils.isValidPath(path);
	}

	public static int getAudioFormat(String path) {
		if (!isPathValid(path)) {
			Log.e("SAMMUtils", "Invalid Audio File Path");
			return 0;
		}

		// Audio format codes used by the engine; 0 means unsupported
		int audioFormat = 0;
		// The extension is the text after the last dot, compared case-insensitively. For example,
		// "music/Song.MP3" yields "MP3" and code 2. With no dot, lastIndexOf gives -1, so the
		// whole path is compared and almost surely maps to 0.
		String audioFileFormat = path.substring(path.lastIndexOf(".") + 1);
		if (audioFileFormat.compareToIgnoreCase("3gp") == 0)
			audioFormat = 3;
		else if (audioFileFormat.compareToIgnoreCase("mp3") == 0)
			audioFormat = 2;
		else if (audioFileFormat.compareToIgnoreCase("wav") == 0)
			audioFormat = 4;
		else if (audioFileFormat.compareToIgnoreCase("amr") == 0)
			audioFormat = 5;
		else if (audioFileFormat.compareToIgnoreCase("wma") == 0)
			audioFormat = 6;
		else if (audioFileFormat.compareToIgnoreCase("m4a") == 0)
			audioFormat = 7;
		else if (audioFileFormat.compareToIgnoreCase("aac") == 0)
			audioFormat = 8;
		else if (audioFileFormat.compareToIgnoreCase("ogg") == 0)
			audioFormat = 9;
		else if (audioFileFormat.compareToIgnoreCase("mid") == 0)
			audioFormat = 10;
		else if (audioFileFormat.compareToIgnoreCase("3ga") == 0)
			audioFormat = 11;

		// Any extension not listed leaves the code at 0, which callers receive as the unsupported
		// value.
		if (audioFormat == 0)
			Log.e("SAMMUtils", "Unsupported audio file format");

		return audioFormat;
	}

	public static boolean saveBitmap(String filePath, Bitmap bitmap) {
		if (filePath == null || bitmap == null)
			return false;

		// Delete previous file
		File saveFile = new File(filePath);
		// An existing file is deleted first; if that delete fails, nothing is written and the
		// result is false.
		if (saveFile.exists()) {
			if (!saveFile.delete())
				return false;
		}

		// Create new file
		boolean result1 = false;
		try {
			result1 = saveFile.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Save bitmap to file
		boolean result2 = false;
		boolean result3 = false;
		OutputStream out = null;
		try {
			out = new FileOutputStream(saveFile);
			// PNG is lossless, so the quality argument 100 has no effect on the output.
			result2 = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (Exception exception) {
			exception.printStackTrace();
		} finally {
			// The inner finally closes the stream a second time so it is still released when flush
			// throws before the first close.
			try {
				if (out != null) {
					out.flush();
					out.close();
					result3 = true;
				}
			} catch (IOException ioException) {
				ioException.printStackTrace();
			} finally {
				if (out != null) {
					try {
						out.close();
					} catch (IOException ioException) {
						ioException.printStackTrace();
					}
				}
			}
		}

		// True only when the file was created, the compression succeeded and the stream was
		// flushed and closed.
		if (result1 && result2 && result3)
			return true;

		return false;
	}

	/**
	 *  To get sampledsize bitmap from an image file
	 */
	public static Bitmap decodeSampledBitmap(String filePath, int destWidth,
			int destHeight, boolean enableOrientation) {
		// Get the dimensions of the bitmap
		BitmapFactory.Options options = readBitmapOptions(filePath);
		if (options == null)
			return null;

		int degree = 0;
		if (enableOrientation)
			degree = getExifRotation(filePath);

		int inSampleSize = 1;

		// For a 90 or 270 degree EXIF rotation, width and height are swapped so the factor is
		// measured against the upright image. For example, a stored 4000x3000 photo is compared as
		// 3000x4000.
		if ((degree == 90) || (degree == 270)) {
			inSampleSize = calculateInSampleSize(options.outHeight,
					options.outWidth, destWidth, destHeight);
		} else {
			// Find the correct scale value.
			inSampleSize = calculateInSampleSize(options.outWidth,
					options.outHeight, destWidth, destHeight);
		}

		// Decode bitmap with inSampleSize
		options.inJustDecodeBounds = false;
		// The sample factor from the bounds pass now makes the decoder skip pixels, so a large
		// image never has to be held at full size.
		options.inSampleSize = inSampleSize;
		options.inDither = false;
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		options.inPurgeable = true;
		Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);
		// rotateBitmap may recycle the decoded bitmap and return a rotated copy in its place.
		if (enableOrientation)
			return rotateBitmap(bitmap, degree);

		return bitmap;
	}

	/**
	 * Read an image file bitmap options
	 */
	public static BitmapFactory.Options readBitmapOptions(String filePath) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Bounds-only mode fills outWidth, outHeight and outMimeType without allocating pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);

		return options;
	}

	/**
	 * Calculate sampling size
	 */
	public static int calculateInSampleSize(int width, int height,
			int requestedWidth, int requestedHeight) {
		int inSampleSize = 1;

		float referenceRatio1 = 0;
		float referenceRatio2 = 0;
		// Uses the larger overshoot ratio, truncated to int. For 4000x3000 against 1000x1000 the
		// ratios are 4.0 and 3.0, so the result is 4. For 2500x900 only the width overshoots
		// (2.5), giving 2. When neither dimension exceeds the request, the result stays 1.
		if (width > requestedWidth || height > requestedHeight) {
			if (width > requestedWidth)
				referenceRatio1 = (float) width / (float) requestedWidth;
			if (height > requestedHeight)
				referenceRatio2 = (float) height / (float) requestedHeight;

			float referenceRatio = 0;
			if (referenceRatio1 >= referenceRatio2)
				referenceRatio = referenceRatio1;
			else
				referenceRatio = referenceRatio2;

			inSampleSize = (int) (referenceRatio);
		}

		return inSampleSize;
	}

	public static Bitmap decodeBitmapFile(String filePath,
			BitmapFactory.Options options, boolean enableOrientation) {
		// Unlike decodeSampledBitmap, this uses the caller's options as given and computes no
		// sample factor.
		if (!enableOrientation) {
			return BitmapFactory.decodeFile(filePath, options);
		}

		// Set bitmap orientation
		Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);
		int exifDegrees = getExifRotation(filePath);
		return rotateBitmap(bitmap, exifDegrees);
	}

	public static int getExifRotation(String filePath) {
		// Get rotation info
		ExifInterface exif = null;
		try {
			exif = new ExifInterface(filePath);
		} catch (IOException ioException) {
			ioException.printStackTrace();
			return 0;
		}

		int rotation = 0;
		if (exif != null) {
			int exifRotation = exif.getAttributeInt(
					ExifInterface.TAG_ORIENTATION, -1);
			// Only the three pure-rotation tags map to degrees. A missing tag (-1), a flip or
			// transpose value, or a read IOException all give 0.
			if (exifRotation != -1) {
				switch (exifRotation) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					rotation = 90;
					break;
				case ExifInterface.ORIENTATION_ROTATE_180:
					rotation = 180;
					break;
				case ExifInterface.ORIENTATION_ROTATE_270:
					rotation = 270;
					break;
				}
			}
		}

		return rotation;
	}

	public static Bitmap rotateBitmap(Bitmap bitmap, int rotation) {
		if (rotation == 0 || bitmap == null)
			return bitmap;

		Matrix rotateMatrix = new Matrix();
		// Rotates about the bitmap's centre; createBitmap sizes the result to the rotated bounds,
		// with filtering on.
		rotateMatrix.setRotate(rotation, bitmap.getWidth() / 2f,
				bitmap.getHeight() / 2f);
		try {
			Bitmap imageBitmap = Bitmap.createBitmap(bitmap, 0, 0,
					bitmap.getWidth(), bitmap.getHeight(), rotateMatrix, true);
			// createBitmap can return the same instance, and recycling it then would destroy the
			// result. Otherwise the source is recycled, so callers must not use the bitmap they
			// passed in.
			if (!bitmap.equals(imageBitmap)) {
				bitmap.recycle();
				bitmap = imageBitmap;
			}
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}

		return bitmap;
	}

	public static boolean isImageFile(String filePath) {
		if (filePath == null)
			return false;

		BitmapFactory.Options option = new BitmapFactory.Options();
		option.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, option);
		// outMimeType is set only when the decoder recognises the file format, so unreadable or
		// non-image files give false.
		if (option.outMimeType != null)
			return true;

		return false;
	}

	public static void deleteFile(String path) {
		if (path == null)
			return;

		File toDeleteFile = new File(path);
		// Only regular files are deleted; missing paths and directories are ignored.
		if (toDeleteFile.isFile()) {
			if (!toDeleteFile.delete())
				Log.e("SAMMUtils", "Delete File Error");
		}
	}

	public static boolean copyFile(String inPath, String outPath,
			boolean forceDir) {
		if (inPath == null || outPath == null)
			return false;

		File source = new File(inPath);
		// check outpath directory
		String outDirPath = outPath.substring(0, Math.max(0, outPath.lastIndexOf("/")));
		File destDir = new File(outDirPath);
		if (!destDir.exists()) {
			// With forceDir a missing directory is created, even if the source check below then
			// fails. Without forceDir the copy is refused.
			if (forceDir) {
				if (!destDir.mkdirs()) {
					Log.e("SAMMUtils",
							"FileCopy Error : Can't make outpath directory");
					return false;
				}
			} else {
				return false;
			}
		}

		if (!source.exists() || !source.canRead())
			return false;

		FileChannel fcin = null;
		FileChannel fcout = null;
		try {
			fcin = (new FileInputStream(inPath)).getChannel();
			// FileOutputStream creates the destination or truncates an existing one; transferTo
			// then copies the source's whole length, starting at offset 0.
			fcout = (new FileOutputStream(outPath)).getChannel();
			if (fcin != null && fcout != null)
				fcin.transferTo(0, fcin.size(), fcout);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			Log.e("SAMMUtils", "FileCopy Error : " + e.toString());
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			Log.e("SAMMUtils", "FileCopy Error : " + e.toString());
			return false;
		} finally {
			// Both channels are closed on every path, including the early returns from the catch
			// blocks.
			if (fcin != null) {
				try {
					fcin.close();
				} catch (IOException e0) {
					e0.printStackTrace();
				}
			}

			if (fcout != null) {
				try {
					fcout.close();
				} catch (IOException e0) {
					e0.printStackTrace();
				}
			}
		}

		return true;
	}
}
