/*
 * Lists either installed apps or launcher activities, chosen by the "appDataList" extra, and keeps
 * the list in step with the AppList loader. Load results arrive through the listener interfaces
 * and go to a sort pass with the same round key. onAppsSorted then replaces appList, drops
 * packages containing "mms" and refreshes the adapter; round keys 0 and 1 mark the first load.
 * Each resume runs removal and filter passes that drop removed entries and merge new ones. In
 * activity mode, tapping a row toggles that package's stored alert rule; in app mode it launches
 * the app.
 */
package com.lanterix.belterex;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;

import app.callback.ActivityFilterListener;
import app.callback.ActivityResultListener;
import app.callback.AppFilterListener;
import app.callback.AppResultListener;
import app.callback.ExcludingActivityResultListener;
import app.callback.PermissionAppResultListener;
import app.callback.SortResultListener;
import app.belterex.core.AppRule;
import app.belterex.core.AppSettings;
import app.model.AppEntry;

import com.valrelix.applistmanagerlibrary.AppList;

import java.util.ArrayList;
import java.util.List;

public class ListActivity extends AppCompatActivity implements ActivityResultListener, ActivityFilterListener, ExcludingActivityResultListener, AppResultListener, AppFilterListener, PermissionAppResultListener, SortResultListener {
    public ProgressBar progressBar;
    public RecyclerView recyclerView;
    public RecyclerView.Adapter adapter;
    public RecyclerView.LayoutManager layoutManager;

    /**
     * Backing list shared with the adapter by reference. This class only clears and refills it in
     * place, and filter passes read it.
     */
    public List<AppEntry> appList = new ArrayList<>();
    /**
     * Launcher query intent, built only in activity mode and reused for every later activity pass.
     */
    public Intent launchIntent;
    /**
     * Null until onCreate picks the mode: true lists installed apps, false lists launcher
     * activities.
     */
    public Boolean showApps;
    public AppList packageReceiver;
    /**
     * Set by onPause when the first load was cancelled part way. onResume restarts that load and
     * clears the flag.
     */
    public boolean loadCancelled;

    /**
     * Removes, in place, every entry whose package name contains packagePart anywhere.
     * Decrementing i after a removal rechecks the element that shifted into slot i. For ["a.mms",
     * "b.mms", "c"], both mms entries are removed and "c" is kept, where a plain loop would skip
     * "b.mms".
     */
    public void removeByPackage(List<AppEntry> apps, String packagePart) {
        for (int i=0; i<apps.size(); i++) {
            if(apps.get(i).packageName.contains(packagePart)) {
                apps.remove(i);
                i--;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);

        progressBar = findViewById(R.id.progressBar);
        recyclerView = findViewById(R.id.listView);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(layoutManager);

        // The adapter holds the same list object as appList, so notifyDataSetChanged after editing
        // appList is enough to refresh the rows.
        adapter = new AppAdapter(appList);
        recyclerView.setAdapter(adapter);
        // The extra must be present, since switching on a null String throws NullPointerException.
        // Any value other than "activities" falls through to the apps branch.
        String appDataList = getIntent().getStringExtra("appDataList");

        // The two removal listeners are registered as null here, so package-removed broadcasts
        // reach no callback until onResume registers all seven.
        AppList.registerListeners(this, this, this, this, null, null, this);
        switch (appDataList) {
            case "apps":
            default:
                showApps = true;
                progressBar.setVisibility(View.VISIBLE);
                // Round key 0 marks the first apps load; its sort result hides the progress bar.
                AppList.loadInstalledApps(getApplicationContext(), 0);
                break;
            case "activities":
                showApps = false;
                progressBar.setVisibility(View.VISIBLE);
                launchIntent = new Intent(Intent.ACTION_MAIN, null);
                launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                // Round key 1 marks the first activities load.
                AppList.loadActivities(getApplicationContext(), launchIntent, 1);
                break;

        }

        // From API 26 the package receiver is registered at runtime and kept so onDestroy can
        // unregister it. registerListeners must run first, because it fills packageFilter.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            packageReceiver = new AppList();
            registerReceiver(packageReceiver, AppList.packageFilter);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Null below API 26, where this screen registered no receiver.
        if (packageReceiver != null) {
            unregisterReceiver(packageReceiver);
        }
    }

    /**
     * Any unfinished task is cancelled whichever screen started it, since the task fields are
     * static. onResume starts fresh passes, and the first load again if it was still showing its
     * progress bar here.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (AppList.installedAppTask != null && AppList.installedAppTask.getStatus() != AsyncTask.Status.FINISHED) {
            AppList.installedAppTask.cancel(true);
        }

        if (AppList.activityTask != null && AppList.activityTask.getStatus() != AsyncTask.Status.FINISHED) {
            AppList.activityTask.cancel(true);
        }

        if (AppList.installedAppFilterTask != null && AppList.installedAppFilterTask.getStatus() != AsyncTask.Status.FINISHED) {
            AppList.installedAppFilterTask.cancel(true);
        }

        if (AppList.activityFilterTask != null && AppList.activityFilterTask.getStatus() != AsyncTask.Status.FINISHED) {
            AppList.activityFilterTask.cancel(true);
        }

        if (AppList.permissionAppTask != null && AppList.permissionAppTask.getStatus() != AsyncTask.Status.FINISHED) {
            AppList.permissionAppTask.cancel(true);
        }

        if (AppList.excludingActivityTask != null && AppList.excludingActivityTask.getStatus() != AsyncTask.Status.FINISHED) {
            AppList.excludingActivityTask.cancel(true);
        }

        if (AppList.sortTask != null && AppList.sortTask.getStatus() != AsyncTask.Status.FINISHED) {
            AppList.sortTask.cancel(true);
        }
        // The bar is hidden only by a sort result with round key 0 or 1. A visible bar therefore
        // means the first load had not finished and was just cancelled.
        loadCancelled = progressBar.getVisibility() == View.VISIBLE;
    }

    /**
     * Adapter over the shared appList. Each bound switch reflects the stored rule for that row's
     * package.
     */
    public class AppAdapter extends RecyclerView.Adapter {
        public List<AppEntry> items;

        public AppAdapter(List<AppEntry> items) {
            this.items = items;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_view, parent, false);
            return new AppViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            AppViewHolder holder = (AppViewHolder) viewHolder;
            AppEntry entry = items.get(position);
            holder.nameView.setText(entry.label);
            holder.packageView.setText(entry.packageName);
            holder.logoView.setImageDrawable(entry.icon);
            // The rule list is read from storage on every bind, so a recycled row's switch shows
            // the saved state, not the state left by its previous row.
            List<AppRule> appRuleList = AppSettings.loadItems(getApplicationContext(), "MyPrefss");
            boolean status = AppSettings.isItemEnabled(appRuleList, entry.packageName);
            holder.switchView.setChecked(status);
        }

        class AppViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            public TextView nameView;
            public TextView packageView;
            public ImageView logoView;
            public Switch switchView;

            public AppViewHolder(View view) {
                super(view);
                // The row and its switch share one handler, so tapping either one does the same
                // thing.
                view.setOnClickListener(this);
                nameView = view.findViewById(R.id.itemName);
                packageView = view.findViewById(R.id.itemPackageName);
                logoView = view.findViewById(R.id.itemLogo);
                switchView = view.findViewById(R.id.switchNoti);
                switchView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // Activity mode toggles the stored rule. The switch is set from the negated stored
                // value rather than its own state, because tapping the switch has already flipped
                // it.
                if (!ListActivity.getShowApps(ListActivity.this)) {
                    String packageName = items.get(getAdapterPosition()).packageName;
                    List<AppRule> appRuleList = AppSettings.loadItems(getApplicationContext(), "MyPrefss");
                    boolean status = AppSettings.isItemEnabled(appRuleList, packageName);
                    switchView.setChecked(!status);
                    // The new state is saved through the list just loaded, so a stored false
                    // becomes true both on screen and in storage.
                    AppSettings.setItemEnabled(getApplicationContext(), appRuleList, packageName, !status);
                } else {
                    // getLaunchIntentForPackage returns null for a package with no launcher entry,
                    // and tapping such a row does nothing.
                    Intent intent = getApplicationContext().getPackageManager().getLaunchIntentForPackage(items.get(getAdapterPosition()).packageName);
                    if (intent != null) {
                        startActivity(intent);
                    }
                }
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    /**
     * Static accessor used by the inner holder. It returns the boxed mode, which onCreate always
     * sets.
     */
    public static Boolean getShowApps(ListActivity activity) {
        return activity.showApps;
    }

    /**
     * Every sort result arrives here and replaces appList with the sorted list minus "mms"
     * packages. The round key only decides what happens next.
     */
    @Override
    public void onAppsSorted(List<AppEntry> apps, Integer sortKey, Integer sortOrder, Integer roundKey) {
        // appList is cleared before refilling, so it holds the sort result alone. removeByPackage
        // edits the incoming list before it is copied in.
        appList.clear();
        removeByPackage(apps, "mms");
        appList.addAll(apps);
        // 0 and 1 finish the initial load, 2 and 3 a later filter pass
        switch (roundKey) {
            case 0:
            case 1:
                progressBar.setVisibility(View.GONE);
                List<AppRule> appRuleList = AppSettings.loadItems(this.getApplicationContext(), "MyPrefss");
                // Missing rules are added from the first-load list after the "mms" entries are
                // removed, so those packages get no rule from here.
                AppSettings.addMissingItems(getApplicationContext(), appRuleList, apps);
                break;
            case 2:
            case 3:
                break;
            default:
                // Any other key returns before the adapter is notified.
                return;
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onActivitiesFiltered(List<AppEntry> apps, Intent intent, Integer loadFlags, Integer filterFlags, Boolean includeMatches, Boolean excludeMatches, String[] permissions, Boolean includeMatchesPerms, Integer roundKey) {
        // Only activity mode merges here: the new entries are joined with the current list and
        // re-sorted under key 3, whose result replaces appList. Broadcast additions arrive with
        // key -1 but are still sorted under 3, so they refresh the list without repeating
        // first-load steps.
        if (!this.showApps) {
            apps.addAll(appList);
            AppList.sortApps(apps, AppList.sortKey, AppList.sortOrder, 3);
        }
    }

    @Override
    public void onActivitiesLoaded(List<AppEntry> apps, Intent intent, Integer loadFlags, Integer filterFlags, Boolean includeMatches, String[] permissions, Boolean includeMatchesPerms, Integer roundKey) {
        // Passes the load's round key on to the sort, so onAppsSorted can tell a first load (1)
        // from later passes.
        AppList.sortApps(apps, AppList.sortKey, AppList.sortOrder, roundKey);
    }

    @Override
    public void onPermissionAppsLoaded(List<AppEntry> apps, Boolean permissionGrant, Integer filterFlags, Boolean includeMatches, String[] permissions, Boolean includeMatchesPerms, Integer roundKey) {
        // Removal results drop matching entries straight from appList, in either mode. removeAll
        // matches by AppEntry.equals, and a broadcast removal carries only a package name.
        if (appList != null) {
            appList.removeAll(apps);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onAppsFiltered(List<AppEntry> apps, Integer filterFlags, Boolean includeMatches, Boolean excludeMatches, String[] permissions, Boolean includeMatchesPerms, Integer roundKey) {
        // App-mode counterpart of onActivitiesFiltered: new entries are merged with the current
        // list and re-sorted under key 2.
        if (this.showApps) {
            apps.addAll(appList);
            AppList.sortApps(apps, AppList.sortKey, AppList.sortOrder, 2);
        }
    }

    @Override
    public void onAppsLoaded(List<AppEntry> apps, Integer filterFlags, Boolean includeMatches, String[] permissions, Boolean includeMatchesPerms, Integer roundKey) {
        // Round key 0 from the first load passes through to the sort.
        AppList.sortApps(apps, AppList.sortKey, AppList.sortOrder, roundKey);
    }

    @Override
    public void onExcludingActivitiesLoaded(List<AppEntry> apps, Intent intent, Integer loadFlags, Integer filterFlags, Boolean includeMatches, Boolean excludeMatches, String[] permissions, Boolean includeMatchesPerms, Integer roundKey) {
        // Same removal as onPermissionAppsLoaded, serving the activity-mode pass and
        // package-removed broadcasts.
        if (appList != null) {
            appList.removeAll(apps);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering all seven listeners here is what enables removal callbacks. Each resume
        // starts one removal pass and one filter pass for the current mode: keys 4 and 2 for apps,
        // 5 and 3 for activities. The tasks run one after another, so the removal reaches appList
        // before the filter pass copies it into the list that its sort pass puts back. A first
        // load that onPause cancelled starts again, since only its result hides the progress bar
        // and adds the missing rules.
        AppList.registerListeners(this, this, this, this, this, this, this);
        if (appList != null && showApps != null) {
            if (loadCancelled) {
                // The flag is cleared first, so a later resume without a new cancellation does not
                // start the load again.
                loadCancelled = false;
                if (showApps) {
                    AppList.loadInstalledApps(getApplicationContext(), 0);
                } else {
                    AppList.loadActivities(getApplicationContext(), launchIntent, 1);
                }
            }
            if (showApps) {
                AppList.filterPermissionApps(getApplicationContext(), appList, 4);
                AppList.filterApps(getApplicationContext(), appList, 2);
            } else {
                AppList.filterExcludingActivities(getApplicationContext(), appList, launchIntent, 5);
                AppList.filterActivities(getApplicationContext(), appList, launchIntent, 3);
            }
        }
    }
}
