/*
 * Resolves the activities that match an intent in the background, turns each into an AppEntry, and
 * keeps those that pass a requested-permission test, a flag-mask test and an exclusion list. The
 * constructor fixes every input. doInBackground builds and filters the list, and onPostExecute
 * hands it to the listener along with the same inputs, so the caller can tell which request a
 * result answers. Both the context and the listener are held weakly, so either may be gone by the
 * time the work runs or finishes.
 */
package app.task;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import app.callback.ActivityFilterListener;
import app.model.AppEntry;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ActivityFilterTask
		extends AsyncTask<Void, Integer, List<AppEntry>> {

	/**
	 * Held weakly; if it is collected before doInBackground runs, the task returns null instead of
	 * a list.
	 */
	public final WeakReference<Context> contextRef;
	public final WeakReference<ActivityFilterListener> listenerRef;

	/**
	 * Entries to drop, matched against results by package name through AppEntry.equals; null turns
	 * the exclusion step off.
	 */
	public final List<AppEntry> excludedApps;
	public final Intent intent;
	public final Integer queryFlags;
	public final Integer flagMask;
	public final Boolean includeMatches;
	public final Integer extra;
	public final String[] permissions;
	/**
	 * Expected outcome of the permission test, also reported to the listener as
	 * includeMatchesPerms.
	 */
	public final Boolean defaultMatch;

	public ActivityFilterTask(final WeakReference<Context> contextRef, final List<AppEntry> excludedApps, final Intent intent,  final Integer queryFlags, final Integer flagMask, final Boolean includeMatches, final String[] permissions, final Boolean defaultMatch, final Integer extra, final WeakReference<ActivityFilterListener> listenerRef) {

		this.contextRef = contextRef;
		this.listenerRef = listenerRef;
		this.excludedApps = excludedApps;
		this.flagMask = flagMask;
		this.includeMatches = includeMatches;
		this.extra = extra;
		this.intent = intent;
		this.queryFlags = queryFlags;
		this.permissions = permissions;
		this.defaultMatch = defaultMatch;
	}

	@Override
	public List<AppEntry> doInBackground(Void... params) {

		final Context context = contextRef.get();

		if(context != null) {
			final PackageManager packageManager = context.getPackageManager();
			// Each ResolveInfo is one activity, so a package with several matching activities
			// yields several entries that share a package name.
			final List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(intent, queryFlags);
			final List<AppEntry> appEntries = new ArrayList<>();

			for (ResolveInfo resolveInfo : resolveInfos) {

				final AppEntry appEntry = new AppEntry();
				appEntry.label = resolveInfo.loadLabel(packageManager).toString();
				appEntry.packageName = resolveInfo.activityInfo.packageName;
				appEntry.icon = resolveInfo.activityInfo.loadIcon(packageManager);

				// Becomes true once the package requests any one of permissions. Example:
				// permissions {A, B} and requested {C, B} find no match at C, then stop at B with
				// true.
				boolean appHasPermissions = false;

				try {
					// Flags come from a separate lookup; if it throws, flags stays null and the
					// permission lookup below is skipped as well.
					appEntry.flags = packageManager.getApplicationInfo(appEntry.packageName, 0).flags;
					final PackageInfo permInfo = packageManager.getPackageInfo(appEntry.packageName, PackageManager.GET_PERMISSIONS);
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
						// With no permissions given, copying defaultMatch makes the agreement
						// check below always pass.
						appHasPermissions = defaultMatch;
					}
				}

				catch(PackageManager.NameNotFoundException e) {
					e.printStackTrace();

					// When the lookup fails but permissions were given, appHasPermissions stays
					// false, so the entry survives only if defaultMatch is false.
					if(permissions == null) {
						appHasPermissions = defaultMatch;
					}
				}

				// keep the app only if its permission match agrees with the expected result
				final boolean permissionMatchAgrees = (appHasPermissions && defaultMatch) || (!appHasPermissions && !defaultMatch);

				if(permissionMatchAgrees) {

					if(excludedApps != null) {

						// contains uses AppEntry.equals, so a match on package name alone drops
						// the entry. Example: if package p is excluded, both resolved activities
						// of p are dropped. The flag test is the same as in the else branch: some
						// mask bit set with includeMatches, none set without. With a mask, an entry
						// whose flags could not be read is skipped.
						if(includeMatches && (flagMask == null || (appEntry.flags != null && (appEntry.flags & flagMask) != 0)) && !excludedApps.contains(appEntry)
								|| (!includeMatches && (flagMask == null || (appEntry.flags != null && (appEntry.flags & flagMask) == 0)) && !excludedApps.contains(appEntry))) {
							appEntries.add(appEntry);
						}
					}

					else {
						if(includeMatches && (flagMask == null || (appEntry.flags != null && (appEntry.flags & flagMask) != 0))
								|| (!includeMatches && (flagMask == null || (appEntry.flags != null && (appEntry.flags & flagMask) == 0)))) {
							appEntries.add(appEntry);
						}
					}
				}

				// Checked after each entry; a cancelled task stops early, and AsyncTask then calls
				// onCancelled rather than onPostExecute.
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

		final ActivityFilterListener filterListener = listenerRef.get();

		if(filterListener != null) {
			// excludeMatches is always reported as false, and defaultMatch is passed as
			// includeMatchesPerms.
			filterListener.onActivitiesFiltered(list, intent, queryFlags, flagMask, includeMatches, false, permissions, defaultMatch, extra);
		}
	}
}
