package com.tornevo.qamobile;

public final class R {
  private R() {
  }

  public static final class color {
    private color() {}

    public static int brand = 2130837506;
    public static int paper = 2130837511;
  }

  public static final class drawable {
    private drawable() {}

    public static int ic_launcher_foreground = 2130968582;
  }

  public static final class mipmap {
    private mipmap() {}

    public static int ic_launcher = 2131230720;
  }

  public static final class string {
    private string() {}

    public static int app_name = 2131296259;
  }

  public static final class style {
    private style() {}

    public static int Theme_TestverQA = 2131361801;
  }
}
