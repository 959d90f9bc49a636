/*
 * Loads every installed application, turns each into an AppEntry, and keeps those that pass three
 * tests. These are a requested-permission test, a flag-mask test on the application flags, and an
 * exclusion list compared by package name. The inputs are fixed in the constructor and echoed to a
 * weakly held listener in onPostExecute. If the weak context is gone, the result is null.
 */
package app.task;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import app.callback.AppFilterListener;
import app.model.AppEntry;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class InstalledAppFilterTask
		extends AsyncTask<Void, Integer, List<AppEntry>> {

	public final WeakReference<AppFilterListener> listenerRef;
	public final WeakReference<Context> contextRef;

	/**
	 * Apps to leave out, matched by package name; null turns the exclusion step off.
	 */
	public final List<AppEntry> excludedApps;
	public final Integer flagMask;
	public final Boolean includeMatches;
	public final Integer extra;
	public final String[] permissions;
	/**
	 * Expected permission-test result, reported to the listener as includeMatchesPerms.
	 */
	public final Boolean defaultMatch;

	public InstalledAppFilterTask(final WeakReference<Context> contextRef, final List<AppEntry> excludedApps, final Integer flagMask, final Boolean includeMatches, final String[] permissions, final Boolean defaultMatch, final Integer extra, WeakReference<AppFilterListener> listenerRef) {

		this.contextRef = contextRef;
		this.listenerRef = listenerRef;
		this.excludedApps = excludedApps;
		this.flagMask = flagMask;
		this.includeMatches = includeMatches;
		this.extra = extra;
		this.permissions = permissions;
		this.defaultMatch = defaultMatch;
	}

	@Override
	public List<AppEntry> doInBackground(Void... params) {

		final Context context = contextRef.get();

		if(context != null) {
			final PackageManager packageManager = context.getPackageManager();
			// Entries here are per package rather than per activity.
			final List<ApplicationInfo> applicationInfos = packageManager.getInstalledApplications(PackageManager.GET_META_DATA);
			final List<AppEntry> appEntries = new ArrayList<>();

			for(ApplicationInfo applicationInfo : applicationInfos) {

				final AppEntry appEntry = new AppEntry();
				appEntry.label = applicationInfo.loadLabel(packageManager).toString();
				appEntry.packageName = applicationInfo.packageName;
				appEntry.icon = applicationInfo.loadIcon(packageManager);
				// Flags are read straight from the ApplicationInfo, so they are set even if the
				// permission lookup fails, and the mask tests below need no null check.
				appEntry.flags = applicationInfo.flags;

				// Set when any requested permission equals any entry in permissions. Example:
				// permissions {A} with requested {B, A} gives true at A.
				boolean appHasPermissions = false;

				try {
					final PackageInfo permInfo = packageManager.getPackageInfo(applicationInfo.packageName, PackageManager.GET_PERMISSIONS);
					final String[] requestedPermissions = permInfo.requestedPermissions;

					if(permissions != null) {
						if(requestedPermissions != null) {
							for(final String permission : requestedPermissions) {
								for(final String permitted : permissions) {
									if(permission.equals(permitted)) {
										appHasPermissions = true;
										break;
									}
								}

								if(appHasPermissions) {
									break;
								}
							}
						}
					}

					else {
						appHasPermissions = defaultMatch;
					}
				}

				catch(PackageManager.NameNotFoundException e) {
					e.printStackTrace();
					// A failed lookup with permissions given leaves the flag false, so the app is
					// kept only when defaultMatch is false.
					if(permissions == null) {
						appHasPermissions = defaultMatch;
					}
				}

				// keep the app only if its permission match agrees with the expected result
				final boolean permissionMatchAgrees = (appHasPermissions && defaultMatch) || (!appHasPermissions && !defaultMatch);

				if(permissionMatchAgrees) {

					if(excludedApps != null) {

						// Example with mask 0x1: flags 0x81 gives 0x1 and is kept with
						// includeMatches, while flags 0x80 gives 0 and is kept without it. A null
						// mask passes every app, and excluded packages are dropped either way.
						if(includeMatches && (flagMask == null || (applicationInfo.flags & flagMask) != 0) && !excludedApps.contains(appEntry)
								|| (!includeMatches && (flagMask == null || (applicationInfo.flags & flagMask) == 0) && !excludedApps.contains(appEntry))) {
							appEntries.add(appEntry);
						}
					}

					else {
						if(includeMatches && (flagMask == null || (applicationInfo.flags & flagMask) != 0)
								|| (!includeMatches && (flagMask == null || (applicationInfo.flags & flagMask) == 0))) {
							appEntries.add(appEntry);
						}
					}
				}

				// Cancelling stops after the current app; AsyncTask then calls onCancelled, not
				// onPostExecute.
				if(isCancelled()) {
					break;
				}
			}

			return appEntries;
		}

		return null;
	}

	@Override
	public void onPostExecute(List<AppEntry> list) {

		final AppFilterListener appFilterListener = listenerRef.get();

		if(appFilterListener != null) {
			// excludeMatches is always reported as false.
			appFilterListener.onAppsFiltered(list, flagMask, includeMatches, false, permissions, defaultMatch, extra);
		}
	}
}
