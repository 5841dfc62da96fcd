/*
 * Checks a fresh install's first screen and the two datapoints its first launch sends, and also
 * runs from the command line. main points tracking.url at a local port before JUnit runs the
 * class, so AppTest's setup starts the tracking server there. The test prints the header and each
 * contents row with its colour for a person to read.
 */
package com.welneto.android.strykericv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import org.junit.Test;
import org.junit.runner.JUnitCore;

import java.util.ArrayList;
import java.util.List;

public class StartTest extends AppTest {

    /**
     * The README's start: the tracking stand-in on the port given, the app pointed at it, and
     * MainActivity launched under Robolectric, its first screen printed.
     */
    public static void main(String[] args) {
        // args[0] must be the port; with no argument, this throws before any test runs.
        System.setProperty("tracking.url", "http://127.0.0.1:" + args[0] + "/mobile/mobileapp.php");
        // Exits 0 only if every test passed, so a script can check the result.
        System.exit(JUnitCore.runClasses(StartTest.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void startShowsTheCourseAndTracksTheLaunch() throws Exception {
        // A one-minute-old fix counts as fresh, so the launch uploads this city and state.
        giveLocation(1, "Orlando", "Florida", "United States");
        MainActivity activity = launch().get();

        LinearLayout toc = activity.findViewById(R.id.toc_content_section);
        List<String> entries = new ArrayList<>();
        for (int i = 0; i < toc.getChildCount(); i++)
            entries.add(((TextView) toc.getChildAt(i)).getText().toString());
        // The three headings among the fourteen rows are Install, Set Up and Power Off & Remove.
        assertEquals(List.of("Introduction", "Prepare", "Install",
                "Part 1 (Brackets, Detector Belts, RWA, VDA & RIA)",
                "Part 2 (Cable Adaptor Egress, System Cables & Brackets)", "Part 3 (VCU & SAT)",
                "Power On", "Set Up", "Part 1 (Configure)", "Part 2 (Reset & Learn)", "Align SAT",
                "Power Off & Remove", "Part 1 (ICV, SAT, System Cables & Brackets)",
                "Part 2 (RWA, VDA, RIA, VCU, Cable Adaptor Egress & Detector Belts)"), entries);
        assertEquals(ContextCompat.getColor(activity, R.color.yellow), entry(activity, 0).getCurrentTextColor());
        assertEquals(ContextCompat.getColor(activity, R.color.white), entry(activity, 1).getCurrentTextColor());
        assertEquals("Introduction", ((TextView) activity.findViewById(R.id.header_text2)).getText().toString());
        ImageView thumbnail = activity.findViewById(R.id.image_view);
        assertEquals(R.raw.thumb_intro, shadowOf(thumbnail.getDrawable()).getCreatedFromResId());
        assertNotNull(activity.findViewById(R.id.warning_image).getAnimation());
        assertNotNull(activity.findViewById(R.id.caution_image).getAnimation());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.cert_button).getVisibility());

        System.out.println(((TextView) activity.findViewById(R.id.header_text1)).getText() + ": Introduction selected,"
                + " warning and caution indicators blinking, certificate button hidden");
        for (int i = 0; i < toc.getChildCount(); i++) {
            TextView view = (TextView) toc.getChildAt(i);
            // Masks off alpha to print six hex digits; opaque white, 0xFFFFFFFF, prints as
            // #FFFFFF.
            System.out.printf("  #%06X  %s%n", view.getCurrentTextColor() & 0xFFFFFF, view.getText());
        }

        // A first launch sends a launch line, event=1, and an install line, install=1; sorted, the
        // launch line comes first because install=0 sorts before install=1.
        waitFor(() -> datapoints().size() == 2);
        assertEquals(List.of(
                "install=0 event=1 video=0 cert=0 course=1181 version=9 city=Orlando state=Florida",
                "install=1 event=0 video=0 cert=0 course=1181 version=9 city=Orlando state=Florida"), datapoints());
    }
}
