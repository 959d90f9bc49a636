package app.callback;

import app.model.AppEntry;

import java.util.List;

/**
 * Receives AppSortTask results. sortedApps is the same list object that was handed to the task.
 */
public interface SortResultListener {

	/**
	 * Called when apps have been sorted.
	 *
	 * @param sortedApps The sorted apps.
	 * @param sortKey The key that was used to sort the apps.
	 * @param sortOrder The order in which the apps were sorted.
	 * @param extra An extra {@link Integer} value that has been passed to the task.
	 */
	void onAppsSorted(List<AppEntry> sortedApps, Integer sortKey, Integer sortOrder, Integer extra);
}
