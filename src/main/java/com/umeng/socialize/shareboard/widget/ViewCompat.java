/*
 * Routes three view operations to the best implementation for the running release: invalidating,
 * posting a runnable for the next animation frame, and checking horizontal scroll. A chain of
 * subclasses adds what each API level allows. Honeycomb takes the frame delay from ValueAnimator.
 * Ice Cream Sandwich asks the view itself whether it can scroll horizontally. Jelly Bean uses the
 * view's own frame-synced invalidate and post. The static block creates one instance of the newest
 * class whose level is met, and the static wrappers forward every call to it.
 */
package com.umeng.socialize.shareboard.widget;

import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;

class ViewCompat {
	interface ViewImpl {
        public void invalidate(View view);

        public void postOnAnimation(View view, Runnable runnable);

        boolean canScrollHorizontally(View v, int direction);
    }
    
    static class BaseViewImpl implements ViewImpl {
        @Override
        public void invalidate(View view) {
            view.invalidate();
        }

        @Override
        public void postOnAnimation(View view, Runnable runnable) {
            // Without a frame scheduler, this approximates the next frame by posting with the
            // delay from getFrameDelay, which is 10 ms in this base class.
            view.postDelayed(runnable, getFrameDelay());
        }

        long getFrameDelay() {
            return 10L;
        }

        /**
         * Before Ice Cream Sandwich the view cannot be asked, so this always reports false in
         * either direction.
         */
        @Override
        public boolean canScrollHorizontally(View v, int direction) {
            return false;
        }
    }
    
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    static class HoneycombViewImpl extends BaseViewImpl {
        @Override
        long getFrameDelay() {
            // Uses the animation framework's current frame interval in place of the fixed 10 ms.
            return ValueAnimator.getFrameDelay();
        }
    }
    
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    static class IcsViewImpl extends HoneycombViewImpl {
        @Override
        public boolean canScrollHorizontally(View v, int direction) {
            return v.canScrollHorizontally(direction);
        }
    }
    
    static class IcsMr1ViewImpl extends IcsViewImpl {
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    static class JellyBeanViewImpl extends IcsMr1ViewImpl {
        @Override
        public void invalidate(View view) {
            // Defers the invalidate to the next display frame rather than running it at once.
            view.postInvalidateOnAnimation();
        }
        @Override
        public void postOnAnimation(View view, Runnable runnable) {
            view.postOnAnimation(runnable);
        }
    }

    /**
     * This class and the Api18 to Api24 and IcsMr1 classes add nothing, so each behaves like its
     * nearest ancestor that overrides methods.
     */
    private static class Api17ViewImpl extends JellyBeanViewImpl {
    }

    private static class Api18ViewImpl extends Api17ViewImpl {
    }

    private static class Api19ViewImpl extends Api18ViewImpl {
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private static class Api21ViewImpl extends Api19ViewImpl {
    }

    private static class Api23ViewImpl extends Api21ViewImpl {
    }

    private static class Api24ViewImpl extends Api23ViewImpl {
    }

    private static ViewImpl impl;

    static {
        // The checks run from newest to oldest, so the first match wins. Example: on API 22,
        // version is below M but at least LOLLIPOP, which gives Api21ViewImpl. That class has
        // Jelly Bean's invalidate and post plus the ICS scroll check.
        final int version = Build.VERSION.SDK_INT;
        if (version >= Build.VERSION_CODES.N) {
            impl = new Api24ViewImpl();
        } else if (version >= Build.VERSION_CODES.M) {
            impl = new Api23ViewImpl();
        } else if (version >= Build.VERSION_CODES.LOLLIPOP) {
            impl = new Api21ViewImpl();
        } else if (version >= Build.VERSION_CODES.KITKAT) {
            impl = new Api19ViewImpl();
        } else if (version >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            impl = new Api18ViewImpl();
        } else if (version >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            impl = new Api17ViewImpl();
        } else if (version >= Build.VERSION_CODES.JELLY_BEAN) {
            impl = new JellyBeanViewImpl();
        } else if (version >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            impl = new IcsMr1ViewImpl();
        } else if (version >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            impl = new IcsViewImpl();
        } else if (version >= Build.VERSION_CODES.HONEYCOMB) {
            impl = new HoneycombViewImpl();
        } else {
            impl = new BaseViewImpl();
        }
    }

    static void invalidate(View view) {
        impl.invalidate(view);
    }

    static void postOnAnimation(View view, Runnable runnable) {
        impl.postOnAnimation(view, runnable);
    }
    static boolean canScrollHorizontally(View v, int direction) {
        return impl.canScrollHorizontally(v, direction);
    }
}
