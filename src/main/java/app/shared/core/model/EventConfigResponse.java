package app.shared.core.model;

import java.util.List;

/** The event config as WebViewActvity reads it: data.config.names and the Adjust tokens at the same index. */
public class EventConfigResponse {
    public Data data;

    public static class Data {
        public Config config;
    }

    public static class Config {
        public List<String> names;
        public List<String> tokens;
    }
}
