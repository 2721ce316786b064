/*
 * Collects label/value items and lays them out as `TextView`s inside one container. `addItem` only
 * queues a `PropertyItem`, and nothing appears until `render` rebuilds the container from the
 * queue. `clear` removes both the views and the queued items, so call `render` again after adding
 * new items.
 */
package com.norlerix.camera;

import android.app.Activity;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/*
    Renders information items at once to ViewGroup object
 */
public class InfoPanel
{
    private final String tag = "SAS-Informator";

    /**
     * Raw list of `PropertyItem`. `render` casts each element, so any other type added here throws
     * `ClassCastException` there.
     */
    public List items = new ArrayList();
    private ViewGroup container;
    private Activity activity;


    public InfoPanel(Activity a, ViewGroup v)
    {
        activity = a;
        container = v;
    }


    public void clear()
    {
        container.removeAllViews();

        items.clear();
    }


    public void addItem(int keyIndex, String keyName, String keyValue, Boolean isEven)
    {
        PropertyItem prop = new PropertyItem(
                keyIndex,
                "",
                keyName,
                keyValue,
                "", false);

        // mark this property as selectable parameter
        prop.selectable = isEven;

        items.add(prop);
    }


    public void render()
    {
        int a1;
        PropertyItem prop;

        // hide all items for smooth rendering
        container.setVisibility(View.INVISIBLE);

        // destroy all pevious views
        container.removeAllViews();

        // Views are added in the order the items were queued, label before value for each item.
        for(a1 = 0; a1 < items.size(); a1++)
        {
            prop = (PropertyItem)items.get(a1);


            // An empty label creates no label view, so an item with both label and value empty
            // adds nothing.
            if (prop.label.length() > 0)
            {
                // add label
                TextView lbl = new TextView(activity);

                lbl.setText(prop.label);
                lbl.setTypeface(Theme.typeface);
                lbl.setTextColor(Color.WHITE);
                lbl.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f);

                container.addView(lbl);

                // Layout params exist only after `addView` and come from the container. The cast
                // assumes the container yields `MarginLayoutParams`.
                ViewGroup.MarginLayoutParams lp1 = (ViewGroup.MarginLayoutParams)lbl.getLayoutParams();
                // modify margins

                int marginRight = 5;
                // A label followed by a value gets a 5 margin so the pair stays close; a lone
                // label gets 25, the same gap left after a value. For example, "ISO" with "100"
                // gets 5, then 25 after "100".
                if (prop.value.length() <= 0) marginRight = 25;

                lp1.setMargins(0, 0, marginRight, 0);   // left, top, right, bottom
            }


            if (prop.value.length() > 0)
            {
                // add value
                TextView va = new TextView(activity);

                va.setText(prop.value);
                va.setTextColor(Color.WHITE);
                va.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10f);

                container.addView(va);

                ViewGroup.MarginLayoutParams lpv1 = (ViewGroup.MarginLayoutParams)va.getLayoutParams();
                lpv1.setMargins(0, 0, 25, 0);   // left, top, right, bottom
            }
        }


        // show rendered items
        container.setVisibility(View.VISIBLE);
    }
}
