// Stand-in for Google Play services' Scopes (not to be had here): the OAuth scope names.
package com.google.android.gms.common;

public final class Scopes {
  public static final String PLUS_LOGIN = "https://www.googleapis.com/auth/plus.login";

  private Scopes() {}
}
