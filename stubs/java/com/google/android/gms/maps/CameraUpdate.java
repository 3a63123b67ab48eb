/*
 * Stand-in for Google Maps' CameraUpdate: a move of the camera, worked out against the camera
 * position and the map's size when the GoogleMap stand-in applies it.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {
    private final LatLng mTarget;
    private final float mZoom;
    private final LatLngBounds mBounds;
    private final int mPadding;

    CameraUpdate(LatLng target, float zoom, LatLngBounds bounds, int padding) {
        mTarget = target;
        mZoom = zoom;
        mBounds = bounds;
        mPadding = padding;
    }

    CameraPosition apply(CameraPosition current, int width, int height) {
        if (mBounds == null) {
            return new CameraPosition(mTarget != null ? mTarget : current.target,
                    Float.isNaN(mZoom) ? current.zoom : mZoom);
        }
        int w = width - 2 * mPadding;
        int h = height - 2 * mPadding;
        if (width <= 0 || height <= 0 || w <= 0 || h <= 0) {
            throw new IllegalStateException("Map size can't be 0. Most likely, layout has not yet occured for the map view.");
        }
        double dx = Math.abs(Projection.worldX(mBounds.northeast.longitude) - Projection.worldX(mBounds.southwest.longitude));
        double dy = Math.abs(Projection.worldY(mBounds.northeast.latitude) - Projection.worldY(mBounds.southwest.latitude));
        double zoom = Math.min(dx > 0 ? log2(w / dx) : GoogleMap.MAX_ZOOM, dy > 0 ? log2(h / dy) : GoogleMap.MAX_ZOOM);
        LatLng center = new LatLng((mBounds.southwest.latitude + mBounds.northeast.latitude) / 2,
                (mBounds.southwest.longitude + mBounds.northeast.longitude) / 2);
        return new CameraPosition(center, (float) zoom);
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2);
    }
}
