/*
 * Holds a single push-provider permission name as a constant.
 */
package com.alterio.lovedance.DK;

public final class Manifest {
    public static final class permission {
        public static final String DK="baidu.push.permission.WRITE_PUSHINFOPROVIDER.com.alterio.lovedance.DK";
    }
}
