package com.samsung.spenunity.main;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.samsung.spen.lib.input.SPenEventLibrary;
import com.samsung.spenunity.utils.BitmapHolder;
import com.samsung.spenunity.utils.SCanvasUtils;
import com.samsung.spenunity.utils.ZLog;
import com.samsung.spenunity.views.DrawingArea;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;

/**
 * The MainActivity class is a "hub" activity, user first interact with this
 * screen.\n It holds a reference to the Unity Renderer view and starts the
 * DrawActivity.
 */
public class MainActivity extends UnityPlayerActivity
{
    /** Log tag, for debug prints. */
    private static final String TAG = "Unity";

    /** Layout size values: match parent and wrap content */
    private static final int MATCH_PARENT = -1, WRAP_CONTENT = -2;

    /** This is the default height and gravity of the drawing area surface */
    private static final int DRAWING_AREA_DEFAULT_HEIGHT = 400,
                                DRAWING_AREA_DEFAULT_GRAVITY = Gravity.BOTTOM;

    /** An arbitrary request code */
    private static final int REQUEST_SPEN_IMAGE = 777;

    /** The mRendererView member will hold Unity's Renderer View */
    private UnityPlayer mRendererView;

    /** This is our drawing area */
    private DrawingArea mDrawingArea;

    /** The image dimensions (after edits) */
    private int mBitmapWidth = 0, mBitmapHeight = 0;

    /** State variable, this class can open only one instance of DrawActivity */
    private boolean mDrawActivityStarted = false;

    /**
     * An instance (wrapper) of SPEN Library<br>
     * All calls to S-Pen API are to be made from here.
     */
    private SPenEventLibrary sPenLibrary;

    @Override
    protected void onCreate( Bundle bundle )
    {
        super.onCreate( bundle );
        ZLog.d( TAG, "MainActivity onCreate" );

        // Locate Unity's player view inside the window's view hierarchy
        Window aUnityWindow = UnityPlayer.currentActivity.getWindow();
        // When the window is null, mRendererView stays null while the rest of onCreate still runs.
        if ( aUnityWindow != null )
        {
            ViewGroup rootView = (ViewGroup) aUnityWindow.getDecorView().getRootView();
            // These casts assume a fixed hierarchy: the decor view's first child is a
            // LinearLayout, its second child is a FrameLayout, and that FrameLayout's first child
            // is Unity's player. If the layout differs, this throws a ClassCastException or a
            // NullPointerException.
            LinearLayout rootLayout = (LinearLayout) rootView.getChildAt( 0 );
            FrameLayout frameLayout = (FrameLayout) rootLayout.getChildAt( 1 );
            mRendererView = (UnityPlayer) frameLayout.getChildAt( 0 );
        }
        else
        {
            ZLog.e( TAG, "MainActivity onCreate - window is NULL!" );
        }

        sPenLibrary = new SPenEventLibrary();

        // Full width, bottom-aligned, with a height of 400, using the constants above.
        mDrawingArea = createDrawingArea( DRAWING_AREA_DEFAULT_GRAVITY,
                MATCH_PARENT, DRAWING_AREA_DEFAULT_HEIGHT );
        return;
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        ZLog.d( TAG, "MainActivity onDestroy" );
        return;
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        ZLog.d( TAG, "MainActivity onStop" );
        return;
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        ZLog.d( TAG, "MainActivity onResume" );
        return;
    }

    /**
     * Starts the DrawActivity, passing which of its buttons are enabled. Only
     * one instance may be started at a time.
     * 
     * @param onlyIncludeForeGround
     *            passed on to the DrawActivity
     */
    public void startDrawActivity( boolean onlyIncludeForeGround,
            boolean penBtn, boolean eraserBtn, boolean textBtn,
            boolean fillingBtn, boolean colorPickerBtn, boolean insertBtn,
            boolean undoBtn, boolean redoBtn, boolean saveBtn )
    {
        ZLog.d( TAG, "MainActivity startDrawActivity start" );

        if ( mDrawActivityStarted )
        {
            ZLog.e( TAG,
                    "MainActivity startDrawActivity - "
                            + "DrawActivity already started - only one instance is allowed!" );
            return;
        }

        Intent drawIntent = new Intent( this, DrawActivity.class );

        /**
         * Pass on, the correspoding buttons, with their boolean values
         */
        HashMap< String, Boolean > btnSettingsDraw = new HashMap< String, Boolean >();
        btnSettingsDraw.put( "pen_button", penBtn );
        btnSettingsDraw.put( "eraser_button", eraserBtn );
        btnSettingsDraw.put( "text_button", textBtn );
        btnSettingsDraw.put( "filling_button", fillingBtn );
        btnSettingsDraw.put( "insert_button", insertBtn );
        btnSettingsDraw.put( "color_picker_button",
                colorPickerBtn );
        btnSettingsDraw.put( "undo_button", undoBtn );
        btnSettingsDraw.put( "redo_button", redoBtn );
        btnSettingsDraw.put( "save_button", saveBtn );

        // A HashMap is Serializable, so it travels as a single extra. These keys must match the
        // names DrawActivity reads.
        drawIntent.putExtra( "button_settings_map",
                btnSettingsDraw );
        drawIntent.putExtra( "onlyIncludeForeground",
                onlyIncludeForeGround );

        // Set before launching and cleared only in onActivityResult. A second call made before a
        // result arrives is dropped with an error log and sends nothing to Unity.
        mDrawActivityStarted = true;
        startActivityForResult( drawIntent, REQUEST_SPEN_IMAGE );
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        ZLog.d( TAG, "MainActivity onBackPressed" );
        // Runs after super.onBackPressed, and also finishes the activity Unity currently records
        // as current.
        UnityPlayer.currentActivity.finish();
    }

    /**
     * Create the drawing area.
     * 
     * @param paramGravity
     *            The alignment of the drawing area system, if the container is
     *            the Android screen/
     * @param paramWidth
     *            The width of the drawing area container
     * @param paramHeight
     *            The height of the drawing area container
     * @return the DrawingArea instance.
     */
    private DrawingArea createDrawingArea( int paramGravity, int paramWidth,
            int paramHeight )
    {
        ZLog.d( TAG, "MainActivity createDrawingArea start, gravity: "
                + paramGravity + " width: " + paramWidth + " height: "
                + paramHeight );

        return DrawingArea.getInstance( paramGravity, paramWidth, paramHeight,
                null );
    }

    /**
     * Respond to different types of Results, depending on requests.
     */
    @Override
    protected void onActivityResult( int requestCode, int resultCode,
            Intent data )
    {
        super.onActivityResult( requestCode, resultCode, data );
        ZLog.d( TAG, "MainActivity - onActivityResult() start." );

        // Cleared before the result code is checked, so any returned result, whatever its codes,
        // lets startDrawActivity launch again.
        mDrawActivityStarted = false;

        if ( resultCode == RESULT_OK )
        {
            ZLog.d( TAG, "MainActivity - onActivityResult() RESULT_OK, "
                    + "requestCode: " + requestCode );

            switch ( requestCode )
            {
            // For this request code, the whole result intent is handed to the drawing area.
            case SCanvasUtils.REQUEST_CODE_INSERT_IMAGE_OBJECT_DRAWING_AREA:
            {
                mDrawingArea.handleImageInsert( data );
                break;
            } // END case image insert
            case REQUEST_SPEN_IMAGE:
            {
                // Both sizes fall back to 0 when the extra is absent. getImageWidth and
                // getImageHeight also report 0 until the first successful result.
                mBitmapWidth = data.getIntExtra(
                        "returned_image_width_key", 0 );
                mBitmapHeight = data.getIntExtra(
                        "returned_image_height_key", 0 );

                ZLog.d( TAG,
                        "MainActivity - onActivityResult() REQUEST_SPEN_IMAGE, "
                                + "mBitmapWidth: " + mBitmapWidth + "  "
                                + "mBitmapHeight: " + mBitmapHeight );

                // The message carries an empty payload. The image size stays in fields for
                // getImageWidth and getImageHeight, and the pixels are fetched through
                // getLastImage.
                UnityPlayer.UnitySendMessage( "_SPenManager",
                        "onDrawActivityResultListener", "" );

                break;
            } // END case REQUEST_SPEN_IMAGE
            default:
            {
                ZLog.e( TAG, "MainActivity - onActivityResult RESULT_OK - "
                        + "unexpected request code: " + requestCode );
                break;
            } // END default
            } // END switch
        } // END if
        else if ( resultCode == RESULT_CANCELED )
        {
            // Cancellations for other request codes are only logged. Result codes other than OK
            // and CANCELED are ignored apart from the flag reset above.
            switch ( requestCode )
            {
            case REQUEST_SPEN_IMAGE:
            {
                ZLog.d( TAG,
                        "MainActivity - onActivityResult() REQUEST_SPEN_IMAGE RESULT_CANCELED" );
                UnityPlayer.UnitySendMessage( "_SPenManager",
                        "onDrawActivityCanceledListener", "" );
                break;
            } // END case REQUEST_SPEN_IMAGE
            default:
            {
                ZLog.e( TAG,
                        "MainActivity - onActivityResult RESULT_CANCELED - "
                                + "unexpected request code: " + requestCode );
                break;
            } // END default
            } // END switch
        } // END else-if

        return;
    }

    /**
     * Returns the last image produced by the DrawActivity as PNG bytes, or
     * null if there is no image.
     */
    public byte[] getLastImage()
    {
        ZLog.d( TAG, "MainActivity getImage start" );

        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // Read from the shared BitmapHolder, so this returns whatever bitmap was last stored
        // there, even if no DrawActivity has returned in this session.
        Bitmap bitmap = BitmapHolder.getInstance().getDrawActivityBitmap();
        ZLog.d( TAG, "MainActivity getImage - SCanvasView acquired." );

        if ( bitmap == null )
        {
            ZLog.w( TAG, "MainActivity getImage, image is null!" );
            // Unity callers must handle a null result when no drawing has been stored yet.
            return null;
        }

        // PNG is lossless, so Android ignores the quality value of 100 here. The output size
        // depends only on the bitmap.
        bitmap.compress( Bitmap.CompressFormat.PNG, 100,
                byteArrayOutputStream );

        return byteArrayOutputStream.toByteArray();
    }

    public int getImageWidth()
    {
        return mBitmapWidth;
    }
    public int getImageHeight()
    {
        return mBitmapHeight;
    }
}
