/*
 * Abstract source of side-nav content: a subclass maps destination ids to destinations and builds
 * the group list for an adapter. The adapter then calls each SideNavGroup for views, counts, types
 * and clicks.
 */
package com.melriro.telematics.screens.sidenav;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import java.util.ArrayList;

public abstract class SideNavProvider {

  /**
   * Only this single-argument add applies the check: a group with no children is dropped and false
   * is returned, so empty sections never reach the list.
   */
  public static class SideNavGroupList extends ArrayList<SideNavGroup> {
    @Override
    public boolean add(SideNavGroup object) {
      return object.getChildCount() > 0 && super.add(object);
    }
  }

  public interface SideNavClickListener {
    void onItemClicked(SideNavItem item);
  }

  public interface SideNavGroup {
    View createGroupView(boolean isExpanded, View convertView, ViewGroup parent);
    int getChildCount();
    int getChildType(int childPosition);
    View getChildView(int childPosition, boolean isLastChild, View convertView, ViewGroup parent);
    int getGroupType(int groupPosition);
    boolean isChildSelectable(int childPosition);
    boolean isCollapsedByDefault();
    boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id);
    void onChildClick(ExpandableListView parent, View view, int childPosition, long id);
  }

  /**
   * May return null; SideNavItemList then adds nothing for that id.
   */
  public abstract SideNavDestination getDestination(int destinationId);
  public abstract SideNavGroupList createGroups(Context context, SideNavAdapter adapter);
}
