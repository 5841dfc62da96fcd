/*
 * Stand-in for the device's PDF writer, a Robolectric shadow of android.graphics.pdf.PdfDocument
 * (registered for every run in robolectric.properties). Not a PDF renderer: under Robolectric the
 * platform's native writer is missing, so this one lets CertificateUtility run unchanged and
 * writes the text drawn on each page, one line each, in the order it was drawn.
 */
package stubs;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.graphics.pdf.PdfDocument;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

@Implements(PdfDocument.class)
public class ShadowPdfDocument {
    @RealObject
    private PdfDocument realDocument;

    private final StringBuilder text = new StringBuilder();

    @Implementation
    protected long nativeCreateDocument() {
        // Returns a fixed handle, where the platform creates a native document; nativeStartPage
        // also returns 1, and nativeWriteTo ignores its handle and chunk buffer.
        return 1;
    }

    @Implementation
    protected static long nativeStartPage(long nativeDocument, int pageWidth, int pageHeight,
            int contentLeft, int contentTop, int contentRight, int contentBottom) {
        return 1;
    }

    @Implementation
    public void finishPage(PdfDocument.Page page) {
        ShadowLegacyCanvas canvas = Shadow.extract(page.getCanvas());
        for (int i = 0; i < canvas.getTextHistoryCount(); i++)
            text.append(canvas.getDrawnTextEvent(i).text).append('\n');
        reflector(PdfDocumentReflector.class, realDocument).finishPage(page);
    }

    @Implementation
    protected void nativeWriteTo(long nativeDocument, OutputStream out, byte[] chunk) throws IOException {
        out.write(text.toString().getBytes(StandardCharsets.UTF_8));
    }

    @ForType(PdfDocument.class)
    interface PdfDocumentReflector {
        @Direct
        void finishPage(PdfDocument.Page page);
    }
}
