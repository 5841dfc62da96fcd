/*
 * Tests the completion flow. Finishing all eleven videos raises one name prompt, answering it
 * writes cert.pdf to the app's files and opens it, and a reset clears progress and deletes it.
 * Because PDF output is shadowed to write drawn text line by line, the tests read cert.pdf as
 * plain text to find the name, heading and date. Watch progress persists across launches, which is
 * how an unanswered prompt is shown to come back.
 */
package com.welneto.android.strykericv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.core.content.ContextCompat;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CertificateTest extends AppTest {

    /** Watches every video and answers the name prompt with the name, until cert.pdf opens. */
    private static void earnCertificate(MainActivity activity, String name) throws Exception {
        // Indexes 0 to 10 are the eleven videos, the fourteen contents rows less three headings.
        for (int i = 0; i < 11; i++)
            watch(activity, i);
        answerNamePrompt(activity, name);
    }

    private static void answerNamePrompt(MainActivity activity, String name) throws Exception {
        // The latest alert must be the name prompt, so call this right after the last video
        // finishes.
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(prompt).getView()).setText(name);
        press(prompt, DialogInterface.BUTTON_POSITIVE);
        // The certificate is written in the background, so the looper runs until its button shows
        // before the PDF intent is checked.
        waitFor(() -> activity.findViewById(R.id.cert_button).getVisibility() == View.VISIBLE);
        assertOpensPdf(activity, "cert.pdf");
    }

    @Test
    public void watchingEveryVideoAsksOnceForTheNameOnTheCertificate() throws Exception {
        ActivityController<MainActivity> closed = launch();
        for (int i = 0; i < 10; i++)
            watch(closed.get(), i);
        // Null because no alert has been shown yet in this test: ten of the eleven videos are not
        // enough.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        watch(closed.get(), 10);
        AlertDialog unanswered = ShadowAlertDialog.getLatestAlertDialog();

        // Closed at the name prompt: no certificate yet, and the next video asks again.
        closed.pause().stop().destroy();
        MainActivity activity = launch().get();
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.cert_button).getVisibility());
        // With everything watched and no certificate, rewatching any video, here index 4, asks for
        // the name again.
        watch(activity, 4);
        assertNotSame(unanswered, ShadowAlertDialog.getLatestAlertDialog());
        answerNamePrompt(activity, "Jane Q. Soldier");
        // get(0) is the first dialog of the test, the prompt left unanswered. It cannot be
        // cancelled by back or an outside touch.
        AlertDialog prompt = (AlertDialog) ShadowDialog.getShownDialogs().get(0);
        assertEquals(activity.getString(R.string.course_completed), shadowOf(prompt).getTitle());
        assertFalse(shadowOf(prompt).isCancelable());
        assertFalse(shadowOf(prompt).isCancelableOnTouchOutside());
        // Decoded with the platform charset; the shadow wrote UTF-8, which agrees for these ASCII
        // lines.
        String certificate = new String(Files.readAllBytes(new File(activity.getFilesDir(), "cert.pdf").toPath()));
        assertTrue(certificate.contains("\nJane Q. Soldier\n"));
        assertTrue(certificate.contains("CERTIFICATE OF TRAINING\n"));
        // Today's date in the same pattern, so the file must be written on the day it is checked.
        assertTrue(certificate.contains(new SimpleDateFormat("dd MMM yyyy", Locale.US).format(new Date()) + "\n"));
        View certButton = activity.findViewById(R.id.cert_button);
        assertEquals(View.VISIBLE, certButton.getVisibility());

        // Counting every dialog shown, not just the latest, proves that once a certificate exists
        // a rewatch raises none.
        int dialogs = ShadowDialog.getShownDialogs().size();
        watch(activity, 4);
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());

        // The button reopens the existing file without a new prompt.
        certButton.performClick();
        assertOpensPdf(activity, "cert.pdf");
    }

    @Test
    public void resetAsksThenClearsAllProgressAndTheCertificate() throws Exception {
        MainActivity activity = launch().get();
        earnCertificate(activity, "Jane Q. Soldier");
        // Opening the warnings first hides their indicator, so the reset can be seen to bring it
        // back.
        activity.findViewById(R.id.warning_button).performClick();
        File certificate = new File(activity.getFilesDir(), "cert.pdf");

        activity.findViewById(R.id.reset_button).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.reset_progress), shadowOf(confirm).getTitle());
        // Declining changes nothing: entry 1 stays green as watched, and the certificate and
        // hidden warning remain.
        press(confirm, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(ContextCompat.getColor(activity, R.color.green), entry(activity, 1).getCurrentTextColor());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.cert_button).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.warning_image).getVisibility());
        assertTrue(certificate.exists());

        activity.findViewById(R.id.reset_button).performClick();
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        ViewGroup toc = activity.findViewById(R.id.toc_content_section);
        // Eleven video rows and three headings.
        assertEquals(14, toc.getChildCount());
        for (int i = 1; i < toc.getChildCount(); i++)
            assertEquals(ContextCompat.getColor(activity, R.color.white), ((android.widget.TextView) toc.getChildAt(i)).getCurrentTextColor());
        // A reset restarts the warning blink and shows the indicator again.
        assertNotNull(activity.findViewById(R.id.warning_image).getAnimation());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.warning_image).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.cert_button).getVisibility());
        assertFalse(certificate.exists());
    }
}
