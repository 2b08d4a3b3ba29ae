package cn.fensalin.hairstyle.activity;

/**
 * Holds the JPush permission string, which is built from this app's package name.
 */
public final class Manifest {
    public static final class permission {
        /**
         * Permission necessary permission for JPush sdk.
         *
         */
        public static final String JPUSH_MESSAGE = "cn.fensalin.hairstyle.activity.permission.JPUSH_MESSAGE";
    }
}
