/*
 * Gives each Robolectric test a fresh Activity as UnityPlayer.currentActivity and an empty message
 * list.
 */
package com.pelsaza.travialib;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A plain Activity as Unity's, and the messages that Unity received. */
@RunWith(RobolectricTestRunner.class)
public abstract class UnityTestBase {
  protected Activity unity;

  @Before
  public void startUnity() {
    unity = Robolectric.buildActivity(Activity.class).setup().get();
    UnityPlayer.currentActivity = unity;
    // messages is static and outlives each test, so it must be cleared.
    UnityPlayer.messages.clear();
  }

  /** Each expected message as "gameObject|method|message", in order. */
  protected static void assertSent(String... expected) {
    List<String> sent = new ArrayList<>();
    // Joined with '|', so "Main|onGranted|" stands for an empty message.
    for (String[] message : UnityPlayer.messages) sent.add(String.join("|", message));
    assertEquals(Arrays.asList(expected), sent);
  }
}
