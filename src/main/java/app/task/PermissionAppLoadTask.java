package app.task;

import android.content.Context;
import android.os.AsyncTask;
import app.callback.PermissionAppResultListener;
import app.model.AppEntry;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * The apps-mode removal pass, the counterpart of ExcludingActivityLoadTask: the result is the
 * given entries whose packages are no longer among the installed apps that pass the permission
 * and flag tests. includeMatches and defaultMatch must be non-null, because they are unboxed.
 */
public class PermissionAppLoadTask
		extends AsyncTask<Void, Integer, List<AppEntry>> {

	public final WeakReference<Context> contextRef;
	public final WeakReference<PermissionAppResultListener> listenerRef;

	public final List<AppEntry> excludedApps;
	public final Integer flagMask;
	public final Boolean includeMatches;
	public final Integer extra;
	public final String[] permissions;
	public final Boolean defaultMatch;

	public PermissionAppLoadTask(final WeakReference<Context> contextRef, final List<AppEntry> excludedApps, final Integer flagMask, final Boolean includeMatches, final String[] permissions, final Boolean defaultMatch, final Integer extra, final WeakReference<PermissionAppResultListener> listenerRef) {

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

		// The installed apps that pass the tests, found as InstalledAppFilterTask finds them with
		// nothing excluded, on this thread.
		final List<AppEntry> installed = new InstalledAppFilterTask(contextRef, null, flagMask, includeMatches, permissions, defaultMatch, extra, null).doInBackground();

		if(installed == null) {
			// Context was collected; the listener receives null.
			return null;
		}

		final List<AppEntry> removed = new ArrayList<>();

		if(excludedApps != null) {
			for(AppEntry app : excludedApps) {
				// Matching is by package name through AppEntry.equals.
				if(!installed.contains(app)) {
					removed.add(app);
				}

				if(isCancelled()) {
					break;
				}
			}
		}

		return removed;
	}

	@Override
	public void onPostExecute(List<AppEntry> list) {

		final PermissionAppResultListener permissionAppResultListener = listenerRef.get();

		if(permissionAppResultListener != null) {
			permissionAppResultListener.onPermissionAppsLoaded(list, false, flagMask, includeMatches, permissions, defaultMatch, extra);
		}
	}
}
