package kr.co.galvazo.delivery;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
