package ir.melvono.playstore;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
