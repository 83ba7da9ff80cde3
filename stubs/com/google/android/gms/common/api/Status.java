// Stand-in for Google Play services' Status (not to be had here): a status code and its message.
package com.google.android.gms.common.api;

public final class Status {
  private final int mStatusCode;
  private final String mStatusMessage;

  public Status(int statusCode, String statusMessage) {
    mStatusCode = statusCode;
    mStatusMessage = statusMessage;
  }

  public boolean isSuccess() {
    return mStatusCode <= CommonStatusCodes.SUCCESS;
  }

  public int getStatusCode() {
    return mStatusCode;
  }

  public String getStatusMessage() {
    return mStatusMessage;
  }
}
