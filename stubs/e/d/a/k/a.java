// Small working HTTP client under the names the app calls, handing on to OkHttp: a request's settings
// (s: tag, b: cache key, c: cache mode) and d, which runs it and hands the body to the callback
// on the main thread. A failed call or a status other than 2xx is logged and reaches no callback.
package e.d.a.k;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import e.d.a.c.b_2;
import e.d.a.d.c_2;
import e.d.a.j.d_2;

import java.io.IOException;

import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public abstract class a {
    private static final String TAG = "http";
    private static final OkHttpClient CLIENT = new OkHttpClient();

    protected final Request.Builder builder;

    protected a(String url) {
        builder = new Request.Builder().url(url);
    }

    public a s(Object tag) {
        builder.tag(tag);
        return this;
    }

    /** Only NO_CACHE is served, so nothing is ever stored under the key. */
    public a b(String cacheKey) {
        return this;
    }

    public a c(b_2 cacheMode) {
        if (cacheMode == b_2.NO_CACHE) {
            builder.cacheControl(CacheControl.FORCE_NETWORK);
        }
        return this;
    }

    public void d(c_2 callback) {
        Request request = builder.build();
        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.w(TAG, "GET " + request.url() + " failed: " + e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try (Response r = response) {
                    if (!r.isSuccessful()) {
                        Log.w(TAG, "GET " + request.url() + " answered " + r.code());
                        return;
                    }
                    String body = r.body().string();
                    new Handler(Looper.getMainLooper()).post(() -> callback.c(new d_2<>(body)));
                }
            }
        });
    }
}
