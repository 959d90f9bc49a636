/*
 * Resolves the activities for an intent and collects those that pass the permission and flag-mask
 * tests. It then returns the caller's list of apps minus every app whose package is in that
 * matched set. The result therefore holds only entries taken from excludedApps, in their given
 * order, and never freshly resolved ones. The work runs in doInBackground, and onPostExecute
 * passes the list and the inputs to the weak listener.
 */
package app.task;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import app.callback.ExcludingActivityResultListener;
import app.model.AppEntry;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ExcludingActivityLoadTask
	extends AsyncTask<Void, Integer, List<AppEntry>> {

	// context to access the package manager
	public final WeakReference<Context> contextRef;

	// loaded activities will be published with this listener
	public final WeakReference<ExcludingActivityResultListener> listenerRef;

	/**
	 * Candidate apps to return, compared by package name through AppEntry.equals; if null, the
	 * result is an empty list.
	 */
	public final List<AppEntry> excludedApps;
	public final Integer extra;
	public final Intent intent;
	public final Integer queryFlags;
	public final Integer flagMask;
	public final Boolean includeMatches;
	public final String[] permissions;
	/**
	 * Expected permission-test result, reported to the listener as includeMatchesPerms.
	 */
	public final Boolean defaultMatch;

	public ExcludingActivityLoadTask(final WeakReference<Context> contextRef, final List<AppEntry> excludedApps, final Intent intent, final Integer queryFlags, final Integer flagMask, final Boolean includeMatches, final String[] permissions, final Boolean defaultMatch, final Integer extra, final WeakReference<ExcludingActivityResultListener> listenerRef) {

		this.contextRef = contextRef;
		this.listenerRef = listenerRef;
		this.excludedApps = excludedApps;
		this.extra = extra;
		this.intent = intent;
		this.queryFlags = queryFlags;
		this.flagMask = flagMask;
		this.includeMatches = includeMatches;
		this.permissions = permissions;
		this.defaultMatch = defaultMatch;
	}

	@Override
	public List<AppEntry> doInBackground(Void... params) {

		Context context = contextRef.get();

		if(context != null) {
			PackageManager packageManager = context.getPackageManager();
			List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(intent, queryFlags);
			// activities is the returned list; matchingActivities only collects the matched set
			// used for the final subtraction.
			List<AppEntry> activities = new ArrayList<>();
			List<AppEntry> matchingActivities = new ArrayList<>();

			for (ResolveInfo resolveInfo : resolveInfos) {

				final AppEntry appEntry = new AppEntry();
				appEntry.label = resolveInfo.loadLabel(packageManager).toString();
				appEntry.packageName = resolveInfo.activityInfo.packageName;
				appEntry.icon = resolveInfo.activityInfo.loadIcon(packageManager);

				// True once any requested permission equals any entry in permissions.
				boolean appHasPermission = false;

				try {
					// A failure here leaves flags null and skips reading the permissions.
					appEntry.flags = packageManager.getApplicationInfo(appEntry.packageName, 0).flags;
					PackageInfo packageInfo = packageManager.getPackageInfo(appEntry.packageName, PackageManager.GET_PERMISSIONS);
					String[] requestedPermissions = packageInfo.requestedPermissions;

					if (permissions != null) {
						if (requestedPermissions != null) {
							for (String permission : requestedPermissions) {
								for (String permitted : permissions) {
									if (permission.equals(permitted)) {
										appHasPermission = true;
										break;
									}
								}

								if (appHasPermission) {
									break;
								}
							}
						}
					} else {
						appHasPermission = defaultMatch;
					}
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
					// With permissions given, a failed lookup keeps appHasPermission false, so the
					// entry matches only when defaultMatch is false.
					if (permissions == null) {
						appHasPermission = defaultMatch;
					}
				}

				// keep the app only if its permission match agrees with the expected result
				boolean permissionMatchAgrees = (appHasPermission && defaultMatch) || (!appHasPermission && !defaultMatch);

				// Example: flags 0x81 & mask 0x01 = 0x01, so the activity joins the match set with
				// includeMatches. A null mask admits every activity; with a mask, one whose flags
				// could not be read is left out.
				if (permissionMatchAgrees && (includeMatches ? (flagMask == null || (appEntry.flags != null && (appEntry.flags & flagMask) != 0))
						: (flagMask == null || (appEntry.flags != null && (appEntry.flags & flagMask) == 0)))) {
					matchingActivities.add(appEntry);
				}

				// Breaking here still reaches the subtraction below, and that loop's own check
				// then stops it after one element; AsyncTask delivers onCancelled instead of
				// onPostExecute.
				if (isCancelled()) {
					break;
				}
			}

			// return only the given apps that are not among the matching activities
			if(excludedApps != null) {
				// contains scans the list each time, so this pass costs excluded size times
				// matched size. Example: excluded {p, q} and matched {q} give {p}.
				for (AppEntry app : excludedApps) {
					if (!matchingActivities.contains(app)) {
						activities.add(app);
					}

					if (isCancelled()) {
						break;
					}
				}
			}

			return activities;
		}

		// Returned when the weakly held context has been collected.
		return null;
	}

	@Override
	public void onPostExecute(List<AppEntry> list) {

		ExcludingActivityResultListener activityResultListener = listenerRef.get();

		if(activityResultListener != null) {
			// excludeMatches is always reported as false.
			activityResultListener.onExcludingActivitiesLoaded(list, intent, queryFlags, flagMask, includeMatches, false, permissions, defaultMatch, extra);
		}
	}
}
