package app.callback;

import app.model.AppEntry;

import java.util.List;

/**
 * Receives InstalledAppLoadTask results on the main thread. The list is null when the context was
 * gone, and every other argument echoes the request.
 */
public interface AppResultListener {

	/**
	 * Called when apps have been loaded.
	 *
	 * @param loadedApps The list of loaded {@link AppEntry}.
	 * @param filterFlags The flags that were used to filter the apps.
	 * @param includeMatches Whether match or non-match to the filter flags are desired.
	 * @param permissions The permissions a loaded app should have (or not). May be null.
	 * @param includeMatchesPerms Whether apps with the permissions mentioned (or without) should be added to the list.
	 * @param extra An extra {@link Integer} value that has been passed to the task.
	 */
	void onAppsLoaded(List<AppEntry> loadedApps, Integer filterFlags, Boolean includeMatches, String[] permissions, Boolean includeMatchesPerms, Integer extra);
}
