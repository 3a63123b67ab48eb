/*
 * Holds the hotel URL fixed at construction, exposed only through a getter.
 */
package net.brisavik.android.kankou.listener;

public class AdvertiseClickEvent {

    private String hotelUrl;

    public String getHotelUrl() {
        return hotelUrl;
    }

    public AdvertiseClickEvent(String hotelUrl) {
        this.hotelUrl = hotelUrl;
    }
}
