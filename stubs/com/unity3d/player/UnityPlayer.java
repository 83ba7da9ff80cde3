// Stand-in for the Unity engine's UnityPlayer (the engine can't run here): it holds Unity's activity
// and, in place of the game's C# objects, prints each message and keeps them in order in messages.
package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {
  public static Activity currentActivity;

  /** Each message as { gameObject, method, message }, in the order they were sent. */
  public static final List<String[]> messages = new ArrayList<>();

  public static void UnitySendMessage(String gameObject, String method, String message) {
    System.out.println(gameObject + "." + method + "(\"" + message + "\")");
    messages.add(new String[] { gameObject, method, message });
  }
}
