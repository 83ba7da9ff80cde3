// Stand-in for Google Play services' GoogleSignInApi (Google's sign-in service is not to be had here).
// It keeps the device's signed-in account (its e-mail) in the app's SharedPreferences. The account
// picker is only an Intent: whoever plays the user answers it with the picked account's e-mail
// under AccountManager.KEY_ACCOUNT_NAME, or cancels. An ID token is made from the client ID given
// to requestIdToken and the e-mail.
package com.google.android.gms.auth.api.signin;

import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;
import com.google.android.gms.common.api.Status;

public final class GoogleSignInApi {
  public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

  private static final String PREFS = "com.google.android.gms.signin";
  private static final String KEY_ACCOUNT = "account";
  /** GoogleSignInStatusCodes.SIGN_IN_CANCELLED in Google's API. */
  private static final int SIGN_IN_CANCELLED = 12501;

  /** The client whose picker is open: getSignInResultFromIntent signs in for it. */
  private GoogleApiClient mPickerClient;

  public Intent getSignInIntent(GoogleApiClient client) {
    mPickerClient = client;
    return new Intent(ACTION_SIGN_IN);
  }

  public OptionalPendingResult<GoogleSignInResult> silentSignIn(GoogleApiClient client) {
    String email = prefs(client).getString(KEY_ACCOUNT, null);
    if (email == null) {
      return new OptionalPendingResult<>(new GoogleSignInResult(null,
          new Status(CommonStatusCodes.SIGN_IN_REQUIRED, "Sign in required")));
    }
    return new OptionalPendingResult<>(signedIn(client, email));
  }

  public GoogleSignInResult getSignInResultFromIntent(Intent data) {
    String email = data == null ? null : data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
    if (TextUtils.isEmpty(email)) {
      return new GoogleSignInResult(null, new Status(SIGN_IN_CANCELLED, "Sign in cancelled"));
    }
    prefs(mPickerClient).edit().putString(KEY_ACCOUNT, email).apply();
    return signedIn(mPickerClient, email);
  }

  public OptionalPendingResult<Status> signOut(GoogleApiClient client) {
    return forgetAccount(client);
  }

  public OptionalPendingResult<Status> revokeAccess(GoogleApiClient client) {
    return forgetAccount(client);
  }

  private static OptionalPendingResult<Status> forgetAccount(GoogleApiClient client) {
    prefs(client).edit().remove(KEY_ACCOUNT).apply();
    return new OptionalPendingResult<>(new Status(CommonStatusCodes.SUCCESS, null));
  }

  private static GoogleSignInResult signedIn(GoogleApiClient client, String email) {
    String idToken = client.getSignInOptions().mServerClientId + ":" + email;
    return new GoogleSignInResult(new GoogleSignInAccount(idToken), new Status(CommonStatusCodes.SUCCESS, null));
  }

  private static SharedPreferences prefs(GoogleApiClient client) {
    return client.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
  }
}
