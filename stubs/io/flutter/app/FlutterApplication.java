// Stand-in for Flutter's FlutterApplication (the engine is not served here): a plain Application.
package io.flutter.app;

import android.app.Application;

public class FlutterApplication extends Application {
}
