package com.jalnodor.www.bean;

/**
 * EventBus event posted when a payment ends; eventType is the code given to PayUtil (101 on the
 * order detail screens).
 */
public class BaseEvent {
    private int eventType;

    public BaseEvent(int eventType) {
        this.eventType = eventType;
    }

    public int getEventType() {
        return eventType;
    }
}
