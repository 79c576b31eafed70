package br.com.mivezo;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
