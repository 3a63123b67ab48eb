/*
 * Stand-in for Google Maps' Marker: a pin that a GoogleMap stand-in holds until it is removed.
 */
package com.google.android.gms.maps.model;

import java.util.Collection;

public final class Marker {
    private final String mId;
    private final LatLng mPosition;
    private final String mTitle;
    private final String mSnippet;
    private final BitmapDescriptor mIcon;
    private final Collection<Marker> mOwner;
    private boolean mInfoWindowShown;

    /** Made by the GoogleMap stand-in, which passes the collection of markers it shows. */
    public Marker(String id, MarkerOptions options, Collection<Marker> owner) {
        if (options.mPosition == null) {
            throw new IllegalArgumentException("no position");
        }
        mId = id;
        mPosition = options.mPosition;
        mTitle = options.mTitle;
        mSnippet = options.mSnippet;
        mIcon = options.mIcon;
        mOwner = owner;
    }

    public String getId() {
        return mId;
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public String getTitle() {
        return mTitle;
    }

    public void remove() {
        synchronized (mOwner) {
            mOwner.remove(this);
        }
        mInfoWindowShown = false;
    }

    public void showInfoWindow() {
        mInfoWindowShown = mTitle != null;
    }

    public void hideInfoWindow() {
        mInfoWindowShown = false;
    }

    public boolean isInfoWindowShown() {
        return mInfoWindowShown;
    }
}
