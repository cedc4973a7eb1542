package com.fennetra.trace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import app.common.utils.VersionUtil;
import com.wellalor.zgbmapp.scanner.CaptureActivity;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import lib.update.model.UpdateInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final String VERSION = "{\"apkName\":\"trace-2\",\"downloadUrl\":\"http://localhost/trace-2.apk\"}";
    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity activity;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private BinaryMessenger.Reply call(String method, Object arguments) {
        return AppStart.messenger(activity).send(AppStart.CHANNEL, new MethodCall(method, arguments));
    }

    private void grantStorage() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void startsTheApplicationThenRegistersTheChannel() {
        assertTrue(app instanceof MainApplication);
        assertTrue(AppStart.messenger(activity).hasHandler(AppStart.CHANNEL));
    }

    @Test
    public void answersTheManifestsVersionName() {
        assertEquals("success: 1.0.0", call("getVersionName", null).answer());
    }

    @Test
    public void answersTheManifestsVersionCode() {
        assertEquals("success: 1", call("getVersionCode", null).answer());
    }

    @Test
    public void answersNotImplementedForAnUnknownMethod() {
        assertEquals("not implemented", call("unknown", null).answer());
    }

    @Test
    public void captureOpensTheScannerOnlyWithCamera() {
        call("capture", null);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        call("capture", null);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(257, started.requestCode);
    }

    @Test
    public void scanResultAnswersTheCaptureCallAsJsonAndBackingOutSendsNothing() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        BinaryMessenger.Reply reply = call("capture", null);
        Intent scanner = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(scanner, Activity.RESULT_CANCELED, null);
        assertNull(reply.answer());
        shadowOf(activity).receiveResult(scanner, Activity.RESULT_OK,
                new Intent().putExtra("IntentFormat", "QR_CODE").putExtra("IntentResult", "A1"));
        assertEquals("success: {\"format\":\"QR_CODE\",\"resultString\":\"A1\"}", reply.answer());
    }

    @Test
    public void versionDownloadStartsUpdateServiceWithTheVersion() {
        grantStorage();
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        call("versionDownload", VERSION);
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(UpdateService.class.getName(), service.getComponent().getClassName());
        UpdateInfo.VersionBean version = (UpdateInfo.VersionBean) service.getSerializableExtra("VersionBean");
        assertEquals("trace-2", version.apkName);
        assertEquals("http://localhost/trace-2.apk", version.downloadUrl);
    }

    @Test
    public void versionDownloadOpensInstallSettingsThenRetriesOnReturn() {
        grantStorage();
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(false);
        call("versionDownload", VERSION);
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.intent.getAction());
        assertEquals(Uri.parse("package:com.fennetra.trace"), settings.intent.getData());
        assertEquals(VersionUtil.INSTALL_PERMISSION_REQUEST_CODE, settings.requestCode);
        assertNull(shadowOf(app).getNextStartedService());
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_OK, null);
        assertEquals(UpdateService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void versionDownloadWithoutStorageShowsToastAndStartsNothing() {
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        call("versionDownload", VERSION);
        assertEquals("请开启读写权限", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedService());
    }
}
