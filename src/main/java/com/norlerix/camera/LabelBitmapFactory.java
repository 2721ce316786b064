/*
 * Draws a label bitmap of the given dp size: a rounded outline, a centred title and a smaller
 * subtitle below it. Everything is drawn white, or in `Theme.selectedColor` when selected, with a
 * black shadow.
 */
package com.norlerix.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.norlerix.camera.util.DisplayUtils;

public class LabelBitmapFactory {
	
	public static Bitmap createLabelBitmap(Context c, int widthDp, int heightDp, String lblTitle, String lblSubtitle, Boolean asSelected) {
		float imgWidth = DisplayUtils.dpToPx(widthDp, c);
		float imgHeight = DisplayUtils.dpToPx(heightDp, c);
		
		// Both values are a quarter of the height. For example, 80 px tall gives a 20 px title
		// font and a 20 px band that is split above and below the outline.
		float fontSize = imgHeight / 4;
		float textSpace = imgHeight / 4;
		
		
		Bitmap output = Bitmap.createBitmap(
				Math.round(imgWidth), 
				Math.round(imgHeight), 
				Bitmap.Config.ARGB_8888);
		
		Canvas canvas = new Canvas(output);
		
		// main paint
		Paint paint = new Paint();
		
		paint.setAntiAlias(true);
		paint.setTextAlign(Paint.Align.CENTER);
		
		
		if (asSelected)
			paint.setColor(Theme.selectedColor);
		else
			paint.setColor(Color.WHITE);
		
		float strokeWidth = DisplayUtils.dpToPx(1f, c);
		
		// The shadow radius equals the 1 dp stroke, so the outline and both texts get a small
		// black offset shadow.
		paint.setShadowLayer(strokeWidth, 1f, 1f, Color.BLACK);
		
		// paint border around text
		RectF rect = new RectF(
				strokeWidth,
				strokeWidth + textSpace / 2,
				imgWidth - strokeWidth * 2,
				imgHeight - strokeWidth - textSpace / 2);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(strokeWidth);
		// The rectangle is inset by half the text band at top and bottom. For example, 80 px with
		// a 2 px stroke gives the range 12 to 68 px.
		canvas.drawRoundRect(rect, DisplayUtils.dpToPx(4f, c), DisplayUtils.dpToPx(4f, c), paint);
		
		// paint texts
		paint.setStyle(Paint.Style.FILL);
		paint.setTextSize(fontSize);
		// The title baseline sits just above the vertical centre, which is half the height minus
		// the stroke.
		canvas.drawText(lblTitle, imgWidth / 2, imgHeight / 2 - strokeWidth, paint);
		
		// The subtitle size is the band minus the stroke. For example, 20 − 2 = 18 px, with the
		// baseline at 80 − 20 = 60 px.
		paint.setTextSize(textSpace - strokeWidth);
		canvas.drawText(lblSubtitle, imgWidth / 2, imgHeight - textSpace, paint);
        
        return output;
	}
}
