package com.landerel.compress.diy.ad;

/**
 * Desc:广告关闭Event
 */
public class AdCloseEvent {
}
