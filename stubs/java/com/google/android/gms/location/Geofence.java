/*
 * Stand-in for Google Play services' Geofence: a circular region with a request id and the
 * transitions it reports.
 */
package com.google.android.gms.location;

public final class Geofence {
    public static final int GEOFENCE_TRANSITION_ENTER = 1;
    public static final int GEOFENCE_TRANSITION_EXIT = 2;

    private final String mRequestId;
    private final int mTransitionTypes;
    private final double mLatitude;
    private final double mLongitude;
    private final float mRadius;
    private final long mExpirationDuration;

    /** A geofence known only by the request id that an event names. */
    Geofence(String requestId) {
        mRequestId = requestId;
        mTransitionTypes = 0;
        mLatitude = 0;
        mLongitude = 0;
        mRadius = 0f;
        mExpirationDuration = 0;
    }

    private Geofence(Builder builder) {
        mRequestId = builder.mRequestId;
        mTransitionTypes = builder.mTransitionTypes;
        mLatitude = builder.mLatitude;
        mLongitude = builder.mLongitude;
        mRadius = builder.mRadius;
        mExpirationDuration = builder.mExpirationDuration;
    }

    public String getRequestId() {
        return mRequestId;
    }

    public static final class Builder {
        private String mRequestId;
        private int mTransitionTypes;
        private double mLatitude;
        private double mLongitude;
        private float mRadius;
        private long mExpirationDuration;

        public Builder setRequestId(String requestId) {
            mRequestId = requestId;
            return this;
        }

        public Builder setTransitionTypes(int transitionTypes) {
            mTransitionTypes = transitionTypes;
            return this;
        }

        public Builder setCircularRegion(double latitude, double longitude, float radius) {
            mLatitude = latitude;
            mLongitude = longitude;
            mRadius = radius;
            return this;
        }

        public Builder setExpirationDuration(long durationMillis) {
            mExpirationDuration = durationMillis;
            return this;
        }

        public Geofence build() {
            if (mRequestId == null) {
                throw new IllegalArgumentException("Request ID not set.");
            }
            if (mTransitionTypes == 0) {
                throw new IllegalArgumentException("Transition types not set.");
            }
            if (mRadius <= 0f || Math.abs(mLatitude) > 90 || Math.abs(mLongitude) > 180) {
                throw new IllegalArgumentException("Invalid circular region.");
            }
            return new Geofence(this);
        }
    }
}
