package app.support.common.model;

import java.util.List;

/** The event config as WebViewActvity2 reads it: data.adjustEvents.events and the eventTokens at the same index. */
public class EventConfig {
    public Data data;

    public static class Data {
        public AdjustEvents adjustEvents;

        public static class AdjustEvents {
            public List<String> events;
            public List<String> eventTokens;
        }
    }
}
