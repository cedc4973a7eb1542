package com.fennetra.trace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import lib.update.model.UpdateInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class UpdateServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private UpdateService start(String downloadUrl) {
        // The app targets SDK 28, where a download may go to tmzs/; Robolectric's DownloadManager allows
        // that only on devices older than Android 10 (SDK 29), whatever the target: run it on SDK 28.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.P);
        UpdateInfo.VersionBean version = new UpdateInfo.VersionBean();
        version.apkName = "trace-2";
        version.downloadUrl = downloadUrl;
        return Robolectric.buildService(UpdateService.class, new Intent().putExtra("VersionBean", version))
                .create().startCommand(0, 1).get();
    }

    /** The download that the service enqueued. */
    private ShadowDownloadManager.ShadowRequest request(UpdateService service) {
        long id = ReflectionHelpers.getField(service, "downloadId");
        return shadowOf(shadowOf(app.getSystemService(DownloadManager.class)).getRequest(id));
    }

    /** Ends the service's download with the status, as the download manager does. */
    private void finishDownload(UpdateService service, int status) {
        request(service).setStatus(status);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        shadowOf(app.getMainLooper()).idle();
    }

    @Test
    public void downloadsTheApkThenOpensTheInstallerAndStops() {
        UpdateService service = start("http://localhost/trace-2.apk");
        ShadowDownloadManager.ShadowRequest request = request(service);
        assertEquals(Uri.parse("http://localhost/trace-2.apk"), request.getUri());
        assertTrue(request.getDestination().getPath().endsWith("/tmzs/trace-2.apk"));

        finishDownload(service, DownloadManager.STATUS_SUCCESSFUL);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("content", install.getData().getScheme());
        assertEquals("com.fennetra.trace.fileprovider", install.getData().getAuthority());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void failedOrRefusedDownloadOpensNothingAndStops() {
        UpdateService service = start("http://localhost/trace-2.apk");
        finishDownload(service, DownloadManager.STATUS_FAILED);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(shadowOf(service).isStoppedBySelf());

        start("ftp://localhost/trace-2.apk");
        assertEquals("更新失败", ShadowToast.getTextOfLatestToast());
    }
}
