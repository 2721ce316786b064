package com.norlerix.camera;

import android.widget.TextView;

public class LabelCollapser
{
    private final String logTag = "SAS-LabelCollapser";

    TextView textView = null;
    String fullText = "";
    String moreLabel = "Show more...";
    String lessLabel = "Less...";
    int maxLength = 100;
    Boolean expanded = false;


    /**
     * Null or empty label strings keep the defaults. A null TextView means nothing is displayed
     * and no click handler is set.
     */
    public LabelCollapser(TextView tv, String origText, Boolean isExpanded, String moreStr, String lessStr)
    {
        textView = tv;
        fullText = origText;
        expanded = isExpanded;

        // validate moreLabel
        if (moreStr != null && !moreStr.equals("")) moreLabel = moreStr;
        if (lessStr != null && !lessStr.equals("")) lessLabel = lessStr;


        // modify text on textView
        if (textView != null)
        {
            // display current state
            updateText();

            // modify text related props
            textView.setClickable(true);

            textView.setOnClickListener(new LabelClickListener(this));
        }
    }


    /**
     * Requires a non-null textView.
     */
    final void updateText()
    {
        // decide to expand or collapse
        if (expanded)
            textView.setText(fullText + " " + lessLabel);
        else
            textView.setText(this.getCollapsedText() + " " + moreLabel);

    }


    /**
     * Texts of up to 100 characters stay whole. Longer ones are cut to 100 characters plus "...", so
     * 150 characters give the first 100 and "...".
     */
    private String getCollapsedText()
    {
        if (fullText.length() <= maxLength)
        {
            return fullText;
        }
        else
        {
            return fullText.substring(0, maxLength) + "...";
        }
    }
}
