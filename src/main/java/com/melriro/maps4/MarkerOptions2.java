/*
 * Holds the settings for one map marker: position, icon, anchor, z-index, title, snippet, tag, and
 * the visible, flat and selected flags. Fluent setters return this so calls chain. The copy
 * constructor and copy both go through copyFrom, which copies every one of those fields, and
 * isSameAs compares all of them. Together they let a caller keep a snapshot and later test whether
 * the options have changed. hide stands apart from the option fields and acts only on the view
 * passed in.
 */
package com.melriro.maps4;

import android.graphics.drawable.Drawable;
import android.view.View;

import app.geocoding.LatLng2;
import app.text.TextUtils2;

public class MarkerOptions2 implements BaseMap.Copyable<MarkerOptions2> {
    protected LatLng2 position;
    protected boolean visible = true;
    /**
     * The anchor defaults to (0.5, 1.0), and setAnchor always replaces both values together.
     */
    protected float anchorU = 0.5F;
    protected float anchorV = 1.0F;
    protected Object tag;
    protected Drawable icon;
    protected int zIndex;
    protected boolean flat = false;
    protected boolean selected = false;
    protected String title;
    protected String snippet;

    public MarkerOptions2() {

    }

    public MarkerOptions2(MarkerOptions2 other) {
        copyFrom(other);
    }

    @Override
    public MarkerOptions2 copy(MarkerOptions2 other) {
        // Ignores this instance, so the result is built from other alone and reflects none of this
        // object's fields.
        return new MarkerOptions2(other);
    }

    @Override
    public void copyFrom(MarkerOptions2 other) {
        // Plain assignment, so icon, tag and position are shared with other, not cloned; both
        // option sets point at the same Drawable.
        this.position = other.position;
        this.icon = other.icon;
        this.zIndex = other.zIndex;
        this.anchorU = other.anchorU;
        this.anchorV = other.anchorV;
        this.title = other.title;
        this.snippet = other.snippet;
        this.tag = other.tag;
        this.visible = other.visible;
        this.flat = other.flat;
        this.selected = other.selected;
    }

    /** Hides the given view and returns it. */
    public View hide(View view) {
        view.setVisibility(View.GONE);
        return view;
    }

    /**
     * Icon and tag match only when they are the same object. Anchors use float ==, so a NaN anchor
     * never matches, even itself. A null position matches only another null.
     */
    @Override
    public boolean isSameAs(MarkerOptions2 other) {
        return  this.visible == other.visible &&
                this.flat == other.flat &&
                this.selected == other.selected &&
                this.icon == other.icon &&
                this.zIndex == other.zIndex &&
                this.anchorU == other.anchorU &&
                this.anchorV == other.anchorV &&
                this.tag == other.tag &&
                ((this.position==other.position) || (this.position!=null && this.position.equals(other.position))) &&
                TextUtils2.isSameText(this.title, other.title) &&
                TextUtils2.isSameText(this.snippet, other.snippet);
    }

    public Object getTag() {
        return tag;
    }

    public MarkerOptions2 setTag(Object tag) {
        this.tag = tag;
        return this;
    }

    public Drawable getIcon() {
        return icon;
    }

    public LatLng2 getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public boolean isFlat() {
        return flat;
    }

    public MarkerOptions2 setFlat(boolean flat) {
        this.flat = flat;
        return this;
    }

    public boolean isSelected() {
        return selected;
    }

    public MarkerOptions2 setSelected(boolean selected) {
        this.selected = selected;
        return this;
    }

    public MarkerOptions2 setVisible(boolean visible) {
        this.visible = visible;
        return this;
    }

    /**
     * Neither anchor value is range-checked; both are stored exactly as given.
     */
    public MarkerOptions2 setAnchor(float anchorU, float anchorV) {
        this.anchorU = anchorU;
        this.anchorV = anchorV;
        return this;
    }

    public MarkerOptions2 setZIndex(int zIndex) {
        this.zIndex = zIndex;
        return this;
    }

    public MarkerOptions2 setTitle(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions2 setSnippet(String snippet) {
        this.snippet = snippet;
        return this;
    }

    public MarkerOptions2 setIcon(Drawable icon) {
        this.icon = icon;
        return this;
    }

    /**
     * Null is accepted here and handled by the identity check in isSameAs.
     */
    public MarkerOptions2 setPosition(LatLng2 position) {
        this.position = position;
        return this;
    }

}
