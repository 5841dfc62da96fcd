/*
 * Checks what reaches the tracking server. There is one install datapoint per install, one per
 * launch, one per watched video and one for the certificate, each ending with city and state.
 * Uploads that fail are kept in the events table and resent at the next launch. The tests also
 * cover how the launch gets its location: GPS off or a denied permission sends it as unknown, and
 * a fix that is too old makes the app wait for a fresh one.
 */
package com.welneto.android.strykericv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.DatabaseUtils;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.List;

import stubs.TrackingServer;

public class TrackingTest extends AppTest {
    /**
     * The common tail of every datapoint once giveLocation sets this place, in the order the
     * fields are sent.
     */
    private static final String FIELDS = "course=1181 version=9 city=Orlando state=Florida";

    /**
     * The launch line when no location is available: city and state are both unknown.
     */
    private static final String UNKNOWN = "install=0 event=1 video=0 cert=0 course=1181 version=9 city=unknown state=unknown";

    /**
     * Counts rows straight from the app's events table, opening and closing its own helper so no
     * connection stays open.
     */
    private static long storedEvents() {
        SQLiteHelper helper = new SQLiteHelper(app());
        try {
            return DatabaseUtils.queryNumEntries(helper.getReadableDatabase(), SQLiteHelper.TABLE_EVENTS);
        } finally {
            helper.close();
        }
    }

    @Test
    public void installOnceLaunchesVideosAndCertificateAreTracked() throws Exception {
        giveLocation(1, "Orlando", "Florida", "United States");
        ActivityController<MainActivity> first = launch();
        // A first start sends both the install and the launch datapoint.
        waitFor(() -> datapoints().size() == 2);
        assertEquals(List.of("install=0 event=1 video=0 cert=0 " + FIELDS,
                "install=1 event=0 video=0 cert=0 " + FIELDS), datapoints());

        // Index 3 is Install part 2; in the video field, spaces become underscores and & becomes
        // and.
        watch(first.get(), 3);
        waitFor(() -> datapoints().size() == 3);
        assertTrue(datapoints().contains("install=0 event=0 "
                + "video=Install_Part_2_(Cable_Adaptor_Egress,_System_Cables_and_Brackets) cert=0 " + FIELDS));

        // Watching all eleven, entry 3 again included, adds eleven video lines and one cert=1
        // line: 3 + 11 + 1 = 15.
        for (int i = 0; i < 11; i++)
            watch(first.get(), i);
        waitFor(() -> datapoints().size() == 15);
        assertTrue(datapoints().contains("install=0 event=0 video=0 cert=1 " + FIELDS));
        first.destroy();

        // A later launch, and one after a progress reset, track the launch alone.
        TrackingServer.datapoints.clear();
        MainActivity second = launch().get();
        second.findViewById(R.id.reset_button).performClick();
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        launch();
        waitFor(() -> datapoints().size() == 2);
        assertEquals(List.of("install=0 event=1 video=0 cert=0 " + FIELDS,
                "install=0 event=1 video=0 cert=0 " + FIELDS), datapoints());
    }

    @Test
    public void datapointsThatFailAreStoredAndSentAgainAtTheNextLaunch() throws Exception {
        // With the server down, both first-launch datapoints fail and are stored.
        stopTrackingServer();
        giveLocation(1, "Orlando", "Florida", "United States");
        launch();
        waitFor(() -> storedEvents() == 2);

        // The next launch resends the two stored rows and adds its own: three lines, and the table
        // is empty. The resent lines carry city and state, added at send time.
        startTrackingServer();
        launch();
        waitFor(() -> datapoints().size() == 3 && storedEvents() == 0);
        assertEquals(List.of("install=0 event=1 video=0 cert=0 " + FIELDS,
                "install=0 event=1 video=0 cert=0 " + FIELDS,
                "install=1 event=0 video=0 cert=0 " + FIELDS), datapoints());
    }

    @Test
    public void withLocationOffTheSettingsPromptShowsAndTheLaunchIsTrackedOnReturn() throws Exception {
        // With GPS off, the launch asks to open location settings and holds back its datapoints.
        shadowOf(app().getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        MainActivity activity = launch().get();

        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.location_prompt_title), shadowOf(prompt).getTitle());
        press(prompt, DialogInterface.BUTTON_POSITIVE);
        // Started for a result, so the return from settings reaches the activity's result handler.
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());
        assertTrue(datapoints().isEmpty());

        // Coming back, even cancelled with GPS still off, sends both datapoints with an unknown
        // location.
        shadowOf(activity).receiveResult(settings, Activity.RESULT_CANCELED, null);
        waitFor(() -> datapoints().size() == 2);
        assertTrue(datapoints().contains(UNKNOWN));
    }

    @Test
    public void withPermissionDeniedTheLaunchIsTrackedWithoutALocation() throws Exception {
        giveLocation(1, "Orlando", "Florida", "United States");
        // Undoes giveLocation's grant. The result of the permission request is passed to the
        // activity directly, since no permission dialog appears under the test runner.
        shadowOf(app()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity activity = launch().get();

        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED});
        waitFor(() -> datapoints().size() == 2);
        assertTrue(datapoints().contains(UNKNOWN));
    }

    @Test
    public void aStaleLocationIsNotUsedAndAFreshOneIsTrackedWithItsCountry() throws Exception {
        giveLocation(20, "Orlando", "Florida", "United States");
        launch();
        ShadowLocationManager locationManager = shadowOf(app().getSystemService(LocationManager.class));
        // Still listening: the launch waits for a location from the last 20 minutes.
        assertEquals(1, locationManager.getLocationUpdateListeners().size());

        // The geocoder's answer changes before the fresh fix arrives, so the tracked place comes
        // from geocoding that fix.
        giveLocation(0, "Toronto", "Ontario", "Canada");
        Location fresh = new Location(LocationManager.GPS_PROVIDER);
        fresh.setTime(System.currentTimeMillis());
        // A fix dated now is accepted, the listener is removed and the waiting datapoints go out.
        locationManager.simulateLocation(fresh);
        waitFor(() -> datapoints().size() == 2);
        assertTrue(locationManager.getLocationUpdateListeners().isEmpty());
        // Outside the United States, state holds the country name, here Canada, not the admin
        // area.
        assertTrue(datapoints().contains("install=0 event=1 video=0 cert=0 course=1181 version=9 city=Toronto state=Canada"));
    }
}
