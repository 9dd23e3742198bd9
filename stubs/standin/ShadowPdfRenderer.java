// Stand-in for the platform's PDF renderer (PDFium), which Robolectric, the app's host here, lacks: a shadow of
// android.graphics.pdf.PdfRenderer and PdfRenderer.Page with the members PdfImage calls, handing the work on to
// Apache PDFBox, so that page count, page sizes (in points) and pixels come from the file. Registered in
// src/test/resources/robolectric.properties, which the tests and the start command read.
package standin;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.apache.pdfbox.rendering.RenderDestination;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.FileInputStream;
import java.io.IOException;

@Implements(PdfRenderer.class)
public class ShadowPdfRenderer {
    @RealObject private PdfRenderer real;
    private PDDocument document;
    private PDFRenderer renderer;

    /** Reads the whole file; the descriptor stays open, as its owner closes it. */
    @Implementation
    protected void __constructor__(ParcelFileDescriptor input) throws IOException {
        document = Loader.loadPDF(new FileInputStream(input.getFileDescriptor()).readAllBytes());
        renderer = new PDFRenderer(document);
    }

    @Implementation
    protected int getPageCount() {
        return document.getNumberOfPages();
    }

    @Implementation
    protected PdfRenderer.Page openPage(int index) {
        return ReflectionHelpers.callConstructor(PdfRenderer.Page.class,
                ReflectionHelpers.ClassParameter.from(PdfRenderer.class, real),
                ReflectionHelpers.ClassParameter.from(int.class, index));
    }

    @Implementation
    protected void close() throws IOException {
        document.close();
    }

    @Implements(PdfRenderer.Page.class)
    public static class ShadowPage {
        private ShadowPdfRenderer pdf;
        private int index;

        @Implementation
        protected void __constructor__(PdfRenderer renderer, int index) {
            this.pdf = Shadow.extract(renderer);
            this.index = index;
        }

        /** The page's visible box, turned as the page is rotated. */
        private float size(boolean width) {
            PDPage page = pdf.document.getPage(index);
            boolean turned = page.getRotation() % 180 != 0;
            return width != turned ? page.getCropBox().getWidth() : page.getCropBox().getHeight();
        }

        @Implementation
        protected int getWidth() {
            return (int) size(true);
        }

        @Implementation
        protected int getHeight() {
            return (int) size(false);
        }

        /** With no clip and no transform, as PdfImage calls it: the whole page drawn over the bitmap, fitted to it. */
        @Implementation
        protected void render(Bitmap destination, Rect destClip, Matrix transform, int renderMode) throws IOException {
            int w = destination.getWidth(), h = destination.getHeight();
            BufferedImage page = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
            Graphics2D graphics = page.createGraphics();
            // PDFBox clears the page with the background first: transparent, so the bitmap shows where it draws nothing.
            graphics.setBackground(new Color(0, true));
            try {
                pdf.renderer.renderPageToGraphics(index, graphics, w / size(true), h / size(false),
                        renderMode == PdfRenderer.Page.RENDER_MODE_FOR_PRINT ? RenderDestination.PRINT : RenderDestination.VIEW);
            } finally {
                graphics.dispose();
            }
            new Canvas(destination).drawBitmap(Bitmap.createBitmap(page.getRGB(0, 0, w, h, null, 0, w), w, h, Bitmap.Config.ARGB_8888), 0, 0, null);
        }

        @Implementation
        protected void close() {
        }
    }
}
