package app.callback;

import app.model.AppEntry;

import java.util.List;

/**
 * Callback for a permission-based app load. The arguments describe the request that produced the
 * list, so extra lets one listener serve several requests.
 */
public interface PermissionAppResultListener {

	/**
	 * Called when apps have been loaded.
	 *
	 * @param loadedApps The list of loaded {@link AppEntry}.
	 * @param permissionGrant Whether only apps with a specific permission granted are desired.
	 * @param filterFlags The flags that were used to filter the apps.
	 * @param includeMatches Whether match or non-match to the filter flags are desired.
	 * @param permissions The permissions a loaded app should have (or not).
	 * @param includeMatchesPerms Whether apps with the permissions mentioned (or without) should be added to the list.
	 * @param extra An extra {@link Integer} value that has been passed to the task.
	 */
	void onPermissionAppsLoaded(List<AppEntry> loadedApps, Boolean permissionGrant, Integer filterFlags, Boolean includeMatches, String[] permissions, Boolean includeMatchesPerms, Integer extra);
}
