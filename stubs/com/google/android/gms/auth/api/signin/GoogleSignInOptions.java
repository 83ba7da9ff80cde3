// Stand-in for Google Play services' GoogleSignInOptions (not to be had here): keeps the client ID
// that ID tokens are requested for.
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Scope;

public final class GoogleSignInOptions {
  public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(null);

  final String mServerClientId;

  private GoogleSignInOptions(String serverClientId) {
    mServerClientId = serverClientId;
  }

  public static final class Builder {
    private String mServerClientId;

    public Builder(GoogleSignInOptions options) {
      mServerClientId = options.mServerClientId;
    }

    public Builder requestIdToken(String serverClientId) {
      mServerClientId = serverClientId;
      return this;
    }

    public Builder requestScopes(Scope scope, Scope... scopes) {
      return this;
    }

    public Builder requestEmail() {
      return this;
    }

    public GoogleSignInOptions build() {
      return new GoogleSignInOptions(mServerClientId);
    }
  }
}
