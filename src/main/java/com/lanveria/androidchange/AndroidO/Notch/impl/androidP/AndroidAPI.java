/*
 * Handles notches on P and later through the platform DisplayCutout API. enableNotch and
 * getNotchRectPX both consult isSupportNotch first, which reads the cutout from the decor view's
 * root window insets. Those insets are null until the view is attached, so earlier calls see no
 * notch, leave the window unchanged and return zeros. enableNotch switches the window's
 * layoutInDisplayCutoutMode. getNotchRectPX reports the size of the first bounding rectangle, or
 * the safe insets when there is none.
 */
package com.lanveria.androidchange.AndroidO.Notch.impl.androidP;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;

import com.lanveria.androidchange.AndroidO.Notch.api.NotchAPI;

import java.util.List;

public class AndroidAPI implements NotchAPI {
    @Override
    public void enableNotch(Activity activity, final boolean show) {

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                if (isSupportNotch(activity)) {
                    final WindowManager.LayoutParams attributes = activity.getWindow().getAttributes();
                    if (show) {
                        // SHORT_EDGES lets content extend into the cutout on the short edges, and
                        // NEVER keeps it out. The changed attributes take effect only once passed
                        // back through setAttributes.
                        attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;//支持全屏
                    } else {
                        attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER;//不支持全屏
                    }
                    activity.getWindow().setAttributes(attributes);

                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void getNotchRectPX(Activity activity, int[] result) {
        // Zeroed first, so every early return or caught exception leaves {0, 0}.
        result[0] = 0;
        result[1] = 0;

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                if (!isSupportNotch(activity)) {
                    return;
                }

                final DisplayCutout displayCutout = activity.getWindow().getDecorView().getRootWindowInsets().getDisplayCutout();
                if (displayCutout != null) {
                    List<Rect> rects = displayCutout.getBoundingRects();
                    if (rects != null && rects.size() > 0) {
                        // Only the first rectangle is used when there are several. Example: a rect
                        // from (400, 0) to (680, 90) gives {280, 90}.
                        Rect rect = rects.get(0);

                        result[0] = rect.width();
                        result[1] = rect.height();

                    } else {
                        // Fallback when no rectangles are reported: each axis takes the left or
                        // top inset, or the opposite side's inset when that one is 0. Example:
                        // left 0, right 0, top 0 and bottom 60 give {0, 60}.
                        int safeInsetLeft = displayCutout.getSafeInsetLeft();
                        int safeInsetTop = displayCutout.getSafeInsetTop();
                        if (safeInsetLeft == 0) {
                            safeInsetLeft = displayCutout.getSafeInsetRight();
                        }
                        if (safeInsetTop == 0) {
                            safeInsetTop = displayCutout.getSafeInsetBottom();
                        }
                        result[0] = safeInsetLeft;
                        result[1] = safeInsetTop;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getStatusBarHeightPX(Activity activity) {
        int statusBarHeight = 0;
        int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = activity.getResources().getDimensionPixelSize(resourceId);
        }
        return statusBarHeight;
    }

    @Override
    public boolean isSupportNotch(Activity activity) {

        // Needs a window, attached root insets and a non-null cutout; getDisplayCutout returns
        // null when the window has no cutout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            Window window = activity.getWindow();
            if (window != null) {
                final WindowInsets windowInsets = window.getDecorView().getRootWindowInsets();
                if (windowInsets != null) {
                    final DisplayCutout displayCutout = windowInsets.getDisplayCutout();
                    if (displayCutout != null) {
                        List<Rect> rects = displayCutout.getBoundingRects();
                        if (rects != null) {
                            return true;
                        }
                    }
                }
            }
        }

        return false;
    }
}
