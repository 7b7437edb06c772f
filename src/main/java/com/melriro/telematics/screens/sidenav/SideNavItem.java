/*
 * Extends a destination with what a side-nav row needs: a title as a string or a resource id, a
 * row icon, a disabled flag and an optional click listener. Every constructor leads to the
 * nine-argument one, which uses the four-argument superclass constructor and so leaves the extras
 * null.
 */
package com.melriro.telematics.screens.sidenav;

import android.app.Activity;
import android.view.View;

import androidx.fragment.app.Fragment;

/**
* Represents a destination that can be selected.
 */
public class SideNavItem extends SideNavDestination {

  public final boolean disabled;
  public final View.OnClickListener clickListener;
  public final int rowIconRes;
  public final int titleRes;
  public final String title;

  /**
   * Copies a plain destination: its icon doubles as the row icon, titleRes is 0, title is null,
   * and the source's extras are not carried over.
   */
  public SideNavItem(SideNavDestination item) {
    this(item.destinationId, item.activityClass, item.fragmentClass, item.iconRes, 0, item.iconRes);
  }

  public SideNavItem(int destinationId, Class<? extends Activity> activityClass, Class<? extends Fragment> fragmentClass,
      int iconRes, String title, int rowIconRes) {
    // A string title sets titleRes to 0; the item is enabled and has no listener.
    this(destinationId, activityClass, fragmentClass, iconRes, 0, title, rowIconRes, false, null);
  }

  public SideNavItem(int destinationId, Class<? extends Activity> activityClass, Class<? extends Fragment> fragmentClass,
      int iconRes, int titleRes, int rowIconRes) {
    // A resource title leaves the string title null; the item is enabled and has no listener.
    this(destinationId, activityClass, fragmentClass, iconRes, titleRes, null, rowIconRes, false, null);
  }

  public SideNavItem(int destinationId, Class<? extends Activity> activityClass, Class<? extends Fragment> fragmentClass,
      int iconRes, int titleRes, String title, int rowIconRes, boolean disabled,
      View.OnClickListener clickListener) {
    super(destinationId, activityClass, fragmentClass, iconRes);
    this.titleRes = titleRes;
    this.title = title;
    this.rowIconRes = rowIconRes;
    this.disabled = disabled;
    this.clickListener = clickListener;
  }
}
