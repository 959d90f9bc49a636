package app.callback;

import android.content.Intent;
import app.model.AppEntry;

import java.util.List;

/**
 * Receives ExcludingActivityLoadTask results. loadedActivities holds entries from the excluded
 * list whose packages had no matching activity, not the resolved activities themselves. That task
 * always passes false for excludeMatches.
 */
public interface ExcludingActivityResultListener {

	/**
	 * Called when activities have been loaded.
	 *
	 * @param loadedActivities The list of loaded {@link AppEntry}.
	 * @param intent The intent that was used to load the activities.
	 * @param loadFlags The flags that were used to load the activities.
	 * @param filterFlags The flags that were used to filter the activities.
	 * @param includeMatches Whether match or non-match to the filter flags are desired.
	 * @param excludeMatches Whether match or non-match to the excluded apps are desired.
	 * @param permissions The permissions a loaded app should have (or not). May be null.
	 * @param includeMatchesPerms Whether apps with the permissions mentioned (or without) should be added to the list.
	 * @param extra An extra {@link Integer} value that has been passed to the task.
	 */
	void onExcludingActivitiesLoaded(List<AppEntry> loadedActivities, Intent intent, Integer loadFlags, Integer filterFlags, Boolean includeMatches, Boolean excludeMatches, String[] permissions, Boolean includeMatchesPerms, Integer extra);
}
