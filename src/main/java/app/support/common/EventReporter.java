package app.support.common;

/** Reports a tracked event with its amount to the app's log. */
public final class EventReporter {
    private static final EventReporter INSTANCE = new EventReporter();

    public static EventReporter getInstance() {
        return INSTANCE;
    }

    public void reportEvent(String eventName, double amount) {
        AppLog.log("reportEvent: " + eventName + " amount: " + amount);
    }
}
