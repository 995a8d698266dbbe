/*
 * Reads a VelocityTracker's horizontal velocity on any release. From Honeycomb on it returns the
 * velocity of the given pointer. Before Honeycomb it returns the tracker's single X velocity. The
 * static block makes this choice once, and the static getXVelocity forwards to it.
 */
package com.umeng.socialize.shareboard.widget;

import android.os.Build;
import android.view.VelocityTracker;

class VelocityTrackerCompat {
	interface VelocityImpl {
        float getXVelocity(VelocityTracker tracker, int pointerId);
    }
    private static VelocityImpl impl;

    static {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            impl = new HoneycombVelocityImpl();
        } else {
            impl = new BaseVelocityImpl();
        }
    }

    static float getXVelocity(VelocityTracker tracker, int pointerId) {
        return impl.getXVelocity(tracker, pointerId);
    }
    
    private static class BaseVelocityImpl implements VelocityImpl {
        @Override
        public float getXVelocity(VelocityTracker tracker, int pointerId) {
            // The pointerId argument is ignored on this path.
            return tracker.getXVelocity();
        }
    }
    
    private static class HoneycombVelocityImpl implements VelocityImpl {
        @Override
        public float getXVelocity(VelocityTracker tracker, int pointerId) {
            return tracker.getXVelocity(pointerId);
        }
    }
}
