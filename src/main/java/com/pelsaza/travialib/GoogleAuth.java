/*
 * Runs one Google sign-in, sign-out or access-revoke command for a Unity game inside a short-lived
 * activity and reports the outcome to the Unity object "TM_AccountMGR". ExecCMD stores the client
 * ID, the command and Unity's current activity in static fields and then starts this activity.
 * onCreate builds the sign-in options and an auto-managed GoogleApiClient from those fields, so
 * ExecCMD has to run first. onStart tries a silent sign-in, and handleSignInResult then runs the
 * command, opens the interactive sign-in screen, or reports failure. Each reporting path sends a
 * Unity message and then finishes the activity, while getCountry is a separate static helper that
 * needs no instance.
 */
package com.pelsaza.travialib;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Base64;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.Scopes;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.unity3d.player.UnityPlayer;

/**
 * Google+ 계정 연결을 위한 Activity.
 */
public class GoogleAuth extends FragmentActivity implements GoogleApiClient.OnConnectionFailedListener {

  /**
   * Command codes passed to ExecCMD and kept in mCMD; DoNextStep, onSigninRequired and
   * onConnectionFailed switch on them.
   */
  public static final int CMD_SIGN_IN = 0;
  public static final int CMD_SIGN_OUT = 1;
  public static final int CMD_SIGN_REVOKE = 2;

  /**
   * Request code that ties the result of the interactive sign-in screen back to onActivityResult.
   */
  private static final int RC_SIGN_IN = 9001;
  private GoogleApiClient mGoogleApiClient;

  /**
   * Static because ExecCMD sets them before the activity instance exists; onCreate and the result
   * handlers read them later, so a later ExecCMD call overwrites them.
   */
  private static String mClientID;
  private static int mCMD;
  private static Activity mainActivity;



  // Google Signin 화면실행
  public static void ExecCMD(final String clientID, final int cmd_type) {
    // Below Gingerbread the call returns without starting anything, so Unity gets no callback at
    // all.
    if( Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD ) {
      return;
    }

    mainActivity = UnityPlayer.currentActivity;
    mClientID = clientID;
    mCMD = cmd_type;

    // The activity is launched from Unity's activity; the command itself runs once onCreate and
    // onStart of the new instance execute.
    Intent intent = new Intent(mainActivity, GoogleAuth.class);
    mainActivity.startActivity(intent);
  }

  // country 코드를 리턴
  public static void getCountry(final String objName, final String callback) {
    Activity activity = UnityPlayer.currentActivity;

    Configuration config = activity.getApplicationContext().getResources().getConfiguration();
    String country = config.locale.getCountry();

    // Base64.DEFAULT wraps lines, so the result ends with a newline; for example country "KR" is
    // sent as "S1I=" followed by a newline.
    String encodedCountry = Base64.encodeToString(country.getBytes(), Base64.DEFAULT);
    UnityPlayer.UnitySendMessage(objName, callback, encodedCountry);
  }

  private void Signin(){
    // Opens the account picker; its result comes back through onActivityResult under RC_SIGN_IN
    // and then reaches handleSignInResult.
    Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
    startActivityForResult(signInIntent, RC_SIGN_IN);
  }

  private void Signout(){
    // Sign-out needs a connected client; when it is not connected, the sign-out waits for the
    // onConnected callback, which is registered before connect() so the connection event is not
    // missed.
    if(!mGoogleApiClient.isConnected()){
      mGoogleApiClient.registerConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
        @Override public void onConnected(Bundle bundle) { DoSignout(); }
        @Override public void onConnectionSuspended(int i) {}
      });
      mGoogleApiClient.connect();
    }else{
      DoSignout();
    }
  }

  private void DoSignout() {
    Auth.GoogleSignInApi.signOut(mGoogleApiClient).setResultCallback(
      new ResultCallback<Status>() {
        @Override public void onResult(Status response) {
          onSignout(response);
        }
      });
  }


  /**
   * Same connect-then-act pattern as Signout, ending in DoRevoke instead.
   */
  private void RevokeAccess(){
    if(!mGoogleApiClient.isConnected()){
      mGoogleApiClient.registerConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
        @Override public void onConnected(Bundle bundle) { DoRevoke(); }
        @Override public void onConnectionSuspended(int i) {}
      });
      mGoogleApiClient.connect();
    }else{
      DoRevoke();
    }
  }

  private void DoRevoke() {
    Auth.GoogleSignInApi.revokeAccess(mGoogleApiClient).setResultCallback(
      new ResultCallback<Status>() {
        @Override public void onResult(Status response) {
          onRevoke(response);
        }
      });
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Requests an ID token for mClientID, which onSignin forwards to Unity, plus the PLUS_LOGIN
    // scope and the email address.
    GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
      .requestIdToken(mClientID)
      .requestScopes(new Scope(Scopes.PLUS_LOGIN))
      .requestEmail()
      .build();

    // enableAutoManage ties connect and disconnect to this activity's lifecycle and routes
    // connection failures to onConnectionFailed; the builder's context is the stored Unity
    // activity rather than this one.
    mGoogleApiClient = new GoogleApiClient.Builder(mainActivity)
      .enableAutoManage(this, this)
      .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
      .build();
  }

  @Override
  public void onStart() {
    super.onStart();

    // Silent sign-in runs for every command, so sign-out and revoke first confirm that an account
    // is signed in; a result that is already available is handled at once, otherwise it is handled
    // when the callback fires.
    OptionalPendingResult<GoogleSignInResult> opr = Auth.GoogleSignInApi.silentSignIn(mGoogleApiClient);
    if (opr.isDone()) {
      handleSignInResult(opr.get());
    } else {
      opr.setResultCallback(new ResultCallback<GoogleSignInResult>() {
        @Override public void onResult(GoogleSignInResult googleSignInResult) {
          handleSignInResult(googleSignInResult);
        }
      });
    }
  }

  @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Results for other request codes are ignored here.
    if (requestCode == RC_SIGN_IN) {
      GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
      handleSignInResult(result);
    }
  }

  private void handleSignInResult(GoogleSignInResult result) {
    if (result.isSuccess()) {
      DoNextStep(result);

    }else{
      // SIGN_IN_REQUIRED means no account is signed in yet and goes to onSigninRequired; any other
      // failure code is reported as a sign-in failure whatever the command was.
      if(result.getStatus().getStatusCode() != CommonStatusCodes.SIGN_IN_REQUIRED )
        onSigninFailed(result);
      else
        onSigninRequired(result);
    }
  }



  private void onSigninRequired(GoogleSignInResult result) {
    if( mCMD != CMD_SIGN_IN) {
      // 사용가능한 계정이 없으므로 Revoke,SignOut 명령을 수행할 수 없다.
      onFinish();
    }else{
      Signin();
    }
  }

  private void DoNextStep(GoogleSignInResult result) {
    // A value outside the three constants matches no case, so nothing is sent and the activity
    // stays open.
    switch (mCMD)
    {
    case CMD_SIGN_OUT:     Signout();       break;
    case CMD_SIGN_REVOKE:  RevokeAccess();  break;
    case CMD_SIGN_IN:      onSignin(result);   break;
    }
  }

  private void onSigninFailed(GoogleSignInResult result) {
    UnityPlayer.UnitySendMessage("TM_AccountMGR", "onSigninFailed", getStatusMessage(result.getStatus()));
    onFinish();
  }

  private void onSignin(GoogleSignInResult result){
    // Sends the ID token requested in onCreate as the success payload.
    UnityPlayer.UnitySendMessage("TM_AccountMGR", "onSigninSuccess", result.getSignInAccount().getIdToken());
    onFinish();
  }

  private void onSignout(Status status){
    if( status.isSuccess() )
      UnityPlayer.UnitySendMessage("TM_AccountMGR", "onSignout",  getStatusMessage(status));
    else
      UnityPlayer.UnitySendMessage("TM_AccountMGR", "onSignoutFailed",  getStatusMessage(status));

    onFinish();
  }

  private void onRevoke(Status status){
    if( status.isSuccess() )
      UnityPlayer.UnitySendMessage("TM_AccountMGR", "onRevoke",  getStatusMessage(status));
    else
      UnityPlayer.UnitySendMessage("TM_AccountMGR", "onRevokeFailed",  getStatusMessage(status));

    onFinish();
  }

  /**
   * A null status or a null message both become an empty string, so Unity receives a non-null
   * argument.
   */
  private String getStatusMessage(Status status){
    if( status == null ) return "";
    String msg = status.getStatusMessage();
    if( msg == null ) return "";
    return msg;
  }

  private void onFinish() {
    this.finish();
  }

  @Override
  public void onConnectionFailed(ConnectionResult result) {
    // A null result or a null error message leaves errorMsg empty.
    String errorMsg = "";
    if( result != null) {
      errorMsg = result.getErrorMessage();
      if(errorMsg == null) errorMsg = "";
    }

    // The failure name follows the pending command, because the connection can fail during sign-in
    // as well as during the connect issued by Signout or RevokeAccess.
    switch (mCMD)
    {
    case CMD_SIGN_OUT:     UnityPlayer.UnitySendMessage("TM_AccountMGR", "onSignoutFailed", errorMsg);   break;
    case CMD_SIGN_REVOKE:  UnityPlayer.UnitySendMessage("TM_AccountMGR", "onRevokeFailed",  errorMsg);   break;
    case CMD_SIGN_IN:      UnityPlayer.UnitySendMessage("TM_AccountMGR", "onSigninFailed",  errorMsg);   break;
    }

    onFinish();
  }
}
