package app.task;

import android.content.Context;
import app.callback.PermissionAppResultListener;
import app.model.AppEntry;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * The apps-mode removal pass, the counterpart of ExcludingActivityLoadTask: the result is the
 * given entries whose packages are no longer among the installed apps that pass the permission
 * and flag tests. Those apps are found as InstalledAppFilterTask finds them, with nothing
 * excluded, so its excludedApps and listenerRef stay null here.
 */
public class PermissionAppLoadTask
		extends InstalledAppFilterTask {

	public final WeakReference<PermissionAppResultListener> resultListenerRef;

	public final List<AppEntry> givenApps;

	public PermissionAppLoadTask(final WeakReference<Context> contextRef, final List<AppEntry> excludedApps, final Integer flagMask, final Boolean includeMatches, final String[] permissions, final Boolean defaultMatch, final Integer extra, final WeakReference<PermissionAppResultListener> listenerRef) {

		super(contextRef, null, flagMask, includeMatches, permissions, defaultMatch, extra, null);
		this.resultListenerRef = listenerRef;
		this.givenApps = excludedApps;
	}

	@Override
	public List<AppEntry> doInBackground(Void... params) {

		final List<AppEntry> installed = super.doInBackground();

		if(installed == null) {
			// Context was collected; the listener receives null.
			return null;
		}

		final List<AppEntry> removed = new ArrayList<>();

		if(givenApps != null) {
			for(AppEntry app : givenApps) {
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

		final PermissionAppResultListener permissionAppResultListener = resultListenerRef.get();

		if(permissionAppResultListener != null) {
			permissionAppResultListener.onPermissionAppsLoaded(list, false, flagMask, includeMatches, permissions, defaultMatch, extra);
		}
	}
}
