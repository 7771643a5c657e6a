/*
 * Places TinWXEntryActivity's behavior under this package's wxapi path, adding nothing of its own.
 */
package com.brinovel.LeavesPainted.wxapi;

import com.brinovel.libwechat.TinWXEntryActivity;

public class WXEntryActivity extends TinWXEntryActivity {
}
