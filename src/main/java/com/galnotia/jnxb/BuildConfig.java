package com.galnotia.jnxb;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
