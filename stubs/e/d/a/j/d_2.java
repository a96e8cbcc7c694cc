// Small working HTTP client under the names the app calls, handing on to OkHttp: a response; a() is its body.
package e.d.a.j;

public class d_2<T> {
    private final T body;

    public d_2(T body) {
        this.body = body;
    }

    public T a() {
        return body;
    }
}
