package app.support.common;

public final class AppConstants {
    /** The event-config server that WebViewActvity2 reads; set it to point at another server. */
    public static String EVENT_CONFIG_URL = "http://localhost:8080/event-config";
}
