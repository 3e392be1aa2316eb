/*
 * Defines one permission name as a string constant for use elsewhere.
 */
package com.lannovik.acsp.software;

/**
 * 自动生成
 *
 */
public final class Manifest {
    public static final class permission {
        public static final String SEND="com.tencent.mm.oauth.permission.SEND";
    }
}
