package com.velrora.sdk.jni;

import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the AR engine's tracking values: not the real SDK.
 */
public class TrackingValuesVector {

    private final List<TrackingValues> values;

    TrackingValuesVector(TrackingValues... values) {
        this.values = Arrays.asList(values);
    }

    public TrackingValues get(int i) {
        return values.get(i);
    }

    public static class TrackingValues {
        private final boolean tracking;
        private final int coordinateSystemID;

        TrackingValues(boolean tracking, int coordinateSystemID) {
            this.tracking = tracking;
            this.coordinateSystemID = coordinateSystemID;
        }

        public boolean isTrackingState() {
            return tracking;
        }

        public int getCoordinateSystemID() {
            return coordinateSystemID;
        }
    }
}
