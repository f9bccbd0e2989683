package com.TorvoVio.OnlinePlayer;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
