/*
 * Tests PermissionMGR's static requestPermission and hasPermission as Unity calls them. Before
 * each test the app gets a one-certificate signature and CAMERA is granted, while RECORD_AUDIO is
 * not. Requests go through Android's runtime permission dialog, which answerDialog answers after
 * the main looper is idled. Results are read from UnityPlayer's messages through assertSent.
 */
package com.pelsaza.travialib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Arrays;

public class PermissionMGRTest extends UnityTestBase {
  private static final String CAMERA = Manifest.permission.CAMERA;
  private static final String AUDIO = Manifest.permission.RECORD_AUDIO;
  /** SHA1 of the certificate 01020304 in Base64, then the apk's path. */
  private static final String PAYLOAD = "EtraH/9NR4et4zMxRyAsO0Q+N28=\n_" + new File("target/app.apk").getAbsolutePath();

  @Before
  public void signApp() {
    // The certificate the Base64 hash in PAYLOAD is taken from; "01020304" is the hex of the
    // Signature's bytes.
    shadowOf(unity.getPackageManager()).getInternalMutablePackageInfo(unity.getPackageName()).signatures =
        new Signature[] { new Signature("01020304") };
    shadowOf(unity.getApplication()).grantPermissions(CAMERA);
  }

  /** The user answers the permission dialog that requestPermission opened; returns what it asked for. */
  private String[] answerDialog(int result) {
    // The dialog shows up as started only after the main looper runs; without this the next line
    // gets null and the one after throws.
    shadowOf(Looper.getMainLooper()).idle();
    IntentForResult dialog = shadowOf(unity).getNextStartedActivityForResult();
    String[] asked = dialog.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
    int[] results = new int[asked.length];
    // Every asked permission gets the same answer, for example all denied.
    Arrays.fill(results, result);
    shadowOf(unity).receiveResult(dialog.intent, Activity.RESULT_OK, new Intent()
        .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, asked)
        .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
    return asked;
  }

  @Test
  public void requestPermissionAsksOnlyForThoseNotHeld() {
    PermissionMGR.requestPermission("Main", "onGranted", "onDenied", new String[] { CAMERA, AUDIO });
    // CAMERA is already held, so only AUDIO is asked for, and granting it sends onGranted with an
    // empty message.
    assertArrayEquals(new String[] { AUDIO }, answerDialog(PackageManager.PERMISSION_GRANTED));
    assertSent("Main|onGranted|");
  }

  @Test
  public void hasPermissionSendsTheCertificateHashAndApkPath() {
    PermissionMGR.hasPermission("Main", "onGranted", "onDenied", new String[] { CAMERA });
    // Unlike requestPermission, hasPermission puts the hash and apk path in its message.
    assertSent("Main|onGranted|" + PAYLOAD);
  }

  @Test
  public void requestPermissionDeniedCancelledOrAlreadyHeld() {
    PermissionMGR.requestPermission("Main", "onGranted", "onDenied", new String[] { AUDIO });
    answerDialog(PackageManager.PERMISSION_DENIED);

    // The dialog is dismissed: the result carries no permissions.
    PermissionMGR.requestPermission("Main", "onGranted", "onDenied", new String[] { AUDIO });
    shadowOf(Looper.getMainLooper()).idle();
    // A cancelled result with null data carries no permissions, and the test expects onDenied for
    // it.
    shadowOf(unity).receiveResult(shadowOf(unity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);

    PermissionMGR.requestPermission("Main", "onGranted", "onDenied", new String[] { CAMERA });
    shadowOf(Looper.getMainLooper()).idle();
    // A permission that is already held opens no dialog and sends onGranted at once.
    assertNull(shadowOf(unity).getNextStartedActivityForResult());
    assertSent("Main|onDenied|", "Main|onDenied|", "Main|onGranted|");
  }

  @Test
  public void hasPermissionNotHeldOrWithNoList() {
    PermissionMGR.hasPermission("Main", "onGranted", "onDenied", new String[] { CAMERA, AUDIO });
    // The first call has AUDIO not held, so it sends onDenied with PAYLOAD; a null list sends
    // onGranted with an empty message.
    PermissionMGR.hasPermission("Main", "onGranted", "onDenied", null);
    assertSent("Main|onDenied|" + PAYLOAD, "Main|onGranted|");
  }

  @Test
  public void belowApi23BothGrantAtOnce() {
    // With SDK_INT 22 there is no dialog, and both calls send onGranted with an empty message,
    // hasPermission too.
    ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.LOLLIPOP_MR1);
    PermissionMGR.requestPermission("Main", "onGranted", "onDenied", new String[] { AUDIO });
    PermissionMGR.hasPermission("Main", "onGranted", "onDenied", new String[] { AUDIO });
    assertSent("Main|onGranted|", "Main|onGranted|");
  }
}
