/*
 * A view group that sizes a camera preview surface to a size the camera supports, scaled into a
 * fixed target box. setCamera stores the camera and loads the shared list of supported preview
 * sizes. calcOptimalPreviewSize picks previewWidth and previewHeight and then calls updateScale.
 * updateSurfaceSize writes the scaled size into the SurfaceView's layout params. The surface
 * callbacks run the camera: surfaceChanged stops the preview, recomputes the size, applies it and
 * restarts, and surfaceDestroyed stops it. The noCamera flag, cleared by setCamera when given a
 * camera, gates most camera calls.
 */
package com.norlerix.camera;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.norlerix.camera.util.Chooser;

import java.io.IOException;
import java.util.List;

class CameraPreview extends ViewGroup implements SurfaceHolder.Callback {
    /**
     * Target box for the surface; updateScale fits the preview height to defaultHeight, and
     * calcOptimalPreviewSize uses both values as the source size when there is no camera.
     */
    static int defaultWidth = 800;
    static int defaultHeight = 600;
    /**
     * Static, so it is shared by every instance; it stays null until setCamera runs with a camera,
     * and calcOptimalPreviewSize returns early while it is null and no camera is set.
     */
    static List<Camera.Size> previewSizes;
    /**
     * When true, updateSurfaceSize shrinks the surface to incognitoWidth x incognitoHeight instead
     * of the scaled preview size.
     */
    public Boolean incognito = false; 
    int previewWidth = 800;
    int previewHeight = 600;

    double aspectScaleX = 1.0;
    double aspectScaleY = 1.0;
    /**
     * Multipliers applied to the surface size in updateSurfaceSize; updateScale resets both to 1
     * on every call.
     */
    double zoomX = 1.0;
    double zoomY = 1.0;
    double scale = 1.0;
    int incognitoWidth = 120;
    int incognitoHeight = 100;
    
    SurfaceView surfaceView;
    SurfaceHolder surfaceHolder;
    Camera camera;

    /**
     * Chooses whether the camera's picture size or its current preview size is the size to match
     * when picking a preview size and computing scale.
     */
    public boolean usePictureSize = true;
    /**
     * Starts true and is set false by setCamera when the camera is not null; the surface callbacks
     * return or skip early while it is true.
     */
    public boolean noCamera = true;
    public boolean fillWidth = false; 

    private static void debugLog(String s) {
		if (AppConfig.debugEnabled)
			Log.d("SAS-Preview", s);
	}
    
    private void logPreviewSizes() {
		if (AppConfig.debugEnabled) {
			debugLog("mSupportedPreviewSizes:");
			for (int i = 0; i < previewSizes.size(); i++) {
				debugLog(String.format(" > %d [%dx%d]",
						i,
						previewSizes.get(i).width,
						previewSizes.get(i).height));
			}
		}    	
    }
    
	/**
	 * Takes longs because updateSurfaceSize passes Math.round results on doubles; they are
	 * narrowed to int for the layout params.
	 */
	public void setSurfaceSize(long width, long height) {
		if (AppConfig.debugEnabled)
			debugLog(String.format("set_sufrace_size(%dx%d)", width, height));			
		if (surfaceView != null) {
			surfaceView.getLayoutParams().width = (int) width;
			surfaceView.getLayoutParams().height = (int) height;
		}
	}
    
	/**
	 * A null camera leaves noCamera and previewSizes unchanged. requestLayout leads to onMeasure,
	 * which reruns calcOptimalPreviewSize with the new size list.
	 */
	public void setCamera(Camera c) {
		if (AppConfig.debugEnabled) Log.d("SAS-Preview", "setCamera()");		
        camera = c;
        if (camera != null) {
        	Camera.Parameters p = camera.getParameters();
        	previewSizes =  p.getSupportedPreviewSizes();
        	if (AppConfig.debugEnabled)
        		if (previewSizes != null) logPreviewSizes();
        		else Log.d("SAS-Preview", " > No preview sizes!");
            requestLayout();
                        
            noCamera = false;
        }
        else {
        	if (AppConfig.debugEnabled) Log.d("SAS-Preview", " > Camera == null");
        }
    }			
	
    /**
     * Hiding and then reshowing the SurfaceView makes it pick up the layout-param size that was
     * just written; surfaceView must be non-null when needInvalidate is true.
     */
    public void refreshSurface(boolean needInvalidate) {
    	calcOptimalPreviewSize();
    	updateSurfaceSize();
    	if (needInvalidate) {
    		surfaceView.setVisibility(View.INVISIBLE);
    		surfaceView.setVisibility(View.VISIBLE);
    	}
    }
    
    CameraPreview(Context context, SurfaceView view) {
        super(context);
        if (AppConfig.debugEnabled) Log.d("SAS-Preview", "Preview (create)");        
        this.surfaceView = view;
        surfaceHolder = surfaceView.getHolder();
        // Registers this object as the holder callback, so the surface lifecycle methods below
        // drive the camera preview.
        surfaceHolder.addCallback(this);
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }
    
    public boolean hasCamera() {
    	return (camera != null);
    }			
    
    /**
     * Picks the preview size in three steps. First it looks for an exact match with the source
     * size. If none is found, it takes the closest aspect ratio and then the tallest size with
     * that ratio. If the list is empty, it falls back to 320x240. Example: with a source of
     * 1600x1200 and sizes 1280x720, 640x480 and 800x600, there is no exact match. 640x480 is the
     * first size with delta 0, and the tie pass lifts the choice to 800x600.
     */
    public void calcOptimalPreviewSize() {
    	int srcWidth = CameraPreview.defaultWidth;
    	int srcHeight = CameraPreview.defaultHeight;    
        boolean result = false;
        // 5 marks that no matching size has been found yet
        int bestWidth = 5;
        int bestHeight = 5;	    
        int finalWidth = bestWidth;
        int finalHeight = bestHeight;	    				    	
    	Boolean hasCamera = hasCamera();
    	if (!noCamera & hasCamera) {
    		Camera.Parameters p = camera.getParameters();
    		Camera.Size cs; 
    		if (usePictureSize) cs = p.getPictureSize();
    		else cs = p.getPreviewSize();    		
    		if (cs != null) {
    			srcWidth = cs.width;
    			srcHeight = cs.height;
    		}
    	}
    	else {
    		// Returning here keeps the previous previewWidth and previewHeight and skips
    		// updateScale.
    		if (previewSizes == null) return;
    	}
    	
    	if (AppConfig.debugEnabled)	debugLog(String.format("calcOptimalPreviewSize(%dx%d)", srcWidth, srcHeight));
        for (Camera.Size s : previewSizes) {
        	if ((s.width == srcWidth) & (s.height == srcHeight)) {
        		if (AppConfig.debugEnabled)	debugLog(" > the same size found: " + bestWidth + "x" + bestHeight);
        		bestWidth = s.width;
        		bestHeight = s.height;
            	finalWidth = bestWidth;
            	finalHeight = bestHeight;	 	            	
        		break;
        	}
        }
        
        if (finalWidth == 5) {
        	// Ratios are scaled by 10000 and rounded so they compare as integers; for example, 4:3
        	// becomes 13333 and 16:9 becomes 17778.
        	int ratioSource = Math.round(srcWidth / (float) srcHeight * 10000);
        	
        	int delta;
        	// The start value is larger than any realistic ratio difference. The strict comparison
        	// below means the first size with the smallest delta wins.
        	int bestDelta = srcWidth * 10000;
        	int bestRatio = 0;
        	if (AppConfig.debugEnabled)	debugLog(" > find size by aspect ratio: " + ratioSource);        	
            for (Camera.Size s : previewSizes) {
            	int ratio = Math.round(((float) s.width / (float) s.height) * 10000);
                delta = Math.abs(ratioSource - ratio);
                if (bestDelta > delta) {
                    bestWidth = s.width;
                    bestHeight = s.height;
                	bestRatio = ratio;
                	bestDelta = delta;	  				    
                }
        	}
            finalWidth = bestWidth;
            finalHeight = bestHeight;
            // among sizes with the best ratio, take the tallest one
            for (Camera.Size s : previewSizes) {
            	int ratio = Math.round(((float) s.width / (float) s.height) * 10000);
            	if ((ratio == bestRatio) && (bestHeight < s.height)) {
                    finalWidth = s.width;
                    finalHeight = s.height;
                    bestWidth = finalWidth;
                    bestHeight = s.height;
            	} 
            }	                             
        }
        result = true;
        // Only reached with an empty size list, because otherwise the ratio pass always picks some
        // size.
        if (finalWidth == 5) {
    		finalWidth = 320;
    		finalHeight = 240;
    	}
        previewWidth = finalWidth;
        previewHeight = finalHeight;
        updateScale();
    	if (AppConfig.debugEnabled)
			debugLog(" > calcOptimalPreviewSize: " +
					String.format("Src[%dx%d], Result[%dx%d] Found: %s",	
						defaultWidth,
						defaultHeight,
						previewWidth,
						previewHeight,
						Chooser.pick(result, "Yes", "No")));
   }
    
    /**
     * Only recomputes scale when a camera is set; otherwise scale keeps its last value. Example: a
     * 640x480 preview with a 1280x600 target gives scale 600/480 = 1.25. With fillWidth, 640*1.25
     * = 800 is less than 1280, so scale becomes 1280/640 = 2.0.
     */
    public void updateScale() {    	
    	zoomX = 1;
    	zoomY = 1;
    	if (hasCamera() && !noCamera) {
    		Camera.Parameters p = camera.getParameters();
        	Camera.Size s;
        	if (usePictureSize) s = p.getPictureSize();
        	else s = p.getPreviewSize();        	
			double ea = (double) s.width / s.height;
			double sa = (double) previewWidth / previewHeight;
			aspectScaleX = 1;
			aspectScaleY = 1;
			// An aspect mismatch between the camera size and the chosen preview size is only
			// logged; aspectScaleX and aspectScaleY stay at 1.
			if (ea != sa) {
				debugLog("Need to fix ASPECT RATIO!");				
			}			
			
        	scale = (double) defaultHeight / previewHeight;
        	if (fillWidth) {
        		double fw = (double) previewWidth * zoomX * scale;
	        	if (fw < defaultWidth) {
	        		scale = (double) defaultWidth / previewWidth;	        		
	        	}	
        	}
        	if (AppConfig.debugEnabled)	debugLog(" > Scale: " + scale + " H:" + previewHeight + "/" + defaultHeight);        	
    	}
    }
    
	/**
	 * Must run after calcOptimalPreviewSize so that previewWidth, previewHeight and scale are
	 * current. Example: 640x480 at scale 1.25 sets the surface to 800x600.
	 */
	public void updateSurfaceSize() {
		if (AppConfig.debugEnabled) debugLog("update_sufrace_size()");		
		if (surfaceView != null) {
			if (incognito) {
				if (AppConfig.debugEnabled) debugLog(" > Set incognito mode: " + incognitoWidth + "x" + incognitoHeight);
				surfaceView.getLayoutParams().width = incognitoWidth;
				surfaceView.getLayoutParams().height = incognitoHeight;
			} else {
				setSurfaceSize(	Math.round(previewWidth * zoomX * scale),
						Math.round(previewHeight * zoomY * scale));
			}
		}				  	
	}
	
    public boolean isCameraMissing()
	{
		return camera == null;
    }  
    
    /**
     * Places no children; the SurfaceView's size is set through its layout params instead.
     */
    @Override protected void onLayout(boolean changed, int l, int t, int r, int b) {
            }

    /**
     * Ignores the parent's measure specs and reports the unscaled preview size.
     */
    @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            calcOptimalPreviewSize();
            setMeasuredDimension(previewWidth, previewHeight);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
    	if (AppConfig.debugEnabled) Log.d("SAS-Preview", "surfaceChanged => w=" + w + ", h=" + h);
        if (noCamera) return;
        if (surfaceHolder.getSurface() == null) return;
        if (camera == null) return;
        // Errors from stopping the preview are ignored so the reconfiguration below still runs.
        try {
            camera.stopPreview();
        } catch (Exception e){}
        try {
        	// The preview size is changed while the preview is stopped, and then the display is
        	// attached and the preview restarted.
        	calcOptimalPreviewSize();
        	updateSurfaceSize();
            Camera.Parameters parameters = camera.getParameters();
            parameters.setPreviewSize(previewWidth, previewHeight);
            camera.setParameters(parameters);
            camera.setPreviewDisplay(surfaceHolder); 
            camera.startPreview();
        	if (AppConfig.debugEnabled) debugLog(" > mCamera.startPreview();");
        	if (AppConfig.debugEnabled) {
        		if (holder == null)	debugLog("Error, Holder == null!");
        	}        	            
        } catch (Exception e){
            // Any failure while reconfiguring is only logged, and the preview stays stopped.
            Log.d("SAS-Preview", "Error starting camera preview: " + e.getMessage());
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
		if (AppConfig.debugEnabled)	Log.d("SAS-Preview", "surfaceCreated()");		
        // The Surface has been created, tell the camera where to draw.
		try {  
        	// Only attaches the display here; the preview is started in surfaceChanged, which
        	// follows creation.
        	if (camera != null) camera.setPreviewDisplay(holder);
        } catch (IOException exception) {  
        	if (AppConfig.debugEnabled)	Log.e("SAS-Preview", "IOException caused by setPreviewDisplay()", exception);  
        }	
    	if (AppConfig.debugEnabled) {
    		if (holder == null) debugLog("Error, Holder == null!");
    	}        
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
		if (AppConfig.debugEnabled)	Log.d("SAS-Preview", "surfaceDestroyed()");			
		// Stops the preview but keeps the camera; releasing it is left to the owner.
		if (camera != null && !noCamera) {
            camera.stopPreview();
        }
    }
}
