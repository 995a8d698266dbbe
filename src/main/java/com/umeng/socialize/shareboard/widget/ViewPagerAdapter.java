/*
 * Base class that supplies pages to a pager. A subclass must report the page count and say whether
 * a view belongs to a page object. It must also override an instantiateItem and a destroyItem
 * overload, since the fallbacks throw. Each ViewGroup callback forwards to a deprecated View
 * overload, so a subclass may override either form. notifyDataSetChanged first tells the one
 * observer set through setObserver, under the adapter's lock, and then every observer held by the
 * internal DataSetObservable.
 */
package com.umeng.socialize.shareboard.widget;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

public abstract class ViewPagerAdapter {
	private final DataSetObservable observable = new DataSetObservable();

	private DataSetObserver observer;

    public abstract int getCount();

    @Deprecated
    public void startUpdate(View container) {

    }

    public void startUpdate(ViewGroup container) {
        startUpdate((View) container);
    }

    @Deprecated
    public Object instantiateItem(View container, int position) {
        // Reached only when a subclass overrides neither instantiateItem overload.
        throw new UnsupportedOperationException(
                "Required method instantiateItem was not overridden");
    }

    public Object instantiateItem(ViewGroup container, int position) {
        return instantiateItem((View) container, position);
    }

    @Deprecated
    public void destroyItem(View container, int position, Object object) {
        // Reached only when a subclass overrides neither destroyItem overload.
        throw new UnsupportedOperationException("Required method destroyItem was not overridden");
    }

    public void destroyItem(ViewGroup container, int position, Object object) {
        destroyItem((View) container, position, object);
    }

    @Deprecated
    public void setPrimaryItem(View container, int position, Object object) {
    }

    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        setPrimaryItem((View) container, position, object);
    }

    @Deprecated
    public void finishUpdate(View container) {
    }

    public void finishUpdate(ViewGroup container) {
        finishUpdate((View) container);
    }

    public abstract boolean isViewFromObject(View view, Object object);

    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    public float getPageWidth(int position) {
        // Gives the fraction of the pager's width this page takes; 1 means one full page.
        return 1.f;
    }

    public int getItemPosition(Object object) {
        return -1;
    }
    
    public void notifyDataSetChanged() {
        // Locks on the same monitor as setObserver, so the read and call cannot interleave with a
        // swap of the observer from another thread.
        synchronized (this) {
            if (this.observer != null) {
                this.observer.onChanged();
            }
        }
        // Called outside the lock, after the single observer has been told.
        this.observable.notifyChanged();
    }
    
    /**
     * Package-private, holding one observer: each call replaces the previous one.
     */
    void setObserver(DataSetObserver observer) {
        synchronized (this) {
            this.observer = observer;
        }
    }
}
