/*
 * Stand-in for Google Maps' Projection: screen points of the map view for a camera position, by
 * the Web Mercator projection (256 pixels for the world at zoom 0).
 */
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class Projection {
    private final CameraPosition mCamera;
    private final int mWidth;
    private final int mHeight;

    Projection(CameraPosition camera, int width, int height) {
        mCamera = camera;
        mWidth = width;
        mHeight = height;
    }

    static double worldX(double longitude) {
        return (longitude + 180.0) / 360.0 * 256.0;
    }

    static double worldY(double latitude) {
        double sin = Math.sin(Math.toRadians(Math.max(-85.0511, Math.min(85.0511, latitude))));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * 256.0;
    }

    public Point toScreenLocation(LatLng location) {
        double scale = Math.pow(2, mCamera.zoom);
        double x = (worldX(location.longitude) - worldX(mCamera.target.longitude)) * scale + mWidth / 2.0;
        double y = (worldY(location.latitude) - worldY(mCamera.target.latitude)) * scale + mHeight / 2.0;
        return new Point((int) Math.round(x), (int) Math.round(y));
    }
}
