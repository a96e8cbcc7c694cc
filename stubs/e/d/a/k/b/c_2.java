// Small working HTTP client under the names the app calls, handing on to OkHttp: a GET request.
package e.d.a.k.b;

public class c_2 extends e.d.a.k.a {
    public c_2(String url) {
        super(url);
        builder.get();
    }
}
