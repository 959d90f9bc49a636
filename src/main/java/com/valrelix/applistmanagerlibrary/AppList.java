/*
 * Starts the background load, filter and sort tasks that feed the app list screen. As a broadcast
 * receiver it also turns package installs and removals into the same listener callbacks, with
 * round key -1. Listeners are held in static weak references set by registerListeners, and each
 * task is handed the reference current when it starts. Each task is also kept in a static field so
 * a screen can cancel the latest task of each kind. Tasks start through AsyncTask.execute, which
 * runs them one after another.
 */
package com.valrelix.applistmanagerlibrary;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import app.callback.ActivityFilterListener;
import app.callback.ActivityResultListener;
import app.callback.AppFilterListener;
import app.callback.AppResultListener;
import app.callback.ExcludingActivityResultListener;
import app.callback.PermissionAppResultListener;
import app.callback.SortResultListener;
import app.model.AppEntry;
import app.task.ActivityFilterTask;
import app.task.ActivityLoadTask;
import app.task.AppSortTask;
import app.task.ExcludingActivityLoadTask;
import app.task.InstalledAppFilterTask;
import app.task.InstalledAppLoadTask;
import app.task.PermissionAppLoadTask;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class AppList extends BroadcastReceiver {
    @Override
    public void onReceive(Context context,Intent intent) {
        List<AppEntry> newApps = null;
        String action = intent.getAction();
        // A null action or context ends handling with no callback.
        if (action != null && context != null) {
            if (action.equals(Intent.ACTION_PACKAGE_ADDED)) {
                // An added package yields one entry for the app filter listener, filled from its
                // ApplicationInfo. A broadcast without data sends nothing.
                AppFilterListener appFilter = appFilterRef != null ? appFilterRef.get() : null;
                if (appFilter != null) {
                    Uri data = intent.getData();
                    newApps = new ArrayList<>();
                    AppEntry app = new AppEntry();
                    if (data != null) {
                        // The scheme-specific part of the package URI is the package name, so
                        // package:com.example.app gives com.example.app.
                        app.packageName = data.getEncodedSchemeSpecificPart();
                        try {
                            PackageManager packageManager = context.getPackageManager();
                            ApplicationInfo appInfo = packageManager.getApplicationInfo(app.packageName, 0);
                            app.icon = appInfo.loadIcon(packageManager);
                            app.label = appInfo.loadLabel(packageManager).toString();
                            app.flags = appInfo.flags;
                            String[] permissions = packageManager.getPackageInfo(appInfo.packageName, PackageManager.GET_PERMISSIONS).requestedPermissions;

                        } catch (PackageManager.NameNotFoundException e) {
                            // If the package is not found, the entry is still sent, carrying only
                            // its package name.
                            e.printStackTrace();
                        }
                        newApps.add(app);
                        // Round key -1 marks a broadcast result; ListActivity re-sorts it under
                        // its own filter key.
                        appFilter.onAppsFiltered(newApps, null, false, true, null, false, -1);
                    }
                }

                // The activity filter listener instead gets one entry per activity returned for an
                // intent limited to that package.
                ActivityFilterListener activityFilter = activityFilterRef != null ? activityFilterRef.get() : null;
                if (activityFilter != null) {
                    Uri data = intent.getData();
                    newApps = new ArrayList<>();
                    if (data != null) {
                        Intent newIntent = new Intent();
                        newIntent.setPackage(data.getEncodedSchemeSpecificPart());
                        PackageManager packageManager = context.getPackageManager();
                        List<ResolveInfo> launchables = packageManager.queryIntentActivities(newIntent, 0);
                        for (ResolveInfo resolveInfo : launchables) {
                            AppEntry app = new AppEntry();
                            app.label = resolveInfo.loadLabel(packageManager).toString();
                            app.packageName = resolveInfo.activityInfo.packageName;
                            ApplicationInfo appInfo = null;
                            try {
                                appInfo = packageManager.getApplicationInfo(app.packageName, 0);
                                app.flags = appInfo.flags;
                                String[] permissions = packageManager.getPackageInfo(app.packageName, PackageManager.GET_PERMISSIONS).requestedPermissions;

                            } catch (PackageManager.NameNotFoundException e) {
                                e.printStackTrace();
                            }
                            // The icon comes from the activity, not the application, and is set
                            // even when the application lookup failed.
                            app.icon = resolveInfo.activityInfo.loadIcon(packageManager);
                            newApps.add(app);
                        }
                        activityFilter.onActivitiesFiltered(newApps, null, 0, null, false, true, null, false, -1);
                    }
                }
            } else if (action.equals(Intent.ACTION_PACKAGE_REMOVED)) {
                // A removed package yields an entry holding only its package name, sent to each
                // removal listener that is registered and still reachable.
                if (permissionAppRef != null && permissionAppRef.get() != null) {
                    Uri data = intent.getData();
                    newApps = new ArrayList<>();
                    AppEntry app = new AppEntry();
                    if (data != null) {
                        app.packageName = data.getEncodedSchemeSpecificPart();
                        newApps.add(app);
                        permissionAppRef.get().onPermissionAppsLoaded(newApps, true, null, false, null, false, -1);
                    }
                }

                if (excludingActivityRef!= null && excludingActivityRef.get() != null) {
                    Uri data = intent.getData();
                    newApps = new ArrayList<>();
                    AppEntry app = new AppEntry();
                    if (data != null) {
                        app.packageName = data.getEncodedSchemeSpecificPart();
                        newApps.add(app);
                        excludingActivityRef.get().onExcludingActivitiesLoaded(newApps, null, 0, null, false, true, null, false, -1);
                    }
                }
            }
        }
    }

    /**
     * Each starter wraps the context weakly, records the new task in its static field and passes
     * the listener reference current at that moment. Registering new listeners afterwards does not
     * reach a task already started.
     */
    public static void loadActivities(Context context, Intent intent, Integer roundKey) {
        WeakReference<Context> contextRef = new WeakReference<>(context);
        activityTask = new ActivityLoadTask(contextRef, intent, 0, null, false, null, false, roundKey, activityResultRef);
        activityTask.execute();
    }

    public static void loadInstalledApps(Context context, Integer roundKey) {
        WeakReference<Context> contextRef = new WeakReference<>(context);
        installedAppTask = new InstalledAppLoadTask(contextRef, null, true, null, false, roundKey, appResultRef);
        installedAppTask.execute();
    }

    public static void filterActivities(Context context, List<AppEntry> loadedApps, Intent intent, Integer roundKey) {
        WeakReference<Context> contextRef = new WeakReference<>(context);
        activityFilterTask = new ActivityFilterTask(contextRef, loadedApps, intent, 0, null, false, null, false, roundKey, activityFilterRef);
        activityFilterTask.execute();
    }

    public static void filterApps(Context context, List<AppEntry> loadedApps, Integer roundKey) {
        WeakReference<Context> contextRef = new WeakReference<>(context);
        installedAppFilterTask = new InstalledAppFilterTask(contextRef, loadedApps, null, false, null, false, roundKey, appFilterRef);
        installedAppFilterTask.execute();
    }

    public static void filterPermissionApps(Context context, List<AppEntry> loadedApps, Integer roundKey) {
        WeakReference<Context> contextRef = new WeakReference<>(context);
        permissionAppTask = new PermissionAppLoadTask(contextRef, loadedApps, null, false, null, false, roundKey, permissionAppRef);
        permissionAppTask.execute();
    }

    public static void filterExcludingActivities(Context context, List<AppEntry> loadedApps, Intent intent, Integer roundKey) {
        WeakReference<Context> contextRef = new WeakReference<>(context);
        excludingActivityTask = new ExcludingActivityLoadTask(contextRef, loadedApps, intent, 0, null, false, null, false, roundKey, excludingActivityRef);
        excludingActivityTask.execute();
    }

    /**
     * Only the most recent task of each kind is held, because starting another overwrites the
     * field. onPause can therefore cancel only the latest one.
     */
    public static InstalledAppLoadTask installedAppTask;
    public static ActivityLoadTask activityTask;
    public static InstalledAppFilterTask installedAppFilterTask;
    public static ActivityFilterTask activityFilterTask;
    public static PermissionAppLoadTask permissionAppTask;
    public static ExcludingActivityLoadTask excludingActivityTask;
    public static AppSortTask sortTask;

    /**
     * Every ref may return null from get() at any time, which is why onReceive checks both the
     * reference and get() before each use, and keeps what get() returned while it loads.
     */
    public static WeakReference<AppResultListener> appResultRef;
    public static WeakReference<ActivityResultListener> activityResultRef;
    public static WeakReference<AppFilterListener> appFilterRef;
    public static WeakReference<ActivityFilterListener> activityFilterRef;
    public static WeakReference<PermissionAppResultListener> permissionAppRef;
    public static WeakReference<ExcludingActivityResultListener> excludingActivityRef;
    public static WeakReference<SortResultListener> sortResultRef;

    /**
     * Filled by registerListeners, so it holds no actions until the first registration. Callers
     * register listeners before registering the receiver with this filter.
     */
    public static final IntentFilter packageFilter = new IntentFilter();
    /**
     * Fixed sort settings passed by every sort that ListActivity starts.
     */
    public static final Integer sortKey = 2;
    public static final Integer sortOrder = 0;


    public static void registerListeners(AppResultListener appResultListener,
                                         ActivityResultListener activityResultListener,
                                         AppFilterListener appFilterListener,
                                         ActivityFilterListener activityFilterListener,
                                         PermissionAppResultListener permissionAppResultListener,
                                         ExcludingActivityResultListener excludingActivityResultListener,
                                         SortResultListener sortResultListener
    ) {
        // Each call replaces all seven references. A null listener gives a reference whose get()
        // returns null, so that callback is skipped.
        appResultRef = new WeakReference<>(appResultListener);
        activityResultRef = new WeakReference<>(activityResultListener);
        appFilterRef = new WeakReference<>(appFilterListener);
        activityFilterRef = new WeakReference<>(activityFilterListener);
        permissionAppRef = new WeakReference<>(permissionAppResultListener);
        excludingActivityRef = new WeakReference<>(excludingActivityResultListener);
        sortResultRef = new WeakReference<>(sortResultListener);

        packageFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        packageFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        packageFilter.addDataScheme("package");
    }

    /**
     * The sort result goes to the sort listener with roundKey unchanged, which is how callers tell
     * passes apart.
     */
    public static void sortApps(List<AppEntry> apps, Integer orderKey,Integer sortingOrder, Integer roundKey) {
        sortTask = new AppSortTask(apps, orderKey, sortingOrder, roundKey, sortResultRef);
        sortTask.execute();
    }
}
