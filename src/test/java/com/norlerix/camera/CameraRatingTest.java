/*
 * Robolectric tests of the CameraRating screen. setUp installs CameraDevice and wraps the default
 * ProxySelector so that each HTTP connection the app opens records its thread. awaitPosts waits
 * for and joins those threads, then idles the main looper so the results they posted run. The
 * tests cover toggling sections and submitting once, scoring flash, ISO and photo sizes, failed
 * posts through a closed or erroring proxy, and the debug report file. tearDown restores the
 * selector, the proxy properties and the debug flag so later tests start clean.
 */
package com.norlerix.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norlerix.camera.stubs.CameraDevice;
import com.norlerix.camera.stubs.RatingServer;
import com.norlerix.camera.util.FileUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class CameraRatingTest
{
    RatingServer server;
    /**
     * The original selector, restored in tearDown and used for the real proxy choice.
     */
    final ProxySelector system = ProxySelector.getDefault();
    // the thread of each connection the app makes
    final List<Thread> posting = new CopyOnWriteArrayList<>();

    @Before
    public void setUp()
    {
        CameraDevice.install();
        // HTTP connections ask the default ProxySelector before connecting, which is where the
        // calling thread is recorded.
        ProxySelector.setDefault(new ProxySelector()
        {
            @Override
            public List<Proxy> select(URI uri)
            {
                posting.add(Thread.currentThread());
                return system.select(uri);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e)
            {
                system.connectFailed(uri, address, e);
            }
        });
    }

    @After
    public void tearDown()
    {
        ProxySelector.setDefault(system);
        if (server != null)
            server.stop();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        AppConfig.debugEnabled = false;
    }

    /**
     * Waits for the given number of posts, each off the main thread, to end, then runs what they
     * left for the screen.
     */
    void awaitPosts(int count) throws InterruptedException
    {
        // Polls at most 1000 times, 10 ms apart (about 10 s), until enough connections have been
        // recorded.
        for (int i = 0; i < 1000 && posting.size() < count; i++)
            Thread.sleep(10);

        for (Thread t : posting)
        {
            // Each post must run off the test's main thread.
            assertNotSame(Thread.currentThread(), t);
            t.join(10000);
        }

        // Runs what the finished posts queued for the main thread, such as the toast.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static View section(CameraRating a, int index)
    {
        return ((ViewGroup) a.findViewById(R.id.list_score)).getChildAt(index);
    }

    static String text(View parent, int id)
    {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static int details(CameraRating a, int index)
    {
        return section(a, index).findViewById(R.id.list_report).getVisibility();
    }

    /**
     * The value of the section's detail row with the given title.
     */
    static String detail(CameraRating a, int index, String title)
    {
        ViewGroup rows = section(a, index).findViewById(R.id.list_report);

        // Detail titles are shown with a trailing colon, so the title is compared with ":"
        // appended.
        for (int i = 0; i < rows.getChildCount(); i++)
            if (text(rows.getChildAt(i), R.id.lbl_title).equals(title + ":"))
                return text(rows.getChildAt(i), R.id.lbl_value);

        throw new AssertionError("no row " + title);
    }

    @Test
    public void sectionsToggleOnTapAndTheRatingIsSubmittedOnce() throws Exception
    {
        server = new RatingServer().start();
        CameraRating a = Robolectric.setupActivity(CameraRating.class);

        assertEquals(3, ((ViewGroup) a.findViewById(R.id.list_score)).getChildCount());
        assertEquals("Back camera", text(section(a, 0), R.id.lbl_title));
        assertEquals("Front camera", text(section(a, 1), R.id.lbl_title));
        assertEquals("Android " + Build.VERSION.RELEASE, text(section(a, 2), R.id.lbl_title));
        // The Android section has no score box.
        assertEquals(View.GONE, section(a, 2).findViewById(R.id.box_score).getVisibility());

        // A tap opens only that section's details, and a second tap closes them.
        section(a, 0).performClick();
        assertEquals(View.VISIBLE, details(a, 0));
        assertEquals(View.GONE, details(a, 1));
        assertEquals(View.GONE, details(a, 2));
        section(a, 0).performClick();
        assertEquals(View.GONE, details(a, 0));

        View submit = a.findViewById(R.id.btn_submit_rating);
        assertTrue(submit.isShown() && submit.isEnabled());
        submit.performClick();
        awaitPosts(1);
        assertEquals(1, server.forms.size());
        Map<String, String> form = server.forms.get(0);
        assertEquals("2", form.get("vsr"));
        assertTrue(form.get("device").startsWith("Manufacturer: " + Build.MANUFACTURER + ";;"));
        // 2048x1536 is 3,145,728 pixels, shown as 3.1MP; 1600x1200 is 1,920,000, shown as 1.9MP.
        assertEquals("Back - 3.1MP : " + text(section(a, 0), R.id.lbl_rating) + "; Front - 1.9MP : "
                + text(section(a, 1), R.id.lbl_rating) + "; ", form.get("rating"));
        assertTrue(form.get("cam0").contains("picture-size-values=2048x1536"));
        assertTrue(form.get("cam1").contains("picture-size-values=1600x1200"));
        // Only two cameras, so there is no cam2 field.
        assertFalse(form.containsKey("cam2"));
        assertEquals(a.getString(R.string.txt_submit_rating_ok), ShadowToast.getTextOfLatestToast());

        submit.performClick();
        // Neither a second tap nor a new CameraRating screen may post again; the form count stays
        // at 1.
        Robolectric.setupActivity(CameraRating.class).findViewById(R.id.btn_submit_rating).performClick();
        assertEquals(1, server.forms.size());
    }

    @Test
    public void flashCountsThreeTimesIsoKeysGoInOrderAndManyPhotoSizesEarnABonus()
    {
        CameraDevice.cameraParams[0] = "flash-mode-values=auto,on,off;iso-speed-values=1,2;iso-mode-values=100,200,400";
        // Twenty sizes, 100x100 through 100x119.
        StringBuilder sizes = new StringBuilder("100x100");
        for (int i = 1; i < 20; i++)
            sizes.append(",100x").append(100 + i);
        CameraDevice.cameraParams[1] = "picture-size-values=" + sizes;

        CameraRating a = Robolectric.setupActivity(CameraRating.class);

        // 1 for the camera, 3 flash modes at 3 each, 3 ISO values of iso-mode-values
        assertEquals("13", text(section(a, 0), R.id.lbl_rating));
        assertEquals("3", detail(a, 0, "Flash"));
        assertEquals("6", detail(a, 0, "ISO"));
        // 1 for the camera, 20 sizes at 1 each and 5 for each of the 2 beyond 18
        assertEquals("31", text(section(a, 1), R.id.lbl_rating));
        assertEquals("20", detail(a, 1, "Total photo sizes"));
    }

    @Test
    public void unreachableOrFailingServiceLeavesTheRatingUnsubmitted() throws Exception
    {
        int closedPort;
        // Port 0 asks for a free port; closing the socket at once leaves a port that refuses
        // connections.
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress()))
        {
            closedPort = s.getLocalPort();
        }
        // Sending HTTP through this proxy makes the submit fail to connect.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(closedPort));

        CameraRating a = Robolectric.setupActivity(CameraRating.class);
        a.findViewById(R.id.btn_submit_rating).performClick();
        awaitPosts(1);

        RatingState state = new RatingState(a);
        state.load();
        assertFalse(state.submitted);
        // A failed post must leave the flag false and show no toast.
        assertNull(ShadowToast.getTextOfLatestToast());

        // a service that answers with an error
        HttpServer failing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        failing.createContext("/", exchange -> {
            // Every request gets status 500 with no body (-1).
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        failing.start();
        // The proxy now points at this server, so the app's request reaches it whatever host it
        // names.
        System.setProperty("http.proxyPort", String.valueOf(failing.getAddress().getPort()));
        a.findViewById(R.id.btn_submit_rating).performClick();
        // 2, because posting still holds the first attempt's thread.
        awaitPosts(2);
        failing.stop(0);

        state.load();
        assertFalse(state.submitted);
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void debugModeWritesTheReportFile() throws Exception
    {
        AppConfig.debugEnabled = true;
        Robolectric.setupActivity(CameraRating.class);

        // With create false the folder is not made, so the file must already exist from the debug
        // run.
        File report = new File(FileUtils.getStoragePath(false, "") + "report-camera-" + Build.BRAND + "-" + Build.MODEL + ".txt");
        String text = new String(Files.readAllBytes(report.toPath()), "UTF-8");
        assertTrue(text.contains("cam0: "));
        assertTrue(text.contains("cam1: "));
        assertTrue(text.contains("rating: Back - 3.1MP : "));
    }
}
