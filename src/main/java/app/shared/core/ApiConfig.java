package app.shared.core;

public final class ApiConfig {
    /** The event-config server that WebViewActvity reads; set it to point at another server. */
    public static String eventConfigUrl = "http://localhost:8080/event-config";
}
