/*
 * Downloads an update APK with the system DownloadManager and opens the package installer when the
 * download finishes. onStartCommand reads a VersionBean from the intent and registers a receiver
 * for download-complete broadcasts. It then calls startDownload, which enqueues the request and
 * stores its id in downloadId. The receiver queries that id's status. On success it unregisters
 * itself, builds an install intent for apkPath and stops the service; on failure it only stops.
 * The receiver is registered before the download is enqueued, so the completion broadcast cannot
 * arrive before anyone listens.
 */
package com.fennetra.trace;

import android.app.DownloadManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import lib.update.model.UpdateInfo;

import java.io.File;

public class UpdateService extends Service {

    private UpdateInfo.VersionBean versionInfo; // 版本信息
    /**
     * Every download-complete broadcast reaches the receiver, but its status query filters by this
     * id, so another app's finished download reports this one's still-running status and neither
     * branch acts.
     */
    private long downloadId; // 下载ID
    private String downloadDir; // 下载目录
    /**
     * Set in startDownload and read later by the receiver to build the install URI.
     */
    private String apkPath; // 下载APK路径
    private BroadcastReceiver downloadReceiver; // 下载广播

    private void startDownload() {
        // Null when the intent lacked the extra or the system restarted the service with a null
        // intent; with nothing to download the service ends.
        if (versionInfo == null) {
            stopSelf();
            return;
        }

        try {
//            下载路径
            downloadDir = Environment.getExternalStorageDirectory() + File.separator + "tmzs" + File.separator;
            ensureDirectory(downloadDir);

            // For example, apkName "trace" gives ".../tmzs/trace.apk"; this must agree with the
            // file name passed to the request at setDestinationInExternalPublicDir.
            apkPath = downloadDir + versionInfo.apkName + ".apk";

//            获取下载管理器
            DownloadManager downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);

//            创建下载任务，使用系统api
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(versionInfo.downloadUrl));
            request.setTitle("条码追溯");
            request.setDescription("新版本下载中");
            request.setMimeType("application/vnd.android.package-archive");

            request.setDestinationInExternalPublicDir("tmzs", versionInfo.apkName + ".apk");

            request.allowScanningByMediaScanner();
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            // 把任务加入队列
            downloadId = downloadManager.enqueue(request);
        } catch (Exception e) {
            // Any exception while building or enqueuing the request shows a failure toast and ends
            // the service without a download.
            Toast.makeText(this, "更新失败", Toast.LENGTH_SHORT).show();
            stopSelf();
        }
    }

    /**
     * Returns true if the directory already exists. If a plain file holds that name, it is deleted
     * first, then mkdirs creates the whole path; the result is false when creation fails.
     */
    private static boolean ensureDirectory(File dir) {
        if (dir.exists()) {
            if (dir.isDirectory()) {
                return true;
            }

            dir.delete();
        }

        return dir.mkdirs();
    }

    /**
     * A null or empty path returns false without touching the file system.
     */
    private static boolean ensureDirectory(String path) {
        if (!TextUtils.isEmpty(path)) {
            return ensureDirectory(new File(path));
        }
        return false;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Started-only service; binding is not supported.
        return null;
    }

    @Override
    public void onDestroy() {
        // 服务关闭时注销仍在监听的下载广播
        if (downloadReceiver != null) unregisterReceiver(downloadReceiver);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // 获取bean信息，服务被系统重启时intent可能为空
        this.versionInfo = intent != null ? (UpdateInfo.VersionBean) intent.getSerializableExtra("VersionBean") : null;
        // 再次启动时先注销上一次的广播，再监听下载的各个状态
        if (downloadReceiver != null) unregisterReceiver(downloadReceiver);
        downloadReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);

                //检查下载状态
                DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);
                // Stays -1 when no row matches, which falls through both branches so the receiver
                // keeps listening.
                int status = -1;
                Cursor cursor = null;
                try {
                    cursor = downloadManager.query(query);
                    if (cursor != null && cursor.moveToFirst()) {
                        // COLUMN_STATUS holds values such as STATUS_SUCCESSFUL or STATUS_FAILED,
                        // compared below.
                        status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));

                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                //检查下载状态
                if (status == DownloadManager.STATUS_SUCCESSFUL) {
                    //下载完成安装APK
                    unregisterReceiver(downloadReceiver);
                    // Nulling the field stops onDestroy from unregistering the receiver a second
                    // time, which would throw IllegalArgumentException.
                    downloadReceiver = null;

                    Intent installIntent = new Intent(Intent.ACTION_VIEW);
                    // NEW_TASK is required because startActivity is called from a Service context,
                    // not an Activity.
                    installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    File file = new File(apkPath);

                    Log.d("UpdateService", "----文件保存路径---" + apkPath);
                    Uri apkUri = Uri.fromFile(file);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        // Android7.0以上要使用FileProvider
                        // 参数2：authority，要与清单文件中authorities的值一致
                        // 参数3：要共享的文件
                        apkUri = FileProvider.getUriForFile(context, context.getApplicationInfo().
                                packageName + ".fileprovider", file);
                        // 授予临时读取权限
                        installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }
                    installIntent.setDataAndType(apkUri, "application/vnd.android.package-archive");
                    startActivity(installIntent);
                    // 服务即将关闭
                    stopSelf();
                } else if (status == DownloadManager.STATUS_FAILED) {
                    // 下载失败，服务关闭
                    stopSelf();
                }// if end
            }
        };

        //注册下载完成广播
        registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        startDownload();//开始下载

        // START_STICKY lets the system restart the service with a null intent, which is why
        // onStartCommand checks the intent for null.
        return START_STICKY;
    }
}
