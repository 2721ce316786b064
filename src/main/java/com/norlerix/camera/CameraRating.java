/*
 * Rates each camera on the device by opening it through the legacy Camera API, turning its
 * reported parameters into a points total, and listing the details in one inflated section per
 * camera, followed by a device section with build, memory, storage and screen facts. Each resume
 * rebuilds every section in a fixed order: each camera index in turn, then the device. The fields
 * itemView, cameraSection, totalScore and results always refer to the section being built, so the
 * score and row helpers only work after addCameraSection and before the next one. During the scan,
 * the flattened parameters of camera indices 0 to 3 and one rating line per camera are collected.
 * submitOnline posts these from a background thread, and debug builds also write them to a text
 * file.
 */
package com.norlerix.camera;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Point;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norlerix.camera.util.Chooser;
import com.norlerix.camera.util.DisplayUtils;
import com.norlerix.camera.util.FileUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Views come from the layouts activity_score_camera, item_camera_rating and item_score_item; the
 * scan runs entirely on the main thread inside onResume.
 */
public class CameraRating extends Activity
{
    /**
     * Row container inside the most recently inflated section; replaced on every addCameraSection
     * call.
     */
    LinearLayout cameraSection;
    /**
     * Outer list that receives one inflated section per camera plus the device section; cleared at
     * the start of each resume.
     */
    LinearLayout scoreList;
    /**
     * Root of the current section; title, description and rating label lookups all go through it.
     */
    View itemView;

    /**
     * Points for the current section only; reset to 0 by reportCamera and reportDevice before
     * rating starts.
     */
    int totalScore = 0;
    /**
     * Parameters of the camera currently open in reportCamera; all rate methods read from it.
     */
    private Camera.Parameters cameraParams;
    Camera camera;
    /**
     * flatParams is the key=value;key=value text of the open camera, which supports searches.
     * cameraFacing is set as a side effect of getFacingName.
     */
    String flatParams, cameraName, sectionDescription, ratingText, cameraFacing;
    /**
     * Flattened parameters per camera index; an empty string means nothing was captured for that
     * index, and the post and the debug report then omit that entry.
     */
    String cam0Params = "", cam1Params = "", cam2Params = "", cam3Params = "";
    private final String logTag = "SAS-CameraRating";
    /**
     * Raw list of PropertyItem rows for the current section, filled by addResult and drained into
     * views after all rating is done.
     */
    List results = new ArrayList();
    /**
     * Holds the persisted submitted flag; recreated and loaded on every resume.
     */
    RatingState ratingState;

    /**
     * Adds count times weight, so addScore(4, 3) for four flash modes adds 12 points.
     */
    private int addScore(int count, int weight)
    {
        totalScore +=  (count * weight);
        return totalScore;
    }

    /**
     * The delimiter is a regular expression for String.split. An empty string gives 0, while
     * "auto,50hz,60hz" gives 3.
     */
    private int countItems(String param, String delimiter)
    {
        int retval = 0;

        if (param.length() > 0)
        {
            String[] arr = param.split(delimiter);
            retval = arr.length;
        }

        return retval;
    }

    /**
     * Inflates a new section, appends it to scoreList and points itemView and cameraSection at it.
     * Later writes therefore land in this section until the next call.
     */
    private void addCameraSection(Boolean hideScore)
    {
        itemView = getLayoutInflater().inflate(R.layout.item_camera_rating, null);
        cameraSection = itemView.findViewById(R.id.list_report);
        // The row container starts hidden, so the rows added later are not visible at first.
        cameraSection.setVisibility(View.GONE);
        scoreList.addView(itemView);

        // The device section passes true and shows no score box.
        if (hideScore)
        {
            itemView.findViewById(R.id.box_score).setVisibility(View.GONE);
        }

        itemView.setClickable(true);
        itemView.setOnClickListener(new ReportToggleListener(this));
    }

    /**
     * Builds one camera section. It opens camera ii, records its flattened parameters, runs every
     * rater against them, then renders the rows and appends this camera to ratingText. The camera
     * is released at the end, whether or not it opened.
     */
    private void reportCamera(int ii)
    {
        if (AppConfig.debugEnabled)
            Log.d(logTag, "CameraReport(): " + ii);

        // Stays false when open or getParameters throws; the section then shows only a failure
        // title.
        Boolean res = false;
        addCameraSection(false);
        totalScore = 0;
        Camera.CameraInfo ci = new Camera.CameraInfo();
        Camera.getCameraInfo(ii, ci);
        // Clears rows left over from the previous section before any rater adds new ones.
        results.clear();

        try
        {
            // Camera.open throws when the camera is busy or unavailable; the catch below swallows
            // that and leaves res false.
            camera = Camera.open(ii);
            cameraParams = camera.getParameters();
            flatParams = cameraParams.flatten();

            // *** Save all camera params for the report ***
            if (ii == 0) cam0Params = flatParams;
            // Only indices 0 to 3 are kept; parameters of any later camera are not stored for the
            // report or the post.
            if (ii == 1) cam1Params = flatParams;
            if (ii == 2) cam2Params = flatParams;
            if (ii == 3) cam3Params = flatParams;

            if (AppConfig.debugEnabled)
                Log.d(logTag,"All Camera Properties: " + flatParams);

            // Reached only after open, getParameters and flatten all succeeded, so cameraParams
            // and flatParams belong to this camera.
            res = true;
        }
        catch (Exception e){
            e.printStackTrace();
        }

        if (res)
        {
            // Also sets cameraFacing for the rating line below.
            cameraName = getFacingName(ci);
            // Every camera that opens gets one base point.
            addScore(1, 1);
            // Each rater runs in its own try, so one failing query only loses its own points and
            // row, and the rest still run. ratePhotoResolution must stay before
            // setTitleAndDescription, because it sets the description label.
            try { ratePhotoResolution(); } catch (Exception ex) { Log.e(logTag, "Error rating: rate_photo_resolution();"); }
            try { rateScenes();          } catch (Exception ex) { Log.e(logTag, "Error rating: rate_scenes();"); }
            try { rateFlash();           } catch (Exception ex) { Log.e(logTag, "Error rating: rate_flash();"); }
            try { rateWhiteBalance();    } catch (Exception ex) { Log.e(logTag, "Error rating: rate_wb();"); }
            try { rateZoom();            } catch (Exception ex) { Log.e(logTag, "Error rating: rate_zoom();"); }
            try { rateEffects();         } catch (Exception ex) { Log.e(logTag, "Error rating: rate_effects();"); }
            try { rateExposure();        } catch (Exception ex) { Log.e(logTag, "Error rating: rate_exposure();"); }
            try { rateFocus();           } catch (Exception ex) { Log.e(logTag, "Error rating: rate_focus();"); }
            try { rateIso();             } catch (Exception ex) { Log.e(logTag, "Error rating: rate_iso();"); }
            try { ratePhotoFunctions();  } catch (Exception ex) { Log.e(logTag, "Error rating: rate_photo_functions();"); }
            try { rateVideoResolution(); } catch (Exception ex) { Log.e(logTag, "Error rating: rate_video_resolution();"); }
            try { rateVideoFunctions();  } catch (Exception ex) { Log.e(logTag, "Error rating: rate_video_functions();"); }

            // sectionDescription here is the max-photo-resolution label set by ratePhotoResolution, for
            // example "12.0MP". It is not the brand/model text.
            setTitleAndDescription(cameraName, sectionDescription);
            // The total is final here, after the last rater; the Total row is added after the
            // property rows, so it appears last.
            setRatingLabel(String.valueOf(totalScore));
            addResult("Total", String.valueOf(totalScore));

            // Rows are rendered in the order the raters added them.
            for (int i=0; i<results.size(); i++)
            {
                PropertyItem pitem = (PropertyItem) results.get(i);
                addScoreRow(pitem.value, pitem.unit);
            }
        }
        else
        {
            // sectionDescription and totalScore are not updated on this path, so the rating line
            // below carries the last label and a score of 0.
            setTitleAndDescription("Can not init: " + getFacingName(ci), "");
        }

        // Runs on both paths and releases the camera before the next index is opened.
        closeCamera();
        // Appends, for example, "Back - 12.0MP : 42; "; onResume resets ratingText to an empty
        // string before the scan.
        ratingText += cameraFacing + " - " + sectionDescription + " : " + String.valueOf(totalScore) + "; ";
    }

    /**
     * Posts the device string, the rating line and the captured camera parameters as a
     * form-encoded body. Runs off the main thread; the toast is shown back on it.
     */
    private void postRating(String device)
    {
        // Sends the rating as an HTTP POST. A non-OK answer or an IOException only prints a stack
        // trace, and the submitted flag stays unset.
        URL url = null;

        try {
            // A plain constant URL, so the MalformedURLException branch is not expected to run.
            url = new URL("http://www.rating-service.example/camera_rating.html");
        }
        catch (MalformedURLException e) {
            e.printStackTrace();
        }

        HttpURLConnection conn = null;

        try {
            conn = (HttpURLConnection)url.openConnection();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Read timeout 10 s and connect timeout 15 s; an expiry surfaces as an IOException in the
        // try below.
        conn.setReadTimeout(10000);
        conn.setConnectTimeout(15000);

        try {
            conn.setRequestMethod("POST");
        } catch (ProtocolException e) {
            e.printStackTrace();
        }

        conn.setDoInput(true);
        conn.setDoOutput(true);

        // Uri.Builder percent-encodes each value, and getEncodedQuery joins them as name=value
        // pairs with '&', which is the application/x-www-form-urlencoded body format.
        Uri.Builder builder = new Uri.Builder();
        builder.appendQueryParameter("vsr", "2");
        builder.appendQueryParameter("ver", AppConfig.versionString);
        builder.appendQueryParameter("device", device);
        builder.appendQueryParameter("rating", ratingText);

        // Empty entries are left out, so a device with two cameras sends only cam0 and cam1.
        if (cam0Params.length() > 0) builder.appendQueryParameter("cam0", cam0Params);
        if (cam1Params.length() > 0) builder.appendQueryParameter("cam1", cam1Params);
        if (cam2Params.length() > 0) builder.appendQueryParameter("cam2", cam2Params);
        if (cam3Params.length() > 0) builder.appendQueryParameter("cam3", cam3Params);

        // The query holds no leading '?', so it can be written as the request body.
        String query = builder.build().getEncodedQuery();

        try {
            // Opening the output stream already connects, so the connect call below changes
            // nothing.
            OutputStream os = conn.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            writer.write(query);
            writer.flush();
            writer.close();
            os.close();
            conn.connect();
            // The buffered body is sent only when the response is asked for.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
                throw new IOException("Rating service answered " + conn.getResponseCode());

            // The submitted flag is persisted only when the body was sent and answered with OK.
            // After that, submitOnline skips later posts.
            ratingState.submitted = true;
            // Runs on the background thread; only the toast is posted back to the main thread.
            ratingState.save();
            runOnUiThread(() -> showToast(getStringRes(R.string.txt_submit_rating_ok)));
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Runs on every path, including after a failed write or a non-OK status.
            conn.disconnect();
        }
    }

    /**
     * Writes into the current itemView, so it must follow the addCameraSection call for that
     * section.
     */
    private void setTitleAndDescription(String title, String description)
    {
        TextView lbl_title = itemView.findViewById(R.id.lbl_title);
        lbl_title.setText(title);

        TextView lbl_description = itemView.findViewById(R.id.lbl_descr);
        lbl_description.setText(description);
    }

    /**
     * Writes a debug text report and returns false in release builds without touching storage. Its
     * true result means only that the write was attempted.
     */
    private boolean saveReport() {
        boolean res = false;
        // Release builds skip the file entirely.
        if (!AppConfig.debugEnabled) return res;

        String app = "Unknown";

        try
        {
            // Build fields separated by ";;" and ended by a divider line, then one line per stored
            // camera and the rating line.
            app = "Manufacturer: " + Build.MANUFACTURER + ";;" +
                    "Brand: " + Build.BRAND + ";;" +
                    "Product: " + Build.PRODUCT + ";;" +
                    "Model: " + Build.MODEL + ";;" +
                    "Hardware: " + Build.HARDWARE + ";;" +
                    "Board: " + Build.BOARD + ";;" +
                    "Device: " + Build.DEVICE + ";;" +
                    "Display: " + Build.DISPLAY + "\n------------------------------------\n";
        }
        catch (Exception ex) {
            // ignore
        }

        // Each camera line holds the full flattened parameter string for that index.
        if (cam0Params.length() > 0) app = app + "cam0: " + cam0Params + "\n";
        if (cam1Params.length() > 0) app = app + "cam1: " + cam1Params + "\n";
        if (cam2Params.length() > 0) app = app + "cam2: " + cam2Params + "\n";
        if (cam3Params.length() > 0) app = app + "cam3: " + cam3Params + "\n";
        app = app + "rating: " + ratingText + "\n";

        // The file name embeds brand and model, so a rescan on the same device targets the same
        // path.
        String path = FileUtils.getStoragePath(true, "") + "report-camera-" + Build.BRAND + "-" + Build.MODEL + ".txt";
        FileUtils.writeText(path, app);
        showToast("Report saved: " + path);
        res = true;
        return res;
    }

    /**
     * Builds the final, device-level section. It has no score box, and its rating label always
     * shows 0 because nothing here calls addScore.
     */
    private void reportDevice()
    {
        if (AppConfig.debugEnabled)
            Log.d(logTag, "Begin DeviceReport()");

        // true hides the score box for this section.
        addCameraSection(true);
        totalScore = 0;
        results.clear();
        // Becomes the section title; the description comes from collectDeviceInfo.
        cameraName = "Android " + Build.VERSION.RELEASE;

        // Must run before setTitleAndDescription because it sets sectionDescription.
        collectDeviceInfo();
        setTitleAndDescription(cameraName, sectionDescription);
        setRatingLabel(String.valueOf(totalScore));

        for (int i=0; i<results.size(); i++)
        {
            PropertyItem pitem = (PropertyItem) results.get(i);
            addScoreRow(pitem.value, pitem.unit);
        }
    }

    /**
     * Sets the score text of the current section.
     */
    private void setRatingLabel(String val)
    {
        TextView lbl = itemView.findViewById(R.id.lbl_rating);
        lbl.setText(val);
    }

    /**
     * Adds one title/value row to the current section's row container; the title gets a trailing
     * colon.
     */
    private void addScoreRow(String title, String value)
    {
        View vi = getLayoutInflater().inflate(R.layout.item_score_item, null);

        TextView lbl_title = vi.findViewById(R.id.lbl_title);
        TextView lbl_value = vi.findViewById(R.id.lbl_value);
        lbl_title.setText(title + ":");
        lbl_value.setText(value);

        // cameraSection points at the section of the last addCameraSection call.
        cameraSection.addView(vi);
    }

    /**
     * A plain substring search of the flattened text, so a name that appears inside a longer key
     * or inside a value also counts as found.
     */
    private Boolean supports(String value)
    {
        return flatParams.contains(value);
    }

    /**
     * Scores assorted capabilities. View-angle points are added first, then counts from API calls
     * and from list-valued parameters read by name.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private void ratePhotoFunctions()
    {
        int res = 0;
        float angleH = cameraParams.getHorizontalViewAngle();
        float angleV = cameraParams.getVerticalViewAngle();
        // A reported angle above 140 degrees is replaced by 30 before display and scoring.
        if (angleH > 140) angleH = 30.0f;
        if (angleV > 140) angleV = 30.0f;
        addResult("View angle", "H: " + String.valueOf(angleH) + "°" + " V: " + String.valueOf(angleV) + "°");
        addResult("Focal length", String.valueOf(cameraParams.getFocalLength()));

        // Only the amount by which H plus V exceeds 95 degrees scores. For example, H 62.0 and V
        // 48.0 give round(110 - 95) = 15, and a sum below 95 gives 0.
        float angleN = 95.0f;
        float summ = angleH + angleV;
        res = Math.round(summ - angleN);
        if (res < 0) res = 0;

        // Face-detection and metering-area limits are read only on API 14 and later; Math.abs
        // keeps a negative report from lowering the score.
        if (AppConfig.isSdkAtLeast(Build.VERSION_CODES.ICE_CREAM_SANDWICH))
        {
            res += Math.abs(cameraParams.getMaxNumDetectedFaces());   // 1 unit each
            res += Math.abs(cameraParams.getMaxNumMeteringAreas());   // 1 unit each
        }

        // Each list parameter adds one point per comma-separated entry. A parameter that is not
        // found reads as "" and adds 0.
        res += countItems(getParam("cap-mode-values"), ",");            // 1 unit each
        res += countItems(getParam("preview-size-values"), ",");        // 1 unit each
        res += countItems(getParam("preview-format-values"), ",");      // 1 unit each
        res += countItems(getParam("preview-frame-rate-values"), ",");  // 1 unit each
        res += countItems(getParam("jpeg-thumbnail-size-values"), ",");  // 1 unit each
        res += countItems(getParam("zoom-ratios"), ",");                 // 1 unit each
        res += countItems(getParam("zsd-mode-values"), ",");             // 1 unit each
        res += countItems(getParam("focus-distances"), ",");             // 1 unit each
        res += countItems(getParam("antibanding-values"), ",");          // 1 unit each
        res += countItems(getParam("hue-values"), ",");                  // 1 unit each
        res += countItems(getParam("contrast-values"), ",");             // 1 unit each
        res += countItems(getParam("saturation-values"), ",");           // 1 unit each
        res += countItems(getParam("brightness-values"), ",");           // 1 unit each
        res += countItems(getParam("edge-values"), ",");                 // 1 unit each
        res += countItems(getParam("xxx"), ",");            // 1 unit each

        // Weight 1, so the points in the report row equal the points added to totalScore.
        addScore(res, 1);
        addResult("Photo functions", String.valueOf(res));
    }

    /**
     * reportCamera and reportDevice read each item back through its value and unit fields as the
     * row title and the row value.
     */
    private void addResult(String ptitle, String pvalue)
    {
        PropertyItem pi = new PropertyItem(0, "", "", ptitle, pvalue, false);
        results.add(pi);
    }

    /**
     * Returns "" when the name is absent from the flattened text; otherwise returns the value that
     * cameraParams.get gives for that exact key.
     */
    private String getParam(String prop_name)
    {
        String res = "";
        // The substring check comes before get, so a missing key yields "" for countItems.
        if ( supports(prop_name) ) res = cameraParams.get(prop_name);
        return res;
    }

    /**
     * ISO values go under different key names on different devices. The first name found in the
     * flattened text, tested in the order below, decides which list is read.
     */
    private void rateIso()
    {
        Boolean supports = false;
        String param = "";
        String prop_name = "";
        String value = "";
        String res = "Not supported";
        // A fresh flatten of the same parameters, used for the text search.
        String des = cameraParams.flatten();

        // "iso-values" is tested first, so it wins when several of these names are present.
        if (des.contains("iso-values")) {
            supports = true;
            param = "iso-values";
            prop_name = "iso";
        }
        else if (des.contains("iso-mode-values")) {
            supports = true;
            param = "iso-mode-values";
            prop_name = "iso";
        }
        else if (des.contains("iso-speed-values")) {
            supports = true;
            param = "iso-speed-values";
            prop_name = "iso-speed";
        }
        else if (des.contains("nv-picture-iso-values")) {
            supports = true;
            param = "nv-picture-iso-values";
            prop_name = "nv-picture-iso";
        }

        // Extracts the list by hand: it cuts from the name to the first '=', then up to the next
        // ';'. From "iso-values=auto,100,200;zoom=0" this keeps "auto,100,200".
        if (supports)
        {
            int cnt = 0;
            int pos = des.indexOf(param);
            value = des.substring(pos);
            pos = value.indexOf("=");
            value = value.substring(pos+1);

            // The last parameter in the flattened text has no trailing ';', so the cut is skipped.
            if (value.contains(";"))
            {
                pos = value.indexOf(";");
                value = value.substring(0, pos);
            }

            String[] arr = value.split(",");
            cnt = arr.length;

            // Three entries add 3 points to totalScore.
            addScore(cnt, 1);
            res = String.valueOf(cnt * 2);
        }

        addResult("ISO", res);
    }

    /**
     * 5 points for video snapshot (API 14+) and 5 for video stabilization (API 15+); older API
     * levels score 0 here.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
    private void rateVideoFunctions()
    {
        int res = 0;

        if ( AppConfig.isSdkAtLeast(Build.VERSION_CODES.ICE_CREAM_SANDWICH) )
        {
            res += cameraParams.isVideoSnapshotSupported() ? 5 : 0;
        }

        if ( AppConfig.isSdkAtLeast(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) )
        {
            res += cameraParams.isVideoStabilizationSupported() ? 5 : 0;
        }

        addScore(res, 1);
        addResult("Video functions", String.valueOf(res));
    }

    /**
     * One point per focus mode, 5 extra when auto focus is listed, and 2 per focus area. For
     * example, five modes including auto plus one area give 5 + 5 + 2 = 12.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private void rateFocus()
    {
        int res = 0;
        String rpt = "Not supported";

        List<String> list = cameraParams.getSupportedFocusModes();
        if (list != null)
        {
            res += list.size();

            // A null list skips both the mode count and the auto bonus.
            if (list.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                res += 5;
            }
        }

        // rpt changes from "Not supported" to the number only on API 14 and later.
        if ( AppConfig.isSdkAtLeast(Build.VERSION_CODES.ICE_CREAM_SANDWICH) )
        {
            // Zero or a negative value adds nothing.
            int max = cameraParams.getMaxNumFocusAreas();
            if (max > 0)
            {
                res += (max * 2);
            }
            rpt = String.valueOf(res);
        }

        addScore(res, 1);
        addResult("Focus", rpt);
    }

    /**
     * Scores the width of the exposure-compensation range, plus 5 for auto-exposure lock on API 14
     * and later.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private void rateExposure()
    {
        int res = 0;

        String rpt = "Not supported";
        int min = cameraParams.getMinExposureCompensation();
        int max = cameraParams.getMaxExposureCompensation();
        // Both ends are taken as magnitudes, so a range of -12 to 12 scores 24, and with the lock
        // it scores 29.
        min = Math.abs(min);
        max = Math.abs(max);
        res = min + max;

        if ( AppConfig.isSdkAtLeast(Build.VERSION_CODES.ICE_CREAM_SANDWICH) )
        {
            res += cameraParams.isAutoExposureLockSupported() ? 5 : 0;
        }

        // A total of 0 leaves the row "Not supported" and adds no points.
        if (res > 0)
        {
            rpt = String.valueOf(res);
            addScore(res, 1);
        }

        addResult("Exposure compensation", rpt);
    }

    /**
     * One point per supported color effect; a null list adds none.
     */
    private void rateEffects()
    {
        int res = 0;
        String rpt = "Not supported";

        List<String> list = cameraParams.getSupportedColorEffects();
        if (list != null)
        {
            res = list.size();
            rpt = String.valueOf(res);
            addScore(res, 1);
        }

        addResult("Color effects", rpt);
    }

    /**
     * Scores zoom steps, with 5 extra for smooth zoom.
     */
    private void rateZoom()
    {
        int res = 0;
        String rpt = "Not supported";

        Boolean supports = cameraParams.isZoomSupported();
        if (supports)
        {
            // Zoom indices run from 0 to getMaxZoom, so the step count is max + 1. A max of 30
            // gives 31, and 36 with smooth zoom.
            res = cameraParams.getMaxZoom();
            res++;
            if (cameraParams.isSmoothZoomSupported() ) res += 5;

            rpt = String.valueOf(res);
            addScore(res, 1);
        }

        addResult("Zoom", rpt);
    }

    /**
     * One point per white-balance mode, and 5 extra for auto white-balance lock on API 14 and
     * later.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private void rateWhiteBalance()
    {
        int res = 0;
        String rpt = "Not supported";

        // A null list leaves the row "Not supported" and skips the lock check.
        List<String> list = cameraParams.getSupportedWhiteBalance();
        if (list != null)
        {
            res = list.size();

            if ( AppConfig.isSdkAtLeast(Build.VERSION_CODES.ICE_CREAM_SANDWICH) )
            {
                res += cameraParams.isAutoWhiteBalanceLockSupported() ? 5 : 0;
            }

            addScore(res, 1);
            rpt = String.valueOf(res);
        }

        addResult("White balance", rpt);
    }

    /**
     * Flash modes carry weight 3, so the row shows the mode count while the score grows by three
     * times that.
     */
    private void rateFlash()
    {
        int res = 0;
        String rpt = "Not supported";

        // A null list means the camera reports no flash modes, and nothing is scored.
        List<String> list = cameraParams.getSupportedFlashModes();
        if (list != null)
        {
            res = list.size();
            rpt = String.valueOf(res);
            addScore(res, 3);
        }

        addResult("Flash", rpt);
    }

    /**
     * One point per scene mode; a null list gives "Not supported" and no points.
     */
    private void rateScenes()
    {
        int res = 0;
        String rpt = "Not supported";

        List<String> list = cameraParams.getSupportedSceneModes();
        if (list != null)
        {
            res = list.size();
            rpt = String.valueOf(res);
            addScore(res, 1);
        }

        addResult("Scenes", rpt);
    }

    /**
     * Scores the largest picture size in whole megapixels, plus one point per listed size and 5
     * per size beyond 18. It also sets sectionDescription to the max-MP label.
     */
    private void ratePhotoResolution()
    {
        // Indices of the smallest and largest sizes, ranked by pixel count. -1 means the list was
        // empty.
        int i;
        double mp;
        // A null list skips everything here, including setting sectionDescription.
        List<Camera.Size> list = cameraParams.getSupportedPictureSizes();
        int szWidth, szHeight, minMPi = -1, maxMPi = -1, minMP = 0, maxMP = 0;
        Boolean isChecked = list != null;

        if (isChecked)
        {
            // Find Min/Max size
            for (i = 0; i < list.size(); i++)
            {
                szWidth = list.get(i).width;
                szHeight = list.get(i).height;

                // The first entry seeds the minimum. The maximum starts at 0 and is taken by any
                // positive area.
                if (i == 0)
                {
                    minMP = (szWidth * szHeight);
                    minMPi = 0;
                }

                // A strict comparison, so for equal areas the earlier entry wins for both minimum
                // and maximum.
                if (maxMP < (szWidth * szHeight))
                {
                    maxMP = (szWidth * szHeight);
                    maxMPi = i;
                }

                if (minMP > (szWidth * szHeight))
                {
                    minMP = (szWidth * szHeight);
                    minMPi = i;
                }
            }

            // The label uses two decimals below 1 MP and one above. For example, 640x480 gives
            // "0.31MP" and 4000x3000 gives "12.0MP".
            if (maxMPi >= 0)
            {
                mp = ( (double)(list.get(maxMPi).width) * list.get(maxMPi).height ) / 1000000;
                String val = mp < 1 ? String.format("%.2f", mp) : String.format("%.1f", mp);
                sectionDescription = val + "MP";

                addResult("Max photo resolution", val + "MP" + " (" + String.valueOf(list.get(maxMPi).width) + "x" + String.valueOf(list.get(maxMPi).height) + ")");
                // The cast truncates before rounding, so 12.6 MP scores 12.
                addScore(Math.round((long) mp), 1);
            }

            if (minMPi >= 0)
            {
                mp = ( (double)(list.get(minMPi).width) * list.get(minMPi).height ) / 1000000;
                String val = mp < 1 ? String.format("%.2f", mp) : String.format("%.1f", mp);
                addResult("Min photo resolution", val + "MP"+ " (" + String.valueOf(list.get(minMPi).width) + "x" + String.valueOf(list.get(minMPi).height) + ")");
            }

            // With 20 sizes this adds 20 points, plus (20 - 18) x 5 = 10, so 42 points in total
            // with the 12 MP maximum.
            if (list.size() > 0)
            {
                addScore(list.size(), 1);
                addResult("Total photo sizes", String.valueOf(list.size()));

                int diff = list.size() - 18;
                if (diff > 0) addScore(diff, 5);
            }
        }
    }

    /**
     * Same min/max scan as for photos, but it adds no per-size bonus and leaves sectionDescription
     * unchanged.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void rateVideoResolution()
    {
        // Below API 11 no video rows are added and no video points are scored.
        if ( AppConfig.isSdkAtLeast(Build.VERSION_CODES.HONEYCOMB) )
        {
            int i;
            double mp;
            List<Camera.Size> list;
            int szWidth, szHeight, minMPi = -1, maxMPi = -1, minMP = 0, maxMP = 0;

            // A failing query is treated like a null list, which skips the rows and the points.
            try {
                list = cameraParams.getSupportedVideoSizes();
            }
            catch (Exception e) {
                Log.e(logTag, "Can not get video sizes");
                list = null;
            }

            Boolean isChecked = list != null;

            if (isChecked)
            {
                // Find Min/Max size
                for (i = 0; i < list.size(); i++)
                {
                    szWidth = list.get(i).width;
                    szHeight = list.get(i).height;

                    if (i == 0) {
                        minMP = (szWidth * szHeight);
                        minMPi = 0;
                    }

                    if (maxMP < (szWidth * szHeight)) {
                        maxMP = (szWidth * szHeight);
                        maxMPi = i;
                    }

                    if (minMP > (szWidth * szHeight)) {
                        minMP = (szWidth * szHeight);
                        minMPi = i;
                    }
                }

                // Video sizes are also labeled in megapixels. For example, 1920x1080 gives "2.1MP"
                // and scores 2.
                if (maxMPi >= 0) {
                    mp = ((double) (list.get(maxMPi).width) * list.get(maxMPi).height) / 1000000;
                    String val = mp < 1 ? String.format("%.2f", mp) : String.format("%.1f", mp);

                    addResult("Max video resolution", val + "MP" + " (" + String.valueOf(list.get(maxMPi).width) + "x" + String.valueOf(list.get(maxMPi).height) + ")");
                    addScore(Math.round((long) mp), 1);
                }

                if (minMPi >= 0) {
                    mp = ((double) (list.get(minMPi).width) * list.get(minMPi).height) / 1000000;
                    String val = mp < 1 ? String.format("%.2f", mp) : String.format("%.1f", mp);

                    addResult("Min video resolution", val + "MP" + " (" + String.valueOf(list.get(minMPi).width) + "x" + String.valueOf(list.get(minMPi).height) + ")");
                }

                // One point per listed video size, with no bonus above any count.
                if (list.size() > 0) {
                    addScore(list.size(), 1);
                    addResult("Total video sizes", String.valueOf(list.size()));
                }
            }
        }
    }

    /**
     * Fills the device section with build fields, RAM, external storage and screen size. It also
     * sets sectionDescription to "brand - model" for this section's title.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private void collectDeviceInfo()
    {
        // Filled by one of the two display branches below.
        int width, height;

        // Overwrites any label left from the last camera section.
        sectionDescription = Build.BRAND + " - " + Build.MODEL;
        addResult("Manufacturer", Build.MANUFACTURER);
        addResult("Brand", Build.BRAND);
        addResult("Product", Build.PRODUCT);
        addResult("Model", Build.MODEL);
        addResult("Hardware", Build.HARDWARE);
        addResult("Board", Build.BOARD);
        addResult("Device", Build.DEVICE);

        //
        // RAM size
        //
        try
        {
            // startTime carries total RAM and endTime the free estimate, both in bytes.
            TimeRange totalStats = readMemInfo();

            // free and total RAM
            addResult("RAM Free", Chooser.formatSize(totalStats.endTime));
            // An exception anywhere in this block skips both RAM rows.
            addResult("RAM Total", Chooser.formatSize(totalStats.startTime));
        }
        catch (Exception exm) {
            // ignore
        }

        //
        // SDCard
        //
        try
        {
            // Free and total space are shown only when FileUtils reports external storage as
            // mounted.
            String sdcard = "None";
            if(FileUtils.isSdCardMounted()) sdcard = "Exists";
            addResult("SD Card",sdcard);

            if (sdcard.equals("Exists"))
            {
                File root  = Environment.getExternalStorageDirectory();
                // Values are in bytes, as File reports them, and are formatted by
                // Chooser.formatSize.
                long freeSpace = root.getFreeSpace();
                long totalSpace = root.getTotalSpace();

                addResult("SD Free", Chooser.formatSize(freeSpace));
                addResult("SD Total", Chooser.formatSize(totalSpace));
            }
        }
        catch (Exception exm) {
            // ignore
        }


        //
        // Screen width, height
        //
        if ( AppConfig.isSdkAtLeast(Build.VERSION_CODES.HONEYCOMB_MR2) )
        {
            // Display.getSize exists from API 13; older levels use the deprecated width and height
            // getters.
            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            width = size.x;
            height = size.y;
        }
        else
        {
            Display display = getWindowManager().getDefaultDisplay();
            width = display.getWidth();
            height = display.getHeight();
        }

        // Shown as width x height in pixels, for example "1080x1920".
        String sz = String.valueOf(width) + "x"  + String.valueOf(height);
        addResult("Screen size", sz);
    }

    /**
     * Parses /proc/meminfo into a TimeRange: startTime becomes MemTotal and endTime the sum of
     * MemFree, Buffers, Cached and SwapFree, both converted to bytes.
     */
    private TimeRange readMemInfo()
    {
        TimeRange totalStats = new TimeRange();
        // Takes the first "name: number" pair in a line. "MemTotal:   3891200 kB" yields MemTotal
        // and 3891200.
        Pattern p = Pattern.compile("([a-zA-Z]+):\\s*(\\d+)");
        String line = "";

        try
        {
            RandomAccessFile reader = new RandomAccessFile("/proc/meminfo", "r");

            // Lines that don't match, and names not listed below, are ignored.
            while ((line = reader.readLine()) != null)
            {
                Matcher m = p.matcher(line);

                if (m.find())
                {
                    String name = m.group(1);
                    String value = m.group(2);

                    // MemTotal is assigned, while the four free-type fields accumulate.
                    if (name.equalsIgnoreCase("MemTotal"))
                        totalStats.startTime = Long.parseLong(value);
                    else if (name.equalsIgnoreCase("MemFree") || name.equalsIgnoreCase("Buffers") || name.equalsIgnoreCase("Cached") || name.equalsIgnoreCase("SwapFree"))
                        totalStats.endTime += Long.parseLong(value);
                }
            }

            reader.close();

            // meminfo reports kB, so multiplying by 1024 gives bytes; 3891200 kB becomes
            // 3984588800 bytes.
            totalStats.startTime *= 1024L;
            totalStats.endTime *= 1024L;
        }
        catch (IOException ex) {
            // On an IOException the fields keep what was read so far, without the kB-to-bytes
            // scaling.
            ex.printStackTrace();
        }

        return totalStats;
    }

    /**
     * Called after each camera report and from onPause.
     */
    private void closeCamera()
    {
        // Only a null camera is skipped; exceptions from stopPreview or release are swallowed
        // below, and the field keeps its reference.
        if (camera != null)
        {
            try {
                if (AppConfig.debugEnabled)
                    Log.d(logTag, "camera_close() : " + cameraName);
                camera.stopPreview();
                camera.release();
            }
            catch (Exception ex) {
                // ignore
            }
        }
    }

    /**
     * Looks up a string resource by id through the activity's resources.
     */
    public String getStringRes(int id)
    {
        return getResources().getString(id);
    }

    /**
     * Maps the facing constant to a localized label and sets cameraFacing to "Back" or "Front".
     */
    public String getFacingName(Camera.CameraInfo ci)
    {
        // Any other facing value keeps the "Camera-" prefix with the raw number, and cameraFacing
        // keeps its previous value.
        String res = "Camera-" + String.valueOf(ci.facing);

        if (ci.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
            res = getStringRes(R.string.txt_camera_back);
            cameraFacing = "Back";
        }

        if (ci.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            res = getStringRes(R.string.txt_camera_front);
            cameraFacing = "Front";
        }

        return res;
    }

    /**
     * Posts the rating at most once per saved state: when the persisted flag is set, nothing is
     * sent.
     */
    public void submitOnline()
    {
        if (ratingState.submitted)
        {
            if (AppConfig.debugEnabled)
                Log.d(logTag, "submit-online-rating-skip");
        }
        else
        {
            if (AppConfig.debugEnabled)
                Log.d(logTag, "submit-online-rating");

            // "Unknown" remains only if building the device string throws.
            String app = "Unknown";

            try
            {
                // The same ";;"-separated build fields as the debug report, without the divider
                // line.
                app = "Manufacturer: " + Build.MANUFACTURER + ";;" +
                        "Brand: " + Build.BRAND + ";;" +
                        "Product: " + Build.PRODUCT + ";;" +
                        "Model: " + Build.MODEL + ";;" +
                        "Hardware: " + Build.HARDWARE + ";;" +
                        "Board: " + Build.BOARD + ";;" +
                        "Device: " + Build.DEVICE + ";;" +
                        "Display: " + Build.DISPLAY;
            }
            catch (Exception ex) {
                // ignore
            }

            // The post runs off the main thread, where Android refuses network access.
            final String device = app;
            new Thread(() -> postRating(device)).start();
        }
    }

    /**
     * A short toast; callers on other threads go through runOnUiThread, as postRating does.
     */
    public void showToast(String msg)
    {
        Toast toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * Sets up only the layout and the submit button; the scan itself happens in onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_score_camera);

        // The submit button is wired to RatingClickListener with this activity.
        Button btn_rate = findViewById(R.id.btn_submit_rating);
        btn_rate.setOnClickListener(new RatingClickListener(this));

        // The submit button is set up by DisplayUtils, with the debug flag passed in.
        DisplayUtils.setupButton(R.id.btn_submit_rating, this, AppConfig.debugEnabled, true);
    }

    /**
     * Releases any camera still held before the activity loses the foreground.
     */
    @Override
    protected void onPause()
    {
        // Runs before super.onPause so the camera is freed first.
        closeCamera();
        super.onPause();
        if (AppConfig.debugEnabled)
            Log.d(logTag, "onPause()");
    }

    /**
     * Rebuilds every section on each resume, so returning to the activity rescans all cameras.
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        if (AppConfig.debugEnabled)
            Log.d(logTag, "onResume()");

        // Removes the sections of the previous resume before new ones are appended.
        scoreList = findViewById(R.id.list_score);
        scoreList.removeAllViews();

        // The flag is reloaded here so submitOnline sees the persisted value.
        ratingState = new RatingState(this);
        ratingState.load();
        // Reset before the scan, because reportCamera only appends to it.
        ratingText = "";

        // Scan each camera
        int numberOfCameras = Camera.getNumberOfCameras();
        // With no cameras, only the device section is built.
        if(numberOfCameras > 0)
        {
            if (AppConfig.debugEnabled)
                Log.d(logTag,"Begin scan cameras...");

            // Sections appear in camera index order; each reportCamera releases its camera before
            // the next one opens.
            for(int idx = 0; idx < numberOfCameras; idx++)
            {
                reportCamera(idx);
                if (AppConfig.debugEnabled)
                    Log.d(logTag, "Report ok: Camera-" + idx);
            }
        }

        // Added after the cameras, so the device section is last in the list.
        reportDevice();

        // Runs after the scan so the file includes every camera line and the full ratingText.
        if (AppConfig.debugEnabled)
            saveReport();

        if (AppConfig.debugEnabled)
            Log.d(logTag, "onResume - Complete");
    }
}
