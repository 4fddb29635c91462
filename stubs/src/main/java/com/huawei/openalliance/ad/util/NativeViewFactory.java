// Stand-in for the HUAWEI Ads SDK's native view helper: draws a native ad as a solid block
// labelled with its image, one colour per creative type.
package com.huawei.openalliance.ad.util;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.huawei.openalliance.ad.inter.data.INativeAd;

public class NativeViewFactory {
    public static View createVideoAdView(INativeAd ad, ViewGroup parent) {
        return block(ad, parent, Color.RED);
    }

    public static View createBigImgAdView(INativeAd ad, ViewGroup parent) {
        return block(ad, parent, Color.GREEN);
    }

    public static View createSmallImgAdView(INativeAd ad, ViewGroup parent) {
        return block(ad, parent, Color.CYAN);
    }

    public static View createThreeImgAdView(INativeAd ad, ViewGroup parent) {
        return block(ad, parent, Color.GRAY);
    }

    public static View createIconAdView(INativeAd ad, ViewGroup parent) {
        return block(ad, parent, Color.DKGRAY);
    }

    private static View block(INativeAd ad, ViewGroup parent, int color) {
        TextView view = new TextView(parent.getContext());
        view.setText(ad.getImageInfos().get(0));
        view.setBackgroundColor(color);
        return view;
    }
}
