/*
 * Lets fragments ask the hosting activity to show or hide its indeterminate progress indicator.
 */
package net.brisavik.android.kankou.activity;

public interface ProgressBarIndeterminateInterface {
    public void setProgressVisibility(boolean visible);
}
