/*
 * Checks SContextAppManager's gate and lookup: isSContextAppSupport follows one system feature
 * flag in the package manager, and getContextAppList queries the insight content provider at a
 * path chosen by the context id, returning its cursor or null. InsightProvider echoes the queried
 * path back as a row, so each id can be matched to its path.
 */
package com.samsung.spen.lib.input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SContextAppManagerTest {
    /** Plays the device's context provider: answers each query with the path it was asked for. */
    public static class InsightProvider extends ContentProvider {
        public boolean onCreate() { return true; }
        public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[] { "package_name" });
            c.addRow(new Object[] { uri.getPath() });
            return c;
        }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues v) { return null; }
        public int delete(Uri uri, String s, String[] a) { return 0; }
        public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void featureCheckFollowsThePackageManager() {
        assertFalse(SContextAppManager.isSContextAppSupport(app));
        // Without the feature the list is null, even for a known id.
        assertNull(SContextAppManager.getContextAppList(app, SContextAppManager.CONTEXT_ID_RECENT));
        shadowOf(app.getPackageManager()).setSystemFeature("com.sec.feature.context_awareness", true);
        assertTrue(SContextAppManager.isSContextAppSupport(app));
    }

    @Test
    public void eachContextIdQueriesItsUriAndUnknownIdsGiveNull() {
        shadowOf(app.getPackageManager()).setSystemFeature("com.sec.feature.context_awareness", true);
        // Registers InsightProvider under the authority the manager queries, so the resolver
        // reaches it.
        Robolectric.setupContentProvider(InsightProvider.class, "com.sec.android.providers.insight");
        String[] paths = { "/app_usage/recent", "/app_usage/recent/spen", "/app_usage/recent/earphone" };
        // Ids 0, 1 and 2 map in order to the recent, recent/spen and recent/earphone paths.
        for (int id = 0; id < 3; id++) {
            Cursor c = SContextAppManager.getContextAppList(app, id);
            assertTrue(c.moveToFirst());
            // getColumnIndex finds the column only if getFieldNameOfPackageName gives the
            // "package_name" name the provider uses; otherwise getString fails.
            assertEquals(paths[id], c.getString(c.getColumnIndex(SContextAppManager.getFieldNameOfPackageName())));
            c.close();
        }
        // An id outside 0 to 2 and a null context both give null instead of a cursor.
        assertNull(SContextAppManager.getContextAppList(app, 7));
        assertNull(SContextAppManager.getContextAppList(null, 0));
    }
}
