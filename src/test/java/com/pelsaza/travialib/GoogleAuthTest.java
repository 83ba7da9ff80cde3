/*
 * Tests GoogleAuth by acting as Unity and Android. ExecCMD is called statically, the activity it
 * started for a result is built from that intent, and the account picker that activity opens is
 * answered through Robolectric shadows. Each test then compares the messages UnityPlayer received,
 * in order, through assertSent. Play services counts as present only because installPlayServices
 * installs its package before every test; the stub GoogleApiClient's connect fails when that
 * package is missing.
 */
package com.pelsaza.travialib;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

public class GoogleAuthTest extends UnityTestBase {
  /**
   * The same package name the stub GoogleApiClient looks up in connect, so removing it makes
   * connect fail.
   */
  private static final String GMS = "com.google.android.gms";

  @Before
  public void installPlayServices() {
    PackageInfo gms = new PackageInfo();
    gms.packageName = GMS;
    shadowOf(unity.getPackageManager()).installPackage(gms);
  }

  /** ExecCMD as Unity calls it, then the GoogleAuth activity that it asked Android to start. */
  private GoogleAuth exec(int cmd) {
    GoogleAuth.ExecCMD("client-id", cmd);
    // Throws if ExecCMD started no activity for a result. setup() takes GoogleAuth through create,
    // start and resume, so whatever it does in those steps has already run when this returns.
    return Robolectric.buildActivity(GoogleAuth.class, shadowOf(unity).getNextStartedActivityForResult().intent).setup().get();
  }

  /** The user answers the sign-in picker: picks the account, or cancels when it is null. */
  private static void pick(GoogleAuth auth, String account) {
    // The stub GoogleSignInApi reads the e-mail from KEY_ACCOUNT_NAME; null data or no e-mail
    // gives the "Sign in cancelled" status.
    IntentForResult picker = shadowOf(auth).getNextStartedActivityForResult();
    if (account == null) {
      shadowOf(auth).receiveResult(picker.intent, Activity.RESULT_CANCELED, null);
    } else {
      shadowOf(auth).receiveResult(picker.intent, Activity.RESULT_OK,
          new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, account));
    }
  }

  private void signIn() {
    pick(exec(GoogleAuth.CMD_SIGN_IN), "me@example.com");
    // The picked account stays stored, but its messages are cleared so that a later assertSent
    // sees only the step under test.
    UnityPlayer.messages.clear();
  }

  @Test
  public void signInSendsTheIdTokenOfThePickedAccount() {
    GoogleAuth auth = exec(GoogleAuth.CMD_SIGN_IN);
    pick(auth, "me@example.com");
    // The token is the client ID given to ExecCMD, then ':', then the picked e-mail, as the stub
    // builds it.
    assertSent("TM_AccountMGR|onSigninSuccess|client-id:me@example.com");
    assertTrue(auth.isFinishing());
  }

  @Test
  public void signOut() {
    signIn();
    assertTrue(exec(GoogleAuth.CMD_SIGN_OUT).isFinishing());
    assertSent("TM_AccountMGR|onSignout|");
  }

  @Test
  public void revoke() {
    signIn();
    assertTrue(exec(GoogleAuth.CMD_SIGN_REVOKE).isFinishing());
    assertSent("TM_AccountMGR|onRevoke|");
  }

  @Test
  public void getCountrySendsTheLocaleCountryInBase64() {
    RuntimeEnvironment.setQualifiers("ko-rKR");
    GoogleAuth.getCountry("Main", "onCountry");
    // The qualifier sets the country KR, and "S1I=" is KR in Base64; the test also expects a
    // trailing newline.
    assertSent("Main|onCountry|S1I=\n");
  }

  @Test
  public void emptyCountrySendsAnEmptyString() {
    // A language with no region gives an empty country, so the message is empty rather than the
    // Base64 of anything.
    RuntimeEnvironment.setQualifiers("ko");
    GoogleAuth.getCountry("Main", "onCountry");
    assertSent("Main|onCountry|");
  }

  @Test
  public void signInCancelledFailsAndASignedInAccountNeedsNoPicker() {
    GoogleAuth cancelled = exec(GoogleAuth.CMD_SIGN_IN);
    pick(cancelled, null);
    assertSent("TM_AccountMGR|onSigninFailed|Sign in cancelled");
    assertTrue(cancelled.isFinishing());

    signIn();
    GoogleAuth again = exec(GoogleAuth.CMD_SIGN_IN);
    // The account from signIn is still stored, so no picker opens and success is sent at once.
    assertNull(shadowOf(again).getNextStartedActivityForResult());
    assertSent("TM_AccountMGR|onSigninSuccess|client-id:me@example.com");
  }

  @Test
  public void signOutAndRevokeWithNobodySignedInSendNothing() {
    assertTrue(exec(GoogleAuth.CMD_SIGN_OUT).isFinishing());
    assertTrue(exec(GoogleAuth.CMD_SIGN_REVOKE).isFinishing());
    // With no arguments, this checks that nothing at all was sent.
    assertSent();
  }

  @Test
  public void signOutAndRevokeWithoutPlayServicesReportTheConnectionFailure() {
    signIn();
    // The account stays stored, but connect now fails, and both failures carry the
    // ConnectionResult message.
    shadowOf(unity.getPackageManager()).removePackage(GMS);
    assertTrue(exec(GoogleAuth.CMD_SIGN_OUT).isFinishing());
    assertTrue(exec(GoogleAuth.CMD_SIGN_REVOKE).isFinishing());
    assertSent("TM_AccountMGR|onSignoutFailed|Google Play services is missing on this device",
        "TM_AccountMGR|onRevokeFailed|Google Play services is missing on this device");
  }
}
