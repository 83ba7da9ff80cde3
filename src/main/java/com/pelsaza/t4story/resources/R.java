package com.pelsaza.t4story.resources;

public final class R{
  private R() {}
  public static final class drawable {
    public static final int icon = 2131099917;
    private drawable() {}
  }
}
