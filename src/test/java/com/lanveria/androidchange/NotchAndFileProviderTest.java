/*
 * Checks notch detection and the file provider. The API chosen by NotchUtils reads the window's
 * display cutout, so the test injects one through the decor view's InsetsController and expects
 * its size. The vendor APIs report no notch here, except OPPO once its system feature is set. The
 * second test writes a file under filesDir, maps it to a content URI, reads it back and checks
 * that a cache-dir file is refused.
 */
package com.lanveria.androidchange;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Insets;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.view.DisplayCutout;
import android.view.InsetsController;
import android.view.InsetsState;

import com.lanveria.androidchange.AndroidN.FileProvider.AndroidChangeFileProvider;
import com.lanveria.androidchange.AndroidO.Notch.NotchUtils;
import com.lanveria.androidchange.AndroidO.Notch.api.NotchAPI;
import com.lanveria.androidchange.AndroidO.Notch.impl.UnsupportNotchAPI;
import com.lanveria.androidchange.AndroidO.Notch.impl.androidO.huawei.HWNotchAPI;
import com.lanveria.androidchange.AndroidO.Notch.impl.androidO.oppo.OPPONotchAPI;
import com.lanveria.androidchange.AndroidO.Notch.impl.androidO.vivo.VIVONotchAPI;
import com.lanveria.androidchange.AndroidO.Notch.impl.androidO.xiaomi.XMNotchAPI;
import com.lanveria.androidchange.AndroidO.Notch.impl.androidP.AndroidAPI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
public class NotchAndFileProviderTest {

    int[] rect(NotchAPI api, Activity act) {
        // Pre-filled with -1 so a method that writes nothing is caught; the result is read as
        // width and height.
        int[] result = {-1, -1};
        api.getNotchRectPX(act, result);
        return result;
    }

    @Test
    public void notchApisReportCutoutOrNone() {
        Activity act = Robolectric.buildActivity(Activity.class).setup().get();
        NotchAPI api = NotchUtils.getInstance().getApi();
        assertTrue(api instanceof AndroidAPI);
        assertFalse(api.isSupportNotch(act));
        // With no cutout the API reports no notch and a size of 0 by 0.
        assertArrayEquals(new int[2], rect(api, act));

        InsetsController insets = act.getWindow().getDecorView().getViewRootImpl().getInsetsController();
        // A copy of the current state with a cutout: top inset 80 and a bounding box from x 400 to
        // 680, y 0 to 80; handing it to the controller makes the window report it.
        InsetsState state = new InsetsState(insets.getState(), true);
        state.setDisplayCutout(new DisplayCutout(Insets.of(0, 80, 0, 0), null, new Rect(400, 0, 680, 80), null, null));
        insets.onStateChanged(state);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(api.isSupportNotch(act));
        // Width 680 − 400 = 280, height 80 − 0 = 80.
        assertArrayEquals(new int[]{280, 80}, rect(api, act));

        int bar = api.getStatusBarHeightPX(act);
        assertTrue(bar > 0);
        NotchAPI[] vendors = {new UnsupportNotchAPI(), new OPPONotchAPI(), new HWNotchAPI(), new XMNotchAPI(), new VIVONotchAPI()};
        for (NotchAPI vendor : vendors) {
            assertFalse(vendor.isSupportNotch(act));
            assertArrayEquals(new int[2], rect(vendor, act));
            // Every vendor API falls back to the same status bar height as the default API.
            assertEquals(bar, vendor.getStatusBarHeightPX(act));
        }
        shadowOf(act.getPackageManager()).setSystemFeature("com.oppo.feature.screen.heteromorphism", true);
        assertTrue(vendors[1].isSupportNotch(act));
        // With the feature set, OPPO reports a notch whose rectangle is 0 wide and as tall as the
        // status bar.
        assertArrayEquals(new int[]{0, bar}, rect(vendors[1], act));
        assertFalse(vendors[4].isSupportNotch(act));
    }

    @Test
    public void fileProviderServesFilesDir() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String authority = context.getPackageName() + ".fileprovider";
        File file = new File(context.getFilesDir(), "share/a.txt");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("hello".getBytes("UTF-8"));
        }
        Uri uri = AndroidChangeFileProvider.getUriForFile(context, authority, file);
        // The files directory is exposed under the path segment "files", so share/a.txt keeps its
        // relative path.
        assertEquals("content://" + authority + "/files/share/a.txt", uri.toString());
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            byte[] buf = new byte[16];
            // A single read of up to 16 bytes returns all five bytes of "hello".
            assertEquals("hello", new String(buf, 0, in.read(buf), "UTF-8"));
        }
        try {
            // A file under the cache directory is outside any shared root, so getUriForFile throws
            // IllegalArgumentException.
            AndroidChangeFileProvider.getUriForFile(context, authority, new File(context.getCacheDir(), "b.txt"));
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }
}
