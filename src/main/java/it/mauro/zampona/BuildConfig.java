package it.mauro.zampona;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
