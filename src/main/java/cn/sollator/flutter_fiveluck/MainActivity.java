/*
 * Hosts the Flutter UI. After the superclass setup, onCreate calls two static methods of d_2. When
 * the engine is configured, it passes the engine's binary messenger and this activity to a new
 * FlutterChannelHandler.
 */
package cn.sollator.flutter_fiveluck;

import android.os.Bundle;

import app.shared.core.FlutterChannelHandler;

import d.c.a.q.d_2;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.BinaryMessenger;

public final class MainActivity extends FlutterActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        d_2.d(true);
        d_2.c(this);
    }
    @Override
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
        super.configureFlutterEngine(flutterEngine);
         BinaryMessenger binaryMessenger = flutterEngine.getDartExecutor().getBinaryMessenger();
        new FlutterChannelHandler(binaryMessenger, this);
    }
}
