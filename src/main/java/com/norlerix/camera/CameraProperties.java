/*
 * Opens one camera by index, reads its Camera.Parameters, and turns each supported setting into
 * PropertyItem lists the UI can show: scene, flash, focus, color effect, white balance, picture
 * and video size, zoom, ISO and preview fps. initByIndex must run first. It opens the camera and
 * calls initProperties, which snapshots the flattened parameters and rebuilds every list. While a
 * list is rebuilt, a stored selection index is reapplied by position through the matching setter.
 * Each setter checks that the camera is open and the value is listed, writes through a fresh
 * getParameters/setParameters round trip, then records the new index so a later rebuild can
 * restore it.
 */
package com.norlerix.camera;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.Camera.Size;
import android.media.CamcorderProfile;
import android.os.Build;
import android.util.Log;
import android.widget.Button;
import android.widget.ImageButton;

import com.norlerix.camera.util.Chooser;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds camera state shared by the init and setter methods. Most fields are package-visible, so
 * the buttons and indices can be set or read from outside this class.
 */
public class CameraProperties {
	/**
	 * Parameters read once in initProperties and used only by the init methods. Setters fetch
	 * fresh parameters from the camera instead, so a write does not carry back values from this
	 * older copy.
	 */
	private Camera.Parameters params;
	Camera camera;
	private Activity activity;	
	private final String logTag = "SAS-CameraProperties";
	/**
	 * Flattened snapshot of params taken in initProperties. hasParam and getParam search this
	 * string, so it is null until initProperties runs and later setParameters calls are not
	 * reflected in it.
	 */
	String flatParams;
		
	/**
	 * These may stay null. Each init method updates its button only when it is set, and only for
	 * the reapplied selection.
	 */
	Button effectButton;
	Button sceneButton;
	Button flashButton;
	Button whiteBalanceButton;
	Button extraButton;
	ImageButton pictureSizeButton;
	ImageButton spareImageButton;
	
	/**
	 * Set true only after initProperties returns in initByIndex, and false after a failed open.
	 */
	Boolean cameraOpened = false;
	
	String cameraLabel = "";
	String infoText = "";

	/**
	 * Index passed to Camera.open and to the CamcorderProfile lookups. initProperties also
	 * compares it with the facing constants to pick cameraLabel.
	 */
	int cameraId = 0;
	String currentLabel = "";
	
	Boolean zoomSupported = false;
	Boolean smoothZoomSupported = false;
	Boolean canDisableShutterSound = false;
	int zoomMin = 0;
	int zoomMax = 0;
	/**
	 * Kept as a float and rounded when written. zoomIn and zoomOut step it by 1 within 0..zoomMax.
	 */
	float zoomLevel = 0;
	/**
	 * Stored selections, where -1 means none. When a list is rebuilt, the item at this position is
	 * reapplied through its setter, and the setter then sets the index again from indexOfValue or
	 * indexOfSize.
	 */
	int pictureSizeIndex = -1;
	int videoSizeIndex = -1;
	int flashIndex = -1;
	int modeIndex = -1;	
	int sceneIndex = -1;
	int effectIndex = -1;
	int whiteBalanceIndex = -1;
	int isoIndex = -1;
	/**
	 * Reset to "auto" by initIso and replaced by setIso when a listed value is applied.
	 */
	String isoValue = "";
	
	// params support
	Boolean autoExposureLockSupported = false;
	Boolean autoWhiteBalanceLockSupported = false;
	Boolean videoSnapshotSupported = false;
	Boolean videoStabilizationSupported = false;
	Boolean autoFocusSupported = false;
	Boolean continuousPictureSupported = false;
	Boolean continuousVideoSupported = false;
	Boolean pictureSizesSupported = false;	
	
	/**
	 * Raw lists whose elements are all PropertyItem. The finder and contains methods cast each
	 * element to it.
	 */
	List pictureSizes = new ArrayList();
	
	Boolean videoSizesSupported = false;
	List videoSizes = new ArrayList();
		
	Boolean isoSupported = false;
	
	List isoOptions = new ArrayList();	
	/**
	 * Read key for the ISO value list and the matching write key. Both stay null when no vendor
	 * key was found.
	 */
	String isoKey = null;
	String isoSetKey = null;
	Boolean flashSupported = false;
	
	List flashModes = new ArrayList();
	Boolean focusSupported = false;
	
	List focusModes = new ArrayList();
	Boolean sceneSupported = false;
	
	List sceneModes = new ArrayList();
	Boolean effectSupported = false;
	
	List effectModes = new ArrayList();

	Boolean whiteBalanceSupported = false;
	
	List whiteBalances = new ArrayList();

	Boolean fpsSupported = false;
		
	@SuppressWarnings("deprecation")
	public CameraProperties(Activity activity){
		// Only stores the activity. The camera is opened later by initByIndex.
		this.activity = activity;
		if(AppConfig.debugEnabled) Log.d(logTag, "CameraProperties() - constructor");
	}
	
    /**
     * Appends a video size item whose type is its position in videoSizes. The type argument is
     * kept in orientation and is either a CamcorderProfile quality or -99999 for a size taken from
     * the camera size list, and the latter also gets a "*" on its value. For 1280x720 at 30 fps
     * the name and unit become "1280x720 30fps", and with fps 0 no suffix is added. When Chooser
     * gives no size name, the value falls back to the megapixel label plus "MP", and the ratio
     * label is appended in either case.
     */
    private void addVideoSize(int width, int height, int type, int fps){
    	String icon = getString(R.string.ICON_VIDEO_CAMERA);
    	int id = videoSizes.size();
    	PropertyItem item = new PropertyItem(id, "", icon, "", "", false);
    	item.type = id;
    	item.orientation = type;
    	item.width = width;
    	item.height = height;
    	item.name = String.valueOf(width) + "x" + String.valueOf(height);    	
    	
    	if(fps > 0) item.name += (" " + Integer.toString(fps) + "fps");
    	
    	item.label = Chooser.getMegapixelLabel(item.width, item.height);
    	item.description = Chooser.getRatioLabel(item.width, item.height);
    	item.value = Chooser.getSizeName(item.width, item.height);    	
    	if(type == -99999) item.value += "*";
    	if(item.value.length() <= 0) item.value = item.label + "MP";
    	item.value = item.value + " " + item.description;
    	item.unit = item.name;
    	item.thumbnail = LabelBitmapFactory.createLabelBitmap(activity, 42, 42, Integer.toString(width), item.description, false);
    	if(AppConfig.debugEnabled) log(String.format(" > %d) %dx%d %s (%s)", type, width, height, item.value, item.unit));
    	videoSizes.add(item);    	
	}
	
	/**
	 * Resolves resource strings through the activity's resources for the icons, labels and
	 * descriptions of every list.
	 */
	private String getString(int id){
    	return activity.getResources().getString(id);
    }
    
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
    private void initProperties(){
    	if(AppConfig.debugEnabled) Log.d(logTag, "InitProperties");    	
    	params = this.camera.getParameters();
    	// Must come before the builders, because hasParam and getParam, used by initIso and
    	// setIso, search this string.
    	flatParams = params.flatten();
    	
    	this.zoomSupported = params.isZoomSupported();
    	
    	// Below API 15 the exposure lock, white balance lock, snapshot and stabilization flags
    	// stay false.
    	if(AppConfig.isSdkAtLeast(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)){
    		this.autoExposureLockSupported = params.isAutoExposureLockSupported();
        	this.autoWhiteBalanceLockSupported = params.isAutoWhiteBalanceLockSupported();
        	this.videoSnapshotSupported = params.isVideoSnapshotSupported();
        	this.videoStabilizationSupported = params.isVideoStabilizationSupported();
    	}
    	
    	// Any other id keeps the previous cameraLabel.
    	if(this.cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT)
    		this.cameraLabel = "Face camera";
    	else if(this.cameraId == Camera.CameraInfo.CAMERA_FACING_BACK)
    		this.cameraLabel = "Back camera";
    	
    	try { this.initSceneModes(); } catch(Exception e) {
    		Log.d(logTag, "Can not init_scenes_modes()");
    	}
    	try { this.initFlashModes(); } catch(Exception e) {
    		Log.d(logTag, "Can not init_flash_modes()");
    	}
    	try { this.initFocusModes(); } catch(Exception e) {
    		Log.d(logTag, "Can not init_focus_modes()");
    	}
    	try { this.initEffects(); } catch(Exception e) {
    		Log.d(logTag, "Can not init_effects()");
    	}
    	try { this.initWhiteBalance(); } catch(Exception e) {
    		Log.d(logTag, "Can not init_white_balance()");
    	}
    	try { this.initPictureSizes(); } catch(Exception e) {
    		Log.d(logTag, "Can not init_picture_sizes()");
    	}
    	try { this.initVideoSizes(); } catch(Exception e) {
    		Log.d(logTag, "Can not init_video_sizes()");
    	}
    	try { this.initZoom(); } catch(Exception e) {
    		Log.d(logTag, "Can not init_zoom()");
    	}
    	    	
    	try { this.initIso(); } catch(Exception e) {
    		Log.d(logTag, "Can not init_iso()");
    	}    

    	initPreviewFps();    	
    }
    
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private boolean addVideoProfile(int type){    	
		boolean result = false;
		if(Chooser.hasApiLevel(Build.VERSION_CODES.HONEYCOMB)){
			if(CamcorderProfile.hasProfile(this.cameraId, type)){
				CamcorderProfile cp = CamcorderProfile.get(this.cameraId, type);
				
				if(AppConfig.debugEnabled) log(" > supported video profile: " + type);
				
				addVideoSize(cp.videoFrameWidth, cp.videoFrameHeight, type, cp.videoFrameRate);
				result = true;				
			} else {
				if(AppConfig.debugEnabled) log(" > not has profile: " + type);
			}
		}
		
		return result;
	}
    
    /**
     * Plain substring test on flatParams, so a key also matches inside a longer key or inside a
     * value. flatParams must already be set.
     */
    private Boolean hasParam(String key){
    	return (flatParams.contains(key));
    }
    
    /**
     * Rebuilds whiteBalances from the camera's supported list, and a null list marks white balance
     * unsupported while keeping the old items. Known constants get a resource icon, label and
     * description. Unknown values keep the default icon and a label with the first letter
     * upper-cased, so "manual" becomes "Manual". An empty value makes substring throw, which ends
     * the loop and is caught in initProperties.
     */
    private void initWhiteBalance(){
		List<String> wbStr = params.getSupportedWhiteBalance();
		
		this.whiteBalanceSupported = wbStr != null;
		
		if(whiteBalanceSupported){
			this.whiteBalances.clear();
			
			for(int i = 0; i < wbStr.size(); i++){
				String value = wbStr.get(i);
				String label = value.substring(0, 1).toUpperCase() + value.substring(1);
				
				String description = "";
				String icon = getString(R.string.ICON_WB_AUTO);
				
				if(value.equals(Camera.Parameters.WHITE_BALANCE_AUTO)){
					icon = getString(R.string.ICON_WB_AUTO);
					label = getString(R.string.wb_t_auto);
					description = getString(R.string.wb_d_auto);					
				} else if(value.equals(Camera.Parameters.WHITE_BALANCE_CLOUDY_DAYLIGHT)){
					icon = getString(R.string.ICON_WB_CLOUDY_DAY);
					label = getString(R.string.wb_t_cloudy_daylight);					
					description = getString(R.string.wb_d_cloudy_daylight);					
				} else if(value.equals(Camera.Parameters.WHITE_BALANCE_DAYLIGHT)){
					icon = getString(R.string.ICON_WB_DAYLIGHT);
					label = getString(R.string.wb_t_daylight);					
					description = getString(R.string.wb_d_daylight);					
				} else if(value.equals(Camera.Parameters.WHITE_BALANCE_FLUORESCENT)){
					icon = getString(R.string.ICON_WB_FLUORESCENT);
					label = getString(R.string.wb_t_fluorescent);					
					description = getString(R.string.wb_d_fluorescent);					
				} else if(value.equals(Camera.Parameters.WHITE_BALANCE_INCANDESCENT)){
					icon = getString(R.string.ICON_WB_INCANDESCENT);
					label = getString(R.string.wb_t_incandescent);					
					description = getString(R.string.wb_d_incandescent);					
				} else if(value.equals(Camera.Parameters.WHITE_BALANCE_SHADE)){
					icon = getString(R.string.ICON_WB_SHADE);
					label = getString(R.string.wb_t_shade);					
					description = getString(R.string.wb_d_shade);					
				} else if(value.equals(Camera.Parameters.WHITE_BALANCE_TWILIGHT)){
					icon = getString(R.string.ICON_WB_TWILIGHT);
					label = getString(R.string.wb_t_twilight);					
					description = getString(R.string.wb_d_twilight);					
				} else if(value.equals(Camera.Parameters.WHITE_BALANCE_WARM_FLUORESCENT)){
					icon = getString(R.string.ICON_WB_WARM_FLUORESCENT);
					label = getString(R.string.wb_t_warm_fluorescent);					
					description = getString(R.string.wb_d_warm_fluorescent);					
				}
				
				PropertyItem item = new PropertyItem(i, value, icon, label, description, i == 0);
				whiteBalances.add(item);
				// The stored selection is reapplied by position as the list is rebuilt, and the
				// button shows its icon. The item is added first, since setWhiteBalance checks
				// the list.
				if(i == this.whiteBalanceIndex){					
					if(whiteBalanceButton != null){
						whiteBalanceButton.setText(icon);
					}
					
					this.setWhiteBalance(value);
				}
			}
		}
	}
	
	/**
	 * Returns "" when the key text is absent from flatParams, and otherwise the value params holds
	 * for that key.
	 */
	private String getParam(String key){
    	String result = "";
    	if(hasParam(key)){
    		result = this.params.get(key);
    	}
    	return result;
    }
    
    /**
     * Builds effectModes the same way initWhiteBalance builds its list. Known constants get
     * resource strings, others keep the generic icon and a capitalized value, and a stored
     * effectIndex is reapplied after its item is added.
     */
    private void initEffects(){
    	List<String> efStr = params.getSupportedColorEffects();
		effectSupported = efStr != null;
		if(effectSupported){
			this.effectModes.clear();
			
			for(int i = 0; i < efStr.size(); i++){
				String value = efStr.get(i);
				String label = value.substring(0, 1).toUpperCase() + value.substring(1);
				String description = "";
				String icon = getString(R.string.ICON_FX_OTHER);
				
				if(value.equals(Camera.Parameters.EFFECT_AQUA)){
					icon = getString(R.string.ICON_FX_AQUA);
					label = getString(R.string.effect_t_aqua);
					description = getString(R.string.effect_d_aqua);					
				} else if(value.equals(Camera.Parameters.EFFECT_BLACKBOARD)){
					icon = getString(R.string.ICON_FX_BLACKBOARD);
					label = getString(R.string.effect_t_blackboard);
					description = getString(R.string.effect_d_blackboard);					
				} else if(value.equals(Camera.Parameters.EFFECT_MONO)){
					icon = getString(R.string.ICON_FX_MONO);
					label = getString(R.string.effect_t_mono);
					description = getString(R.string.effect_d_mono);					
				} else if(value.equals(Camera.Parameters.EFFECT_NEGATIVE)){
					icon = getString(R.string.ICON_FX_NEGATIVE);
					label = getString(R.string.effect_t_negative);
					description = getString(R.string.effect_d_negative);					
				} else if(value.equals(Camera.Parameters.EFFECT_NONE)){
					icon = getString(R.string.ICON_FX_NONE);
					label = getString(R.string.effect_t_none);
					description = getString(R.string.effect_d_none);					
				} else if(value.equals(Camera.Parameters.EFFECT_POSTERIZE)){
					icon = getString(R.string.ICON_FX_POSTERIZE);
					label = getString(R.string.effect_t_posterize);
					description = getString(R.string.effect_d_posterize);					
				} else if(value.equals(Camera.Parameters.EFFECT_SEPIA)){
					icon = getString(R.string.ICON_FX_SEPIA);
					label = getString(R.string.effect_t_sepia);
					description = getString(R.string.effect_d_sepia);					
				} else if(value.equals(Camera.Parameters.EFFECT_SOLARIZE)){
					icon = getString(R.string.ICON_FX_SOLARIZE);
					label = getString(R.string.effect_t_solarize);
					description = getString(R.string.effect_d_solarize);					
				} else if(value.equals(Camera.Parameters.EFFECT_WHITEBOARD)){
					icon = getString(R.string.ICON_FX_WHITEBOARD);
					label = getString(R.string.effect_t_whiteboard);
					description = getString(R.string.effect_d_whiteboard);					
				}
				
				PropertyItem item = new PropertyItem(i, value, icon, label, description, i == 0);
				effectModes.add(item);
				if(i == this.effectIndex){
					if(effectButton != null){
						effectButton.setText(icon);
					}
					
					this.setEffect(value);
				}
			}
		}		
    }
    
    /**
     * Builds focusModes and raises the three focus support flags that setFocusMode,
     * prepareVideoFocus, restoreFocus and setCenterFocus depend on. The flags are only ever set
     * true here, so once raised they stay raised for this object. No stored focus index is
     * reapplied, and the items carry no icon.
     */
    private void initFocusModes(){
    	List<String> focusStr = params.getSupportedFocusModes();
		focusSupported = focusStr != null;
		
		if(focusSupported){
			this.focusModes.clear();
			
			for(int i = 0; i < focusStr.size(); i++){
				String value = focusStr.get(i);
				String label = value.substring(0, 1).toUpperCase() + value.substring(1);
				String description = "";
				String icon = getString(R.string.ICON_CHECK);
				PropertyItem item = new PropertyItem(i, value, "", value, description, i == 0);
				
				if(value.equals(Camera.Parameters.FOCUS_MODE_AUTO)) this.autoFocusSupported = true;
				if(value.equals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) this.continuousPictureSupported = true;
				if(value.equals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) this.continuousVideoSupported = true;
				
				focusModes.add(item);
			}
		}		
    }
    
    private void log(String msg){
    	if(AppConfig.debugEnabled) Log.d(logTag, msg);
    }
    
    
    /**
     * Builds flashModes like the other mode lists. A stored flashIndex is reapplied through
     * setFlashMode, which needs the item to be in the list already.
     */
    private void initFlashModes(){
		// Flash
		List<String> flashStr = this.params.getSupportedFlashModes();
		flashSupported = flashStr != null;
		
		if(flashSupported){
			this.flashModes.clear();
			
			for(int i = 0; i < flashStr.size(); i++){
				String value = flashStr.get(i);
				String label = value.substring(0, 1).toUpperCase() + value.substring(1);
				String description = "";
				String icon = getString(R.string.ICON_FLASH_ON);
				
				if(value.equals(Camera.Parameters.FLASH_MODE_AUTO)){
					icon = getString(R.string.ICON_FLASH_AUTO);
					label = getString(R.string.flash_mode_t_auto);					
					description = getString(R.string.flash_mode_d_auto);					
				} else if(value.equals(Camera.Parameters.FLASH_MODE_OFF)){
					icon = getString(R.string.ICON_FLASH_OFF);
					label = getString(R.string.flash_mode_t_off);					
					description = getString(R.string.flash_mode_d_off);					
				} else if(value.equals(Camera.Parameters.FLASH_MODE_ON)){
					icon = getString(R.string.ICON_FLASH_ON);
					label = getString(R.string.flash_mode_t_on);					
					description = getString(R.string.flash_mode_d_on);					
				} else if(value.equals(Camera.Parameters.FLASH_MODE_RED_EYE)){
					icon = getString(R.string.ICON_FLASH_RED_EYE);
					label = getString(R.string.flash_mode_t_red_eye);					
					description = getString(R.string.flash_mode_d_red_eye);					
				} else if(value.equals(Camera.Parameters.FLASH_MODE_TORCH)){
					icon = getString(R.string.ICON_FLASH_TORCH);
					label = getString(R.string.flash_mode_t_torch);					
					description = getString(R.string.flash_mode_d_torch);
				}
				
				PropertyItem item = new PropertyItem(i, value, icon, label, description, i == 0);
				flashModes.add(item);
				if(i == this.flashIndex){					
					if(flashButton != null) flashButton.setText(icon);
					this.setFlashMode(value);
				}
			}
		}
    }
    
    /**
     * Builds sceneModes, and values without a known constant keep the unknown-scene icon.
     * initProperties runs it first, before flash, focus and the other lists.
     */
    private void initSceneModes(){    
		List<String> scnStr = this.params.getSupportedSceneModes();
		this.sceneSupported = scnStr != null;
		
		if(this.sceneSupported){
			this.sceneModes.clear();
			
			for(int i = 0; i < scnStr.size(); i++){
				String value = scnStr.get(i);
				String label = value.substring(0, 1).toUpperCase() + value.substring(1);
				String description = "";
				String icon = getString(R.string.ICON_SCENE_UNKNOWN);
				
				if(value.equals(Camera.Parameters.SCENE_MODE_AUTO)){
					icon = getString(R.string.ICON_SCENE_MODE_AUTO);
					label = getString(R.string.scene_t_auto);					
					description = getString(R.string.scene_d_auto);					
				} else if(value.equals(Camera.Parameters.SCENE_MODE_ACTION)){
					icon = getString(R.string.ICON_SCENE_MODE_ACTION);
					label = getString(R.string.scene_t_action);					
					description = getString(R.string.scene_d_action);					
				} else if(value.equals(Camera.Parameters.SCENE_MODE_BARCODE)){
					icon = getString(R.string.ICON_SCENE_MODE_BARCODE);
					label = getString(R.string.scene_t_barcode);					
					description = getString(R.string.scene_d_barcode);					
				} else if(value.equals(Camera.Parameters.SCENE_MODE_BEACH)){
					icon = getString(R.string.ICON_SCENE_MODE_BEACH);
					label = getString(R.string.scene_t_beach);					
					description = getString(R.string.scene_d_beach);					
				} else if(value.equals(Camera.Parameters.SCENE_MODE_CANDLELIGHT)){
					icon = getString(R.string.ICON_SCENE_MODE_CANDLELIGHT);
					label = getString(R.string.scene_t_candlelight);					
					description = getString(R.string.scene_d_candlelight);					
				} else if(value.equals(Camera.Parameters.SCENE_MODE_FIREWORKS)){
					icon = getString(R.string.ICON_SCENE_MODE_FIREWORKS);
					label = getString(R.string.scene_t_fireworks);					
					description = getString(R.string.scene_d_fireworks);					
				} else if(value.equals(Camera.Parameters.SCENE_MODE_HDR)){
					icon = getString(R.string.ICON_SCENE_MODE_HDR);
					label = getString(R.string.scene_t_hdr);					
					description = getString(R.string.scene_d_hdr);					
				} else if(value.equals(Camera.Parameters.SCENE_MODE_LANDSCAPE)){
					icon = getString(R.string.ICON_SCENE_MODE_LANDSCAPE);
					label = getString(R.string.scene_t_landscape);					
					description = getString(R.string.scene_d_landscape);					
				} else if(value.equals(Camera.Parameters.SCENE_MODE_NIGHT)){
					icon = getString(R.string.ICON_SCENE_MODE_NIGHT);
					label = getString(R.string.scene_t_night);					
					description = getString(R.string.scene_d_night);					
				} else if(value.equals(Camera.Parameters.SCENE_MODE_NIGHT_PORTRAIT)){
					icon = getString(R.string.ICON_SCENE_MODE_NIGHT_PORTRAIT);
					label = getString(R.string.scene_t_night_portrait);					
					description = getString(R.string.scene_d_night_portrait);					
				} else if(value.equals(Camera.Parameters.SCENE_MODE_PARTY)){
					icon = getString(R.string.ICON_SCENE_MODE_PARTY);
					label = getString(R.string.scene_t_party);					
					description = getString(R.string.scene_d_party);					
				} else if(value.equals(Camera.Parameters.SCENE_MODE_PORTRAIT)){
					icon = getString(R.string.ICON_SCENE_MODE_PORTRAIT);
					label = getString(R.string.scene_t_portrait);					
					description = getString(R.string.scene_d_portrait);					
				} else if(value.equals(Camera.Parameters.SCENE_MODE_SNOW)){
					icon = getString(R.string.ICON_SCENE_MODE_SNOW);
					label = getString(R.string.scene_t_snow);					
					description = getString(R.string.scene_d_snow);					
				} else if(value.equals(Camera.Parameters.SCENE_MODE_SPORTS)){
					icon = getString(R.string.ICON_SCENE_MODE_SPORTS);
					label = getString(R.string.scene_t_sports);					
					description = getString(R.string.scene_d_sports);					
				} else if(value.equals(Camera.Parameters.SCENE_MODE_STEADYPHOTO)){
					icon = getString(R.string.ICON_SCENE_MODE_STEADYPHOTO);
					label = getString(R.string.scene_t_steadyphoto);					
					description = getString(R.string.scene_d_steadyphoto);					
				} else if(value.equals(Camera.Parameters.SCENE_MODE_SUNSET)){
					icon = getString(R.string.ICON_SCENE_MODE_SUNSET);
					label = getString(R.string.scene_t_sunset);					
					description = getString(R.string.scene_d_sunset);					
				} else if(value.equals(Camera.Parameters.SCENE_MODE_THEATRE)){
					icon = getString(R.string.ICON_SCENE_MODE_THEATRE);
					label = getString(R.string.scene_t_theatre);					
					description = getString(R.string.scene_d_theatre);					
				}
				
				PropertyItem item = new PropertyItem(i, value, icon, label, description, i == 0);
				this.sceneModes.add(item);
				// Reapplies the stored scene by position, and setScene then recomputes sceneIndex
				// from the value.
				if(i == this.sceneIndex){					
					if(this.sceneButton != null) this.sceneButton.setText(icon);
					
					this.setScene(value);
				}
			}
		}
    }
    
    /**
     * The zoom range is taken as 0..getMaxZoom. zoomLevel starts from the camera's current zoom,
     * so zoomIn and zoomOut step from there.
     */
    private void initZoom(){
		this.zoomSupported = params.isZoomSupported();
		
		if(zoomSupported){
			this.zoomMin = 0;
			this.zoomMax = params.getMaxZoom();
			this.smoothZoomSupported = params.isSmoothZoomSupported();
			this.zoomLevel = params.getZoom();
			
			if(AppConfig.debugEnabled) Log.d(logTag, "Zoom supported: " + String.valueOf(this.zoomMax));
		} else {
			if(AppConfig.debugEnabled) Log.d(logTag, "Zoom not supported");
		}
    }
    
    /**
     * Builds one item per supported picture size, with both id and type equal to its position.
     */
    private void initPictureSizes(){  
    	if(AppConfig.debugEnabled) log("init_picture_sizes()");
		List camSizes = params.getSupportedPictureSizes();
		
		this.pictureSizesSupported = camSizes != null;
		
		if(pictureSizesSupported){
			if(AppConfig.debugEnabled) log(" > found " + camSizes.size() + " supported sizes");		
			
			// create pictureSizes array
			pictureSizes.clear();
			
			// Add properties
			for(int i = 0; i < camSizes.size(); i++){
				String icon = getString(R.string.ICON_PHOTO);	
				PropertyItem item = new PropertyItem(i, "", icon, "", "", false);
				item.type = i;
				item.width = ((Size) camSizes.get(i)).width;
				item.height = ((Size) camSizes.get(i)).height;
				item.name = String.valueOf(item.width) + "x" + String.valueOf(item.height);				
				// Megapixels come from the pixel count. 640x480 gives 0.3072, shown as "0.31" with
				// two decimals, and 4000x3000 gives 12.0, shown as "12.0". The thumbnail rounds
				// instead, so these two show "0MP" and "12MP".
				double mpx = (double)item.width * (double)item.height / 1000000.0;
				if(mpx < 1) item.label = String.format("%.2f", mpx);
				else item.label = String.format("%.1f", mpx);				
				item.description = Chooser.getRatioLabel(item.width, item.height);
				item.value = item.label + " MP (" + item.description + ")";				
				item.unit = String.valueOf(item.width) + "x" + String.valueOf(item.height);
				item.thumbnail = LabelBitmapFactory.createLabelBitmap(activity, 42, 42, Math.round(mpx) + "MP", item.description, false);
				
				// The stored index is reapplied as the list is rebuilt. The item is added first,
				// since setPictureSize checks pictureSizes.
				pictureSizes.add(item);
				if(i == this.pictureSizeIndex){					
					if(pictureSizeButton != null) pictureSizeButton.setImageBitmap(item.thumbnail);
					this.setPictureSize(item.width, item.height);
				}				
			}
		}
    }
    
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void initVideoSizes(){
    	if(AppConfig.debugEnabled) log("init_video_sizes()");    	
    	
    	// Clear video sizes items array
		this.videoSizes.clear();		
		
		// Add profiles
		boolean has1920 = false;
		boolean has1280 = false;
		boolean has480 = false;
		boolean has240 = false;
		
		// 2160P is tried only when Chooser.hasApiLevel accepts Lollipop.
		if(Chooser.hasApiLevel(Build.VERSION_CODES.LOLLIPOP)){
			try { this.addVideoProfile(CamcorderProfile.QUALITY_2160P); } catch(Exception e) {}
		}
		
		if(Chooser.hasApiLevel(Build.VERSION_CODES.GINGERBREAD)){
			try { this.addVideoProfile(CamcorderProfile.QUALITY_1080P); } catch(Exception e) {}
			try { this.addVideoProfile(CamcorderProfile.QUALITY_720P); } catch(Exception e) {}
			try { this.addVideoProfile(CamcorderProfile.QUALITY_480P); } catch(Exception e) {}
			try { this.addVideoProfile(CamcorderProfile.QUALITY_CIF); } catch(Exception e) {}
			try { this.addVideoProfile(CamcorderProfile.QUALITY_QVGA); } catch(Exception e) {}
			try { this.addVideoProfile(CamcorderProfile.QUALITY_QCIF); } catch(Exception e) {}
		}
		
		// The coverage flags come from profile items only and are not updated while camera sizes
		// are added below. So when no profile has width 1920, every camera size of that width is
		// added.
		if(videoSizes.size() > 0){
			for(int i = 0; i < videoSizes.size(); i++){
				PropertyItem item = (PropertyItem) videoSizes.get(i);
				if(item.width == 1920) has1920 = true;
				if(item.width == 1280) has1280 = true;
				if(item.height == 480) has480 = true;
				if(item.height == 240) has240 = true;
			}
		}		
		
		// Add properties
		List<Size> cameraSizes = null;
		if(AppConfig.isSdkAtLeast(Build.VERSION_CODES.HONEYCOMB))
			cameraSizes = params.getSupportedVideoSizes();
		// The preview sizes are used when getSupportedVideoSizes was not called below Honeycomb or
		// the camera reports no separate video sizes.
		if(cameraSizes == null) cameraSizes = params.getSupportedPreviewSizes();		
				
		boolean videoSizesOk = videoSizes.size() > 0;
		if(cameraSizes != null){
			for(int i = 0; i < cameraSizes.size(); i++){				
				int width = cameraSizes.get(i).width;
				int height = cameraSizes.get(i).height;
				if(AppConfig.debugEnabled) log(" >> supported video size: " + width + "x" + height);
				if(videoSizesOk){
					if(width == 1920 && !has1920) addVideoSize(width, height, -99999, 0);
					if(width == 1280 && !has1280) addVideoSize(width, height, -99999, 0);
					if(height == 480 && !has480) addVideoSize(width, height, -99999, 0);
					if(height == 240 && !has240) addVideoSize(width, height, -99999, 0);
					// Widths above 3840 are added even when profiles exist, since no coverage flag
					// tracks them.
					if(width > 3840) addVideoSize(width, height, -99999, 0);
				} else {
					addVideoSize(width, height, -99999, 0);
				}				
			}	
			
			if(AppConfig.debugEnabled) log("Try to search unsupported sizes: Total: " + videoSizes.size());
			
			// This second pass marks every item whose exact width and height are not among the
			// camera sizes, setting editable and appending "*". Sizes added from the camera list
			// already carry "*" from addVideoSize and always match here, so only profile sizes can
			// gain the mark.
			for(int i = 0; i < videoSizes.size(); i++){
				PropertyItem item = (PropertyItem) videoSizes.get(i);
				int width = item.width;				
				int height = item.height;		
				boolean supported = false;
				
				for(int j = 0; j < cameraSizes.size(); j++){
					int scameraWidth = cameraSizes.get(j).width;
					int scameraHeight = cameraSizes.get(j).height;
					if(scameraWidth == width && scameraHeight == height) supported = true;
				}
				
				if(!supported){
					item.editable = true;
					item.value += "*";
					if(AppConfig.debugEnabled) log("Not supported size: " + width + "x" + height);					
				}
			}			
		}
		
		// False only when neither the profiles nor the camera sizes gave an item.
		videoSizesSupported = videoSizes.size() > 0;
    }
    
    /**
     * Picks the preview fps range with the highest maximum and writes it to the camera. A range
     * counts only if it has exactly two entries, and on equal maxima the first one found is kept.
     * With ranges [15000,15000], [7500,30000] and [30000,30000] the choice is 7500..30000, because
     * the later 30000 is not greater. The values use the API's fps-times-1000 units.
     */
    private void initPreviewFps(){
    	int min = 0, max = 0;
    	List fps = params.getSupportedPreviewFpsRange();
    	this.fpsSupported = fps != null;
    	
    	if(AppConfig.debugEnabled) log("init_preview_fps: " + fps.size() + " Min: " + 
    			Camera.Parameters.PREVIEW_FPS_MIN_INDEX + " Max: " + Camera.Parameters.PREVIEW_FPS_MAX_INDEX);
    	
    	for(int i = 0; i < fps.size(); i++){
    		int[] currentRange = (int[]) fps.get(i);    		
    		if(currentRange.length == 2){
    			if(currentRange[Camera.Parameters.PREVIEW_FPS_MAX_INDEX] > max){
    				min = currentRange[Camera.Parameters.PREVIEW_FPS_MIN_INDEX];
    				max = currentRange[Camera.Parameters.PREVIEW_FPS_MAX_INDEX];    				
    			}
    		}
    		if(AppConfig.debugEnabled) log(" > FPS item: " + i);
			for(int k = 0; k < currentRange.length; k++){
				if(AppConfig.debugEnabled){
					log("  > Subitem: " + currentRange[k] );
				}
			}
    	}    
    
    	// set max
    	if(min + max > 0){
    		// Skipped when no range was picked (min and max both 0). Otherwise it is written
    		// through fresh params, so the choices reapplied above stay.
    		Camera.Parameters params = camera.getParameters();
    		params.setPreviewFpsRange(min, max);
            camera.setParameters(params);            
            if(AppConfig.debugEnabled) log(" > setPreviewFpsRange: " + min + " x " + max);
    	}
    }
    
    /**
     * Finds the vendor ISO keys and builds isoOptions from the value list. Only the text before
     * the first ";" is used, split on ",", so "auto,100,200;x" gives the three items auto, 100 and
     * 200. A stored isoIndex is reapplied through setIso. Without a known key, isoSupported is
     * false and the list stays empty.
     */
    private void initIso(){
    	this.isoOptions.clear();
    	this.isoKey = null;
    	this.isoSetKey = null;    	
    	this.isoValue = "auto";
    	
		// Vendor ISO keys are probed in this order and the first one present wins. The read key
		// and the write key differ per vendor. Whole keys are asked for, since hasParam would
		// also find "iso-values" inside "nv-picture-iso-values".
		if(params.get("iso-values") != null){
			this.isoKey = "iso-values";
			this.isoSetKey = "iso";
    	} else if(params.get("iso-mode-values") != null){
			this.isoKey = "iso-mode-values";
			this.isoSetKey = "iso";
    	} else if(params.get("iso-speed-values") != null){
			this.isoKey = "iso-speed-values";
			this.isoSetKey = "iso-speed";
    	} else if(params.get("nv-picture-iso-values") != null){
			this.isoKey = "nv-picture-iso-values";
			this.isoSetKey = "nv-picture-iso";
    	}
		
		if(isoKey != null){
			this.isoSupported = true;
			
			if(AppConfig.debugEnabled) Log.d(logTag, "ISO Found: " + this.isoKey + " : " + getParam(this.isoKey));			
			
			String isoList = getParam(isoKey);
			
			if(isoList.contains(";")){
				isoList = isoList.substring(0, isoList.indexOf(";"));
			}
			
			String[] isoItems = isoList.split(",");
			
			for(int i = 0; i < isoItems.length; i++){
				String value = isoItems[i];				
				String label = "ISO-" + isoItems[i];
				String description = "";
				
				// The label is first passed as "ISO-" plus the value and is then replaced by the
				// bare value.
				PropertyItem item = new PropertyItem(i, value, "", label, description, false);
				item.label = isoItems[i];
				item.thumbnail = LabelBitmapFactory.createLabelBitmap(activity, 42, 42, "ISO", isoItems[i], true);
				isoOptions.add(item);
				// setIso needs the item to be added already, since it checks isoOptions.
				if(i == this.isoIndex) this.setIso(value);
			}
		
		} else {
			this.isoSupported = false;			
			if(AppConfig.debugEnabled) Log.d(logTag, "ISO Not found");			
		}
    }
    
    private void onCameraUnavailable(){
    }
    
    /////////////////////////////////// + / - functions
    public int zoomIn(){
		int level = 0;		
		if(this.zoomSupported){
			if(zoomLevel < 0){
				zoomLevel = 0;
			}
			
			zoomLevel += 1;			
			if(zoomLevel > zoomMax){
				zoomLevel = zoomMax;				
			}			
			this.setZoom(Math.round(zoomLevel));
			
			level = camera.getParameters().getZoom(); 
			
			if(AppConfig.debugEnabled){
				Log.d(logTag, "Zoom in");				
			}
		}
		
		return level;
	}
    
    /**
     * Returns the position of the item with the most pixels, counted in units of 10000 with
     * integer division, or -1 for a null or empty list. 4000x3000 counts as 1200, while a size
     * below 10000 pixels counts as 0 and is never chosen. On equal counts the first item wins, so
     * of 4000x3000 and 3000x4000 the earlier one is returned.
     */
    public int findLargestIndex(List items){        
    	int maxIndex = -1;
    	int pixels = 0; 
    	if(items != null){
	        for (int i = 0; i < items.size(); i++) {	        	
	        	PropertyItem item = (PropertyItem) items.get(i);
	            int thisPixels  = item.width * item.height / 10000;
	            if (thisPixels > pixels) {	            	
	                pixels = thisPixels;
	                maxIndex = i;
	            }
	        }	        
	    }
	    return maxIndex;
	}
    
    /**
     * Returns the first position with exactly this width and height, or -1 when there is none or
     * the list is null.
     */
    public int indexOfSize(List items, int width, int height){    	
    	if(items != null){
    		for(int i = 0; i < items.size(); i++){
	    		PropertyItem item = (PropertyItem) items.get(i);
	    		
	    		if(width == item.width && height == item.height){
	    			return i;
	    		}
	    	}
	    }
    	return -1;
    }
    
    /**
     * Returns the first position whose name equals value, or -1. The setters call it after writing
     * to the camera so the stored index follows the value, and with duplicate names the first copy
     * wins.
     */
    public int indexOfValue(List items, String value){
    	if(items != null){
    		for(int i = 0; i < items.size(); i++){
	    		PropertyItem item = (PropertyItem) items.get(i);
	    		
	    		if(item.name.equals(value)){
	    			return i;
	    		}
	    	}
	    }
    	return -1;
    }    
    
    /////////////////////////////////// INIT functions
    public void initByIndex(int index){    	
        if(AppConfig.debugEnabled) Log.d(logTag, "init_by_index(" + String.valueOf(index) + ")");
    	this.cameraId = index;
    	try {
    	    // Camera.open throws RuntimeException when the camera is busy. In that case the catch
    	    // below leaves no camera, as when open returns null.
    	    camera = Camera.open(index);
    	    
    	    // A null return is handled like a busy camera: cameraOpened is false and no lists are
    	    // built.
    	    if(camera == null){    	
    	    	if(AppConfig.debugEnabled) log(" > Can not open camera: " + String.valueOf(this.cameraId));    		
    	    	onCameraUnavailable();
    	    	this.cameraOpened = false;
    	    } else {    		
    	    	if(AppConfig.debugEnabled) log(" > Camera opened ok " + String.valueOf(this.cameraId));
    	    	// cameraOpened becomes true only after initProperties returns. A RuntimeException
    	    	// thrown from it lands in the catch below, which clears camera.
    	    	this.initProperties();
    	    	this.cameraOpened = true;    		
    	    }    	
		} catch (RuntimeException e) {		    	    
			// The camera and flashlight are in use by another app.
			if(AppConfig.debugEnabled) log(" > The camera and flashlight are in use by another app.");
			this.camera = null;
			this.cameraOpened = false;
		}
    }
    
    /**
     * Writes the size only when the camera is open and the size is in pictureSizes. An unknown
     * size is ignored and pictureSizeIndex keeps its value.
     */
    public void setPictureSize(int width, int height){
    	if(AppConfig.debugEnabled) Log.d(logTag, "set_picture_size(" + String.valueOf(width) + "x" + String.valueOf(height) + ")");    
    	if(camera != null){
			if(containsSize(pictureSizes, width, height)){
				if(AppConfig.debugEnabled) Log.d(logTag, " > size exists, set(" + String.valueOf(width) + "x" + String.valueOf(height) + ")");    
				
				Camera.Parameters params = camera.getParameters();				
				params.setPictureSize(width, height);
				camera.setParameters(params);
				
				pictureSizeIndex = indexOfSize(pictureSizes, width, height);
			}
		} else {
			if(AppConfig.debugEnabled) log(" > camera == null");
		}
    }
    
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void setCenterFocus(int widthPreview, int heightPreview, int screenWidth, int screenHeight){		
		if(widthPreview != 0 && heightPreview != 0){
			if(camera != null && this.autoFocusSupported){
				if(AppConfig.debugEnabled) Log.d(logTag, "Set center focus area: " + String.valueOf(widthPreview) + "x" + String.valueOf(heightPreview));	
				
				if(heightPreview < 200) heightPreview = 200;
				if(screenHeight == 0) screenHeight = 1000;
				if(widthPreview < 200) widthPreview = 200;
				if(screenWidth == 0) screenWidth = 1500;
				
				int centerXtmp = 2000 * widthPreview / screenWidth;
				int centerX = (centerXtmp) / 2;
				int centerYtmp = 2000 * heightPreview / screenHeight;
				int centerY = (centerYtmp) / 2;				
				
				Rect rect = new Rect(-centerX, -centerY, Math.abs(centerX), Math.abs(centerY));				
				if(AppConfig.debugEnabled) Log.d(logTag, "CenterFocus Rect: " + rect);
				
				Camera.Parameters params = camera.getParameters();
				
				if(AppConfig.isSdkAtLeast(Build.VERSION_CODES.ICE_CREAM_SANDWICH)){
					if(params.getMaxNumFocusAreas() > 0){
						List<Camera.Area> focusArea = new ArrayList<Camera.Area>();
						// Weight 900 on the API's 1..1000 scale.
						focusArea.add(new Camera.Area(rect, 900));				
						params.setFocusAreas(focusArea);
					}
				}
				
				// Parameters are written back even when the device allows no focus areas.
				camera.setParameters(params);
			}
		}		
    }
    
    /**
     * Applies a listed scene mode and stores its index. Values not in sceneModes are ignored, and
     * so is every call while the camera is closed.
     */
    public void setScene(String value){
    	if(AppConfig.debugEnabled) Log.d(logTag, "set_scene(" + value + ")");
    	    	
    	if(camera != null && containsValue(sceneModes, value)){
			Camera.Parameters params = camera.getParameters();				
			params.setSceneMode(value);
			camera.setParameters(params);
			
			sceneIndex = indexOfValue(sceneModes, value);
		} 
    }
    
    /**
     * normalFocus picks auto focus, otherwise continuous picture focus. When the chosen mode is
     * unsupported the current mode stays, but the parameters are still written back.
     */
    public void setFocusMode(boolean normalFocus){
		if(camera != null){
			Camera.Parameters params = camera.getParameters(); 
			
			if(normalFocus){
				if(this.autoFocusSupported){
					params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
					if(AppConfig.debugEnabled) log("Set focus mode: FOCUS_MODE_AUTO");
				}
			} else if(this.continuousPictureSupported){
				params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
				if(AppConfig.debugEnabled) log("Set focus mode: FOCUS_MODE_CONTINUOUS_PICTURE");
			}			
			
			camera.setParameters(params);
		}			
	}
    
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	public boolean prepareVideoFocus(Boolean video){
		boolean result = false;		
		if(camera != null){
		    if(video) camera.stopPreview();
			Camera.Parameters params = camera.getParameters();			
			if(this.continuousVideoSupported){
				if(AppConfig.debugEnabled) log("SetFocusMode: FOCUS_MODE_CONTINUOUS_VIDEO");
				params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
			} else if(this.continuousPictureSupported){
				if(AppConfig.debugEnabled) log("SetFocusMode: FOCUS_MODE_CONTINUOUS_PICTURE");
				params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);					
			} else if(this.autoFocusSupported){
				if(AppConfig.debugEnabled) log("SetFocusMode: FOCUS_MODE_AUTO");
				params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
			}			
			if(Chooser.hasApiLevel(Build.VERSION_CODES.ICE_CREAM_SANDWICH) && video) params.setRecordingHint(true);
			camera.setParameters(params);			
			if(video) ((MainActivity) this.activity).restartPreview();
			result = true;
		}
		return result;
	}
    
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	public boolean restoreFocus(boolean normalFocus, Boolean video){
		boolean result = false;
    	if(camera != null){    		
    		camera.stopPreview();
	    	Camera.Parameters params = camera.getParameters();	    	
	    	if(Chooser.hasApiLevel(Build.VERSION_CODES.ICE_CREAM_SANDWICH) && video) params.setRecordingHint(false);
			if(normalFocus){				
				if(this.autoFocusSupported){
					params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);					
		    		camera.setParameters(params);
		    		result = true;
				}
			} else {
				if(this.continuousPictureSupported){
					params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);					
		    		camera.setParameters(params);
		    		result = true;    		
				} else if(this.autoFocusSupported){
					params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);					
		    		camera.setParameters(params);
		    		result = true;				
				}				
			}    	    	
    	}
		((MainActivity) this.activity).restartPreview();
    	return result;
	}
    
    /**
     * Lowers zoomLevel by one, not below 0, writes the rounded value and returns the camera's
     * reported zoom, or 0 when zoom is unsupported. From 0.4 the level goes to 0 rather than -0.6.
     */
    public int zoomOut(){
		int level = 0;		
		if(this.zoomSupported){
			zoomLevel -= 1;			
			if(zoomLevel < 0){
				zoomLevel = 0;
			}
			
			this.setZoom(Math.round(zoomLevel));
			
			level = camera.getParameters().getZoom();			
			
			if(AppConfig.debugEnabled){
				Log.d(logTag, "Zoom out");				
			}
		}	
		
		return level;
	}
    
    /////////////////////////////////// CONTAINS functions
    public Boolean containsSize(List items, int width, int height){
    	Boolean has = false;    	
    	
    	for(int i = 0; i < items.size(); i++){
    		PropertyItem item = (PropertyItem) items.get(i);
    		
    		if(item.width == width && item.height == height){
    			has = true;
    			break;
    		}
    	}
    	
    	if(AppConfig.debugEnabled) Log.d(logTag, "is_size_in_list: " + String.valueOf(width) + "x" + String.valueOf(height) + " Total: " + String.valueOf(items.size()));
    	
    	return has;
    }
    
    /**
     * Compares value with each item's name, so the setters reject values outside the built lists.
     * Needs a non-null list.
     */
    public Boolean containsValue(List items, String value){
    	Boolean has = false;    	    	
    	
    	for(int i = 0; i < items.size(); i++){	    		
    		if(((PropertyItem) items.get(i)).name.equals(value)){
    			has = true;
    			break;
    		}
    	}
    	
    	return has;
    }
    
    /////////////////////////////////// SET functions
    public void setZoom(int value){
    	if(this.zoomSupported){    		
    		if(value < 0){
    			value = 0;
    		}    		
    		if(value > zoomMax){
    			value = zoomMax;
    		}
    		
    		Camera.Parameters params = camera.getParameters();
    		
    		if(params.getZoom() != value){
	    		if(AppConfig.debugEnabled) Log.d(logTag, "set_zoom(" + String.valueOf(value) + ")");
	    		params.setZoom(value);
	    		camera.setParameters(params);
    		}
    	}
    }
    
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void setVideoPreviewSize(int width, int height){    	
    	if(AppConfig.debugEnabled) Log.d(logTag, "set_video_preview_size(" + width + "x" + height + ")");
    	// The size must be in videoSizes, which may hold "*" sizes that the camera did not list.
    	if(camera != null && this.containsSize(this.videoSizes, width, height)){
    		try {
	    		// Uses fresh params, so the other settings stay. Any exception is swallowed. The
	    		// preferred preview size is only logged.
	    		Camera.Parameters params = camera.getParameters();
	    		params.setPreviewSize(width, height);
	    		if(Chooser.hasApiLevel(Build.VERSION_CODES.HONEYCOMB)){
	    			Size pref = params.getPreferredPreviewSizeForVideo();
	    			if(pref != null){
	    				if(AppConfig.debugEnabled) Log.d(logTag, "Camera preferred preview size for video is " + pref.width + "x" + pref.height);
	    			}
	    		}
	    		camera.setParameters(params);
    		} catch(Exception e) { }
    	}
    }
    
    /**
     * Applies a listed flash mode and stores its index. Unlisted values are ignored, and so is
     * every call while the camera is closed.
     */
    public void setFlashMode(String value){
    	if(AppConfig.debugEnabled) Log.d(logTag, "set_flash_mode(" + value + ")");    
    	if(camera != null && containsValue(flashModes, value)){	
			Camera.Parameters params = camera.getParameters();				
			params.setFlashMode(value);
			camera.setParameters(params);
			
			flashIndex = indexOfValue(flashModes, value);
		} 
    }
    
    /**
     * Checks an index against videoSizes only, whatever list the index came from.
     */
    public Boolean isIndexValid(int index){
    	return (index >= 0 && index < videoSizes.size());
    }
    
    /**
     * Shows the rounded local level over the maximum, so 2.6 with a max of 30 gives "3/30". It
     * reads zoomLevel, not the camera.
     */
    public String getZoomText(){
    	return (zoomSupported ? 
    		String.valueOf(Math.round(zoomLevel) + "/" + String.valueOf(zoomMax)) : "Zoom not supported.");
    }
    
    /**
     * Applies a listed white balance and stores its index. initWhiteBalance calls this when
     * reapplying a stored selection.
     */
    public void setWhiteBalance(String value){
    	if(AppConfig.debugEnabled) Log.d(logTag, "set_white_balance(" + value + ")");    
    	if(camera != null && containsValue(whiteBalances, value)){
			Camera.Parameters params = camera.getParameters();				
			params.setWhiteBalance(value);
			camera.setParameters(params);
			this.whiteBalanceIndex = indexOfValue(whiteBalances, value);
		} 
    }

    ///////////////////////////

    public void restorePictureSize(){
    	if(this.pictureSizesSupported){
    		int index = this.findLargestIndex(this.pictureSizes);
    		if(index != -1){
				PropertyItem item = (PropertyItem) this.pictureSizes.get(index);					
				this.setPictureSize(item.width, item.height);
				this.pictureSizeIndex = index;
			}
    	}    	
    }
    
    /**
     * Applies a listed color effect and stores its index. Unlisted values and a closed camera are
     * ignored.
     */
    public void setEffect(String value){
    	if(AppConfig.debugEnabled) Log.d(logTag, "set_effect(" + value + ")");    
    	if(camera != null && containsValue(this.effectModes, value)){
			Camera.Parameters params = camera.getParameters();				
			params.setColorEffect(value);
			camera.setParameters(params);
			this.effectIndex = indexOfValue(this.effectModes, value);
		} 
    }
    
    /**
     * Applies a listed ISO value under the vendor write key. The value reaches the camera only if
     * that key's text appears in flatParams, but isoIndex and isoValue are updated either way. Any
     * exception is caught and logged with the value and key.
     */
    public void setIso(String value){
    	try {
	    	if(AppConfig.debugEnabled) Log.d(logTag, "set_iso(" + value + ")");    	    	
	    	if(camera != null && containsValue(this.isoOptions, value)){	    			    		
	    		Camera.Parameters params = camera.getParameters();
	    		if(hasParam(isoSetKey)){
	    			params.set(isoSetKey, value);
	    			camera.setParameters(params);
	    		}
	    		this.isoIndex = indexOfValue(this.isoOptions, value);
	    		this.isoValue = value;
			} 
    	} catch(Exception e) {
    		Log.e(logTag, "Can not set ISO: " + value + " / " + isoSetKey);
    	}
    }
    
}//class
