/*
 * Runs the scanner from the home screen with a camera fed an image. showCamera renders a
 * zxing-encoded code into a temporary PNG and names it in the zxing.camera.image property. scan
 * opens CaptureActivity from the home title's left button, fires surfaceCreated on the preview's
 * holder callbacks, waits until the capture finishes and returns the intent it started. The tests
 * check where a QR link and an EAN-13 barcode lead.
 */
package com.solsano.mlyx.home;

import android.Manifest;
import android.content.Intent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.libs.zxing.CaptureActivity;
import com.solsano.mlyx.R;
import com.solsano.mlyx.TestServer;
import com.solsano.mlyx.activity.GoodsDetailActivity;
import com.solsano.mlyx.activity.WebViewActivity;
import com.solsano.mlyx.constant.ApiUrls;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** QR and barcode scan: the camera, fed an image, reaches CaptureActivity's own handling of the decoded code. */
@RunWith(RobolectricTestRunner.class)
public class CaptureTest {

    /**
     * The image path is JVM-wide, so it is cleared after each test.
     */
    @After
    public void unplugCamera() {
        System.clearProperty("zxing.camera.image");
    }

    /** Puts a printed code in front of the camera. */
    private static void showCamera(String text, BarcodeFormat format, int width, int height) throws Exception {
        BitMatrix m = new MultiFormatWriter().encode(text, format, width, height);
        // The image takes the matrix's own size, which can differ from the width and height asked
        // for.
        BufferedImage img = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < m.getHeight(); y++) {
            // Set modules become black (0) and the rest white, as a printed code would look.
            for (int x = 0; x < m.getWidth(); x++) img.setRGB(x, y, m.get(x, y) ? 0 : 0xFFFFFF);
        }
        File f = File.createTempFile("camera", ".png");
        f.deleteOnExit();
        ImageIO.write(img, "png", f);
        // The path stays set until unplugCamera clears it after the test.
        System.setProperty("zxing.camera.image", f.getPath());
    }

    /** Opens the scanner from the home scan button, its surface appears, and waits for the screen it opens. */
    private static Intent scan() {
        Home home = Home.open();
        // Camera permission is granted before the tap, as it would be after the user allowed it.
        shadowOf(home.activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        home.fragment.getView().findViewById(R.id.title_left_button_new).performClick();
        Intent open = shadowOf(home.activity).getNextStartedActivity();
        assertEquals(CaptureActivity.class.getName(), open.getComponent().getClassName());

        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, open).setup().get();
        SurfaceView preview = (SurfaceView) capture.findViewById(R.id.preview_view);
        // Robolectric never creates the surface itself, so every callback the capture registered
        // is told by hand that the surface exists.
        for (SurfaceHolder.Callback cb : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            cb.surfaceCreated(preview.getHolder());
        }
        // The capture finishes once it has handled the decoded code; the screen it started is then
        // read from its shadow.
        TestServer.idleUntil(capture::isFinishing);
        return shadowOf(capture).getNextStartedActivity();
    }

    @Test
    public void qrCodeOpensItsLinkInWebView() throws Exception {
        // A link on the server's web host, with the route URL-encoded as the app's pages use it.
        String link = Home.server().web() + "frontend/index.php?r=us%2Fview&slug=points-day";
        showCamera(link, BarcodeFormat.QR_CODE, 300, 300);
        Intent web = scan();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(link, web.getStringExtra("URL"));
        assertEquals(2, web.getIntExtra("TYPE", 0));
    }

    @Test
    public void barcodeOpensTheGoodsPageOfThatBarcode() throws Exception {
        // A 13-digit EAN-13 code drawn wider than tall, as a barcode is printed.
        showCamera("6901234560015", BarcodeFormat.EAN_13, 400, 200);
        Intent detail = scan();
        assertEquals(GoodsDetailActivity.class.getName(), detail.getComponent().getClassName());
        String url = detail.getStringExtra("GOODS_URL");
        // The decoded digits are appended as item_barcode to the item option URL.
        assertEquals(ApiUrls.ITEM_OPTION_URL + "&item_barcode=6901234560015", url);
    }
}
