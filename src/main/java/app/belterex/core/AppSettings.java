/*
 * Keeps the app's settings in one private SharedPreferences file and decides, through
 * shouldShowAlert, whether an alert for a package should flash. Single settings are read with a
 * default for each key and written with commit, which writes synchronously before it returns.
 * Per-app rules are stored as a Gson JSON list of AppRule under a key equal to the file name.
 * loadItems reads that list, the helper methods change it in memory, and saveItems writes the
 * whole list back. shouldShowAlert reads the master switch, battery, ringer, screen and quiet-hour
 * settings as a chain of gates, then checks the package's own flag.
 */
package app.belterex.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.PowerManager;
import android.text.format.DateFormat;

import app.model.AppEntry;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class AppSettings {

    /**
     * Default for every isFlagSet lookup, so a switch that was never saved reads as off.
     */
    public static boolean status_default = false;
    /**
     * Battery threshold used until the user saves one; shouldShowAlert suppresses alerts at or
     * below it.
     */
    public static int percent_status_default = 20;

    /**
     * Returned by getLanguage when no language has been stored.
     */
    public static String default_language = "en";

    /**
     * The default quiet window runs from 08:30 to 18:00, which shouldShowAlert turns into minutes
     * 510 to 1080 of the day.
     */
    public static int start_DND_hour_default = 8;
    public static int start_DND_minute_default = 30;
    public static int stop_DND_hour_default = 18;
    public static int stop_DND_minute_default = 0;
    /**
     * Name of the single preferences file that every method here opens; the same string is also
     * the key of the stored AppRule list.
     */
    final static String FLASH_ALERT_PREFS_NAMES = "MyPrefss";


    /**
     * Writes one int to the shared file, exactly as saveInt does.
     */
    public static void saveNamedInt(Context context ,String key,int value) {
        SharedPreferences showAlerts = context.getSharedPreferences(FLASH_ALERT_PREFS_NAMES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = showAlerts.edit();
        editor.putInt(key,value);
        editor.commit();
    }
    /**
     * Returns the stored torch mode, or 3 when none is set. On API 23 and later,
     * FlashController.setTorch acts on 1, 2 and 3 and does nothing for any other value.
     */
    public static int getFlashMode(Context context){
        SharedPreferences showAlerts = context.getSharedPreferences(FLASH_ALERT_PREFS_NAMES, Context.MODE_PRIVATE);
        return showAlerts.getInt("status_flash",3);
    }
    public static void setFlashMode(Context context, int mode){
        SharedPreferences showAlerts = context.getSharedPreferences(FLASH_ALERT_PREFS_NAMES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = showAlerts.edit();
        editor.putInt("status_flash",mode);
        editor.commit();
    }

    /**
     * Returns the saved threshold percentage, or 20 when none is set.
     */
    public static int getBatteryThreshold(Context context){
        SharedPreferences showAlerts = context.getSharedPreferences(FLASH_ALERT_PREFS_NAMES, Context.MODE_PRIVATE);
        return showAlerts.getInt("status_battery",percent_status_default);
    }

    public static void setBatteryThreshold(Context context, int battery){
        SharedPreferences showAlerts = context.getSharedPreferences(FLASH_ALERT_PREFS_NAMES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = showAlerts.edit();
        editor.putInt("status_battery",battery);
        editor.commit();
    }
    /**
     * Reads one of the four quiet-hour parts. The switch picks the default for that key, and any
     * other key falls back to 0.
     */
    public static int getDndTimePart(Context context , String key){
        SharedPreferences showAlerts = context.getSharedPreferences(FLASH_ALERT_PREFS_NAMES, Context.MODE_PRIVATE);
        int defaultValue = 0;
        switch (key){
            case "status_dnd_start_hour":
                defaultValue = start_DND_hour_default;
                break;
            case "status_dnd_start_minute":
                defaultValue = start_DND_minute_default;
                break;
            case "status_dnd_stop_hour":
                defaultValue = stop_DND_hour_default;
                break;
            case "status_dnd_stop_minute":
                defaultValue = stop_DND_minute_default;
                break;
        }
        return showAlerts.getInt(key, defaultValue);
    }
    public static void saveInt(Context context ,String key,int value) {
        SharedPreferences showAlerts = context.getSharedPreferences(FLASH_ALERT_PREFS_NAMES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = showAlerts.edit();
        editor.putInt(key,value);
        editor.commit();
    }
    /**
     * Flags written here are read back by isFlagSet.
     */
    public static void saveBoolean(Context context , String key,boolean value) {
        SharedPreferences showAlerts = context.getSharedPreferences(FLASH_ALERT_PREFS_NAMES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = showAlerts.edit();
        editor.putBoolean(key,value);
        editor.commit();
    }
    public static String getLanguage(Context context){
        SharedPreferences showAlerts = context.getSharedPreferences(FLASH_ALERT_PREFS_NAMES, Context.MODE_PRIVATE);
        return showAlerts.getString("status_language",default_language);

    }
    public static void setLanguage(Context context, String language){
        SharedPreferences showAlerts = context.getSharedPreferences(FLASH_ALERT_PREFS_NAMES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = showAlerts.edit();
        editor.putString("status_language",language);
        editor.commit();
    }
    /**
     * Returns blink timing values. on_seek and off_seek default to 200, which the blink runners
     * pass to Thread.sleep as milliseconds; blink_seek defaults to 2, and any other key defaults
     * to 0.
     */
    public static int getSeekValue(Context context,String key){
        SharedPreferences prefs = context.getSharedPreferences(FLASH_ALERT_PREFS_NAMES, Context.MODE_PRIVATE);
        int defaultValue = 0;
        switch (key){
            case "on_seek":
                defaultValue = 200;
                break;
            case "off_seek":
                defaultValue = 200;
                break;
            case "blink_seek":
                defaultValue = 2;
                break;
        }
        return prefs.getInt(key,defaultValue);
    }
    /**
     * Scans the list in order and matches packageName exactly, case included; an empty list gives
     * false.
     */
    public static boolean containsName(final List<AppRule> list, final String name){
        for(AppRule p : list){
            if(p.packageName.equals(name)){
                return true;
            }
        }
        return false;
    }
    /**
     * Returns the enabled flag of the first rule whose package matches, or false when none
     * matches.
     */
    public static boolean isItemEnabled(List<AppRule> list, String packageName) {
        for (AppRule p : list) {
            if (p.packageName.equals(packageName))
                return p.enabled;
        }
        return false;
    }
    /**
     * Keeps only the enabled entries of the stored rule list. When nothing is stored, loadItems
     * returns an empty list, so the result is empty as well.
     */
    public static List<AppRule> getSelectedItems(Context context){
        List<AppRule> selected = new ArrayList<>();

        List<AppRule> appRules = loadItems(context,FLASH_ALERT_PREFS_NAMES);
        for(AppRule rule : appRules){
            if(rule.enabled){
                selected.add(rule);
            }
        }
        return selected;
    }
    /**
     * Sets the flag on every rule with this package name, changing the caller's list in place. It
     * then stores that whole list, replacing whatever was stored before.
     */
    public static void setItemEnabled(Context context ,List<AppRule> items,String packageName,boolean enabled) {
        for (int i = 0; i < items.size(); i++) {
            AppRule p = items.get(i);
            if (p.packageName .equals(packageName)){
                p.enabled = enabled;
            }
        }
        saveItems(context,FLASH_ALERT_PREFS_NAMES,items);
    }
    /**
     * Serializes the list with Gson and stores the JSON string under key in the shared file. Only
     * lists of AppRule can be read back, because loadItems always parses that type.
     */
    public static <T> void saveItems(Context context , String key,List<T> list) {
        Gson gson = new Gson();

        // Java object to JSON
        String value = gson.toJson(list);
        SharedPreferences showAlerts = context.getSharedPreferences(FLASH_ALERT_PREFS_NAMES, Context.MODE_PRIVATE);
        if (showAlerts != null) {
            SharedPreferences.Editor editor = showAlerts.edit();
            editor.putString(key, value);

            editor.commit();
        }
    }
    /**
     * A missing key gives a new empty list. Otherwise the JSON is parsed into a List of AppRule
     * through a TypeToken, because the generic list type is erased at runtime.
     */
    public static List<AppRule> loadItems(Context context, String key) {
        SharedPreferences showAlerts = context.getSharedPreferences(FLASH_ALERT_PREFS_NAMES, Context.MODE_PRIVATE);
        if (showAlerts != null) {
            Gson gson = new Gson();
            String response = showAlerts.getString(key, null);
            if (response == null)
                return new ArrayList<AppRule>();
            Type listType = new TypeToken<List<AppRule>>() {
            }.getType();
            return gson.fromJson(response, listType);
        }
        return null;
    }
    /**
     * Reads a boolean flag, or false when it is unset; shouldShowAlert also uses package names as
     * keys here.
     */
    public static boolean isFlagSet(Context context , String key) {
        SharedPreferences showAlerts = context.getSharedPreferences(FLASH_ALERT_PREFS_NAMES, Context.MODE_PRIVATE);
        return showAlerts.getBoolean(key, status_default);
    }

    /**
     * Adds a disabled rule for each entry whose package is not yet in items, then saves the list.
     * A package that appears twice in entries is added only once, because the first copy is
     * already in items when the second is checked.
     */
    public static void addMissingItems(Context context ,List<AppRule> items, List<AppEntry> entries) {
        for (AppEntry entry : entries) {
            if (containsName(items, entry.packageName)) {
                continue;
            }
            items.add(new AppRule(entry.packageName, false));
        }
        saveItems(context,FLASH_ALERT_PREFS_NAMES,items);
    }
    /**
     * Returns true only when every gate passes, in this order: the master switch is on; the
     * battery is above the threshold; the current ringer mode is allowed; the screen is not on
     * while the screen-on flag is set; the time is outside the quiet window when quiet hours are
     * enabled; and the flag stored under the package name is set.
     */
    public static boolean shouldShowAlert(Context context , String packageName){
        if (!isFlagSet(context, "status_app_on_off")) {
            return false;
        } else {
            BatteryManager batteryManager = (BatteryManager) context
                    .getSystemService(Context.BATTERY_SERVICE);
            int batLevel = batteryManager
                    .getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);

            // The check is inclusive: at 20% with the default threshold of 20 the alert is
            // suppressed, while at 21% it passes.
            if (batLevel <= AppSettings.getBatteryThreshold(context)) {
                return false;
            }
            AudioManager audioManager = (AudioManager) context
                    .getSystemService(Context.AUDIO_SERVICE);
            boolean ringerModeAllowed = false;
            // Any ringer mode other than these three leaves ringerModeAllowed false and suppresses
            // the alert.
            switch (audioManager.getRingerMode()) {
                case AudioManager.RINGER_MODE_SILENT:
                    ringerModeAllowed = AppSettings.isFlagSet(context,
                            "status_silent");
                    break;
                case AudioManager.RINGER_MODE_VIBRATE:
                    ringerModeAllowed = AppSettings.isFlagSet(context,
                            "status_vibrate");
                    break;
                case AudioManager.RINGER_MODE_NORMAL:
                    ringerModeAllowed = AppSettings.isFlagSet(context,
                            "status_normal");
                    break;
            }
            if (!ringerModeAllowed) {
                return false;
            }
            PowerManager powerManager = (PowerManager) context
                    .getSystemService(Context.POWER_SERVICE);
            boolean isScreenOn;
            // isInteractive exists from API 20 onward; older devices use isScreenOn.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
                isScreenOn = powerManager.isInteractive();
            } else {
                isScreenOn = powerManager.isScreenOn();
            }
            // When the screen-on flag is set, a lit screen blocks the alert.
            if (isScreenOn && AppSettings.isFlagSet(context, "status_screen_on")) {
                return false;
            }
            boolean inDndWindow = false;
            if (AppSettings.isFlagSet(context, "status_dnd")) {

                // Converts both ends to minutes after midnight: the defaults give 8 * 60 + 30 =
                // 510 and 18 * 60 + 0 = 1080.
                int start = (60 * AppSettings.getDndTimePart(context, "status_dnd_start_hour")) + AppSettings.getDndTimePart(context, "status_dnd_start_minute");
                int stop = (60 * AppSettings.getDndTimePart(context, "status_dnd_stop_hour")) + AppSettings.getDndTimePart(context, "status_dnd_stop_minute");
                Calendar newDate = Calendar.getInstance();
                // The 24-hour format keeps timeParts[0] between 0 and 23. A time of 12:15 gives
                // 735, inside the default window.
                String time =  DateFormat.format("HH:mm", newDate.getTime()).toString();
                String [] timeParts = time.split(":");
                int now = (60 * Integer.valueOf(timeParts[0])) +Integer.valueOf(timeParts[1]);
                // Both ends are inclusive. A window whose start is later than its stop crosses
                // midnight, so 22:00 to 07:00 runs from 22:00 through midnight to 07:00.
                if (start <= stop ? (now >= start && now <= stop) : (now >= start || now <= stop)) {
                    inDndWindow = true;
                }
            }
            // The package flag is checked only outside the quiet window; inside it, the method
            // falls through to false.
            if (!inDndWindow) {
                if (AppSettings.isFlagSet(context, packageName)) {
                    return true;
                }
            }
        }

        return false;
    }

}
