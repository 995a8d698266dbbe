/*
 * Robolectric checks for two widget helpers. The first test drives a ViewPagerAdapter subclass
 * that overrides only the View-parameter callbacks, calls them with a ViewGroup, and expects every
 * call recorded in order, the default item position, one observer notification per
 * notifyDataSetChanged, and a refusal from an instantiateItem that is not overridden. The second
 * checks that MetaKeyHelper matches meta states exactly.
 */
package com.umeng.socialize.shareboard.widget;

import android.database.DataSetObserver;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class ShareboardWidgetTest {

    /** Overrides only the old View forms, as an adapter written against them would. */
    private static class OldStyleAdapter extends ViewPagerAdapter {
        /**
         * Records each callback as text so the test can assert the exact order with one
         * comparison.
         */
        final List<String> calls = new ArrayList<>();

        @Override
        public int getCount() {
            return 1;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(View container, int position) {
            calls.add("instantiate " + position);
            // Returning the container as the item makes isViewFromObject true for it by identity.
            return container;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            calls.add("destroy " + position);
        }

        @Override
        public void startUpdate(View container) {
            calls.add("start");
        }

        @Override
        public void setPrimaryItem(View container, int position, Object object) {
            calls.add("primary " + position);
        }

        @Override
        public void finishUpdate(View container) {
            calls.add("finish");
        }
    }

    @Test
    public void viewPagerAdapterForwardsViewGroupCallsAndNotifiesItsObserver() {
        OldStyleAdapter adapter = new OldStyleAdapter();
        // The static type ViewGroup selects the ViewGroup overloads, which must forward to the
        // View forms overridden above.
        ViewGroup container = new FrameLayout(RuntimeEnvironment.getApplication());

        adapter.startUpdate(container);
        Object item = adapter.instantiateItem(container, 2);
        adapter.setPrimaryItem(container, 2, item);
        adapter.destroyItem(container, 2, item);
        adapter.finishUpdate(container);
        assertEquals("[start, instantiate 2, primary 2, destroy 2, finish]", adapter.calls.toString());
        // getItemPosition is not overridden, so -1 is the base class default.
        assertEquals(-1, adapter.getItemPosition(item));

        // A one-element array lets the anonymous observer increment a captured counter.
        final int[] changes = {0};
        adapter.setObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                changes[0]++;
            }
        });
        adapter.notifyDataSetChanged();
        assertEquals(1, changes[0]);

        ViewPagerAdapter bare = new ViewPagerAdapter() {
            @Override
            public int getCount() {
                return 0;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return false;
            }
        };
        // With no observer set, this call must not throw.
        bare.notifyDataSetChanged();
        try {
            bare.instantiateItem(container, 0);
            fail("an adapter that overrides no instantiateItem must refuse");
        } catch (UnsupportedOperationException expected) {
        }
    }

    @Test
    public void metaKeyHelperMatchesModifiersExactly() {
        // The meta state holds both the general shift bit and the left-side bit, as a left shift
        // press reports.
        KeyEvent leftShiftA = new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A, 0,
                KeyEvent.META_SHIFT_ON | KeyEvent.META_SHIFT_LEFT_ON);
        KeyEvent plainA = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A);

        assertTrue(MetaKeyHelper.hasModifiers(leftShiftA, KeyEvent.META_SHIFT_ON));
        assertTrue(MetaKeyHelper.hasModifiers(leftShiftA, KeyEvent.META_SHIFT_LEFT_ON));
        // The right-side bit is absent, and shift plus ctrl fails because ctrl is not pressed.
        assertFalse(MetaKeyHelper.hasModifiers(leftShiftA, KeyEvent.META_SHIFT_RIGHT_ON));
        assertFalse(MetaKeyHelper.hasModifiers(leftShiftA, KeyEvent.META_SHIFT_ON | KeyEvent.META_CTRL_ON));
        assertTrue(MetaKeyHelper.hasNoModifiers(plainA));
        assertFalse(MetaKeyHelper.hasNoModifiers(leftShiftA));
        try {
            MetaKeyHelper.hasModifiers(leftShiftA, KeyEvent.META_SHIFT_ON | KeyEvent.META_SHIFT_LEFT_ON);
            fail("a general and a side bit together must be refused");
        } catch (IllegalArgumentException expected) {
        }
    }
}
