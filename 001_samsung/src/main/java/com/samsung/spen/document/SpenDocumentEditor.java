package com.samsung.spen.document;

import android.content.Context;
import android.graphics.Bitmap;

import com.samsung.samm.common.SObject;
import com.samsung.samm.lib.EngineListener;
import com.samsung.spen.core.observer.SObjectObserver;
import com.samsung.spensdk.applistener.FileProcessListener;

import java.util.LinkedList;

/**
 * Document editing: touch and change events from SpenEventListener, object handling from
 * SObjectHandler, plus bitmap, image data and file operations on the current page.
 */
public interface SpenDocumentEditor extends SpenEventListener, SObjectHandler {
	
	/**
	 * Loads objects to the current page
	 * @param loadAll shall we load all objects including canvas-type ones
	 * @param container an LinkedList instance to receive the loaded objects
	 */
	void loadObjects(boolean loadAll, LinkedList<SObject> container);
	
	/**
	 * Import a bitmap to the canvas
	 */
	boolean importBitmap(Bitmap bitmap);

	boolean addBitmap(Bitmap bitmap);
	
	/**
	 * Add a bitmap on top of everything else
	 * @param mergeBitmap The bitmap to be merged
	 * @param fitx If necessary, should the bitmap be scaled to fit the
	 *             width of the current document.
	 * @param fity If necessary, should the bitmap be scaled to fit the
	 *             height of the current document.
	 */
	boolean addBitmapAt(Bitmap mergeBitmap, int fitx, int fity);
	
	/**
	 * Get a bitmap for the current pure canvas
	 * @return a bitmap instance, or null if error occurs
	 */
	Bitmap getBitmap();

	/**
	 * destroyCurrentData chooses whether the existing canvas data is discarded when the bitmap is
	 * applied.
	 */
	boolean applyBitmap(Bitmap bitmap, boolean destroyCurrentData);
	
	/**
	 * Get thumbnail bitmap from current bitmap data
	 * @param drawObjects Include objects in the thumbnail
	 * @return a bitmap, or null if error occurs
	 */
	Bitmap getThumbnail(boolean drawObjects);

	boolean loadImageData(byte[] imageData);
	
	/**
	 * Get image data
	 */
	byte[] getImageData();
	
	/**
	 * Check if the coordiante is inside the document canvas
	 * @param x x coordinate
	 * @param y y coordiante
	 */
	boolean checkBounds(int x, int y);
	
	/**
	 * @param bitmap is the new bitmap to be replaced 
	 * @return Successful or not
	 */
	boolean replaceBitmap(Bitmap bitmap);
	
	/**
	 * Merge bitmaps together to a single bitmap
	 * @param bitmap Base bitmap
	 * @param mergeBitmap Bitmap to be merged
	 * @param maskBitmap if support transparent background, this bitmap is added 
     * to canvas in erasing mode
	 */
	Bitmap mergeBitmaps(Bitmap bitmap, Bitmap mergeBitmap, Bitmap maskBitmap);
	
	/**
	 * Returns whether selection state could be set.
	 */
	boolean setObjectSelected(SObject obj, boolean select);
	
	boolean removeObject(SObject obj);
	
	/**
	 * Insert an object
	 */
	boolean insertObject(SObject obj);
	
	
	SObject getObjectAt(int x, int y);
	
	/**
	 * Returns nothing, so success is not reported to the caller by return value.
	 */
	void saveDocument(String rootPath, String fileName, int format, boolean newIdea);

	/**
	 * excludeCanvas is the reverse sense of loadAll in loadObjects: true leaves canvas-type
	 * objects out.
	 */
	void exportObjects(Context context,boolean excludeCanvas, LinkedList<SObject> container);

	void setEditable(boolean editable);

	/**
	 * Each setter takes a single listener or observer instance.
	 */
	void setEngineListener(EngineListener engineListener);
	
	void setFileProcessListener(FileProcessListener fileProcessListener);

	void setObjectObserver(SObjectObserver mSObjectObserver);
}
