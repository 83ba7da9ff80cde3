// Stand-in for Google Play services' OptionalPendingResult (not to be had here): every result here
// is done at once, so a callback is called as soon as it is set.
package com.google.android.gms.common.api;

public final class OptionalPendingResult<R> {
  private final R mResult;

  public OptionalPendingResult(R result) {
    mResult = result;
  }

  public boolean isDone() {
    return true;
  }

  public R get() {
    return mResult;
  }

  public void setResultCallback(ResultCallback<R> callback) {
    callback.onResult(mResult);
  }
}
