/*
 * Shows toasts with text, either plain and short or long with a tinted background and colored
 * text; each colored helper parses one fixed hex background color with white text and hands both
 * to subToastColor, which does the tinting.
 */
package com.ralnetra.litegoldpricemelon;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

public class ClsToast {

	public void subNShow(Context coContext, String cstrText) {
		// Plain toasts use LENGTH_SHORT, while every colored toast from subToastColor uses
		// LENGTH_LONG.
		Toast.makeText(coContext, cstrText, Toast.LENGTH_SHORT).show();
	}

	public void subGreenShow(Context coContext, String cstrText) {
		// Color.parseColor turns "#00BB00" into an opaque int color (alpha FF), so the tint has no
		// transparency.
		subToastColor(coContext, cstrText, Color.parseColor("#00BB00"), Color.parseColor("#FFFFFF"));
	}

	public void subYellowShow(Context coContext, String cstrText) {
		subToastColor(coContext, cstrText, Color.parseColor("#CCCC00"), Color.parseColor("#FFFFFF"));
	}

	public void subOrangeShow(Context coContext, String cstrText) {
		subToastColor(coContext, cstrText, Color.parseColor("#FA9D00"), Color.parseColor("#FFFFFF"));
	}

	public void subRedShow(Context coContext, String cstrText) {
		subToastColor(coContext, cstrText, Color.parseColor("#FF0000"), Color.parseColor("#FFFFFF"));
	}

	/**
	 * SRC_IN tints the toast background but keeps its shape, where getView() returns the default
	 * layout with android.R.id.message as a TextView. A toast without a view is shown untinted.
	 */
	public void subToastColor(Context coContext, String cstrText, int ciBgColor, int ciFgColor) {
		Toast toast = Toast.makeText(coContext, cstrText, Toast.LENGTH_LONG);
        // getView can return null, which is why tinting is skipped and the toast still shows.
        View view = toast.getView();
        if (view != null) {
            view.getBackground().setColorFilter(ciBgColor, PorterDuff.Mode.SRC_IN);
            TextView text = view.findViewById(android.R.id.message);
            text.setTextColor(ciFgColor);
        }
        toast.show();

	}
}
