/*
 * Flutter application subclass whose only added work is installing MultiDex right after the base
 * context is attached.
 */
package com.fennetra.trace;

import android.content.Context;

import androidx.multidex.MultiDex;
import io.flutter.app.FlutterApplication;

/**
 * 文件类型：应用主入口
 * 主要功能描述：在绑定基础上下文时执行初始化操作
 *
 */
public class MainApplication extends FlutterApplication {
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // 基础上下文绑定后执行初始化
        MultiDex.install(this);
    }
}
