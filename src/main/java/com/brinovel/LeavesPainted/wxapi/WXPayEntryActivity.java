package com.brinovel.LeavesPainted.wxapi;

import com.brinovel.libwechat.TinWXEntryActivity;

/**
 * Sits under the package's wxapi path, where the WeChat SDK sends pay answers; behavior is inherited.
 */
public class WXPayEntryActivity extends TinWXEntryActivity {
}
