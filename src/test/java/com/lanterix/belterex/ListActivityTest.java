/*
 * Tests ListActivity under Robolectric against a shadow package manager that the tests fill with
 * launcher apps. Each test installs packages with install, then opens the list in "activities" or
 * "apps" mode through the appDataList extra. It then calls settle, which waits until the
 * background tasks held in AppList's static fields finish, before reading rows back through shown
 * and row. Activity mode is checked for label order and for switch choices that are saved through
 * AppSettings and survive recreate. Apps mode is checked for launching a tapped app. Other tests
 * cover packages removed or added, a first load cut short by pause, and the load, filter and sort
 * tasks called directly through doInBackground.
 */
package com.lanterix.belterex;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import app.belterex.core.AppSettings;
import app.model.AppEntry;
import app.task.ActivityFilterTask;
import app.task.ActivityLoadTask;
import app.task.AppSortTask;
import app.task.ExcludingActivityLoadTask;

import com.valrelix.applistmanagerlibrary.AppList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPackageManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app list: launcher activities with their alert switches, and installed apps that launch.
 */
@RunWith(RobolectricTestRunner.class)
public class ListActivityTest {

    /**
     * The shadow of the application's package manager is what the list's queries read, so
     * installPackage, addIntentFilterForActivity and deletePackage here change what the activity
     * finds. JUnit builds a new test instance for each test, so both fields are fresh each time.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private final ShadowPackageManager packages = shadowOf(context.getPackageManager());

    /** Installs a package with one launcher activity. */
    private void install(String packageName, String label) {
        // The PackageInfo lets lookups by package name succeed. The activity and its MAIN filter
        // with the LAUNCHER and DEFAULT categories make the package answer launcher intent
        // queries. Both the application and the activity carry the same label, so the list shows
        // that label whichever one it reads.
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        packages.installPackage(info);
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        packages.addActivityIfNotPresent(main).nonLocalizedLabel = label;
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        launcher.addCategory(Intent.CATEGORY_DEFAULT);
        packages.addIntentFilterForActivity(main, launcher);
    }

    /**
     * The labels mix case ("alpha" is lower case, the others capitalised), so the order tests show
     * how labels are compared. The fourth package is one the apps-mode test expects to be left
     * out.
     */
    private void installSome() {
        install("com.zeta.app", "Zeta");
        install("com.alpha.app", "alpha");
        install("com.beta.app", "Beta");
        install("com.android.mms", "Messages");
    }

    /**
     * setup() runs create, start and resume and makes the window visible. settle then waits for
     * the load the activity started, so callers see a filled appList.
     */
    private ActivityController<ListActivity> open(String mode) {
        ActivityController<ListActivity> controller = Robolectric.buildActivity(ListActivity.class,
                new Intent(context, ListActivity.class).putExtra("appDataList", mode)).setup();
        settle();
        return controller;
    }

    /** Lets the list's background tasks finish and their results reach the screen. */
    private static void settle() {
        // Up to 500 rounds, about five seconds with the 10 ms sleep, before the test fails. Each
        // round first idles the main looper so results posted by finished tasks reach the
        // activity. It then counts a task as busy only if it exists, is not FINISHED and is not
        // cancelled. A null field is a task that was never started and does not hold the loop.
        for (int i = 0; i < 500; i++) {
            shadowOf(getMainLooper()).idle();
            boolean busy = false;
            for (AsyncTask<?, ?, ?> task : Arrays.asList(AppList.installedAppTask, AppList.activityTask,
                    AppList.installedAppFilterTask, AppList.activityFilterTask, AppList.permissionAppTask,
                    AppList.excludingActivityTask, AppList.sortTask)) {
                busy |= task != null && task.getStatus() != AsyncTask.Status.FINISHED && !task.isCancelled();
            }
            if (!busy) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("the list tasks did not finish");
    }

    /**
     * Reads the activity's appList, the data behind the adapter, not the drawn rows. So the order
     * here is the list order, and an absent package has no index.
     */
    private static List<String> shown(ListActivity activity) {
        List<String> names = new ArrayList<>();
        for (AppEntry entry : activity.appList) {
            names.add(entry.packageName);
        }
        return names;
    }

    /**
     * A RecyclerView binds no rows until it is measured and laid out, and
     * findViewHolderForAdapterPosition finds nothing before that. A fixed 1080×4000 px pass binds
     * the rows. The 4000 px height leaves room for every row of these short lists. The position
     * comes from shown, so rows are found by package name and not by a hard-coded index.
     */
    private static RecyclerView.ViewHolder row(ListActivity activity, String packageName) {
        RecyclerView list = activity.recyclerView;
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(shown(activity).indexOf(packageName));
    }

    private static Switch switchOf(RecyclerView.ViewHolder row) {
        return row.itemView.findViewById(R.id.switchNoti);
    }

    @Test
    public void activitiesAreListedByLabelAndTheirSwitchesSetTheRules() {
        installSome();
        ActivityController<ListActivity> controller = open("activities");
        ListActivity activity = controller.get();
        // The app under test registers its own launcher activity, so its package shows up in the
        // list next to the installed ones.
        assertEquals(Arrays.asList("com.alpha.app", "com.lanterix.belterex", "com.beta.app", "com.zeta.app"), shown(activity));
        assertFalse(switchOf(row(activity, "com.beta.app")).isChecked());

        // Clicking the whole row and clicking only its switch must both check it. The saved
        // selection must then hold exactly alpha and zeta, with beta left unchecked.
        row(activity, "com.alpha.app").itemView.performClick();
        switchOf(row(activity, "com.zeta.app")).performClick();
        assertTrue(switchOf(row(activity, "com.alpha.app")).isChecked());
        assertTrue(switchOf(row(activity, "com.zeta.app")).isChecked());
        assertFalse(switchOf(row(activity, "com.beta.app")).isChecked());
        List<String> selected = new ArrayList<>();
        for (app.belterex.core.AppRule rule : AppSettings.getSelectedItems(context)) {
            selected.add(rule.packageName);
        }
        assertEquals(Arrays.asList("com.alpha.app", "com.zeta.app"), selected);

        // recreate throws away the activity and its views. The switches of the new instance, after
        // a fresh load, can only come from the settings saved above.
        controller.recreate();
        settle();
        activity = controller.get();
        assertTrue(switchOf(row(activity, "com.alpha.app")).isChecked());
        assertFalse(switchOf(row(activity, "com.beta.app")).isChecked());
    }

    @Test
    public void appsAreListedAndATapLaunchesOne() {
        installSome();
        ListActivity activity = open("apps").get();
        assertTrue(shown(activity).containsAll(Arrays.asList("com.alpha.app", "com.beta.app", "com.zeta.app")));
        assertFalse(shown(activity).contains("com.android.mms"));
        assertTrue(shown(activity).indexOf("com.alpha.app") < shown(activity).indexOf("com.beta.app"));

        row(activity, "com.beta.app").itemView.performClick();
        Intent launched = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.beta.app", launched.getComponent().getPackageName());
        assertTrue(AppSettings.getSelectedItems(context).isEmpty());
    }

    @Test
    public void anAppRemovedWhileAppsArePausedIsGoneOnResume() {
        installSome();
        ActivityController<ListActivity> controller = open("apps");
        controller.pause();
        packages.deletePackage("com.beta.app");
        controller.resume();
        settle();
        assertFalse(shown(controller.get()).contains("com.beta.app"));
        assertTrue(shown(controller.get()).contains("com.alpha.app"));
    }

    @Test
    public void anAppRemovedWhileActivitiesArePausedIsGoneOnResume() {
        installSome();
        ActivityController<ListActivity> controller = open("activities");
        controller.pause();
        packages.deletePackage("com.beta.app");
        controller.resume();
        settle();
        assertEquals(Arrays.asList("com.alpha.app", "com.lanterix.belterex", "com.zeta.app"), shown(controller.get()));
    }

    @Test
    public void aRemovedAppLeavesTheShownRows() {
        // Calling row first lays out beta's row, so the removal must update rows that are already
        // drawn. The removal broadcast carries a package: URI. The second row call lays the list
        // out again. The loop then reads the package text of each child view, so the assertion
        // checks the screen and not only appList.
        installSome();
        ListActivity activity = open("activities").get();
        row(activity, "com.beta.app");
        packages.deletePackage("com.beta.app");
        context.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.beta.app")));
        settle();
        row(activity, "com.alpha.app");
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < activity.recyclerView.getChildCount(); i++) {
            rows.add(((TextView) activity.recyclerView.getChildAt(i).findViewById(R.id.itemPackageName)).getText().toString());
        }
        assertEquals(Arrays.asList("com.alpha.app", "com.lanterix.belterex", "com.zeta.app"), rows);
    }

    @Test
    public void aFirstLoadCutShortByPauseRunsAgainOnResume() {
        installSome();
        PausedExecutorService held = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(held);
        ActivityController<ListActivity> controller = Robolectric.buildActivity(ListActivity.class,
                new Intent(context, ListActivity.class).putExtra("appDataList", "activities")).setup();
        controller.pause();
        held.runAll();
        ShadowPausedAsyncTask.overrideExecutor(null);
        controller.resume();
        settle();
        assertEquals(View.GONE, controller.get().progressBar.getVisibility());
        assertEquals(4, AppSettings.loadItems(context, "MyPrefss").size());
    }

    @Test
    public void aResolvedPackageThatCannotBeLookedUpIsSkippedUnderAFlagMask() {
        // The ResolveInfo makes a launcher query return a package that was never installed, so any
        // lookup of that package by name fails. The tasks are called directly through
        // doInBackground on the test thread, with FLAG_SYSTEM as the mask, for both true and false
        // of the include flag. The load and filter tasks must drop the entry, while the excluding
        // task must hand back the given list unchanged.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ResolveInfo gone = new ResolveInfo();
        gone.nonLocalizedLabel = "Gone";
        gone.activityInfo = new ActivityInfo();
        gone.activityInfo.packageName = "com.gone.app";
        gone.activityInfo.name = "com.gone.app.Main";
        gone.activityInfo.applicationInfo = new ApplicationInfo();
        gone.activityInfo.applicationInfo.packageName = "com.gone.app";
        packages.addResolveInfoForIntent(launcher, gone);
        WeakReference<Context> ref = new WeakReference<>(context);
        List<AppEntry> loaded = new ArrayList<>(Arrays.asList(entry("Gone", "com.gone.app")));
        for (boolean include : new boolean[] {true, false}) {
            Integer mask = ApplicationInfo.FLAG_SYSTEM;
            assertFalse(new ActivityLoadTask(ref, launcher, 0, mask, include, null, false, 0, null).doInBackground().contains(loaded.get(0)));
            assertFalse(new ActivityFilterTask(ref, new ArrayList<AppEntry>(), launcher, 0, mask, include, null, false, 0, null).doInBackground().contains(loaded.get(0)));
            assertEquals(loaded, new ExcludingActivityLoadTask(ref, loaded, launcher, 0, mask, include, null, false, 0, null).doInBackground());
        }
    }

    @Test
    public void anInstalledAppGetsItsRow() {
        ListActivity activity = open("apps").get();
        assertFalse(shown(activity).contains("com.gamma.app"));
        install("com.gamma.app", "Gamma");
        context.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.gamma.app")));
        settle();
        assertTrue(shown(activity).contains("com.gamma.app"));
    }

    /**
     * Sets only label and package name. Every other AppEntry field keeps its default.
     */
    private static AppEntry entry(String label, String packageName) {
        AppEntry entry = new AppEntry();
        entry.label = label;
        entry.packageName = packageName;
        return entry;
    }

    @Test
    public void sortTaskOrdersByEachKeyBothWays() {
        int[][] cases = {{0, 0}, {0, 1}, {1, 0}, {1, 1}, {2, 0}, {2, 1}, {3, 0}};
        String[] expected = {"Bac", "caB", "caB", "Bac", "aBc", "cBa", "cBa"};
        for (int i = 0; i < cases.length; i++) {
            List<AppEntry> apps = new ArrayList<>(Arrays.asList(entry("c", "p.a"), entry("B", "p.c"), entry("a", "p.b")));
            List<AppEntry> sorted = new AppSortTask(apps, cases[i][0], cases[i][1], 0, null).doInBackground();
            StringBuilder labels = new StringBuilder();
            for (AppEntry app : sorted) {
                labels.append(app.label);
            }
            assertEquals("key " + cases[i][0] + " order " + cases[i][1], expected[i], labels.toString());
        }
    }
}
