package com.welneto.android.strykericv;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Tracking
 * Provides static methods for basic analytics - install, event, video and cert
 *
 *      "date="  (String) current date
 *      "install" (1 or 0) app installed
 *      "event" (1 or 0) user launched the app
 *      "video" (String or 0) name of the watched video
 *      "cert" (1 or 0) completion of course
 *      "course" (int) course identifier
 *      "version" (int) endpoint version
 */

public class Tracking {

    /**
     * The arguments are positional: install, event, video, cert. "0" means not set.
     */
    public static void trackInstall(Context context) {
        sendHttpRequest(context, "1", "0", "0", "0");
    }

    public static void trackEvent(Context context) {
        sendHttpRequest(context, "0", "1", "0", "0");
    }

    /**
     * Inserted into the URL without encoding, so callers must pass a name free of spaces and "&".
     */
    public static void trackVideo(Context context, String videoFile) {
        sendHttpRequest(context, "0", "0", videoFile, "0");
    }

    public static void trackCertificate(Context context) {
        sendHttpRequest(context, "0", "0", "0", "1");
    }

    /**
     * Each call starts its own thread and sends one GET request. The date uses minute precision in
     * the device time zone, with an underscore instead of a space so it needs no encoding.
     */
    private static void sendHttpRequest(final Context context, String install, String event, String video, String cert) {
        SimpleDateFormat sdf =  new SimpleDateFormat("yyyy-MM-dd_HH:mm", Locale.US); // US date format
        sdf.setTimeZone(TimeZone.getDefault()); // local time

        Date date = new Date();

        // Setup GET request parameters
        final String urlString = System.getProperty("tracking.url", "https://courses.example/mobile/mobileapp.php") +
                "?date=" + sdf.format(date) +
                "&install=" + install +
                "&event=" + event +
                "&video=" + video +
                "&cert=" + cert +
                "&course=" + CustomData.COURSE_NUMBER +
                "&version=" + CustomData.APP_VERSION_NUMBER;

        // Send web request
        new Thread(new Runnable() {
            public void run() {
                WebRequest request = new WebRequest(context);
                request.uploadDatapoint(urlString);
            }
        }).start();
    }
}
