package com.landerel.compress.diy.ad;

/**
 * Desc:未展示插屏广告时发送的Event
 */
public class AdDialogCloseEvent {
}
