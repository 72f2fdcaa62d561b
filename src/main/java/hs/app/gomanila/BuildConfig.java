package hs.app.gomanila;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
