package com.fennetra.trace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.wellalor.zgbmapp.scanner.CaptureActivity;
import com.wellalor.zgbmapp.scanner.view.ViewfinderResultCallback;
import com.wellalor.zgbmapp.scanner.view.ViewfinderView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowLog;

import java.awt.image.BufferedImage;

@RunWith(RobolectricTestRunner.class)
public class ScannerTest {

    private static BufferedImage qrCode(String text) throws Exception {
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        BufferedImage image = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 200; y++) {
            for (int x = 0; x < 200; x++) {
                image.setRGB(x, y, matrix.get(x, y) ? 0 : 0xFFFFFF);
            }
        }
        return image;
    }

    @Test
    public void asksForTheNextFrameUntilOneHoldsACodeThenReturnsIt() throws Exception {
        ActivityController<CaptureActivity> controller = Robolectric.buildActivity(CaptureActivity.class).setup();
        CaptureActivity capture = controller.get();
        AppStart.deliverFrame(capture, new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB));
        assertFalse(capture.isFinishing());
        AppStart.deliverFrame(capture, qrCode("LOT-2026-0042"));
        assertTrue(capture.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
        Intent result = shadowOf(capture).getResultIntent();
        assertEquals("QR_CODE", result.getStringExtra("IntentFormat"));
        assertEquals("LOT-2026-0042", result.getStringExtra("IntentResult"));

        Camera camera = AppStart.camera(capture);
        controller.pause();
        assertTrue(shadowOf(camera).isReleased());
    }

    @Test
    public void viewfinderDrawsThePossiblePointsHandedOn() {
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class).setup().get();
        ViewfinderView viewfinder = capture.findViewById(R.id.viewfinder_view);
        new ViewfinderResultCallback(viewfinder).foundPossibleResultPoint(new ResultPoint(40, 40));
        // the frame is 8/10 of the screen's width (320), 3/10 of its height (470), centred: left 32, top 164
        Canvas canvas = new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888));
        viewfinder.onDraw(canvas);
        ShadowCanvas.CirclePaintHistoryEvent point = shadowOf(canvas).getDrawnCircle(0);
        assertEquals(capture.getColor(R.color.possible_result_points), point.paint.getColor());
        assertEquals(72f, point.centerX, 0f);
        assertEquals(204f, point.centerY, 0f);
        assertEquals(6f, point.radius, 0f);
        // drawn once more, it is a last point: smaller
        viewfinder.onDraw(canvas);
        assertEquals(3f, shadowOf(canvas).getDrawnCircle(1).radius, 0f);
        assertEquals(2, shadowOf(canvas).getCirclePaintHistoryCount());
    }

    @Test
    public void testPageTapOpensTheScannerAndLogsItsResult() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        TestActivity page = Robolectric.buildActivity(TestActivity.class).setup().get();
        page.findViewById(R.id.tvTest).performClick();
        ShadowActivity.IntentForResult started = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(257, started.requestCode);
        shadowOf(page).receiveResult(started.intent, Activity.RESULT_OK,
                new Intent().putExtra("IntentFormat", "EAN_13").putExtra("IntentResult", "6901234567892"));
        assertEquals("----EAN_13-----6901234567892", ShadowLog.getLogsForTag("Test").get(0).msg);
    }
}
