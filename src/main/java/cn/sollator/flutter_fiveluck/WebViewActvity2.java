/*
 * Shows a web page in a WebView, taken from the launching intent's "url" extra, with back,
 * forward, home and reload buttons and a JavaScript bridge the page uses to open links or pages
 * and to report tracking events. onCreate reads the extras, then calls loadConfig to fill the
 * event name and token lists, then wires the buttons and the WebView. Page events pass through
 * JsBridge to trackAdjustEvent or trackAdjustEventByName, which turn a name into a token with
 * lookupEventToken and send it to Adjust, and with revenue also to EventReporter. A file-chooser
 * request from the page opens a camera-or-gallery chooser; imageUri and the stored callback are
 * shared state that onActivityResult later settles through chooseAbove or chooseBelow.
 */
package cn.sollator.flutter_fiveluck;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import app.support.common.AppConstants;
import app.support.common.AppLog;
import app.support.common.EventReporter;
import app.support.common.model.EventConfig;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import e.d.a.c.b_2;
import e.d.a.k.b.c_2;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class WebViewActvity2 extends Activity implements View.OnClickListener {

    public ImageView backButton, forwardButton, loadButton, reloadButton;

    /**
     * Created in initWebView and set to null in onDestroy, so methods that run after destruction
     * must not rely on it.
     */
    public WebView webView;
    public WebSettings webSettings;

    public LinearLayout navLayout;

    public String url ;//加载的url
    public String jsTag ;//JS接口标识

    public Uri imageUri;//系统选取后的返回路径
    public ValueCallback<Uri[]> filePathCallback;  //拍照兼容多图选择
    public ValueCallback<Uri> fileCallback;  //单图选择

    /**
     * Request code for the image chooser, matched in onActivityResult; the permission request uses
     * a separate code.
     */
    public int requestCode = 1234;
    public String[] permissions = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE};

    // 事件名与对应的Adjust事件token
    public List<String> eventNames = new ArrayList<>();
    /**
     * Parallel to eventNames: the token at index i belongs to the name at index i. Both lists stay
     * empty until the loadConfig handler replaces them.
     */
    public List<String> eventTokens = new ArrayList<>();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activityweb);
        Intent intent = getIntent();
        url = intent.getStringExtra("url");
        jsTag = intent.getStringExtra("jstag");


        // Runs before the WebView loads so the lists can be filled; until its handler assigns
        // them, lookupEventToken returns null for every name.
        loadConfig();

        initView();

        initWebView();
    }



    private void initView() {
        navLayout = findViewById(R.id.ll_na);
        backButton = findViewById(R.id.my_web1);//后退
        forwardButton = findViewById(R.id.my_web2);//前进
        loadButton = findViewById(R.id.my_web3);//主页
        reloadButton = findViewById(R.id.my_web4);//刷新
        backButton.setOnClickListener(this);
        forwardButton.setOnClickListener(this);
        loadButton.setOnClickListener(this);
        reloadButton.setOnClickListener(this);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        // initView must already have run, because the button handlers and onKeyDown use this
        // field.
        webView = findViewById(R.id.webview);

        webSettings = webView.getSettings();

        // 设置JS解析(灰常关键!!!)
        webSettings.setJavaScriptEnabled(true);
        // 本地缓存
        webSettings.setDomStorageEnabled(true);

        // The same bridge class is registered under three names, so the page can call it as
        // window.Android, window.android or window.androidJs.
        webView.addJavascriptInterface(new JsBridge(this), "Android");
        webView.addJavascriptInterface(new JsBridge(this), "android");
        webView.addJavascriptInterface(new JsBridge(this), "androidJs");

        boolean multipleWindows = !(url.contains("30") || url.contains("80"));
        webSettings.setSupportMultipleWindows(multipleWindows);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                WebView newWebView = new WebView(WebViewActvity2.this);
                webView.addView(newWebView);

                newWebView.getSettings().setJavaScriptEnabled(true);
                newWebView.getSettings().setDomStorageEnabled(true);
                newWebView.setWebViewClient(new WebViewClient() {

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                        Intent i = new Intent(WebViewActvity2.this, WebViewActvity.class);
                        i.putExtra("url", request.getUrl().toString());
                        i.putExtra("jstag", "androidJs");
                        startActivity(i);
                        return true;
                    }
                });
                WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                transport.setWebView(newWebView);
                resultMsg.sendToTarget();

                return true;
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                new AlertDialog.Builder(WebViewActvity2.this)
                        .setMessage(message)
                        .setPositiveButton("OK", (dialog, which) -> dialog.dismiss())
                        .show();

                result.cancel();

                return true;
            }

            @Override
            public boolean onShowFileChooser(
                    WebView webView, ValueCallback<Uri[]> filePathCallback,
                    WebChromeClient.FileChooserParams fileChooserParams) {

                Log.e("LiuK", "运行方法 onShowFileChooser");

                // 缺少任一权限时先申请权限，否则打开图片选择
                if (isPermissionMissing(WebViewActvity2.this, Manifest.permission.CAMERA)
                        || isPermissionMissing(WebViewActvity2.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        || isPermissionMissing(WebViewActvity2.this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    requestPermissions(permissions, 1365);
                } else {
                    WebViewActvity2.this.filePathCallback = filePathCallback;
                    launchImageChooser();
                    return true;
                }
                return false;
            }
        });

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                AppLog.log("shouldOverrideUrlLoading:>> " + url);

                view.loadUrl(url);
                return true;
            }

        });
        webView.loadUrl(url);

    }

    //	单图返回
    public final void chooseBelow(int resultCode, Intent intent) {
        Log.e("LiuK", "返回调用方法--chooseBelow");
        if (RESULT_OK == resultCode) {
            // get single image uri
            notifyMediaScanner();
            if (intent == null) { //自定义结果
                Log.e("LiuK", "自定义结果：" + imageUri.toString());
                fileCallback.onReceiveValue(imageUri);
            } else { //系统
                Uri uri = intent.getData();
                if (uri != null) {
                    Log.e("LiuK", "系统返回URI：" + uri.toString());
                    fileCallback.onReceiveValue(uri);
                } else {
                    fileCallback.onReceiveValue(null);
                }
            }
        } else {
            fileCallback.onReceiveValue(null);
        }
        fileCallback = null;
    }

    //	多图返回
    public final void chooseAbove(int resultCode, Intent intent) {
        Log.e("LiuK", "返回调用方法--chooseAbove");
        if (RESULT_OK == resultCode) {

            // If there is not data, then we may have taken a photo
            notifyMediaScanner();
            if (intent == null) {
                Log.e("LiuK", "自定义结果：" + imageUri.toString());
                filePathCallback.onReceiveValue(new Uri[]{imageUri});
            } else {
                Uri uri = intent.getData();
                if (uri != null) {
                    Uri[] dataUris = new Uri[1];
                    dataUris[0] = uri;
                    for (int i = 0; i < dataUris.length; i++) {
                        Log.e("LiuK", "系统返回URI：" + dataUris[i].toString());
                    }
                    filePathCallback.onReceiveValue(dataUris);
                } else {
                    filePathCallback.onReceiveValue(null);
                }
            }
        } else {
            filePathCallback.onReceiveValue(null);
        }
        filePathCallback = null;

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        if (requestCode == this.requestCode) {
            if (null != fileCallback) {
                chooseBelow(resultCode, intent);
            } else if (null != filePathCallback) {
                chooseAbove(resultCode, intent);
            } else {
                Toast.makeText(WebViewActvity2.this, "发生错误", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        // my_web3 acts as home and reloads the URL from the launching intent, not the page
        // currently shown.
        switch (v.getId()) {
            case R.id.my_web1:
                if (webView.canGoBack()) {
                    webView.goBack();
                }
                break;
            case R.id.my_web2:
                if (webView.canGoForward()) {
                    webView.goForward();
                }
                break;
            case R.id.my_web3:
                webView.loadUrl(url);
                break;
            case R.id.my_web4:
                webView.reload();
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The button bar is hidden in landscape to give the page the full screen, and shown again
        // in portrait.
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                navLayout.setVisibility(View.GONE);
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                navLayout.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 此处使keyCode 为4的原因是因为此处的keyCode为back键的意思（官方文档）
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }


    @Override
    public void onDestroy() {
        // The clients are removed before the blank page loads so their callbacks cannot reach the
        // finished activity. The history is then cleared and the view destroyed.
        super.onDestroy();
        if (webView != null) {
            webView.setWebViewClient(null);
            webView.setWebChromeClient(null);
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.clearHistory();

            webView.destroy();
            webView = null;
        }
    }

    /**
     * WebView calls these methods on one of its own background threads, not the main thread. The
     * activity passed to the constructor is ignored; every method uses the outer activity's state.
     */
    public class JsBridge {


        public JsBridge(Activity activity) {

        }

        @JavascriptInterface
        public void openAndroid(String url) {
            AppLog.log("openAndroid:" + url);

            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);

            startActivity(intent);
        }

        @JavascriptInterface
        public void openWebView(String url) {
            AppLog.log("call: window.Android.openWebViewz:" + url);


            Intent intent = new Intent(WebViewActvity2.this, WebViewActvity2.class);

            intent.putExtra("jstag", jsTag);
            intent.putExtra("url", url);

            startActivity(intent);
        }

        @JavascriptInterface
        public void getFcmToken(String token) {
            AppLog.log("getFcmToken:" + token);
        }

        @JavascriptInterface
        public void eventTracker(String eventType, String eventValues) {
            trackRevenueFromJson(eventType, eventValues);
        }

        @JavascriptInterface
        public void eventTracker(String eventName, double revenue) {
            if (TextUtils.isEmpty(eventName)) {
                return;
            }
            trackAdjustEvent(eventName, String.valueOf(revenue));

        }

        @JavascriptInterface
        public void adjustEvent(String eventName) {
            if (TextUtils.isEmpty(eventName)) {
                return;
            }
            trackAdjustEventByName(eventName);


        }

        @JavascriptInterface
        public void adjustEvent(String eventName, String revenue) {
            if (TextUtils.isEmpty(eventName)) {
                return;
            }
            trackAdjustEvent(eventName, revenue);


        }

        @JavascriptInterface
        public void adjustEvent(String eventName, double revenue) {
            if (TextUtils.isEmpty(eventName)) {
                return;
            }
            trackAdjustEvent(eventName, String.valueOf(revenue));

        }


        @JavascriptInterface
        public void onEventJs(String eventName) {
            if (TextUtils.isEmpty(eventName)) {
                return;
            }
            trackAdjustEventByName(eventName);


        }

        @JavascriptInterface
        public void onEventJs(String eventName, String revenue) {
            if (TextUtils.isEmpty(eventName)) {
                return;
            }

            trackAdjustEvent(eventName, revenue);


        }

        @JavascriptInterface
        public void onEventJs(String eventName, double revenue) {
            if (TextUtils.isEmpty(eventName)) {
                return;
            }
            trackAdjustEvent(eventName, String.valueOf(revenue));

        }

    }


    public final void trackRevenueFromJson(String eventType, String eventValues) {
        // Example: {"revenue":12} parses to a Map whose value is the Double 12.0, so revenue
        // becomes "12.0". With malformed JSON, values is null and String.valueOf gives the text
        // "null", which trackAdjustEvent records as 0.00.
        Map<String, Object> values;
        try {
            values = new Gson().fromJson(eventValues, new TypeToken<Map<String, Object>>() {
            }.getType());
        } catch (JsonSyntaxException e) {
            values = null;
        }

        String revenue = String.valueOf(values == null ? null : values.get("revenue"));
        trackAdjustEvent(eventType, revenue);
    }


    public final void trackAdjustEventByName(String eventName) {
        // Sends the event with no revenue and, unlike trackAdjustEvent, does not report it to
        // EventReporter.
        Log.d("卡卡西js交互注册", "upEventAmount: paramString1>" + eventName);


        Adjust.trackEvent(new AdjustEvent(lookupEventToken(eventName)));

    }


    public final void trackAdjustEvent(String eventName, String revenue) {
        // Revenue is always sent in "PHP". Text that does not parse as a number, such as "abc" or
        // "null", is recorded as 0.00. The same amount goes to EventReporter under the event name,
        // not the token.
        AdjustEvent adjustEvent = new AdjustEvent(lookupEventToken(eventName));

        Log.d("卡卡西js交互", "upEventAmount: paramString1>" + eventName  + "paramString2>" + revenue );


        double amount;
        try {
            amount = Double.parseDouble(revenue);
            adjustEvent.setRevenue(amount, "PHP");
        } catch (NumberFormatException e) {
            amount = 0.00;
            adjustEvent.setRevenue(0.00, "PHP");
        }
        Adjust.trackEvent(adjustEvent);


        EventReporter.getInstance().reportEvent(eventName, amount);
    }


    public final void notifyMediaScanner() {
        // Asks the media scanner to index the file at imageUri so a new photo appears in the
        // gallery; imageUri is set by launchImageChooser.
        Intent mediaScannerIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        mediaScannerIntent.setData(imageUri);
        sendBroadcast(mediaScannerIntent);
    }

    //	调系统拍照选择图片
    public final void launchImageChooser() {
        // create auto file
        String fileDir = Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_PICTURES + File.separator;//照片路径
        // The "hh" pattern is a 12-hour clock, so a morning and an afternoon photo taken at the
        // same clock time would get the same name.
        CharSequence timeStamp = DateFormat.format("yyyyMMdd_hhmmss", Calendar.getInstance(Locale.CHINA));
        String imageName = "IMG_" + timeStamp + ".jpg";
        String autoimgPath = fileDir + imageName;
        File autoImgFile = new File(autoimgPath);
        imageUri = Uri.fromFile(autoImgFile);
        Intent getImageByCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT,
                FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", autoImgFile));
        Intent getImageByFile = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // Builds a gallery picker and adds the camera capture as an extra choice, so one dialog
        // offers both; the result comes back with requestCode.
        Intent pickIntent = Intent.createChooser(getImageByFile, "Image Chooser");
        pickIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Parcelable[]{getImageByCamera});
        startActivityForResult(pickIntent, requestCode);
    }

    //	权限检查方法，true代表缺少该权限，false代表有该权限
    public final boolean isPermissionMissing(Context context, String permission) {
        // Returns true only for PERMISSION_DENIED, which is the only other value
        // checkSelfPermission returns besides granted.
        int result = ContextCompat.checkSelfPermission(context, permission);
        return result == PackageManager.PERMISSION_DENIED;
    }

    public final String lookupEventToken(String eventName) {
        // Searches the names in order, and the first equal entry wins. If no name matches, index
        // stays 0 and the first token is used. Example: names [a, b] and tokens [t1, t2] give "b"
        // to t2 and "x" to t1. With no tokens, it returns null.
        int index = 0;
        for (int i = 0; i < eventNames.size(); i++) {
            if (eventNames.get(i).equals(eventName)) {
                index = i;
                break;
            }
        }
        return eventTokens.isEmpty() ? null : eventTokens.get(index);
    }


    // 拉取事件名与Adjust事件token的配置
    public final void loadConfig() {
        c_2 request = e.d.a.a.a(AppConstants.EVENT_CONFIG_URL);
        request.s(this);

        request.b("cachekey");
        request.c(b_2.NO_CACHE);
        // The handler parses the response JSON into EventConfig and replaces both lists. Any
        // exception, such as a missing data or adjustEvents object, is only logged, and the lists
        // keep their earlier contents.
        request.d(new e.d.a.d.c_2() {
                    @Override
                    public void c(e.d.a.j.d_2<String> response) {
                        try {
                            String json = response.a();
                            Gson gson = new Gson();

                            EventConfig config = gson.fromJson(json, EventConfig.class);
                            EventConfig.Data.AdjustEvents adjustEvents = config.data.adjustEvents;
                            eventNames = adjustEvents.events;
                            eventTokens = adjustEvents.eventTokens;

                        } catch (Exception ex) {
                            Log.d("数据异常", "Exception: " + ex.toString());
                        }

                    }

                });
    }

}
