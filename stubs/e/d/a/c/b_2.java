// Small working HTTP client under the names the app calls, handing on to OkHttp: cache modes (only NO_CACHE is served).
package e.d.a.c;

public enum b_2 {
    NO_CACHE
}
