/*
 * Draws a one-page landscape PDF certificate for a user's name and saves it as cert.pdf in the
 * app's internal files directory. createCertificate puts a seal bitmap and text lines onto a
 * single page canvas. One Paint is reused throughout, so each drawText call uses whatever
 * typeface, size and alignment were set last. If writing fails, it shows a toast on the UI thread
 * and returns false.
 */
package com.welneto.android.strykericv;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.pdf.PdfDocument;
import android.widget.Toast;

import androidx.core.content.res.ResourcesCompat;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CertificateUtility {

    /**
     * Formats the current date as day, short month and four-digit year. Locale.US keeps the month
     * abbreviation in English whatever the device language is. The fixed string is returned only
     * if formatting throws.
     */
    private static String getFormattedDate () {
        String dateString = "01 Jan 1970";

        try {
            SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy", Locale.US);
            Date date = new Date();
            dateString = sdf.format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return dateString;
    }

    public static boolean createCertificate (final Context context, String userName) {
        boolean success = true;

        // Create the PDF document
        PdfDocument document = new PdfDocument();
        // 792 by 612 points is an 11 by 8.5 inch landscape page at 72 points per inch, and the 1
        // is the page number.
        PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(792, 612, 1).create();
        PdfDocument.Page page = document.startPage(pageInfo);
        Canvas canvas = page.getCanvas();

        // Draw pieces onto document

        // Army Seal
        Bitmap armySeal = BitmapFactory.decodeResource(context.getResources(), R.drawable.army_seal);
        // The bitmap's top-left corner goes at (336, 36). A null paint draws it unchanged.
        canvas.drawBitmap(armySeal, 336, 36, null);

        // For Left Column
        Paint paint = new Paint();

        // All letters in black
        paint.setColor(Color.BLACK);

        // All letters Times New Roman
        paint.setTypeface(ResourcesCompat.getFont(context, R.font.times_new_roman));

        // Left align text
        paint.setTextAlign(Paint.Align.LEFT);

        // Left Column 1 - Default font size 11
        paint.setTextSize(11);

        // With LEFT alignment, x=35 is where each line starts. Each y value is a baseline that
        // grows downward, about 16 points per line here.
        canvas.drawText("Given by:", 35, 500, paint);
        canvas.drawText("US Army Program Executive office", 35, 516, paint);
        canvas.drawText("For Training and Simulation Instrumentation (PEO STRI)", 35, 532, paint);
        canvas.drawText("100 Example Road, Sampletown FL 00000", 35, 549, paint);

        // Bold font for Right text
        paint.setTypeface(ResourcesCompat.getFont(context, R.font.times_new_roman_bold));

        // Right Column
        canvas.drawText("Project Manager", 625, 532, paint);
        // Still size 11 from the left column but now bold, because the typeface was switched just
        // above.
        canvas.drawText("Live Training Systems", 625, 549, paint);

        // Center remaining text
        paint.setTextAlign(Paint.Align.CENTER);

        // Center - font size 11
        paint.setTypeface(ResourcesCompat.getFont(context, R.font.times_new_roman));
        // With CENTER alignment, x=401 is the midpoint of each line. Vertical position comes only
        // from y, not from drawing order.
        canvas.drawText("This is to certify that", 401, 278, paint);
        canvas.drawText("Has successfully viewed the", 401, 368, paint);

        // Center - supplementary info
        paint.setTextSize(13);
        // The size change to 13 applies to this stamp and to the date below.
        canvas.drawText(CustomData.CERTIFICATE_SYSTEM_STAMP, 401, 409, paint);
        canvas.drawText(getFormattedDate(), 401, 440, paint);

        // Seal Area
        paint.setTextSize(17);
        // The size is 17 but the typeface is still regular. Bold is applied only from the next
        // heading on.
        canvas.drawText("CERTIFICATE OF TRAINING", 401, 232, paint);
        paint.setTypeface(ResourcesCompat.getFont(context, R.font.times_new_roman_bold));
        paint.setTextSize(16);
        canvas.drawText("DEPARTMENT OF THE ARMY", 401, 203, paint);

        // Name - Middle of certificate
        paint.setTypeface(ResourcesCompat.getFont(context, R.font.times_new_roman_italic));
        paint.setTextSize(13);
        // Italic 13-point name, centered between the baselines of "This is to certify that" (278)
        // and "Has successfully viewed the" (368).
        canvas.drawText(userName, 401, 324, paint);

        // The page has to be finished before writeTo, since the document cannot be written while a
        // page is still open.
        document.finishPage(page);

        // Write PDF to file
        File file = new File(context.getFilesDir(), "cert.pdf");
        // Replaces any earlier cert.pdf. The try-with-resources closes the stream whether or not
        // writing succeeds.
        try (FileOutputStream out = new FileOutputStream(file)) {
            document.writeTo(out);
        } catch (Exception e) {
            e.printStackTrace();
            ((Activity)context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, "The certificate failed to save to the device.", Toast.LENGTH_SHORT).show();
                }
            });
            success = false;
        }

        // Runs on both the success and failure paths and releases the document's resources.
        document.close();
        return success;
    }
}
