package com.meltator.battlefieldfighters;

public final class BuildConfig {
  public final static boolean DEBUG = true;
}
