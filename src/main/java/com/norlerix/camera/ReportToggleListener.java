/*
 * Switches the report list between visible and gone on each click.
 */
package com.norlerix.camera;

import android.view.View;
import android.widget.LinearLayout;

class ReportToggleListener implements View.OnClickListener
{
    final CameraRating rating;

    ReportToggleListener(CameraRating r)
    {
        this.rating = r;
    }

    @Override
    public void onClick(View v)
    {
        // The search runs inside the clicked view, so `list_report` must be a descendant of that
        // view.
        LinearLayout reportView = v.findViewById(R.id.list_report);

        if (reportView.getVisibility() == View.GONE)
        {
            reportView.setVisibility(View.VISIBLE);
        }
        else
        {
            reportView.setVisibility(View.GONE);
        }
    }
}
