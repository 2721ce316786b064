/*
 * Builds a contact-sheet JPEG from a photo file. The sheet has a header with device and EXIF
 * details, two rows of three full-resolution crops, and a downscaled copy of the whole photo with
 * numbered frames showing where each crop was taken. processPhoto drives the steps: decode the
 * photo, layoutSheet, drawPreviewImage, six drawPhotoCell calls, drawExifText, then saveJpeg.
 * sourceBitmap, sheetCanvas and the size fields are shared between these steps, so layoutSheet
 * must run before any drawing. cellIndex advances once per cell and sets each crop's grid slot and
 * label.
 */
package com.norlerix.camera;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.media.ExifInterface;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class PhotoCropMaker {
	Activity activity;
	
	Canvas sheetCanvas;
	/**
	 * Width of the sheet bitmap; processPhoto rejects photos that are not wider than this.
	 */
	int viewWidth =  0;	
	int offsetX = 0;	
	int cellWidth = 0;
	int cellHeight = 0;
	Bitmap sourceBitmap = null;
	Bitmap sheetBitmap = null;
	/**
	 * Zero-based position of the next crop; processPhoto resets it, and drawPhotoCell uses it for
	 * the grid slot and the label number, then increments it.
	 */
	int cellIndex = 0;
	int margin = 10;
	int columnCount = 3;
	int headerHeight = 50;
	int infoHeight = 0;
	int gridTop = 0;
	int scaledWidth = margin;
	int scaledHeight = margin;
	String sourcePath = ""; 
	/**
	 * Smallest ratio difference seen so far; aspectRatioName resets it before each chain of
	 * checkRatio calls.
	 */
	private double bestRatioDiff;
	Canvas sourceCanvas;
	private final String logTag = "SAS-PhotoCropMaker";	
		
	public PhotoCropMaker(Activity activity, int viewport_width){
		this.activity = activity;
		this.viewWidth = viewport_width;
		// Three cells with margins fill the view width. Example: for viewWidth 1080, (1080 - 20) /
		// 3 = 353.33, rounded to 353, minus 20 gives cellWidth 333.
		cellWidth = Math.round((viewWidth - margin * 2.0f)/3.0f) - margin * 2;
		cellHeight = 200;
		if (AppConfig.debugEnabled) Log.i(logTag, "Sample: " + cellWidth + "x" + cellHeight);
	}
	
	/**
	 * Maps a source x coordinate onto the downscaled preview. Example: with a source 4000 wide and
	 * scaledWidth 1029, x = 200 maps to 51.
	 */
	private int scaleSheetX (int x) {
		return Math.round(x * (float) scaledWidth / sourceBitmap.getWidth());		
	}
	
	private int scaleSheetY (int y) {
		return Math.round(y * (float) scaledHeight / sourceBitmap.getHeight());			
	}						
	/**
	 * Returns true only when testValue is strictly closer than every earlier candidate and records
	 * the new best, so the order of calls matters.
	 */
	private Boolean checkRatio(double controlValue, double testValue, String aspectName) {
		Boolean result;
		double d;
		result = false;
		d = Math.abs(controlValue - testValue);
		if (d < bestRatioDiff) { 
			result = true;
		    bestRatioDiff = d;
	 	}
		return result;
	}
	
	/**
	 * The sheet is laid out from top to bottom. The header runs from margin to gridTop. The crop
	 * grid takes infoHeight, which holds two rows of cells. The preview image comes last. Example:
	 * a 4000x3000 source with cellWidth 333 gives scaledWidth 1029 and scaledHeight round(3000 /
	 * 3.887) = 772, so the sheet is 60 + 430 + 10 + 772 = 1272 tall.
	 */
	private void layoutSheet () {
		infoHeight = margin * 3 + cellHeight * 2;	
		gridTop = headerHeight + margin;
		scaledWidth = margin * 3 + cellWidth * 3;
		if (sourceBitmap.getWidth() > scaledWidth){ 
			float sourceAspect = (float) sourceBitmap.getWidth() / scaledWidth;
			scaledHeight = Math.round(sourceBitmap.getHeight() / sourceAspect);	
		}
		else {
			scaledWidth = sourceBitmap.getWidth();
			scaledHeight = sourceBitmap.getHeight();
		}
		if (AppConfig.debugEnabled) Log.i(logTag, "Source: " + sourceBitmap.getWidth() + "x" + sourceBitmap.getHeight());
		if (AppConfig.debugEnabled) Log.i(logTag, "Resize: " + scaledWidth + "x" + scaledHeight);
		sheetBitmap = Bitmap.createBitmap(viewWidth, gridTop + infoHeight + margin + scaledHeight, Bitmap.Config.ARGB_8888);
		sheetCanvas = new Canvas(sheetBitmap);
		
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
		p.setColor(Color.BLACK);
		sheetCanvas.drawRect(0, 0, sheetBitmap.getWidth(), sheetBitmap.getHeight(), p);
		p.setColor(Color.DKGRAY);
		sheetCanvas.drawRect(margin, margin, viewWidth - margin, gridTop, p);	
		// Wrapping sourceBitmap in a Canvas needs a mutable bitmap, which is why processPhoto
		// decodes with inMutable.
		sourceCanvas = new Canvas(sourceBitmap);		 		
	}
	
	/**
	 * Draws each crop in two places. First it frames the crop's area on the downscaled preview, at
	 * margin plus the scaled coordinates below the grid. Then it copies the full-resolution crop
	 * into its grid slot and frames it there. The crop rectangle must lie inside sourceBitmap, or
	 * createBitmap throws.
	 */
	private void drawPhotoCell(int cellX, int cellY) {
		int sx = 0;
		int sy = 0;
		Bitmap cellBitmap = Bitmap.createBitmap(sourceBitmap, cellX, cellY, cellWidth, cellHeight);

		sx = scaleSheetX(cellX);
		sx = sx + margin;
		sy = scaleSheetY(cellY);
		sy = sy + gridTop;		
		sy = sy + infoHeight;
		drawCellFrame(sx, sy, scaleSheetX(cellWidth), scaleSheetY(cellHeight), cellIndex + 1);
		if (AppConfig.debugEnabled) Log.i(logTag, "Sindex: " + cellIndex);
		// map the cell index to its column (sx) and row (sy) in the 3x3 grid
		if (cellIndex == 0) { sx = 0; sy = 0;}
		if (cellIndex == 1) { sx = 1; sy = 0;}
		if (cellIndex == 2) { sx = 2; sy = 0;}
		if (cellIndex == 3) { sx = 0; sy = 1;} 
		if (cellIndex == 4) { sx = 1; sy = 1;}
		if (cellIndex == 5) { sx = 2; sy = 1;}
		if (cellIndex == 6) { sx = 0; sy = 2;}
		if (cellIndex == 7) { sx = 1; sy = 2;}
		if (cellIndex == 8) { sx = 2; sy = 2;}
		
		// Converts the column and row into pixels. Example: cellIndex 4 is column 1 and row 1, so
		// with cellWidth 333 it is placed at x = 10 + 343 = 353 and y = 10 + 210 + 50 + 10 = 280.
		sx = margin + sx * (cellWidth + margin);
		sy = margin + sy * (cellHeight + margin);
		sy = sy + headerHeight;			
		sy = sy + margin;	
		sheetCanvas.drawBitmap(cellBitmap, sx, sy, null);
		drawCellFrame(sx, sy, cellWidth, cellHeight, cellIndex + 1);
		if (AppConfig.debugEnabled) Log.d(logTag, "index: " + cellIndex + " sx: " + sx + " sy: " + sy);		
		if (AppConfig.debugEnabled) Log.i(logTag, "-------------------------");
		cellIndex++;
	}		
	
	/**
	 * The rectangle ends at w - 1 and h - 1 so the frame covers exactly w x h pixels. An index of
	 * 0 draws the frame without a number.
	 */
	private void drawCellFrame(int x, int y, int w, int h, int index) {
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
		p.setColor(Color.WHITE);
		p.setStrokeWidth(1);
        p.setStyle(Paint.Style.STROKE);
		sheetCanvas.drawRect(x, y, x + w - 1 , y + h - 1, p);
		if (index > 0) {
			p.setTextAlign(Paint.Align.CENTER);
			p.setTextSize(15);
	        p.setStyle(Paint.Style.FILL);
	        p.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));			
			sheetCanvas.drawText(String.valueOf(index), x + 10, y + 15, p);	
		}
	}
	
	private void drawCaption(int x, int y, String s) {
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
		p.setColor(Color.WHITE);		        
		p.setStyle(Paint.Style.FILL);
		p.setTextAlign(Paint.Align.LEFT);
		p.setTextSize(18);
		p.setStyle(Paint.Style.FILL);
		p.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
		sheetCanvas.drawText(s, x, y, p);
	}
				
	/**
	 * Returns the result of compress at quality 100, or false if opening or writing throws; the
	 * stream is closed in every case.
	 */
	private Boolean saveJpeg(Bitmap bitmap, String path) {
	    FileOutputStream fout = null;
	    Boolean saved = false;
	    try {
	        fout = new FileOutputStream(path);
	        saved = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fout);
	    } catch (Exception e) {
	        e.printStackTrace();
	    } finally {
	        try {
	        	if (fout != null)
	        		fout.close();
	        } catch (IOException e) {
	            e.printStackTrace();
	        }
	    }
	    return saved;
	}	
	
	/**
	 * Uses two decimals below one megapixel and one decimal above it; for example, 640x480 gives
	 * "0.31" and 4000x3000 gives "12.0". The text follows the default locale's decimal separator.
	 */
	private String formatMegapixels(int w, int h) {
		String result = "";
		double width = w;
		double height = h;
		double mp = (width * height) / 1000000;
		if (mp < 1)	result = String.format("%.2f",	mp);
		else result = String.format("%.1f",	mp);
		return result;
	}	
	
	private void drawPreviewImage() {
		Paint paintSimple = new Paint();
		paintSimple.setAntiAlias(true);
		paintSimple.setFilterBitmap(true);
		paintSimple.setDither(true);				    
		Bitmap resizedBitmap = Bitmap.createScaledBitmap(sourceBitmap, scaledWidth, scaledHeight, true);
		sheetCanvas.drawBitmap(resizedBitmap, margin, gridTop + infoHeight, paintSimple);	
		drawCellFrame(margin, gridTop + infoHeight, scaledWidth, scaledHeight, 0);
	}	
	
	/**
	 * Each candidate replaces the result only when it is strictly closer, so the nearest ratio
	 * wins. Example: 4000x3000 gives 133.33; 5:4 is taken first with difference 8.33, then 4:3
	 * with difference 0, and no later candidate beats 0.
	 */
	private String aspectRatioName(int w, int h){
		String result = "Unknown";
		if (h != 0) {
			double v0 = (double) w / h * 100;	
			bestRatioDiff = 500f;

			if ( checkRatio(v0, 125, "5:4")) result = "5:4";
			if ( checkRatio(v0, 133.33333333333331, "4:3")) result = "4:3";
			if ( checkRatio(v0, 150, "3:2")) result = "3:2";
			if ( checkRatio(v0, 160, "8:5")) result = "8:5";
			if ( checkRatio(v0, 166.66666666666669, "5:3")) result = "5:3";
			if ( checkRatio(v0, 177.77777777777777, "16:9")) result = "16:9";
			if ( checkRatio(v0, 188.88888888888889, "17:9")) result = "17:9";		
		}
		return result;
	}
	
	/**
	 * An IOException from reading EXIF skips the whole header text. Missing make and model fall
	 * back to the device's Build values. Other missing tags appear as "null" through string
	 * concatenation.
	 */
	private void drawExifText() {
	    try {		
			ExifInterface exif = new ExifInterface(sourcePath);
			if (AppConfig.debugEnabled) Log.i(logTag, "Make: " + exif.getAttribute(ExifInterface.TAG_MAKE));
			if (AppConfig.debugEnabled) Log.i(logTag, "Model: " + exif.getAttribute(ExifInterface.TAG_MODEL)); 
			if (AppConfig.debugEnabled) Log.i(logTag, "ISO: " + exif.getAttribute(ExifInterface.TAG_ISO_SPEED_RATINGS));
			if (AppConfig.debugEnabled) Log.i(logTag, "Aperture: " + exif.getAttribute(ExifInterface.TAG_F_NUMBER));	 
			if (AppConfig.debugEnabled) Log.i(logTag, "Exposure: " + exif.getAttribute(ExifInterface.TAG_EXPOSURE_TIME));
			if (AppConfig.debugEnabled) Log.i(logTag, "Focal: " + exif.getAttribute(ExifInterface.TAG_FOCAL_LENGTH));
			if (AppConfig.debugEnabled) Log.i(logTag, "WB: " + exif.getAttribute(ExifInterface.TAG_WHITE_BALANCE));
			drawCaption(15, 30, "Norlerix");							
			drawCaption(15, 50, "Camera " + AppConfig.versionString);
			String v;
			v = exif.getAttribute(ExifInterface.TAG_MAKE);
			if (v == null || v.trim().equals("")) v = Build.MANUFACTURER;	
			drawCaption(140, 30, "Make: " + v);
			v = exif.getAttribute(ExifInterface.TAG_MODEL);
			if (v == null || v.trim().equals("")) v = Build.MODEL;
			drawCaption(140, 50, "Model: " + v);
			drawCaption(430, 30, String.valueOf(sourceBitmap.getWidth()) + "x" + String.valueOf(sourceBitmap.getHeight()) + " Pix");							
			drawCaption(430, 50, formatMegapixels(sourceBitmap.getWidth(), sourceBitmap.getHeight()) + "MP" + " [" +  aspectRatioName(sourceBitmap.getWidth(), sourceBitmap.getHeight()) + "]");
			drawCaption(600, 30, "ISO: " + exif.getAttribute(ExifInterface.TAG_ISO_SPEED_RATINGS));
			drawCaption(600, 50, "EXP: " + exif.getAttribute(ExifInterface.TAG_EXPOSURE_TIME));
			drawCaption(800, 30, "Aperture: " + exif.getAttribute(ExifInterface.TAG_F_NUMBER));
			drawCaption(800, 50, "Focal Length: " + exif.getAttribute(ExifInterface.TAG_FOCAL_LENGTH));
			drawCaption(1050, 30, "WB: " + exif.getAttribute(ExifInterface.TAG_WHITE_BALANCE));
			drawCaption(1050, 50, "Flash: " + exif.getAttribute(ExifInterface.TAG_FLASH));
	    }catch (IOException e) { e.printStackTrace(); }
	}
		
	/**
	 * Returns false when the file is missing, cannot be decoded, or is not wider than viewWidth.
	 * Crops are spaced from the edges by a twentieth of the photo. Example: for a 4000x3000 photo
	 * with cellWidth 333, ox = 200, oy = 150, ex = 2000, ey = 1500 and qy = 167. The first crop
	 * then starts at (200, 150) and the third at (3467, 150).
	 */
	public Boolean processPhoto (String source, String destination) {
		Boolean result = false;
		cellIndex = 0;
		sourcePath = source;
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inScaled = true;
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		// A mutable decode is required because layoutSheet wraps sourceBitmap in a Canvas.
		opt.inMutable = true;		
		File file = new File(source);
		if (!file.exists()) result = false;
		else {
			sourceBitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), opt);
			if (sourceBitmap == null || sourceBitmap.getWidth() <= viewWidth) result = false;
			else {
				result = true;
				layoutSheet();				
				int ox, oy, ex, ey, qx, qy;
				ox = Math.round(sourceBitmap.getWidth() / 20f);
				oy = Math.round(sourceBitmap.getHeight() / 20f);
				ex = Math.round(sourceBitmap.getWidth() / 2f);
				ey = Math.round(sourceBitmap.getHeight() / 2f);
				qx = Math.round(cellWidth / 2f);
				qy = Math.round(cellWidth / 2f);
				drawPreviewImage();
				drawPhotoCell(ox, oy);
				drawPhotoCell(ex - ox, ey - qy - oy);
				drawPhotoCell(sourceBitmap.getWidth() - ox - cellWidth, oy);
				drawPhotoCell(ox, sourceBitmap.getHeight() - oy - qy);	
				drawPhotoCell(ex + ox, ey + qy + oy);
				drawPhotoCell(sourceBitmap.getWidth() - ox - cellWidth, sourceBitmap.getHeight() - oy - qy);
				drawExifText();
				result = saveJpeg(sheetBitmap, destination);
			}
		}
		return result;
	}			
}
