package cn.fensalin.hairstyle.activity;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
