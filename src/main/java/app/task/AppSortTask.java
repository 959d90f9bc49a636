/*
 * Sorts a caller-supplied list of AppEntry objects in the background, using one of six comparators
 * chosen by key and order. It then returns the same list to a weakly held listener. Only the
 * listener is held weakly; the list is held strongly.
 */
package app.task;

import android.os.AsyncTask;
import app.callback.SortResultListener;
import app.model.AppEntry;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.List;

public class AppSortTask
	extends AsyncTask<Void, Integer, List<AppEntry>> {

	/**
	 * Sorted in place, so the caller's list is changed and also returned.
	 */
	public final List<AppEntry> apps;
	public final WeakReference<SortResultListener> listenerRef;

	public final Integer sortKey;
	public final Integer sortOrder;
	public final Integer extra;

	public AppSortTask(final List<AppEntry> apps, final Integer sortKey, final Integer sortOrder, final Integer extra, final WeakReference<SortResultListener> listenerRef) {

		this.listenerRef = listenerRef;
		this.apps = apps;
		this.sortKey = sortKey;
		this.sortOrder = sortOrder;
		this.extra = extra;
	}

	@Override
	public List<AppEntry> doInBackground(Void... params) {

		// sort key 0: label, 1: package name, 2: label ignoring case; sort order 0: ascending, 1: descending
		if(sortKey.equals(0) && sortOrder.equals(0)) {
			// Collections.sort is stable, so entries with equal labels keep their earlier relative
			// order.
			Collections.sort(apps, new LabelAscComparator());
		}

		else if(sortKey.equals(0) && sortOrder.equals(1)) {
			Collections.sort(apps, new LabelDescComparator());
		}

		else if(sortKey.equals(1) && sortOrder.equals(0)) {
			Collections.sort(apps, new PackageNameAscComparator());
		}

		else if(sortKey.equals(1) && sortOrder.equals(1)) {
			Collections.sort(apps, new PackageNameDescComparator());
		}

		else if(sortKey.equals(2) && sortOrder.equals(0)) {
			Collections.sort(apps, new LabelIgnoreCaseAscComparator());
		}

		else if(sortKey.equals(2) && sortOrder.equals(1)) {
			Collections.sort(apps, new LabelIgnoreCaseDescComparator());
		}

		// Any other key and order pair, such as key 3, falls through every branch and returns the
		// list unsorted.
		return apps;
	}

	@Override
	public void onPostExecute(List<AppEntry> sorted) {

		SortResultListener sortListener = listenerRef.get();

		if(sortListener != null) {
			sortListener.onAppsSorted(sorted, sortKey, sortOrder, extra);
		}
	}
}
