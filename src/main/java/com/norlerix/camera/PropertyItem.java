/*
 * A plain holder for one property entry with public fields. The constructor sets the identifying
 * values and the enabled flag, and copyFrom copies only the display details from another item.
 */
package com.norlerix.camera;

import android.graphics.Bitmap;

public class PropertyItem {
    private final String logTag = "SAS-PropertyItemData";            			
	public int		type = 0;
	public String 	name = "";
	public String 	label = "";
	public String	value = "";
	public String	unit = "";
	public String	caption = "";
	public String 	description = "";
	public String   summary;
	public int 		width = 0;
	public int		height = 0;
	public int		orientation = 0;
	public Boolean 	enabled = true; 
	public Boolean	visible = true;
	public Boolean	selectable = true;
	public Boolean	editable = true;	
	public Boolean	checkable = true;
	public Boolean	expanded = false;
	public Bitmap 	thumbnail = null;
	
	public PropertyItem(int t, String n, String l, String v, String u, Boolean e) {
		type = t;
		this.name = n;
		label = l;
		value = v;
		unit = u;
		enabled = e;
		expanded = false;
	}
	
	/**
	 * Leaves type, name, label, value, unit and the flags untouched. The thumbnail reference is
	 * assigned, so both items point to the same Bitmap.
	 */
	public void copyFrom(PropertyItem i)	{
		caption = i.caption;	
		description = i.description;
		width = i.width;
		height = i.height;
		orientation = i.orientation;	
		summary = i.summary;		
		thumbnail = i.thumbnail;		
	}		
}
