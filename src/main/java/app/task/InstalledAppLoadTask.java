/*
 * Loads every installed application in the background and keeps those whose requested permissions
 * and application flags pass two tests, with no exclusion list. The constructor fixes the inputs.
 * doInBackground builds the list, and onPostExecute passes it, with the inputs, to a weakly held
 * listener. A collected context yields null.
 */
package app.task;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import app.callback.AppResultListener;
import app.model.AppEntry;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class InstalledAppLoadTask
	extends AsyncTask<Void, Integer, List<AppEntry>> {

	public final WeakReference<Context> contextRef;
	public final WeakReference<AppResultListener> listenerRef;

	public final Integer flagMask;
	public final Boolean includeMatches;
	public final Integer extra;
	public final String[] permissions;
	/**
	 * Expected permission-test result; with a null permissions array every app passes that test.
	 * It is reported to the listener as includeMatchesPerms.
	 */
	public final Boolean defaultMatch;

	public InstalledAppLoadTask(final WeakReference<Context> contextRef, final Integer flagMask, final Boolean includeMatches, final String[] permissions, final Boolean defaultMatch, final Integer extra, final WeakReference<AppResultListener> listenerRef) {

		this.contextRef = contextRef;
		this.listenerRef = listenerRef;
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
			PackageManager packageManager = context.getPackageManager();
			// A per-package list, so each app is checked once.
			List<ApplicationInfo> applicationInfos = packageManager.getInstalledApplications(PackageManager.GET_META_DATA);
			List<AppEntry> appEntries = new ArrayList<>();

			for(ApplicationInfo applicationInfo : applicationInfos) {

				final AppEntry appEntry = new AppEntry();
				appEntry.label = applicationInfo.loadLabel(packageManager).toString();
				appEntry.packageName = applicationInfo.packageName;
				appEntry.icon = applicationInfo.loadIcon(packageManager);
				// Taken directly from ApplicationInfo, so flags are set even when the permission
				// lookup below fails.
				appEntry.flags = applicationInfo.flags;

				boolean appHasPermissions = false;

				try {
					final PackageInfo permInfo = packageManager.getPackageInfo(applicationInfo.packageName, PackageManager.GET_PERMISSIONS);
					final String[] requestedPermissions = permInfo.requestedPermissions;

					// the app needs just one of these permissions to match
					if(permissions != null) {
						// A null requestedPermissions array leaves appHasPermissions false, so
						// such an app never matches a given permission list.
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

					// this is used for permission unspecific filtering
					else {
						appHasPermissions = defaultMatch;
					}
				}

				catch(PackageManager.NameNotFoundException e) {

					e.printStackTrace();

					// With permissions given, a failed lookup leaves the flag false, so the app is
					// kept only when defaultMatch is false.
					if(permissions == null) {
						appHasPermissions = defaultMatch;
					}
				}

				// keep the app only if its permission match agrees with the expected result
				boolean permissionMatchAgrees = (appHasPermissions && defaultMatch) || (!appHasPermissions && !defaultMatch);

				if(permissionMatchAgrees) {

					// Example with mask 0x4: flags 0x5 & 0x4 = 0x4, kept with includeMatches true,
					// while flags 0x1 gives 0 and is kept when it is false. A null mask keeps
					// every app.
					if(includeMatches && (flagMask == null || (applicationInfo.flags & flagMask) != 0)
						|| (!includeMatches && (flagMask == null || (applicationInfo.flags & flagMask) == 0))) {
						appEntries.add(appEntry);
					}
				}

				// Checked after each app; on cancellation AsyncTask calls onCancelled instead of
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

		AppResultListener appResultListener = listenerRef.get();

		if(appResultListener != null) {
			appResultListener.onAppsLoaded(list, flagMask, includeMatches, permissions, defaultMatch, extra);
		}
	}
}
