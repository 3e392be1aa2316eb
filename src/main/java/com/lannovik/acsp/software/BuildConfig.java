package com.lannovik.acsp.software;

/**
 * 自动生成
 *
 */
public final class BuildConfig {
    public final static boolean DEBUG = true;
}
