/*
 * Shows the page named by the launching intent's url extra in a WebView with back, forward, exit
 * and reload buttons, and gives page script a JsBridge under the name from the jstag extra. Script
 * calls go through the static forward helpers to the track methods, which map an event name to a
 * token with resolveEventToken and send it to Adjust. The name and token lists start empty until
 * loadEventConfig's response fills them. A file request from the page keeps its callback and opens
 * a camera-or-gallery chooser, and onActivityResult answers that callback once and then clears it.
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
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import app.shared.core.ApiConfig;
import app.shared.core.LogUtil;
import app.shared.core.model.EventConfigResponse;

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

/**
 * The fields are public and shared with the nested JsBridge, the anonymous WebView clients and the
 * static helpers, which all read or write them through the activity instance.
 */
public class WebViewActvity extends Activity implements View.OnClickListener {
    public LinearLayout navigationLayout;
    public ImageView backButton;
    public ImageView forwardButton;
    public ImageView exitButton;
    public ImageView reloadButton;
    public String url;
    public WebView webView;
    public WebSettings webSettings;
    public String jsTag; // 注册给 js 的接口名

    // 设置webview文件选择图片的关键 -------------------------start
    public ValueCallback<Uri> filePathCallbackSingle; // 单个文件的回调
    public ValueCallback<Uri[]> filePathCallbackArray;  // 多个文件的回调
    /**
     * Request code shared by openImageChooser and onActivityResult; results with any other code
     * are not handled by this activity.
     */
    public int fileChooserRequestCode = 1234;
    /**
     * Set by openImageChooser to the file the camera app is asked to write, and handed back to the
     * page when a result comes with no data intent.
     */
    public Uri imageUri;
    // 设置webview文件选择图片的关键 -------------------------end

    // 权限获取
    public String[] requiredPermissions = {Manifest.permission.CAMERA,
                                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                            Manifest.permission.READ_EXTERNAL_STORAGE};
    /**
     * Parallel lists: the token at index i belongs to the name at index i. loadEventConfig
     * replaces both lists whole.
     */
    public List<String> eventNames = new ArrayList<>();//事件名称
    public List<String> eventTokens = new ArrayList<>();//对应的adjust eventToken

    /**
     * Each method annotated with JavascriptInterface is callable from page script through the
     * object registered under jsTag. The constructor ignores its argument.
     */
    public class JsBridge { // native 方法给 js 调用需要注解JavascriptInterface

        public JsBridge(Activity activity) {
        }

        @JavascriptInterface
        public void openWebView(String url) {
            LogUtil.log("call: window.Android.openWebViewz:" + url);
            // Starts another instance of this activity for the given url and passes the current
            // jsTag on, so the new page sees the bridge under the same name.
            Intent intent = new Intent(WebViewActvity.this, WebViewActvity.class);
            intent.putExtra("jstag", jsTag);
            intent.putExtra("url", url);
            WebViewActvity.this.startActivity(intent);
        }

        @JavascriptInterface
        public void openAndroid(String url) { // open link
            LogUtil.log("openAndroid:" + url);
            // Hands the url to the system as ACTION_VIEW, so a browser or another handler app
            // opens it outside this WebView.
            Uri link = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, link);
            WebViewActvity.this.startActivity(intent);
        }

        @JavascriptInterface
        public void onEventJs(String eventName) { // adjust事件名称
            // Empty or null names are dropped before any token lookup. Every event entry point
            // below uses the same guard except eventTracker(String, String).
            if(TextUtils.isEmpty(eventName)) {
                return;
            }
            forwardAdjustEventNoValue(WebViewActvity.this, eventName);
        }

        @JavascriptInterface
        public void onEventJs(String eventName, double revenue) {
            if(TextUtils.isEmpty(eventName)) {
                return;
            }
            // The double is turned into text and parsed back in trackAdjustRevenueEvent; for
            // example, 1.5 becomes "1.5" and is sent as 1.5 PHP.
            forwardAdjustEvent(WebViewActvity.this, eventName, String.valueOf(revenue));
        }

        @JavascriptInterface
        public void onEventJs(String eventName, String revenue) {
            if(TextUtils.isEmpty(eventName)) {
                return;
            }
            forwardAdjustEvent(WebViewActvity.this, eventName, revenue);
        }
        @JavascriptInterface
        public void eventTracker(String eventType, String valueParameters) {
            // valueParameters is JSON object text; trackEventWithJson uses only its 'revenue' key.
            forwardEventTracker(WebViewActvity.this, eventType, valueParameters);
        }
        @JavascriptInterface
        public void eventTracker(String eventType, double revenue) {
            if(TextUtils.isEmpty(eventType)) {
                return;
            }
            forwardAdjustEvent(WebViewActvity.this, eventType, String.valueOf(revenue));
        }
        @JavascriptInterface
        public void getFcmToken(String token) {
            // The token is only logged, not stored.
            LogUtil.log("getFcmToken:" + token);
        }

        @JavascriptInterface
        public void adjustEvent(String eventName) { // adjust事件名称
            if(TextUtils.isEmpty(eventName)) {
                return;
            }
            // The adjustEvent overloads behave exactly like the matching onEventJs overloads,
            // under a second script name.
            forwardAdjustEventNoValue(WebViewActvity.this, eventName);
        }

        @JavascriptInterface
        public void adjustEvent(String eventName, double revenue) {
            if(TextUtils.isEmpty(eventName)) {
                return;
            }
            forwardAdjustEvent(WebViewActvity.this, eventName, String.valueOf(revenue));
        }

        @JavascriptInterface
        public void adjustEvent(String eventName, String revenue) {
            if(TextUtils.isEmpty(eventName)) {
                return;
            }
            forwardAdjustEvent(WebViewActvity.this, eventName, revenue);
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, or they find nothing.
        setContentView(R.layout.activityweb);
        // Starts the config request first. Its answer arrives later through a callback, and until
        // then eventNames and eventTokens stay empty.
        loadEventConfig();

        navigationLayout = this.findViewById(R.id.ll_na);
        backButton = this.findViewById(R.id.my_web1);
        forwardButton = this.findViewById(R.id.my_web2);
        exitButton = this.findViewById(R.id.my_web3);
        reloadButton = this.findViewById(R.id.my_web4);

        backButton.setOnClickListener(this);
        forwardButton.setOnClickListener(this);
        exitButton.setOnClickListener(this);
        reloadButton.setOnClickListener(this);

        // A null url makes the contains check below throw, so the launching intent must carry it.
        url = getIntent().getStringExtra("url");
        jsTag = getIntent().getStringExtra("jstag");

        LogUtil.log("卡卡西参数" + this.url + "》》" + jsTag);

        webView = this.findViewById(R.id.webview);
        webSettings = webView.getSettings();
        //打开js支持
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        webView.addJavascriptInterface(new JsBridge(WebViewActvity.this), jsTag); // 以 jsTag 为名注册 js 可调用的接口

        // Multiple windows stay on for any url containing 'wjslots'. Otherwise they are turned off
        // when the url contains '30' or '80', so a url with port 8080 and no 'wjslots' ends up
        // without them.
        webSettings.setSupportMultipleWindows(true);
        if (!this.url.contains("wjslots")) { // 按 url 决定是否支持多窗口
            webSettings.setSupportMultipleWindows(!(this.url.contains("30") || this.url.contains("80")));
        }

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                // Shows the alert text in a native dialog. result.cancel releases the page's alert
                // call at once instead of waiting for OK, and returning true suppresses the
                // WebView's own dialog.
                new AlertDialog.Builder(WebViewActvity.this)
                        .setMessage(message).setPositiveButton("OK", (dialog, which) -> dialog.dismiss()).show();

                result.cancel();
                return true;
            }

            /**
             * 网页请求选择文件时回调：权限齐全则打开图片选择，否则先申请权限
             */
            @Override
            public boolean onShowFileChooser(WebView webView,
                    ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                Log.e("ZhaoK", "运行方法 onShowFileChooser");
                // If any of the three permissions is missing, they are requested and false is
                // returned, so the WebView treats the request as not handled. The page's callback
                // is not kept in this case, so the page must ask again once permissions are
                // granted.
                if (isPermissionDeniedFor(WebViewActvity.this, WebViewActvity.this, Manifest.permission.CAMERA)
                    || isPermissionDeniedFor(WebViewActvity.this, WebViewActvity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    || isPermissionDeniedFor(WebViewActvity.this, WebViewActvity.this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    requestPermissions(getRequiredPermissions(WebViewActvity.this), 1365);
                    return false;
                }

                // The callback is kept for onActivityResult, which passes it to
                // handleChooseAboveResult to be answered once and then cleared.
                WebViewActvity.this.filePathCallbackArray = filePathCallback;
                startImageChooser(WebViewActvity.this);
                return true;
            }

            /**
             * 网页请求新开 window 窗口时，用新的 WebView 承载
             */
            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog,
                                          boolean isUserGesture, Message resultMsg) {
                // The new WebView is added as a child of the opener and reuses this chrome client.
                // Putting it into the transport and sending resultMsg completes the popup request,
                // so the new window's content loads into it.
                WebView newWebView = new WebView(view.getContext());
                view.addView(newWebView);
                newWebView.setWebViewClient(new WebViewClient());
                newWebView.setWebChromeClient(this);
                WebView.WebViewTransport transport = (WebView.WebViewTransport)resultMsg.obj;
                transport.setWebView(newWebView);
                resultMsg.sendToTarget();
                return true;
            }
        });
        //覆盖webview加载更多url地址
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                LogUtil.log("shouldOverrideUrlLoading:>> "+url);
                // about:blank finishes the activity, but loadUrl on the next line still runs.
                // Every url is loaded in this same WebView, and returning true tells the WebView
                // the navigation was handled here.
                if("about:blank".equals(url)){
                    WebViewActvity.this.finish();
                }
                webView.loadUrl(url);
                return true;
            }
        });

        webView.loadUrl(this.url);
    }

    /**
     * The static forwarders each call the matching instance method on the given activity, so
     * JsBridge goes through them to reach the tracking code.
     */
    public static void forwardEventTracker(WebViewActvity context, String eventType, String valueParameters) {
        context.trackEventWithJson(eventType,valueParameters);
    }
    public static void forwardAdjustEvent(WebViewActvity context, String eventName, String revenue) {
        context.trackAdjustRevenueEvent(eventName,revenue);
    }
    public static void forwardAdjustEventNoValue(WebViewActvity context, String eventName) {
        context.trackAdjustEvent(eventName);
    }

    // 设置文件选择回调
    public static ValueCallback<Uri[]> setFilePathCallbackArray(WebViewActvity context, ValueCallback<Uri[]> filePathCallbackArray) {
        // Stores the callback on the activity and returns the same reference.
        context.filePathCallbackArray = filePathCallbackArray;
        return context.filePathCallbackArray;
    }
    // 选择图片
    public static void startImageChooser(WebViewActvity context) {
        context.openImageChooser();
    }
    // 获取权限列表
    public static String[] getRequiredPermissions(WebViewActvity context) {
        return context.requiredPermissions;
    }
    // 判断权限是否 denied
    public static boolean isPermissionDeniedFor(WebViewActvity context, Context ctx, String permission) {
        // The permission check uses ctx; context only supplies the instance method.
        return context.isPermissionDenied(ctx, permission);
    }

    public final void loadEventConfig() {
        // Caching is set to NO_CACHE, so every call fetches the event config again.
        c_2 request = e.d.a.a.a(ApiConfig.eventConfigUrl);
        request.s(this);
        request.b("cachekey")
                .c(b_2.NO_CACHE);
        request.d(new e.d.a.d.c_2() {
                    @Override
                    public void c(e.d.a.j.d_2<String> response) {
                        try {
                            String json = response.a();
                            Gson g = new Gson();
                            // A parse error, or a response missing the data or config level,
                            // throws here. The catch logs it, and the lists keep their earlier
                            // contents.
                            EventConfigResponse entity = g.fromJson(json, EventConfigResponse.class);
                            // The lists are replaced, not merged, and take effect for events
                            // tracked after this callback runs.
                            WebViewActvity.this.eventNames = entity.data.config.names;
                            WebViewActvity.this.eventTokens = entity.data.config.tokens;

                        } catch (Exception e) {
                            Log.d("数据异常", "Exception: " + e.toString());
                        }
                    }
                });
    }
    /**
     * 是否缺少权限
     */
    public final boolean isPermissionDenied(Context ctx, final String permission) {
        // Only PERMISSION_DENIED counts as missing; PERMISSION_GRANTED gives false.
        return ContextCompat.checkSelfPermission(ctx, permission) == PackageManager.PERMISSION_DENIED;
    }
    public final void openImageChooser() {
        // The target is the public Pictures folder, with a name built from the current time. The
        // pattern yyyyMMdd_hhmmss uses a 12-hour hour field, so 03:15:00 and 15:15:00 on the same
        // day give the same name.
        String imgSavePath = Environment.getExternalStorageDirectory()
                + File.separator + Environment.DIRECTORY_PICTURES + File.separator;
        String fileName = "IMG_"
                + DateFormat.format("yyyyMMdd_hhmmss", Calendar.getInstance(Locale.CHINA))
                + ".jpg";
        imageUri = Uri.fromFile(new File(imgSavePath + fileName));
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera writes through a content URI from the '.fileprovider' authority for the same
        // file, while imageUri keeps the file: form that is later handed back to the page.
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", new File(imageUri.getPath())));

        Intent contentSelectionIntent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

        // The gallery pick is the chooser's main intent and the camera intent is added as an extra
        // option, so the user sees both in one list.
        Intent chooserIntent = Intent.createChooser(contentSelectionIntent,
                "Image Chooser" );
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
                new Parcelable[]{takePictureIntent});

        startActivityForResult(chooserIntent, fileChooserRequestCode);
    }
    /**
     * 扫描多媒体文件
     */
    public final void scanMediaFile() {
        // Asks the media scanner to index imageUri. Both result handlers call this on every OK
        // result, including gallery picks where imageUri was not written.
        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        scanIntent.setData(imageUri);
        this.sendBroadcast(scanIntent);
    }
    /**
     * 处理单个文件回调方式的选择结果
     * @param resultCode resultCode
     * @param data data
     */
    public final void handleChooseBelowResult(int resultCode, Intent data) {
        Log.e("ZhaoK","返回调用方法--chooseBelow");
        // A null data intent is treated as a camera capture and answered with imageUri. Otherwise
        // the picked URI is passed back, or null if the intent holds none.
        if (RESULT_OK == resultCode) {
            // 通知媒体库更新文件
           scanMediaFile();
            Uri resultUri;
            if (data == null) {
                // 拍照
                Log.e("ZhaoK","自定义结果："+imageUri.toString());
                resultUri = imageUri;
                filePathCallbackSingle.onReceiveValue(resultUri);
            } else {
                // 从文件中选择
                resultUri = data.getData();
                if (null != resultUri) {
                    Log.e("ZhaoK","系统返回URI："+resultUri.toString());
                    filePathCallbackSingle.onReceiveValue(resultUri);
                } else {
                    filePathCallbackSingle.onReceiveValue(null);
                }
            }
        } else {
            filePathCallbackSingle.onReceiveValue(null);
        }
        // Clearing the callback means the next result goes to whichever callback is set then; each
        // callback is answered exactly once.
        filePathCallbackSingle = null;
    }

    /**
     * 处理多文件回调方式的选择结果
     * @param resultCode resultCode
     * @param data data
     */
    public final void handleChooseAboveResult(int resultCode, Intent data) {
        Log.e("ZhaoK","返回调用方法--chooseAbove");
        if (RESULT_OK == resultCode) {
            // 通知媒体库更新文件
            scanMediaFile();
            // In both success paths the array holds exactly one URI, because data.getData yields a
            // single item.
            Uri[] results = null;
            if (data == null) {
                // 拍照
                Log.e("ZhaoK","自定义结果："+imageUri.toString());
                results = new Uri[]{imageUri};
                filePathCallbackArray.onReceiveValue(results);
            } else {
                // 从文件中选择
                Uri resultUri = data.getData();
                if (resultUri != null) {
                    results = new Uri[] {resultUri};
                    for (int i = 0; i < results.length; i++) {
                        Log.e("ZhaoK","系统返回URI："+results[i].toString());
                    }
                    filePathCallbackArray.onReceiveValue(results);
                } else {
                    filePathCallbackArray.onReceiveValue(null);
                }
            }
        } else {
            filePathCallbackArray.onReceiveValue(null);
        }
        // Cleared after answering, so a later result cannot reach a callback the WebView has
        // already received a value on.
        filePathCallbackArray = null;
    }

    /**
     * 文件选择回调
     * @param requestCode requestCode
     * @param resultCode resultCode
     * @param data data
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The single-file callback is checked before the array callback. When neither is set, the
        // user only sees a toast and nothing is sent to the page.
        if (requestCode == fileChooserRequestCode) {
            if (filePathCallbackSingle != null) {
                handleChooseBelowResult(resultCode, data);
            } else if (filePathCallbackArray != null) {
                handleChooseAboveResult(resultCode, data);
            } else {
                Toast.makeText(WebViewActvity.this, "发生错误", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        // Back (my_web1) and exit (my_web3) both close the activity rather than stepping back in
        // WebView history. Forward only moves when the history allows it.
        switch (v.getId()) {
            case R.id.my_web1:
            case R.id.my_web3:
                finish();
                break;
            case R.id.my_web2:
                if (webView.canGoForward()) {
                    webView.goForward();
                }
                break;
            case R.id.my_web4:
                webView.reload();
                break;
        }

    }

    // 横竖屏切换时候
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The navigation bar is hidden in landscape and shown in portrait; any other orientation
        // value leaves it as it was.
        if (newConfig.orientation==Configuration.ORIENTATION_LANDSCAPE){
            this.navigationLayout.setVisibility(View.GONE);
        }else if (newConfig.orientation==Configuration.ORIENTATION_PORTRAIT){
            this.navigationLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            //通知内核 页面已经销毁。释放资源
            webView.setWebViewClient(null);
            webView.setWebChromeClient(null);
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.clearHistory();
            webView.destroy();
            webView = null;
        }
    }
    /**
     * 任意按键都会关闭页面，返回键在此直接消费
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // finish runs for every key, so any key press closes the page. Only the back key is
        // reported as consumed; other keys still reach the superclass.
        finish();
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    //adjust数据上传log
    public final void trackAdjustEvent(String eventName){
            // Before the config has loaded, resolveEventToken returns null and the event is built
            // with that token.
            AdjustEvent adjustEvent = new AdjustEvent(resolveEventToken(eventName));
            Adjust.trackEvent(adjustEvent);
    }
    //adjust数据上传revenue
    public final void trackAdjustRevenueEvent(String eventName, String revenue){
        AdjustEvent adjustRevenueEvent = new AdjustEvent(resolveEventToken(eventName));
        try{
            // "12.5" is sent as 12.5 PHP. Text that does not parse, such as "abc" or the "null"
            // produced from a missing revenue, is sent as 0 PHP.
            adjustRevenueEvent.setRevenue(Double.parseDouble(revenue), "PHP");
        }catch(NumberFormatException e){
            adjustRevenueEvent.setRevenue(0, "PHP");
        }
        Adjust.trackEvent(adjustRevenueEvent);
    }
    //adjustJson数据上传
    public final void trackEventWithJson (String eventType, String eventValues){
        Map<String,Object> map;
        try {
            // Malformed JSON gives a null map. Gson reads JSON numbers in an Object map as Double,
            // so {"revenue":5} yields "5.0" below.
            map=new Gson().fromJson(eventValues, new TypeToken<Map<String, Object>>(){}.getType());
        } catch (JsonSyntaxException e) {
            map=null;
        }
        LogUtil.log("90事件eventType: "+eventType+"》》》eventValues"+map);
        // A null map or missing key becomes the text "null" through String.valueOf, and
        // trackAdjustRevenueEvent turns that into a revenue of 0.
        Object revenue = map == null ? null : map.get("revenue");
        trackAdjustRevenueEvent(eventType, String.valueOf(revenue));
    }
    /**
     * 根据事件名称获取对应的eventToken，找不到时返回第一个，还没有配置时返回null
     * 返回adjust 的token
     */
    public final String resolveEventToken(String eventName){
        // index starts at 0, so an unknown name falls back to the first token. For example, names
        // [a, b] with tokens [t1, t2] map 'b' to t2 and 'c' to t1.
        int index=0;
        for (int i = 0; i < eventNames.size(); i++) {
            if(eventNames.get(i).equals(eventName)){
                index=i;
                break;
            }
        }
        // An empty token list gives null, which is what happens before the config arrives.
        return  eventTokens.isEmpty() ? null : eventTokens.get(index);
    }
}
