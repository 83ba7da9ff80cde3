// Stand-in for Google Play services' ConnectionResult (not to be had here): why a connection failed.
package com.google.android.gms.common;

public final class ConnectionResult {
  public static final int SERVICE_MISSING = 1;

  private final int mErrorCode;
  private final String mErrorMessage;

  public ConnectionResult(int errorCode, String errorMessage) {
    mErrorCode = errorCode;
    mErrorMessage = errorMessage;
  }

  public String getErrorMessage() {
    return mErrorMessage;
  }
}
