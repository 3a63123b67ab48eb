/*
 * Carries a phone number string in a public, writable field.
 */
package net.brisavik.android.kankou.listener;

public class TellButtonClickEvent {
    public String tellNo;

    public TellButtonClickEvent(String tellNo) {
        this.tellNo = tellNo;
    }
}
