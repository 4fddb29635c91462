/*
 * Reuses the shared WeChat entry activity, unchanged, under this package's wxapi path.
 */
package com.lanveria.chinesechessnew.huawei.wxapi;

public class WXEntryActivity extends com.lanveria.chinesechess.base.wxapi.WXEntryActivity {
}
