package app.callback;

import app.model.AppEntry;

import java.util.List;

/**
 * Receives InstalledAppFilterTask results on the main thread. The list is null when the context
 * was gone. That task always passes false for excludeMatches.
 */
public interface AppFilterListener {

	/**
	 * Called when apps have been filtered.
	 *
	 * @param filteredApps The list of filtered {@link AppEntry}.
	 * @param filterFlags The flags that were used to filter the apps.
	 * @param includeMatches Whether match or non-match to the filter flags are desired.
	 * @param excludeMatches Whether match or non-match to the excluded apps are desired.
	 * @param permissions The permissions an app should have (or not). May be null.
	 * @param includeMatchesPerms Whether apps with the permissions mentioned (or without) should be added to the list.
	 * @param extra An extra {@link Integer} value that has been passed to the task.
	 */
	void onAppsFiltered(List<AppEntry> filteredApps, Integer filterFlags, Boolean includeMatches, Boolean excludeMatches, String[] permissions, Boolean includeMatchesPerms, Integer extra);
}
