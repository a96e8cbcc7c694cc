// Small working HTTP client under the names the app calls, handing on to OkHttp: the callback that gets
// a successful response's body as text, on the main thread.
package e.d.a.d;

import e.d.a.j.d_2;

public interface c_2 {
    void c(d_2<String> response);
}
