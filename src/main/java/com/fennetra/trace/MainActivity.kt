/*
 * Connects a Flutter method channel to native features. It opens a capture screen once camera
 * permission is granted, reports the version name and code, and starts a download described by
 * JSON arguments once storage permission is granted. Each incoming call stores its Result in a
 * shared field, and onActivityResult later answers the capture call through it. mContext is set in
 * onCreate before the handler is registered. The versionDownload call must create versionUtil
 * before requestStoragePermission or the install-permission return can use it.
 */
package com.fennetra.trace

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.Toast

import app.common.utils.GsonUtil
import app.common.utils.VersionUtil

import io.flutter.plugin.common.MethodChannel

import com.wellalor.zgbmapp.scanner.CaptureActivity
import com.mylhyl.acp.Acp
import com.mylhyl.acp.AcpListener
import com.mylhyl.acp.AcpOptions

import io.flutter.embedding.android.FlutterActivity

import org.json.JSONObject

class MainActivity:FlutterActivity() {
    private val tag = "MainFlutter"
    private val channel = "com.fennetra.tmzs/capture";
    /**
     * Passed to startActivityForResult for the capture screen, so onActivityResult can tell that
     * return apart from the install-permission return.
     */
    val requestCode = 257;
    lateinit var mContext:Activity
    /**
     * Overwritten by every channel call, so the capture reply goes to whichever call arrived most
     * recently.
     */
    private lateinit var result: MethodChannel.Result
    /**
     * Assigned only in the versionDownload branch; being lateinit, any read before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var versionUtil: VersionUtil
    //申请存储权限
    fun requestStoragePermission() {

        Acp.getInstance(this)
                .request(
                        AcpOptions.Builder()
                                .setPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                                .build(),
                        object : AcpListener {
                            override fun onGranted() {
                                // Runs only after both storage permissions are granted.
                                versionUtil.download(mContext)
                            }

                            override fun onDenied(permissions: List<String>) {
                                Toast.makeText(context, "请开启读写权限", Toast.LENGTH_SHORT).show()
                            }
                        })
    }
    /**
     * 接受跳转返回的数据(意图)
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results other than RESULT_OK, such as a cancelled scan, send no reply to Flutter.
        if (resultCode == Activity.RESULT_OK) {
            // 处理扫描结果
            if (requestCode == this.requestCode) {//二维码正常扫码
                Log.d(tag,"----${data?.extras?.getString("IntentFormat")}-----${data?.extras?.getString("IntentResult")}")
                val json = JSONObject();
                // Null data or missing extras become empty strings, so Flutter always receives
                // both keys, e.g. {"format":"","resultString":""}.
                json.put("format",data?.extras?.getString("IntentFormat")?:"");
                json.put("resultString",data?.extras?.getString("IntentResult")?:"");
                Log.d(tag,"---传递给flutter----${json.toString()}")
                //传递给flutter
                result.success(json.toString())
            }else if(requestCode == VersionUtil.INSTALL_PERMISSION_REQUEST_CODE){//安装第三方应用设置
                Log.d(tag,"开启允许安装三方应用回调")
                // Returning with RESULT_OK retries the download using the VersionData stored by
                // the last versionDownload call.
                versionUtil.download(mContext)
            }
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mContext = this
        // flutterEngine is asserted non-null, and the channel name must match the one used on the
        // Dart side.
        flutterEngine!!.dartExecutor.binaryMessenger.let {
            MethodChannel(it, channel)
                    .setMethodCallHandler {call, result ->
                        this.result = result;
                        when(call.method){
                            "capture"->{//打开捕获界面
                                Acp.getInstance(mContext)
                                .request(
                                        AcpOptions.Builder()
                                                .setPermissions(Manifest.permission.CAMERA)
                                                .build(),
                                        object : AcpListener {
                                            override fun onGranted() {
                                                val intent = Intent(mContext,CaptureActivity::class.java)
                                                // Inside the listener, requestCode resolves to the
                                                // activity field 257, the value checked in
                                                // onActivityResult.
                                                startActivityForResult(intent,requestCode)
                                            }

                                            // A denial leaves the capture call with no reply.
                                            override fun onDenied(permissions: List<String>) {
                                            }
                                        })
                            }
                            "getVersionName"->{//获取版本号
                                result.success(VersionUtil.getVersionName(mContext));
                            }
                            "getVersionCode"->{//获取版本code
                                result.success(VersionUtil.getVersionCode(mContext));
                            }
                            "versionDownload"->{
                                // The arguments must be a JSON string, otherwise the cast throws
                                // ClassCastException.
                                val json = call.arguments as String;
                                val info = GsonUtil.fromJson(json,VersionUtil.VersionData::class.java) as VersionUtil.VersionData;
                                versionUtil =  VersionUtil(info)
                                // This branch never calls result.success, so the Dart call gets no
                                // reply from it.
                                requestStoragePermission()
                            }
                            else->result.notImplemented()
                        }
                    }
        }
    }
}
