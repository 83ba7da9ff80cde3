// Stand-in for Google Play services' GoogleSignInResult (not to be had here): a status and, on
// success, the account.
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Status;

public final class GoogleSignInResult {
  private final GoogleSignInAccount mAccount;
  private final Status mStatus;

  GoogleSignInResult(GoogleSignInAccount account, Status status) {
    mAccount = account;
    mStatus = status;
  }

  public boolean isSuccess() {
    return mStatus.isSuccess();
  }

  public Status getStatus() {
    return mStatus;
  }

  public GoogleSignInAccount getSignInAccount() {
    return mAccount;
  }
}
