package com.melriro.maps4;

import app.geocoding.LatLng2;
import util.graphics.color.Colors;

import java.util.List;

/**
 * Describes a line
 */
public class Line implements BaseMap.Copyable<Line> {

	// The line points
	protected List<? extends LatLng2> points;

	// Any tag to attach to this line
	protected Object tag;

	// The color
	protected int color;

	// The line width
	protected float width;

	// The line visibility
	protected boolean visible=true;

	// Z index
	protected int zIndex;

	// Public constructor
	public Line(List<? extends LatLng2> points, Object tag, int color, float width, int zIndex) {
		this.points=points;
		this.tag=tag;
		this.color=color;
		this.width=width;
		this.zIndex=zIndex;
		this.visible=true;
	}

	/**
	 * Shares the points list and tag by reference; the points themselves are not copied.
	 */
	public Line(Line other){
		this.copyFrom(other);

	}

	/**
	 * Ignores this and copies the argument.
	 */
	public Line copy(Line other) {
		return new Line(other);
	}

	/**
	 * Gets the zIndex
	 *
	 * @return the zIndex
	 */
	public int getZIndex() {
		return zIndex;
	}

	/**
	 * Points and tag are compared by reference, so editing the same points list in place is not
	 * seen as a change. Assign a new list instead.
	 */
	@Override
	public boolean isSameAs(Line other) {
		return  this.visible==other.visible &&
			this.points==other.points &&
			this.width==other.width &&
			this.color==other.color &&
			this.zIndex==other.zIndex &&
			this.tag==other.tag;
	}

	public Line setAlpha(float alpha)
	{
		// Alpha 0..1 is scaled to 0..255 and truncated, e.g. 0.5 becomes 127.
		this.color= Colors.setAlpha(this.color, (int)(alpha*255));
		return this;
	}

	public Line setColor(int to)
	{
		this.color=to;
		return this;
	}
	public void copyFrom(Line other){
		this.points=other.points;
		this.tag=other.tag;
		this.color=other.color;
		this.width=other.width;
		this.zIndex=other.zIndex;
		this.visible=other.visible;
	}

	public Line setVisible(boolean to)
	{
		this.visible=to;
		return this;
	}
}
