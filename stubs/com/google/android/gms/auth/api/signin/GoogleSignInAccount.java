// Stand-in for Google Play services' GoogleSignInAccount (not to be had here): the signed-in account.
package com.google.android.gms.auth.api.signin;

public final class GoogleSignInAccount {
  private final String mIdToken;

  GoogleSignInAccount(String idToken) {
    mIdToken = idToken;
  }

  public String getIdToken() {
    return mIdToken;
  }
}
