/*
 * Sets up each Robolectric test. The tracking server starts on the port of the tracking.url
 * property with its shared datapoint list emptied. The geocoder shadow answers with whatever
 * address a test sets, and FileProvider's cached roots are cleared. Tests then drive MainActivity
 * through the static helpers. giveLocation comes before launch to decide what the launch tracks.
 * Clicks and watch follow, and waitFor idles the main looper until background uploads land in
 * TrackingServer.datapoints, read back through datapoints().
 */
package com.welneto.android.strykericv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.core.content.FileProvider;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowVideoView;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubs.TrackingServer;

/**
 * Base of the app's tests: the tracking stand-in listening at the test configuration's
 * tracking.url, the device's location, and MainActivity started as Android starts it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    private HttpServer trackingServer;

    @Before
    public void startTrackingServer() throws IOException {
        // The list is static and so outlives a test; emptying it first keeps one test's uploads
        // out of the next.
        TrackingServer.datapoints.clear();
        // Only the port of tracking.url is used; if the property is unset, URI.create fails on
        // null and every test fails in setup.
        trackingServer = TrackingServer.start(URI.create(System.getProperty("tracking.url")).getPort());
    }

    @Before
    public void newDevice() throws ReflectiveOperationException {
        // The list is static, so without this reset one test's address would reach the next; an
        // empty list makes the geocoder find nothing.
        FixedGeocoder.addresses = Collections.emptyList();
        // FileProvider keeps each authority's folders for the process; every test has new ones.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // sCache is a private static field, so reflection is the only way to empty it; if the
        // field is renamed, getDeclaredField throws and setup fails for every test.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    @After
    public void stopTrackingServer() {
        // A delay of 0 closes the server at once, without waiting for exchanges in progress.
        trackingServer.stop(0);
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Create, start and resume, as Android launches the app. */
    static ActivityController<MainActivity> launch() {
        // Each call gives a new MainActivity, but the application, its files and its database last
        // for the whole test, which is how tests observe a relaunch.
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /**
     * Grants the location permission and gives the GPS a last known location taken minutesAgo,
     * which the geocoder finds in the given city, admin area and country.
     */
    static void giveLocation(int minutesAgo, String city, String adminArea, String country) {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        // The coordinates are never checked, because FixedGeocoder ignores its arguments.
        location.setLatitude(28.5);
        location.setLongitude(-81.4);
        // Computed in long, so large minute counts cannot overflow int; for 20 minutes the fix is
        // 1,200,000 ms old.
        location.setTime(System.currentTimeMillis() - minutesAgo * 60_000L);
        shadowOf(app().getSystemService(LocationManager.class))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        Address address = new Address(Locale.US);
        address.setLocality(city);
        address.setAdminArea(adminArea);
        address.setCountryName(country);
        // Replaces the address of any earlier call in the same test, so a later call changes what
        // the next geocoding finds.
        FixedGeocoder.addresses = List.of(address);
    }

    /** Runs the main looper until the app's background work meets the condition. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 500 rounds of a 20 ms sleep, about 10 seconds, each idling the main looper so
        // callbacks posted by background work run. The condition is tested first, so one that
        // already holds costs no sleep.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails the test instead of returning, so callers need no assertion of their own.
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Presses a dialog's button, as the user does. */
    static void press(AlertDialog dialog, int button) {
        // getButton gives null until the dialog has been shown, so pass only a dialog that is
        // showing.
        dialog.getButton(button).performClick();
        // The dialog delivers a button click as a handler message, so the looper must idle before
        // the app's listener has run.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Asserts that the app's latest start was a PDF reader shown the file from its files. */
    static void assertOpensPdf(MainActivity activity, String file) {
        // Each call removes the oldest unread started intent, so checks consume intents in the
        // order they were started.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The launch's location permission request may come first.
        if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction()))
            intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("content://com.welneto.android.strykericv.provider/files/" + file, intent.getDataString());
        assertEquals("application/pdf", intent.getType());
        // Without this flag, the reader could not open the app's private file through the content
        // URI.
        assertTrue((intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    /** The datapoints that reached the tracking stand-in, less their dates, sorted. */
    static List<String> datapoints() {
        // Keeps each line from just after its first space; a line with no space is kept whole,
        // since indexOf gives -1 and substring(0) is the full line.
        List<String> lines = new ArrayList<>();
        // Copied under the list's own lock, because the server's threads add lines while the test
        // reads.
        synchronized (TrackingServer.datapoints) {
            for (String line : TrackingServer.datapoints)
                lines.add(line.substring(line.indexOf(' ') + 1));
        }
        // Sorted so tests can compare against a fixed order, whichever upload arrives first.
        Collections.sort(lines);
        return lines;
    }

    /** The table of contents entry of a video: the last view tagged with its index. */
    static TextView entry(MainActivity activity, int index) {
        ViewGroup toc = activity.findViewById(R.id.toc_content_section);
        TextView entry = null;
        // Scans every child without stopping, so a later view with the same tag wins, and null
        // comes back if none match. index is boxed to Integer, so a tag of another type never
        // matches, and a child with no tag makes equals throw.
        for (int i = 0; i < toc.getChildCount(); i++)
            if (toc.getChildAt(i).getTag().equals(index))
                entry = (TextView) toc.getChildAt(i);
        return entry;
    }

    /** Selects the entry, taps the thumbnail and plays the video to its end. */
    static void watch(MainActivity activity, int index) {
        entry(activity, index).performClick();
        activity.findViewById(R.id.image_view).performClick();
        ShadowVideoView player = shadowOf((VideoView) activity.findViewById(R.id.video_view));
        // Calling the completion listener directly marks playback finished, so the app's listener
        // runs with a null MediaPlayer.
        player.getOnCompletionListener().onCompletion(null);
    }

    /** The device's geocoder, which finds the addresses a test gives it. */
    @Implements(Geocoder.class)
    public static class FixedGeocoder {
        /**
         * Static, so the shadow Robolectric makes for each Geocoder sees what the test set.
         */
        static List<Address> addresses = Collections.emptyList();

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // Ignores the coordinates and maxResults, so every location gives the same list.
            return addresses;
        }
    }
}
