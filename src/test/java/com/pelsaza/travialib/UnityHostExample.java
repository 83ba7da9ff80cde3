/*
 * Runs one scripted session through GoogleAuth and PermissionMGR and asserts nothing. Each step is
 * set by a system property with a default, and the result can be seen only in the lines the stub
 * UnityPlayer prints. Order matters: locale, signature and Play services are set before the
 * activity is made current; the country and permission calls come before the dialog is answered;
 * and each command's activity is built and its picker answered before the next command runs.
 */
package com.pelsaza.travialib;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.Arrays;
import java.util.List;

/**
 * Plays the hosts' part: Unity's activity and its static calls into the plug-in, Android's start of
 * each GoogleAuth activity, and the user answering the permission dialog and the sign-in picker.
 * Run with: mvn test -Dtest=UnityHostExample [-Dclient=.. -Dcommands=.. -Daccount=.. ...]
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

  @Test
  public void run() {
    String client = System.getProperty("client", "1234-example.apps.googleusercontent.com");
    // Each item is trimmed and parsed as an ExecCMD number; a non-number throws
    // NumberFormatException.
    String commands = System.getProperty("commands", "0,1");
    String account = System.getProperty("account", "player@example.com");
    // An empty property gives no permissions, through list.
    String[] permissions = list(System.getProperty("permissions", "android.permission.CAMERA,android.permission.RECORD_AUDIO"));
    // Asked permissions not named here are answered as denied.
    List<String> grant = Arrays.asList(list(System.getProperty("grant", "android.permission.CAMERA,android.permission.RECORD_AUDIO")));
    // Hex text for the app's single Signature.
    String cert = System.getProperty("cert", "3082010a0282010100c1d2e3f4");

    // The default "ko-rKR" makes getCountry report KR.
    RuntimeEnvironment.setQualifiers(System.getProperty("locale", "ko-rKR"));
    Application app = RuntimeEnvironment.getApplication();
    ShadowPackageManager packages = shadowOf(app.getPackageManager());
    packages.getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[] { new Signature(cert) };
    // With playservices=false the package is left out, so the stub client's connect reports a
    // failure for each sign-out or revoke.
    if (Boolean.parseBoolean(System.getProperty("playservices", "true"))) {
      PackageInfo gms = new PackageInfo();
      gms.packageName = "com.google.android.gms";
      packages.installPackage(gms);
    }
    Activity unity = Robolectric.setupActivity(Activity.class);
    // Set before any plug-in call, because the plug-in reaches Unity's activity through
    // currentActivity.
    UnityPlayer.currentActivity = unity;

    GoogleAuth.getCountry("Main", "onCountry");
    PermissionMGR.hasPermission("Main", "onGranted", "onDenied", permissions);
    PermissionMGR.requestPermission("Main", "onGranted", "onDenied", permissions);
    // As in PermissionMGRTest, the dialog is only found started after the main looper is idled.
    shadowOf(Looper.getMainLooper()).idle();
    IntentForResult dialog = shadowOf(unity).getNextStartedActivityForResult();
    // Null when no dialog was started, for example when every permission asked for is already
    // held.
    if (dialog != null) {
      String[] asked = dialog.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
      int[] results = new int[asked.length];
      for (int i = 0; i < asked.length; i++) {
        results[i] = grant.contains(asked[i]) ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        // Also grants the permission in the shadow app, so later checks see it as held.
        if (grant.contains(asked[i])) shadowOf(app).grantPermissions(asked[i]);
      }
      shadowOf(unity).receiveResult(dialog.intent, Activity.RESULT_OK, new Intent()
          .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, asked)
          .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
    }

    for (String command : list(commands)) {
      GoogleAuth.ExecCMD(client, Integer.parseInt(command.trim()));
      IntentForResult start = shadowOf(unity).getNextStartedActivityForResult();
      // Null when the command started no GoogleAuth activity, so there is nothing to answer.
      if (start == null) continue;
      GoogleAuth auth = Robolectric.buildActivity(GoogleAuth.class, start.intent).setup().get();
      IntentForResult picker = shadowOf(auth).getNextStartedActivityForResult();
      // Null when the activity opened no picker, as happens when an account is already signed in.
      if (picker == null) continue;
      // An empty account is answered as a cancel.
      if (account.isEmpty()) {
        shadowOf(auth).receiveResult(picker.intent, Activity.RESULT_CANCELED, null);
      } else {
        shadowOf(auth).receiveResult(picker.intent, Activity.RESULT_OK,
            new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, account));
      }
    }
  }

  private static String[] list(String value) {
    // "".split(",") would give one empty item, so an empty value is turned into an empty array
    // instead.
    return value.isEmpty() ? new String[0] : value.split(",");
  }
}
