package net.brisavik.android.kankou.listener;

/**
 * Posted on the bus when loading a detail failed, so that the screen shows its error.
 */
public class FailedQueryEvent {
}
