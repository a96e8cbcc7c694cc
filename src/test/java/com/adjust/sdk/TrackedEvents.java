package com.adjust.sdk;

/** Reads what an AdjustEvent carries (its fields are package-private). */
public final class TrackedEvents {
    public static String describe(AdjustEvent event) {
        return event.eventToken + " " + event.revenue + " " + event.currency;
    }
}
