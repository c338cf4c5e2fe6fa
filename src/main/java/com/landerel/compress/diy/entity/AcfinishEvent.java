package com.landerel.compress.diy.entity;

/**
 * Posted after a compression or extraction succeeds so the screens that led there close.
 */
public class AcfinishEvent {
}
