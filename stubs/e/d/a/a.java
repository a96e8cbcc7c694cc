// Small working HTTP client under the names the app calls, handing on to OkHttp: a(url) starts a GET.
package e.d.a;

import e.d.a.k.b.c_2;

public class a {
    public static c_2 a(String url) {
        return new c_2(url);
    }
}
