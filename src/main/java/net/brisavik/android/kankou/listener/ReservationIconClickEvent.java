/*
 * Carries no data; the class itself identifies a reservation icon click.
 */
package net.brisavik.android.kankou.listener;

public class ReservationIconClickEvent {
}
