package app.callback;

import android.content.Intent;
import app.model.AppEntry;

import java.util.List;

/**
 * Receives ActivityFilterTask results on the main thread. The list is null when the context was
 * gone. ActivityFilterTask always passes false for excludeMatches, whatever excluded list it was
 * given.
 */
public interface ActivityFilterListener {

	/**
	 * Called when activities have been filtered.
	 *
	 * @param loadedActivities The list of loaded {@link AppEntry}.
	 * @param intent The intent that was used to load the activities.
	 * @param loadFlags The flags that were used to load the activities.
	 * @param filterFlags The flags that were used to filter the activities.
	 * @param includeMatches Whether match or non-match to the filter flags are desired.
	 * @param excludeMatches Whether match or non-match to the excluded apps are desired.
	 * @param permissions The permissions a loaded app should have. May be null.
	 * @param includeMatchesPerms Whether apps with the permissions mentioned should be added to the list.
	 * @param extra An extra {@link Integer} value that has been passed to the task.
	 */
	void onActivitiesFiltered(List<AppEntry> loadedActivities, Intent intent, Integer loadFlags, Integer filterFlags, Boolean includeMatches, Boolean excludeMatches, String[] permissions, Boolean includeMatchesPerms, Integer extra);
}
