// Stand-in for Google Play services' GoogleApiClient (not to be had here). connect() succeeds where
// the device has Google Play services installed, else it reports SERVICE_MISSING to the listener.
package com.google.android.gms.common.api;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {
  private static final String GMS_PACKAGE = "com.google.android.gms";

  public interface ConnectionCallbacks {
    void onConnected(Bundle connectionHint);
    void onConnectionSuspended(int cause);
  }

  public interface OnConnectionFailedListener {
    void onConnectionFailed(ConnectionResult result);
  }

  private final Context mContext;
  private final OnConnectionFailedListener mListener;
  private final GoogleSignInOptions mSignInOptions;
  private final List<ConnectionCallbacks> mCallbacks = new ArrayList<>();
  private boolean mConnected;

  private GoogleApiClient(Builder builder) {
    mContext = builder.mContext;
    mListener = builder.mListener;
    mSignInOptions = builder.mSignInOptions;
  }

  public Context getContext() {
    return mContext;
  }

  public GoogleSignInOptions getSignInOptions() {
    return mSignInOptions;
  }

  public boolean isConnected() {
    return mConnected;
  }

  public void registerConnectionCallbacks(ConnectionCallbacks callbacks) {
    mCallbacks.add(callbacks);
  }

  /**
   * Unlike Play services, whose connect is asynchronous, this stub checks only that the package is
   * installed and calls every callback before returning.
   */
  public void connect() {
    try {
      mContext.getPackageManager().getPackageInfo(GMS_PACKAGE, 0);
    } catch (PackageManager.NameNotFoundException e) {
      mListener.onConnectionFailed(new ConnectionResult(ConnectionResult.SERVICE_MISSING,
          "Google Play services is missing on this device"));
      return;
    }
    mConnected = true;
    for (ConnectionCallbacks callbacks : mCallbacks) {
      callbacks.onConnected(null);
    }
  }

  public static final class Builder {
    private final Context mContext;
    private OnConnectionFailedListener mListener;
    private GoogleSignInOptions mSignInOptions;

    public Builder(Context context) {
      mContext = context;
    }

    /**
     * Play services ties an auto-managed client to the activity and connects it on its own; this
     * stub ignores the activity and only keeps the listener.
     */
    public Builder enableAutoManage(FragmentActivity activity, OnConnectionFailedListener listener) {
      mListener = listener;
      return this;
    }

    public Builder addApi(Api<GoogleSignInOptions> api, GoogleSignInOptions options) {
      mSignInOptions = options;
      return this;
    }

    public GoogleApiClient build() {
      return new GoogleApiClient(this);
    }
  }
}
