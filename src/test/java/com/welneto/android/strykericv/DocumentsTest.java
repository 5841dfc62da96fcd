/*
 * Covers the document buttons. Warnings and cautions copy their asset into the app's files, open
 * it in a PDF reader, and stop their blinking indicator for good, even across launches. A toast
 * appears when no reader can handle the intent. Each reference in the list opens its own file, and
 * the privacy link opens a web page.
 */
package com.welneto.android.strykericv;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

public class DocumentsTest extends AppTest {

    @Test
    public void warningsAndCautionsOpenTheirPdfAndStopBlinking() throws Exception {
        MainActivity activity = launch().get();
        View warning = activity.findViewById(R.id.warning_image), caution = activity.findViewById(R.id.caution_image);

        activity.findViewById(R.id.warning_button).performClick();
        assertOpensPdf(activity, "warnings.pdf");
        // The copy in the files folder must match the bundled asset byte for byte.
        try (InputStream asset = app().getAssets().open("warnings.pdf")) {
            assertArrayEquals(asset.readAllBytes(),
                    Files.readAllBytes(new File(activity.getFilesDir(), "warnings.pdf").toPath()));
        }
        assertEquals(View.INVISIBLE, warning.getVisibility());
        assertNull(warning.getAnimation());
        assertNotNull(caution.getAnimation());

        // Selecting another video does not bring the warning indicator back.
        entry(activity, 5).performClick();
        assertEquals(View.INVISIBLE, warning.getVisibility());
        activity.findViewById(R.id.caution_button).performClick();
        assertOpensPdf(activity, "cautions.pdf");
        assertEquals(View.INVISIBLE, caution.getVisibility());

        // A new launch keeps both indicators hidden, so their opened state is stored.
        MainActivity again = launch().get();
        assertEquals(View.INVISIBLE, again.findViewById(R.id.warning_image).getVisibility());
        assertEquals(View.INVISIBLE, again.findViewById(R.id.caution_image).getVisibility());

        // With activity checking on, starting an intent that no activity resolves fails as on a
        // device without a PDF reader, which the app reports with a toast.
        shadowOf(app()).checkActivities(true);
        again.findViewById(R.id.warning_button).performClick();
        assertEquals(again.getString(R.string.pdfreader_not_found), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void eachReferenceOpensItsOwnPdf() {
        MainActivity activity = launch().get();
        // Item i of the list opens files[i]; the item labelled OUM opens tm2.pdf.
        String[] files = {"slides.pdf", "ig.pdf", "sg.pdf", "tm2.pdf"};
        for (int i = 0; i < files.length; i++) {
            activity.findViewById(R.id.references_button).performClick();
            AlertDialog references = ShadowAlertDialog.getLatestAlertDialog();
            assertArrayEquals(new CharSequence[] {"SLIDES", "IG", "SG", "OUM"}, shadowOf(references).getItems());
            // The list is reopened each round, so every pick starts from a fresh dialog.
            shadowOf(references).clickOnItem(i);
            assertOpensPdf(activity, files[i]);
        }
    }

    @Test
    public void thePrivacyLinkOpensThePolicy() {
        MainActivity activity = launch().get();
        activity.findViewById(R.id.privacy_link).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://courses.example/privacy_and_data_collection_policy.html", intent.getDataString());
    }
}
