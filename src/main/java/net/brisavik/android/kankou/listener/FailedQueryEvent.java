package net.brisavik.android.kankou.listener;

/**
 * Event with no payload: the detail fragment's queries failed.
 */
public class FailedQueryEvent {
}
