package com.fennetra.trace;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceView;

import com.google.gson.Gson;
import com.wellalor.zgbmapp.scanner.CaptureActivity;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;
import java.io.File;
import java.util.Arrays;
import javax.imageio.ImageIO;

/**
 * The app's start under Robolectric, which stands in for Android: Android creates MainApplication, then
 * MainActivity from the manifest; this plays the Dart side of the channel and a user who has allowed the
 * app's permissions and installs. Surefire's patterns skip it; run it by name:
 * mvn -q test -Dtest=AppStart -Dmethod=NAME [-Darguments=STRING] [-Dimage=PNG, for capture]
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    static final String CHANNEL = "com.fennetra.tmzs/capture";

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        BinaryMessenger.Reply reply = messenger(activity).send(CHANNEL,
                new MethodCall(System.getProperty("method"), System.getProperty("arguments")));

        ShadowActivity.IntentForResult started;
        while ((started = shadowOf(activity).getNextStartedActivityForResult()) != null) {
            System.out.println("started activity " + started.intent + " for result " + started.requestCode);
            String image = System.getProperty("image");
            if (image != null && CaptureActivity.class.getName().equals(started.intent.getComponent().getClassName())) {
                CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, started.intent).setup().get();
                deliverFrame(capture, ImageIO.read(new File(image)));
                ShadowActivity scanner = shadowOf(capture);
                System.out.println("scanner finished: " + capture.isFinishing() + ", result " + scanner.getResultCode());
                shadowOf(activity).receiveResult(started.intent, scanner.getResultCode(), scanner.getResultIntent());
            }
        }
        Intent service;
        while ((service = shadowOf(app).getNextStartedService()) != null) {
            System.out.println("started service " + service.getComponent().getClassName()
                    + " with VersionBean " + new Gson().toJson(service.getSerializableExtra("VersionBean")));
        }
        System.out.println("answer: " + (reply.answer() == null ? "none" : reply.answer()));
    }

    static BinaryMessenger messenger(MainActivity activity) {
        return activity.getFlutterEngine().getDartExecutor().getBinaryMessenger();
    }

    /**
     * Gives the scanner its surface if it has none yet, then hands the image to the frame callback it
     * asked for, as the camera's next preview frame (NV21 at the camera's preview size); the request is
     * used up, as a one-shot callback is.
     */
    static void deliverFrame(CaptureActivity capture, BufferedImage image) {
        capture.surfaceCreated(((SurfaceView) capture.findViewById(R.id.preview_view)).getHolder());
        Camera camera = camera(capture);
        Camera.PreviewCallback callback = ReflectionHelpers.getField(shadowOf(camera), "previewCallback");
        camera.setOneShotPreviewCallback(null);
        Camera.Size size = camera.getParameters().getPreviewSize();
        callback.onPreviewFrame(nv21(image, size.width, size.height), camera);
    }

    /** The camera that the scanner's CameraManager holds open. */
    static Camera camera(CaptureActivity capture) {
        return ReflectionHelpers.getField(ReflectionHelpers.getField(capture, "cameraManager"), "camera");
    }

    /** The image scaled to fit in a white width x height frame, as NV21 bytes with neutral chroma. */
    static byte[] nv21(BufferedImage image, int width, int height) {
        BufferedImage frame = new BufferedImage(width, height, BufferedImage.TYPE_BYTE_GRAY);
        Graphics2D graphics = frame.createGraphics();
        graphics.setColor(Color.WHITE);
        graphics.fillRect(0, 0, width, height);
        double scale = 0.8 * Math.min((double) width / image.getWidth(), (double) height / image.getHeight());
        int w = (int) (image.getWidth() * scale);
        int h = (int) (image.getHeight() * scale);
        graphics.drawImage(image, (width - w) / 2, (height - h) / 2, w, h, null);
        graphics.dispose();
        byte[] data = Arrays.copyOf(((DataBufferByte) frame.getRaster().getDataBuffer()).getData(), width * height * 3 / 2);
        Arrays.fill(data, width * height, data.length, (byte) 128);
        return data;
    }
}
