/*
 * Adapts groups built by a SideNavProvider to an ExpandableListView, passing every group and child
 * query to the group object at that position. The constructor builds the groups once with no list
 * view. attachListView rebuilds them and, when given a list view, sets single-choice mode,
 * installs click listeners that forward to the groups, and expands or collapses each group.
 * Expansion is remembered per group class in expandedTypes, so a collapsed-by-default group the
 * user opened comes back expanded after the groups are recreated. Item clicks from the groups
 * return through onItemClicked and go to the listener given at construction.
 */
package com.melriro.telematics.screens.sidenav;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;

import com.melriro.telematics.ui.R;

import java.util.HashSet;
import java.util.Set;

public class SideNavAdapter extends BaseExpandableListAdapter implements SideNavProvider.SideNavClickListener {

  /**
   * Default group behaviour: the header is the empty_view layout, every child is selectable, and
   * the group type is -1.
   */
  abstract static class SideNavBaseGroup implements SideNavProvider.SideNavGroup {

    private SideNavAdapter adapter;

    public SideNavBaseGroup(SideNavAdapter adapter) {
      this.adapter = adapter;
    }

    @Override
    public View createGroupView(boolean isExpanded, View convertView, ViewGroup parent) {
      return LayoutInflater.from(parent.getContext()).inflate(R.layout.empty_view, parent, false);
    }

    /**
     * convertView is ignored, so every call inflates a new row.
     */
    public View inflateRow(View convertView, ViewGroup parent, int layout) {
      return LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
    }

    protected SideNavAdapter getAdapter() {
      return adapter;
    }

    @Override
    public boolean isChildSelectable(int childPosition) {
      return true;
    }

    @Override
    public int getGroupType(int groupPosition) {
      return -1;
    }
  }

  /**
   * Stores classes rather than instances so that the state survives createGroups producing new
   * group objects. Only classes of collapsed-by-default groups are ever added.
   */
  private final Set<Class<?>> expandedTypes = new HashSet<>();
  private final SideNavProvider.SideNavClickListener listener;
  final SideNavProvider provider;
  private SideNavProvider.SideNavGroupList groups;

  public SideNavAdapter(Context context, SideNavProvider provider, SideNavProvider.SideNavClickListener listener) {
    this.listener = listener;
    this.provider = provider;
    // With a null list view this only builds the groups; listeners and expansion are applied by a
    // later call that passes a real list view.
    attachListView(context, null);
  }

  @Override public void onItemClicked(SideNavItem item) {
    listener.onItemClicked(item);
  }

  public void attachListView(Context context, ExpandableListView listView) {
    groups = provider.createGroups(context, this);
    notifyDataSetChanged();
    if (listView != null) {
      listView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
      listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
        @Override public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
          // The group's return value decides the toggle: true consumes the click and leaves the
          // group as it is, false lets the list expand or collapse it.
          return groups.get(groupPosition).onGroupClick(parent, v, groupPosition, id);
        }
      });
      listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
        @Override
        public boolean onChildClick(ExpandableListView parent, View view, int groupPosition, int childPosition, long id) {
          // Child clicks mark the row selected and are always reported as handled, whatever the
          // group does with them.
          view.setSelected(true);
          groups.get(groupPosition).onChildClick(parent, view, childPosition, id);
          return true;
        }
      });
      // A group is collapsed only if it is collapsed by default and its class was not opened
      // before; every other group is expanded.
      for (SideNavProvider.SideNavGroup group : groups) {
        if (group.isCollapsedByDefault() && !expandedTypes.contains(group.getClass())) {
          listView.collapseGroup(groups.indexOf(group));
        } else {
          listView.expandGroup(groups.indexOf(group));
        }
      }
    }
  }

  @Override
  public int getChildType(int groupPosition, int childPosition) {
    return groups.get(groupPosition).getChildType(childPosition);
  }

  @Override
  public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
    return groups.get(groupPosition).getChildView(childPosition, isLastChild, convertView, parent);
  }

  @Override
  public int getChildrenCount(int groupPosition) {
    return groups.get(groupPosition).getChildCount();
  }

  @Override
  public Object getChild(int groupPosition, int childPosition) {
    return null;
  }

  /**
   * Ids are plain positions, which is why hasStableIds reports false.
   */
  @Override
  public long getChildId(int groupPosition, int childPosition) {
    return childPosition;
  }

  @Override
  public Object getGroup(int groupPosition) {
    return groups.get(groupPosition);
  }

  @Override
  public int getGroupCount() {
    return groups.size();
  }

  @Override
  public long getGroupId(int groupPosition) {
    return groupPosition;
  }

  @Override
  public int getGroupType(int groupPosition) {
    return groups.get(groupPosition).getGroupType(groupPosition);
  }

  @Override
  public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
    return groups.get(groupPosition).createGroupView(isExpanded, convertView, parent);
  }

  @Override
  public boolean hasStableIds() {
    return false;
  }

  @Override
  public boolean isChildSelectable(int groupPosition, int childPosition) {
    return groups.get(groupPosition).isChildSelectable(childPosition);
  }

  @Override public void onGroupCollapsed(int groupPosition) {
    // Removing the class means the next rebuild applies that group's default state again.
    expandedTypes.remove(groups.get(groupPosition).getClass());
  }

  @Override public void onGroupExpanded(int groupPosition) {
    SideNavProvider.SideNavGroup group = groups.get(groupPosition);
    // Groups that are expanded by default need no record, because attachListView expands them
    // anyway.
    if (group.isCollapsedByDefault()) {
      expandedTypes.add(group.getClass());
    }
  }

}
