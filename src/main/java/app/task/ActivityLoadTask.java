/*
 * Queries the activities that resolve an intent in the background, wraps each as an AppEntry, and
 * keeps those that pass a requested-permission test and a flag-mask test. It takes no exclusion
 * list. onPostExecute reports the list and every input to a weakly held listener, and a collected
 * context yields a null list.
 */
package app.task;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import app.callback.ActivityResultListener;
import app.model.AppEntry;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ActivityLoadTask
	extends AsyncTask<Void, Integer, List<AppEntry>> {

	public final WeakReference<Context> contextRef;
	public final WeakReference<ActivityResultListener> listenerRef;

	public final Intent intent;
	public final Integer queryFlags;
	public final Integer flagMask;
	public final Boolean includeMatches;
	public final Integer extra;
	public final String[] permissions;
	/**
	 * Expected result of the permission test; a null permissions array makes every entry pass it.
	 */
	public final Boolean defaultMatch;

	public ActivityLoadTask(final WeakReference<Context> contextRef, final Intent intent, final Integer queryFlags, final Integer flagMask, final Boolean includeMatches, final String[] permissions, final Boolean defaultMatch, final Integer extra, final WeakReference<ActivityResultListener> listenerRef) {

		this.contextRef = contextRef;
		this.intent = intent;
		this.extra = extra;
		this.listenerRef = listenerRef;
		this.flagMask = flagMask;
		this.includeMatches = includeMatches;
		this.queryFlags = queryFlags;
		this.permissions = permissions;
		this.defaultMatch = defaultMatch;
	}

	@Override
	public List<AppEntry> doInBackground(Void... params) {

		Context context = contextRef.get();

		if(context != null) {

			PackageManager packageManager = context.getPackageManager();
			// One entry per resolved activity, so the same package can appear more than once.
			List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(intent, queryFlags);
			List<AppEntry> appEntries = new ArrayList<>();

			for(ResolveInfo resolveInfo : resolveInfos) {

				AppEntry appEntry = new AppEntry();
				appEntry.label = resolveInfo.loadLabel(packageManager).toString();
				appEntry.packageName = resolveInfo.activityInfo.packageName;
				appEntry.icon = resolveInfo.activityInfo.loadIcon(packageManager);

				// Set when any requested permission equals any entry in permissions; both loops
				// break on the first hit.
				boolean appHasPermission = false;

				try {
					// If this lookup throws, flags remains null and the permission array is never
					// read.
					appEntry.flags = packageManager.getApplicationInfo(appEntry.packageName, 0).flags;
					PackageInfo packageInfo = packageManager.getPackageInfo(appEntry.packageName, PackageManager.GET_PERMISSIONS);
					String[] requestedPermissions = packageInfo.requestedPermissions;

					if(permissions != null) {
						if(requestedPermissions != null) {
							for(String permission : requestedPermissions) {
								for(String permitted : permissions) {
									if(permission.equals(permitted)) {
										appHasPermission = true;
										break;
									}
								}

								if(appHasPermission) {
									break;
								}
							}
						}
					}

					else {
						appHasPermission = defaultMatch;
					}
				}

				catch(PackageManager.NameNotFoundException e) {
					e.printStackTrace();
					// A failed lookup with permissions given leaves appHasPermission false, so the
					// entry is kept only when defaultMatch is false.
					if(permissions == null) {
						appHasPermission = defaultMatch;
					}
				}

				// keep the app only if its permission match agrees with the expected result
				boolean permissionMatchAgrees = (appHasPermission && defaultMatch) || (!appHasPermission && !defaultMatch);

				// With includeMatches, at least one mask bit must be set; otherwise none may be.
				// Example: flags 0x81 & mask 0x01 = 0x01, kept only when includeMatches is true. A
				// null mask passes every app; with a mask, an app whose flags could not be read is
				// skipped.
				if(permissionMatchAgrees &&
						(includeMatches ? (flagMask == null || (appEntry.flags != null && (appEntry.flags & flagMask) != 0))
								: (flagMask == null || (appEntry.flags != null && (appEntry.flags & flagMask) == 0)))) {
					appEntries.add(appEntry);
				}

				// Cancellation ends the loop after the current entry; AsyncTask then delivers
				// onCancelled instead of onPostExecute.
				if(isCancelled()) {
					break;
				}
			}

			return appEntries;
		}

		// Reached only when the weakly held context has been collected.
		return null;
	}

	@Override
	public void onPostExecute(List<AppEntry> list) {

		ActivityResultListener activityResultListener = listenerRef.get();

		if(activityResultListener != null) {
			// defaultMatch reaches the listener as includeMatchesPerms.
			activityResultListener.onActivitiesLoaded(list, intent, queryFlags, flagMask, includeMatches, permissions, defaultMatch, extra);
		}
	}
}
