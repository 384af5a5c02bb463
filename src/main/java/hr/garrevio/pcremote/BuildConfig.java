package hr.garrevio.pcremote;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
