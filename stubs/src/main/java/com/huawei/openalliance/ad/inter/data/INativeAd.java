// Stand-in for the HUAWEI Ads SDK (HiAd): a loaded native ad.
package com.huawei.openalliance.ad.inter.data;

import java.util.List;

public interface INativeAd {
    /** The names of the ad's images. */
    List<String> getImageInfos();

    int getCreativeType();
}
