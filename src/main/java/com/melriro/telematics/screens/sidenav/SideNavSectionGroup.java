/*
 * A side-nav section whose child items are gathered in the constructor through the abstract
 * populateItems hook. SideNavItemList looks up each id through the provider and copies the
 * destination into a new item with that call's visibility, disabled state, title and listener. A
 * header row is drawn only when a title resource is set, and child rows show each item's icon and
 * title. A child click goes to the item's own listener if it has one, otherwise to the adapter. A
 * locked section disables its header and turns header clicks into an adapter callback carrying
 * emptyItem.
 */
package com.melriro.telematics.screens.sidenav;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import app.text.TextUtils2;

import com.melriro.telematics.ui.R;

import java.util.ArrayList;

public abstract class SideNavSectionGroup extends SideNavAdapter.SideNavBaseGroup {

  public class SideNavItemList extends ArrayList<SideNavItem> {

    private final SideNavProvider provider;

    public SideNavItemList(SideNavProvider provider) {
      this.provider = provider;
    }

    /**
     * Visible, enabled, with the destination's own title and listener.
     */
    public SideNavItem addItem(int id) {
      return addItemWithListener(id, null);
    }

    public SideNavItem addItemWithListener(int id, View.OnClickListener listener) {
      return addItemFull(id, true, false, null, listener);
    }

    public SideNavItem addVisibleItem(int id, boolean visible) {
      return addItemWithTitle(id, visible, null);
    }

    public SideNavItem addItemWithTitle(int id, boolean visible, String title) {
      return addItemFull(id, visible, false, title, null);
    }

    public SideNavItem addItemWithState(int id, boolean visible, boolean disabled) {
      return addItemFull(id, visible, disabled, null, null);
    }

    /**
     * Returns null and adds nothing when the item is not visible or the provider has no
     * destination for the id. A non-null title replaces the destination's and zeroes titleRes; for
     * example, title "X" over titleRes 5 gives titleRes 0 and title "X". A non-null listener
     * replaces the destination's listener.
     */
    public SideNavItem addItemFull(int id, boolean visible, boolean disabled, String title, View.OnClickListener listener) {
      if (visible) {
        SideNavDestination navv = provider.getDestination(id);
        if (navv != null) {
          SideNavItem nav = navv instanceof SideNavItem ? (SideNavItem) navv : new SideNavItem(navv);
          SideNavItem item = new SideNavItem(
              nav.destinationId, nav.activityClass, nav.fragmentClass,
              nav.iconRes,
              title != null ? 0 : nav.titleRes, title != null ? title : nav.title,
              nav.rowIconRes, disabled,
              listener != null ? listener : nav.clickListener);
          add(item);
          return item;
        }
      }
      return null;
    }
  }

  /**
   * Any of these views is null when the inflated layout lacks its id. Child rows check for this;
   * the header row does not.
   */
  protected static class SideNavRowHolder {

    public final ImageView arrowView;
    public final View dividerView;
    public final ImageView iconView;
    public final TextView titleView;

    public SideNavRowHolder(View row) {
      titleView = row.findViewById(R.id.row_title);
      iconView = row.findViewById(R.id.row_icon);
      arrowView = row.findViewById(R.id.row_icon_right);
      dividerView = row.findViewById(R.id.divider);
    }
  }

  /**
   * Shared placeholder with id 0 and no activity or fragment; it is what the adapter receives when
   * a locked header is clicked.
   */
  public static final SideNavItem emptyItem = new SideNavItem(0, null, null, 0, 0, 0);

  private final boolean collapsedByDefault;
  private final int iconRes;
  private boolean locked = false;
  protected final SideNavItemList items;
  private final int titleRes;

  public SideNavSectionGroup(Context context, SideNavAdapter adapter) {
    this(context, adapter, false, 0, 0);
  }

  public SideNavSectionGroup(Context context, SideNavAdapter adapter,
      boolean collapsedByDefault, int titleRes, int iconRes) {
    super(adapter);
    this.collapsedByDefault = collapsedByDefault;
    this.titleRes = titleRes;
    this.iconRes = iconRes;
    items = new SideNavItemList(adapter.provider);
    // populateItems runs inside this constructor, before a subclass's own field initializers have
    // run, so overrides must not rely on their own fields.
    populateItems(context, items);
  }

  @Override public int getChildCount() {
    return items.size();
  }

  @Override public boolean isCollapsedByDefault() {
    return collapsedByDefault;
  }

  @Override
  public View createGroupView(boolean isExpanded, View convertView, ViewGroup parent) {
    // A titleRes of 0 falls back to the base empty header view.
    if (titleRes != 0) {
      convertView = inflateRow(convertView, parent, R.layout.sidenav_list_item);
      SideNavRowHolder holder = new SideNavRowHolder(convertView);
      holder.dividerView.setVisibility(View.VISIBLE);
      holder.titleView.setText(titleRes);
      holder.iconView.setVisibility(View.GONE);
      if (iconRes != 0) {
        holder.iconView.setImageResource(iconRes);
        holder.iconView.setVisibility(View.VISIBLE);
      }
      holder.arrowView.setVisibility(View.VISIBLE);
      holder.arrowView.setImageResource(
          isExpanded ? R.drawable.ic_arrow_drop_up_black_24dp : R.drawable.ic_arrow_drop_down_black_24dp);
      // The freshly inflated header is disabled only while the section is locked.
      if (isLocked()) {
        convertView.setEnabled(false);
      }
      return convertView;
    } else {
      return super.createGroupView(isExpanded, convertView, parent);
    }
  }

  protected int getChildLayout(int childPosition) {
    return R.layout.sidenav_list_item;
  }

  @Override
  public View getChildView(int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
    convertView = inflateRow(convertView, parent, getChildLayout(childPosition));
    SideNavRowHolder holder = new SideNavRowHolder(convertView);
    if (holder.dividerView != null) {
      holder.dividerView.setVisibility(View.GONE);
    }
    if (holder.arrowView != null) {
      holder.arrowView.setVisibility(View.GONE);
    }
    SideNavItem item = items.get(childPosition);
    if (holder.iconView != null) {
      if (item.rowIconRes != 0) {
        holder.iconView.setImageResource(item.rowIconRes);
        holder.iconView.setVisibility(View.VISIBLE);
      } else {
        holder.iconView.setVisibility(View.GONE);
      }
    }
    if (holder.titleView != null) {
      // A non-blank string title takes priority over titleRes; with neither, the title view keeps
      // the layout's text.
      if (!TextUtils2.isBlank(item.title)) {
        holder.titleView.setText(item.title);
      } else if (item.titleRes != 0) {
        holder.titleView.setText(item.titleRes);
      }
    }
    if (item.disabled) {
      convertView.setEnabled(false);
    }
    return convertView;
  }

  /**
   * Every child row reports the same view type, 0.
   */
  @Override public int getChildType(int childPosition) {
    return 0;
  }

  @Override public void onChildClick(ExpandableListView parent, View view, int childPosition, long id) {
    SideNavItem item = items.get(childPosition);
    View.OnClickListener listener = item.clickListener;
    if (listener != null) {
      // A listener set on the item takes the click; only items without one reach the adapter's
      // onItemClicked.
      listener.onClick(view);
    } else {
      getAdapter().onItemClicked(item);
    }
  }

  public boolean isLocked() {
    return locked;
  }

  protected abstract void populateItems(Context context, SideNavItemList items);

  protected void setLocked(boolean locked) {
    this.locked = locked;
  }

  @Override public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
    // A locked header consumes the click, so the group never toggles, and the adapter is told with
    // emptyItem.
    if (isLocked()) {
      getAdapter().onItemClicked(emptyItem);
      return true;
    }
    // Sections that are expanded by default return true, so tapping their header cannot collapse
    // them; collapsible sections return false and toggle.
    return !isCollapsedByDefault();
  }
}
