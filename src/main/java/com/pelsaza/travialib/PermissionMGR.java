/*
 * Asks for Android runtime permissions on behalf of Unity and reports the outcome as a Unity
 * message to a named game object. requestPermission packs the game object, the callback names and
 * the permission list into a Bundle and adds a view-less PermissionMGR fragment to Unity's current
 * activity on the UI thread. onCreateView reads those arguments and requests only the permissions
 * not yet held; onComplete sends the granted or denied callback and removes the fragment.
 * hasPermission is a synchronous check that requests nothing and also attaches a
 * signing-certificate hash and the APK path to its message.
 */
package com.pelsaza.travialib;

import android.app.Fragment;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.unity3d.player.UnityPlayer;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

public class PermissionMGR extends Fragment {
  /**
   * Request code that matches onRequestPermissionsResult to the request made in onCreateView.
   */
  static final int RC_CODE = 1000;

  /**
   * Bundle keys shared by requestPermission, which writes the arguments, and onCreateView, which
   * reads them back.
   */
  static final String PERMISSIONS = "P";
  static final String GAME_OBJECT = "GO";
  static final String ON_GRANTED = "G";
  static final String ON_DENIED = "D";


  private String mGameObject;		/* 유니티 게임 오브젝트 이름 */
  private String mOnGranted;		/* 퍼미션이 모두 허용될때 호출되는 콜백 함수명 */
  /**
   * Callback method name sent when any requested permission is not granted.
   */
  private String mOnDenied;


  public static void requestPermission(final String gameObject, final String onGranted, final String onDenied, final String[] vPermissions) {
    if( Build.VERSION.SDK_INT < Build.VERSION_CODES.M ) {
      // SDK_INT가 23미만일 경우 모든 퍼미션 허용
      UnityPlayer.UnitySendMessage(gameObject, onGranted, "");
      return;
    }

    // The fragment is built and added inside runOnUiThread, so the fragment transaction runs on
    // the UI thread rather than on Unity's calling thread.
    UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        PermissionMGR mgr = new PermissionMGR();
        Bundle args = new Bundle();
        args.putStringArray(PERMISSIONS, vPermissions);
        args.putString(GAME_OBJECT, gameObject);
        args.putString(ON_GRANTED, onGranted);
        args.putString(ON_DENIED, onDenied);
        mgr.setArguments(args);

        // Added by tag without a container, so the fragment has no on-screen view.
        UnityPlayer.currentActivity.getFragmentManager().beginTransaction().add(mgr, PermissionMGR.class.getCanonicalName()).commit();
      }
    });
  }

  public static void hasPermission(final String gameObject, final String onGranted, final String onDenied, final String[] permissions) {

    if( Build.VERSION.SDK_INT < Build.VERSION_CODES.M || permissions == null ) {								// SDK_INT가 23미만일 경우 모든 퍼미션 허용
      UnityPlayer.UnitySendMessage(gameObject, onGranted, "");
      return;
    }

    Context appContext = UnityPlayer.currentActivity.getApplicationContext();
    boolean granted = true;
    // The loop stops at the first permission not granted; an empty array leaves granted true, so
    // the granted callback fires.
    for( int nIndex = 0; nIndex < permissions.length; nIndex++ ) {
      if( appContext.checkCallingOrSelfPermission(permissions[nIndex]) != PackageManager.PERMISSION_GRANTED) {
        granted = false;
        break;
      }
    }


    String sign = null;
    String apk = null;
    try {
      // Reads the first signing certificate, hashes it with SHA-1, Base64-encodes the digest with
      // a trailing newline from DEFAULT, and takes the APK path from sourceDir.
      PackageInfo info = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), PackageManager.GET_SIGNATURES);
      byte[] cert = info.signatures[0].toByteArray();

      // SHA1 해시로 변환
      MessageDigest md = MessageDigest.getInstance("SHA1");
      md.update(cert);
      sign = Base64.encodeToString(md.digest(), Base64.DEFAULT);
      apk = info.applicationInfo.sourceDir;
    } catch (PackageManager.NameNotFoundException e) {
      // If the package lookup or the digest fails, the exception is only printed and sign and apk
      // stay null.
      e.printStackTrace();
    } catch (NoSuchAlgorithmException e) {
      e.printStackTrace();
    }


    // The payload is sign, an underscore, then the APK path; when both are still null, string
    // concatenation produces "null_null", unlike the empty payload that requestPermission sends.
    UnityPlayer.UnitySendMessage(gameObject, granted ? onGranted : onDenied, sign + "_" + apk);
  }


  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    Bundle args = getArguments();
    // Without arguments nothing is read or requested, so no callback is sent and the fragment
    // stays attached.
    if(args != null) {
      mGameObject = args.getString(GAME_OBJECT);
      mOnGranted = args.getString(ON_GRANTED);
      mOnDenied = args.getString(ON_DENIED);

      if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ) {
        String[] permissions = args.getStringArray(PERMISSIONS);                // 허용 요청할 권한리스트(Runtime Permission)
        if( permissions != null ) {
          ArrayList<String> deniedPermissions = new ArrayList<>();                      // 거부된 권한들을 모은다.
          for( int i = 0; i < permissions.length; i++ ) {
            // Only permissions not yet granted to Unity's activity are collected; for example,
            // with three requested and one already held, two go to requestPermissions.
            if( UnityPlayer.currentActivity.checkSelfPermission(permissions[i]) != PackageManager.PERMISSION_GRANTED ) {
              deniedPermissions.add(permissions[i]);
            }
          }


          if( deniedPermissions.size() > 0 ) {                                                                     // 거부된 권한이 있을 경우 권한 요청을 보냄.
            // The fragment's own requestPermissions is used so the answer comes back to this
            // fragment's onRequestPermissionsResult.
            requestPermissions(deniedPermissions.toArray(new String[deniedPermissions.size()]), RC_CODE);
          } else {                                                                                                        // 거부된 권한이 하나도 없을 경우 권한 요청 성공.
            onComplete(true);
          }
        } else {																					// 허용 요청할 권한리스트가 없으면...
          onComplete(true);
        }

      } else {																			// SDK_INT가 23미만일 경우 모든 퍼미션 허용
        onComplete(true);
      }
    }

    // The default Fragment implementation returns null, so the fragment shows nothing.
    return super.onCreateView(inflater, container, savedInstanceState);
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    // Other request codes pass through to super without a Unity callback.
    if( requestCode == RC_CODE )  {
      // An empty result array means the request was cancelled: not granted.
      boolean granted = grantResults.length > 0;
      // A single denied entry makes the whole request count as denied.
      for( int i = 0; i < grantResults.length; i++ ) {
        if( grantResults[i] != PackageManager.PERMISSION_GRANTED ) {
          granted = false;
          break;
        }
      }

      onComplete(granted);
    }

    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
  }


  /**
   * Sends an empty payload to the stored game object, then removes this fragment;
   * commitAllowingStateLoss lets the removal go through even after the activity has saved its
   * state.
   */
  void onComplete(boolean granted) {
    UnityPlayer.UnitySendMessage(mGameObject, granted ? mOnGranted : mOnDenied, "");
    getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
  }
}
