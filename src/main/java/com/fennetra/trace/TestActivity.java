/*
 * Test screen that starts a barcode scan. Tapping tvTest asks for the camera permission through
 * Acp. When it is granted, CaptureActivity is started for a result with request code 257. When
 * that activity returns RESULT_OK, onActivityResult logs the IntentFormat and IntentResult extras.
 * If the permission is denied, nothing happens.
 */
package com.fennetra.trace;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.wellalor.zgbmapp.scanner.CaptureActivity;
import com.mylhyl.acp.Acp;
import com.mylhyl.acp.AcpListener;
import com.mylhyl.acp.AcpOptions;

import java.util.List;

/**
 * 文件类型：测试页面
 * 主要功能描述：测试页面
 */
public class TestActivity extends Activity {

    // 宿主环境
    private Context hostContext;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful returns are handled; a cancelled scan leaves no log entry.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // 扫描结果回调
                case 257: {
                    // 把扫描解析后的结果输出到日志
                    Log.d("Test", "----" + data.getExtras().getString("IntentFormat") + "-----" + data.getExtras().getString("IntentResult"));
                }
            }
        }
    }

    // ---------------------------------------------------------- override
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
        hostContext = this;
        findViewById(R.id.tvTest).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Acp mPermissionHelper = Acp.getInstance(hostContext);
                AcpOptions.Builder builder = new AcpOptions.Builder();
                builder.setPermissions(Manifest.permission.CAMERA);
                mPermissionHelper.request(builder.build(), new AcpListener() {
                    @Override
                    public void onGranted() {
                        // 如果获取到打开相机的权限打开扫描页面
                        Intent intent = new Intent(hostContext, CaptureActivity.class);
                        // This request code must match the case in onActivityResult, or the scan
                        // result is never logged.
                        startActivityForResult(intent, 257);
                    }

                    // Left empty, so a denied camera permission leaves the screen unchanged with
                    // no feedback.
                    @Override
                    public void onDenied(List<String> deniedList) {

                    }
                });
            }
        });


    }


}
