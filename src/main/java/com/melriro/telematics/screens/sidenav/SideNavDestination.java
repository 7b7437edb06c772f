/*
 * Describes a navigation target by an id, an activity class, a fragment class, an icon and an
 * optional extras bundle. createIntent builds an explicit intent for the activity. It puts the
 * stored extras first and the call's extraData second, so a key present in both takes its value
 * from extraData.
 */
package com.melriro.telematics.screens.sidenav;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

public class SideNavDestination {

  public final Class<? extends Activity> activityClass;
  public final Class<? extends Fragment> fragmentClass;
  public final int iconRes;
  public final int destinationId;
  private Bundle extras;

  public SideNavDestination(int destinationId, Class<? extends Activity> activityClass,
      Class<? extends Fragment> fragmentClass, int iconRes) {
    this(destinationId, activityClass, fragmentClass, iconRes, (Bundle) null);
  }

  public Bundle getExtras() {
    return extras;
  }

  public Intent createIntent(Context context, Bundle extraData) {
    Intent i = new Intent(context, activityClass);
    if (extras != null) {
      i.putExtras(extras);
    }
    if (extraData != null) {
      i.putExtras(extraData);
    }
    return i;
  }

  /**
   * Replaces the stored bundle on this same instance and returns it for chaining, so every holder
   * of the object sees the new extras.
   */
  public SideNavDestination withExtras(Bundle extras) {
    this.extras = extras;
    return this;
  }

  public SideNavDestination(int destinationId, Class<? extends Activity> activityClass,
      Class<? extends Fragment> fragmentClass, int iconRes, Bundle extras) {
    this.destinationId = destinationId;
    this.activityClass = activityClass;
    this.fragmentClass = fragmentClass;
    this.iconRes = iconRes;
    this.extras = extras;
  }
}
