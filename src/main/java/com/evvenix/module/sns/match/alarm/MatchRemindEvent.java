/*
 * EventBus message that AlarmReceiver posts with notified set to true after a reminder fires.
 */
package com.evvenix.module.sns.match.alarm;

public class MatchRemindEvent {
    private boolean notified;

    public boolean isNotified() {
        return notified;
    }

    public void setNotified(boolean notified) {
        this.notified = notified;
    }
}
