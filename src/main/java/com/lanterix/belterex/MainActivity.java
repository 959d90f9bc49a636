/*
 * Main settings screen for a flash-alert app: it builds the UI and stores each toggle, slider and
 * picker choice through AppSettings. onCreate finds every view, wires listeners and loads banner
 * and interstitial ads. It runs checkLanguage and then initSettings, which pushes saved values
 * back into the views. Most toggles route through onCheckedChanged, which persists the flag,
 * recolours the matching label and may start a permission request or a notification-access prompt.
 * The setupComplete flag separates that startup replay from real user taps. Other core classes get
 * this activity passed in and call back into its public fields and static helpers.
 */
package com.lanterix.belterex;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import app.belterex.core.AppSettings;
import app.belterex.core.BatteryLevelListener;
import app.belterex.core.BatteryThresholdDialog;
import app.belterex.core.BlinkSeekListener;
import app.belterex.core.DndStartListener;
import app.belterex.core.DndStopListener;
import app.belterex.core.DndTimeDialog;
import app.belterex.core.FlashController;
import app.belterex.core.FlashModeDialog;
import app.belterex.core.FlashModuleCallback;
import app.belterex.core.InterstitialCallback;
import app.belterex.core.LanguageDialog;
import app.belterex.core.NotifAccessClickListener;
import app.belterex.core.OffLengthSeekListener;
import app.belterex.core.OnLengthSeekListener;
import app.belterex.core.OnOffSwitchListener;
import app.belterex.core.PermissionRationaleListener;
import app.belterex.core.TestStartClickListener;
import app.belterex.core.TestStopClickListener;
import app.belterex.core.UncheckOnClickListener;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.suke.widget.SwitchButton;

import de.cketti.mailto.EmailIntentBuilder;

import java.util.Locale;

/**
 * Acts as the click and checked-change listener for most of its own views, and as the
 * LanguageDialog callback; onOffSwitch and the seek bars use separate listener classes instead.
 */
public class MainActivity extends AppCompatActivity
        implements LanguageDialog.LanguageCallback, View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    // Ad Views
    public AdView adView, secondAdView;
    /**
     * Reassigned to a fresh instance near the end of onCreate, so the static helpers below work on
     * whichever instance was created last.
     */
    public InterstitialAd interstitialAd;

    // Drawer components
    public DrawerLayout drawerLayout;
    public NavigationView navigationView;

    // SeekBars
    public SeekBar onLengthSeekBar, offLengthSeekBar, blinkSeekBar;

    // TextViews
    public TextView
            callText, smsText, appText, normalText, vibrateText,
            silentText, screenText, dndText,
            dndStartLabel, dndStartTimeText, dndStopLabel, dndStopTimeText,
            stopText, testStartText,
            onLengthValueText, offLengthValueText, timesText,
            percentText, flashText, englishText;

    // Layouts
    public RelativeLayout
            callLayout, smsLayout, appLayout,
            normalLayout, vibrateLayout, silentLayout,
            dndLayout, dndStartLayout, dndStopLayout,
            screenLayout, flashModuleLayout,
            batteryLayout, languageLayout;

    // Icons
    public ImageView blinkIcon, blinkIcon1, blinkIcon2, blinkIcon3, menuIcon;

    // Switches
    public Switch callSwitch, smsSwitch, notiSwitch, normalSwitch, vibrateSwitch, silentSwitch, dndSwitch, screenSwitch;
    /**
     * A third-party switch widget with its own listener (OnOffSwitchListener), so its changes
     * never reach onCheckedChanged.
     */
    public SwitchButton onOffSwitch;

    // SeekBar ranges
    public int minLength = 100, maxLength = 1500, lengthStep = 100;

    // Flags
    public boolean setupComplete = false;

    /**
     * Static accessor so helper classes holding a MainActivity reference can reach the current
     * interstitial ad.
     */
    public static InterstitialAd getInterstitialAd(MainActivity mainActivity)
    {
        return mainActivity.interstitialAd;
    }

    /**
     * Static bridge to requestAppPermissions, so a helper such as PermissionRationaleListener can
     * start the system permission prompt on this activity.
     */
    public static void requestPermissionsFrom(MainActivity mainActivity, String[] permission, int reqCode)
    {
        mainActivity.requestAppPermissions(permission,reqCode );

    }

    /**
     * Does nothing if the interstitial has not finished loading. The listener is attached only
     * after show() on the path where the ad is shown.
     */
    public static void showInterstitialAd(MainActivity mainActivity)
    {
        if (mainActivity.interstitialAd.isLoaded())
        {
            mainActivity.interstitialAd.show();
            mainActivity.interstitialAd.setAdListener(new InterstitialCallback(mainActivity));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.navigation_drawer);

        // Stays false while initSettings replays saved switch states, so the app-notification case
        // in onCheckedChanged does not open ListActivity during startup.
        setupComplete = false;

        drawerLayout = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.navigation_view);

        // Feedback, rate, share and policy entries in the navigation drawer; onClick tells them
        // apart by view id.
        View gmailButton = navigationView.findViewById(R.id.ll_gmail);
        View rateButton = navigationView.findViewById(R.id.ll_rate);
        View shareButton = navigationView.findViewById(R.id.ll_Share);
        View policyButton = navigationView.findViewById(R.id.ll_Policy);
        gmailButton.setOnClickListener(this);
        rateButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        policyButton.setOnClickListener(this);

        // First ad setup: the banner in adView1 and an interstitial both start loading here.
        MobileAds.initialize(this, getString(R.string.id_app_admob));
        adView = findViewById(R.id.adView1);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.interstitial_id_admob));
        AdRequest ad = new AdRequest.Builder().build();
        interstitialAd.loadAd(ad);

        blinkIcon = findViewById(R.id.blink);
        blinkIcon1 = findViewById(R.id.blink1);
        blinkIcon2 = findViewById(R.id.blink2);
        blinkIcon3 = findViewById(R.id.blink3);

        // blinkIcon3 reuses the same animation resource as blinkIcon; each view gets its own
        // loaded Animation object.
        blinkIcon.startAnimation(AnimationUtils.loadAnimation(this, R.anim.blink));
        blinkIcon1.startAnimation(AnimationUtils.loadAnimation(this, R.anim.blink1));
        blinkIcon2.startAnimation(AnimationUtils.loadAnimation(this, R.anim.blink2));
        blinkIcon3.startAnimation(AnimationUtils.loadAnimation(this, R.anim.blink));

        menuIcon = findViewById(R.id.ic_menu);
        menuIcon.setOnClickListener(this);

        callLayout = findViewById(R.id.btn_call);
        smsLayout = findViewById(R.id.btn_sms);
        appLayout = findViewById(R.id.btn_app);
        normalLayout = findViewById(R.id.btn_normal);
        vibrateLayout = findViewById(R.id.btn_vibrate);
        silentLayout = findViewById(R.id.btn_silent);
        flashModuleLayout = findViewById(R.id.btn_flashmodule);
        screenLayout = findViewById(R.id.btn_screen);
        batteryLayout = findViewById(R.id.btn_battery);
        languageLayout = findViewById(R.id.btn_language);
        dndLayout = findViewById(R.id.btn_donotdisturb);
        dndStartLayout = findViewById(R.id.btn_DNDstart);
        dndStopLayout = findViewById(R.id.btn_DNDstop);

        callSwitch = findViewById(R.id.sw_call);
        smsSwitch = findViewById(R.id.sw_sms);
        notiSwitch = findViewById(R.id.sw_noti);
        normalSwitch = findViewById(R.id.sw_normal);
        vibrateSwitch = findViewById(R.id.sw_vibrate);
        silentSwitch = findViewById(R.id.sw_silent);
        screenSwitch = findViewById(R.id.sw_screen);
        onOffSwitch = findViewById(R.id.switch_on_off);
        dndSwitch = findViewById(R.id.sw_donotdisturb);

        testStartText = findViewById(R.id.text_teststart);
        stopText = findViewById(R.id.text_stop);

        // These listeners are later replaced in setupTestButtons, because a view keeps only its
        // last click listener; onClick has no case for these two ids.
        testStartText.setOnClickListener(this);
        stopText.setOnClickListener(this);
        callSwitch.setOnCheckedChangeListener(this);
        smsSwitch.setOnCheckedChangeListener(this);
        notiSwitch.setOnCheckedChangeListener(this);
        normalSwitch.setOnCheckedChangeListener(this);
        vibrateSwitch.setOnCheckedChangeListener(this);
        silentSwitch.setOnCheckedChangeListener(this);
        screenSwitch.setOnCheckedChangeListener(this);

        // The on/off switch gets its own listener object rather than this activity.
        onOffSwitch.setOnCheckedChangeListener(new OnOffSwitchListener(this));

        dndSwitch.setOnCheckedChangeListener(this);
        callLayout.setOnClickListener(this);
        smsLayout.setOnClickListener(this);
        appLayout.setOnClickListener(this);
        normalLayout.setOnClickListener(this);
        vibrateLayout.setOnClickListener(this);
        silentLayout.setOnClickListener(this);
        flashModuleLayout.setOnClickListener(this);
        screenLayout.setOnClickListener(this);
        batteryLayout.setOnClickListener(this);
        languageLayout.setOnClickListener(this);

        dndLayout.setOnClickListener(this);
        dndStartLayout.setOnClickListener(this);
        dndStopLayout.setOnClickListener(this);

        callText = findViewById(R.id.text_call);
        smsText = findViewById(R.id.text_sms);
        appText = findViewById(R.id.text_app);
        normalText = findViewById(R.id.text_normal);
        vibrateText = findViewById(R.id.text_vibrate);
        silentText = findViewById(R.id.text_silent);
        screenText = findViewById(R.id.text_screen);
        dndText = findViewById(R.id.text_donotdisturb);
        dndStartLabel = findViewById(R.id.text_DNDstart);
        dndStopLabel = findViewById(R.id.text_DNDstop);
        dndStartTimeText = findViewById(R.id.text_DNDstart1);
        dndStopTimeText = findViewById(R.id.text_DNDstop1);

        onLengthSeekBar = findViewById(R.id.seekbar_onlength);
        offLengthSeekBar = findViewById(R.id.seekbar_offlength);
        blinkSeekBar = findViewById(R.id.seekbar_blink);

        onLengthValueText = findViewById(R.id.text_onlengthparameter);
        offLengthValueText = findViewById(R.id.text_offlengthparameter);
        timesText = findViewById(R.id.text_times);
        flashText = findViewById(R.id.text_flash);
        percentText = findViewById(R.id.text_percent);
        // Only set once here; the value shown comes from the saved battery threshold with a
        // percent sign appended.
        percentText.setText(
                AppSettings.getBatteryThreshold(this) + "%");

        englishText = findViewById(R.id.text_english);

        // May call recreate(), but recreate() does not return early, so the rest of onCreate still
        // runs on this instance.
        checkLanguage();

        // Switch listeners are already attached above, so every setChecked inside initSettings
        // fires onCheckedChanged while setupComplete is still false.
        initSettings();
        setupComplete = true;

        // Second ad setup: adView now points at R.id.adView instead of adView1, and a new
        // interstitial replaces the one created earlier. As a result, onPause and onResume act
        // only on this later banner.
        MobileAds.initialize(this, getString(R.string.id_app_admob));
        adView = findViewById(R.id.adView);
        secondAdView = findViewById(R.id.adView2);
        adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        secondAdView.loadAd(adRequest);
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.interstitial_id_admob));
        ad = new AdRequest.Builder().build();
        interstitialAd.loadAd(ad);
    }

    @Override
    public void onClick(View view) {
        // The menu icon only opens the drawer and returns before the switch below.
        int id = view.getId();
        if (id == R.id.ic_menu) {
            drawerLayout.openDrawer(Gravity.START);
            return;
        }

        // Tapping a row layout flips its switch through toggleSwitch, so the real work happens in
        // onCheckedChanged, exactly as if the switch itself were tapped.
        switch (id) {
            case R.id.btn_call: toggleSwitch(callSwitch); break;
            case R.id.btn_sms: toggleSwitch(smsSwitch); break;
            case R.id.btn_app: toggleSwitch(notiSwitch); break;
            case R.id.btn_normal: toggleSwitch(normalSwitch); break;
            case R.id.btn_vibrate: toggleSwitch(vibrateSwitch); break;
            case R.id.btn_silent: toggleSwitch(silentSwitch); break;
            case R.id.btn_screen: toggleSwitch(screenSwitch); break;
            case R.id.btn_donotdisturb: toggleSwitch(dndSwitch); break;
            case R.id.btn_flashmodule: showFlashModuleDialog(); break;
            case R.id.btn_battery: showBatteryDialog(); break;
            // The dialog reports the chosen language back through onSelected, because this
            // activity is set as its callback.
            case R.id.btn_language:
                LanguageDialog dialog = new LanguageDialog(this);
                dialog.callback = this;
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.show();
                break;
            // The start and stop time pickers open only while the saved do-not-disturb flag is on;
            // when it is off, taps on these rows are ignored.
            case R.id.btn_DNDstart: if (AppSettings.isFlagSet(this,"status_dnd")) showDndStartDialog(); break;
            case R.id.btn_DNDstop: if (AppSettings.isFlagSet(this,"status_dnd")) showDndStopDialog(); break;
            case R.id.ll_gmail: sendFeedbackEmail(); break;
            case R.id.ll_rate: rateApp(); break;
            case R.id.ll_Share: shareApp(); break;
            case R.id.ll_Policy: openPrivacyPolicy(); break;
        }
    }

    /**
     * Inverts the checked state; setChecked then fires the switch's listener, which is this
     * activity for every switch passed in.
     */
    public final void toggleSwitch(Switch sw) {
        sw.setChecked(!sw.isChecked());
    }

    /**
     * Fires both for user taps and for programmatic setChecked calls, such as those in
     * loadSwitchStates and onRequestPermissionsResult. Each case saves the new flag and switches
     * the label between colortext and colorGray.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        switch (buttonView.getId()) {
            case R.id.sw_call:
                // The flag is saved before the permission result is known. On denial,
                // onRequestPermissionsResult unchecks the switch, which re-enters this case and
                // saves false.
                AppSettings.saveBoolean(this, "status_call", isChecked);
                if(isChecked) {
                    // With the permission already granted, no prompt appears and only the label
                    // colour changes.
                    int hasCall = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);
                    String[] permission = new String[]{Manifest.permission.READ_PHONE_STATE};
                    if (hasCall != PackageManager.PERMISSION_GRANTED) {
                        // When the system says a rationale should be shown, an explanation dialog
                        // comes first. Its OK button is handled by PermissionRationaleListener
                        // with request code 1, the same code the direct request uses.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_PHONE_STATE)) {
                            String title = getString(R.string.call_permision);
                            String message = getString(R.string.call_permision_explanation);
                            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
                            builder.setTitle(title);
                            builder.setMessage(message);
                            PermissionRationaleListener dialogClickListener = new PermissionRationaleListener(this, permission, 1);
                            builder.setPositiveButton(android.R.string.ok, dialogClickListener);
                            Dialog dialog = builder.create();
                            // Touching outside does not close the rationale dialog, so the OK
                            // button is the way to continue.
                            dialog.setCanceledOnTouchOutside(false);
                            dialog.show();
                        } else {
                            requestAppPermissions(permission, 1);
                        }
                    }
                    callText.setTextColor(ContextCompat.getColor(this, R.color.colortext));
                } else {
                    callText.setTextColor(ContextCompat.getColor(this, R.color.colorGray));
                }
                break;
            case R.id.sw_sms:
                // SMS alerts depend on notification-listener access rather than a runtime
                // permission. The prompt is shown on every check while access is missing,
                // including the replay at startup.
                if(isChecked && !isNotificationListenerEnabled()) {
                    buildNotificationListenerDialog(smsSwitch).show();
                }
                AppSettings.saveBoolean(this, "status_sms", isChecked);
                if(isChecked) {



                    smsText.setTextColor(ContextCompat.getColor(this, R.color.colortext));
                } else {
                    smsText.setTextColor(ContextCompat.getColor(this, R.color.colorGray));
                }
                break;
            case R.id.sw_noti:
                // The setupComplete guard keeps the startup replay from opening the prompt or the
                // app list. A real tap either asks for listener access or, once granted, opens
                // ListActivity with the "activities" extra.
                if(isChecked && setupComplete) {
                    if(!isNotificationListenerEnabled()) {
                        buildNotificationListenerDialog(notiSwitch).show();
                    } else {
                        Intent intent = new Intent(getApplicationContext(), ListActivity.class);
                        intent.putExtra("appDataList", "activities");
                        startActivity(intent);
                    }
                }
                AppSettings.saveBoolean(this, "status_noti", isChecked);
                if (isChecked) {
                    appText.setTextColor(ContextCompat.getColor(this, R.color.colortext));
                } else {
                    appText.setTextColor(ContextCompat.getColor(this, R.color.colorGray));
                }
                break;
            case R.id.sw_normal:
                AppSettings.saveBoolean(this, "status_normal", isChecked);
                if (isChecked) {
                    normalText.setTextColor(ContextCompat.getColor(this, R.color.colortext));
                } else {
                    normalText.setTextColor(ContextCompat.getColor(this, R.color.colorGray));
                }
                break;
            case R.id.sw_vibrate:
                AppSettings.saveBoolean(this, "status_vibrate", isChecked);
                if(isChecked) {
                    vibrateText.setTextColor(ContextCompat.getColor(this, R.color.colortext));
                } else {
                    vibrateText.setTextColor(ContextCompat.getColor(this, R.color.colorGray));
                }
                break;
            case R.id.sw_silent:
                AppSettings.saveBoolean(this, "status_silent", isChecked);
                if(isChecked) {
                    silentText.setTextColor(ContextCompat.getColor(this, R.color.colortext));
                } else {
                    silentText.setTextColor(ContextCompat.getColor(this, R.color.colorGray));
                }
                break;
            case R.id.sw_screen:
                AppSettings.saveBoolean(this, "status_screen_on", isChecked);
                if(isChecked) {
                    screenText.setTextColor(ContextCompat.getColor(this, R.color.colortext));
                } else {
                    screenText.setTextColor(ContextCompat.getColor(this, R.color.colorGray));
                }
                break;
            // All five do-not-disturb labels, including both time texts, follow this one switch's
            // colour.
            case R.id.sw_donotdisturb:
                AppSettings.saveBoolean(this, "status_dnd", isChecked);
                if(isChecked) {
                    dndText.setTextColor(ContextCompat.getColor(this, R.color.colortext));
                    dndStartLabel.setTextColor(ContextCompat.getColor(this, R.color.colortext));
                    dndStopLabel.setTextColor(ContextCompat.getColor(this, R.color.colortext));
                    dndStartTimeText.setTextColor(ContextCompat.getColor(this, R.color.colortext));
                    dndStopTimeText.setTextColor(ContextCompat.getColor(this, R.color.colortext));
                } else {
                    dndText.setTextColor(ContextCompat.getColor(this, R.color.colorGray));
                    dndStartLabel.setTextColor(ContextCompat.getColor(this, R.color.colorGray));
                    dndStopLabel.setTextColor(ContextCompat.getColor(this, R.color.colorGray));
                    dndStartTimeText.setTextColor(ContextCompat.getColor(this, R.color.colorGray));
                    dndStopTimeText.setTextColor(ContextCompat.getColor(this, R.color.colorGray));
                }
                break;
        }
    }

    /**
     * Yes goes to NotifAccessClickListener and No to UncheckOnClickListener. Both get the switch
     * that triggered the prompt, so the right toggle can be acted on. An outside touch does not
     * close the dialog.
     */
    public final AlertDialog buildNotificationListenerDialog(Switch switchBtn) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.notification_listener_service);
        builder.setMessage(R.string.notification_listener_service_explanation);
        NotifAccessClickListener notifAccessListener =
                new NotifAccessClickListener(this, switchBtn);
        builder.setPositiveButton(R.string.yes, notifAccessListener);
        UncheckOnClickListener uncheckListener =
                new UncheckOnClickListener(this, switchBtn);
        builder.setNegativeButton(R.string.no, uncheckListener);
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /**
     * Reads the colon-separated list of enabled listener components from secure settings and
     * returns true if any entry belongs to this package. For "a.b/.Svc:c.d/c.d.X" with package
     * c.d, the second entry matches. A null or empty setting and entries that fail to unflatten
     * count as no match.
     */
    public final boolean isNotificationListenerEnabled() {
        String packageName = getPackageName();
        String setting = Settings.Secure.getString(getContentResolver(),
                "enabled_notification_listeners");
        if(!TextUtils.isEmpty(setting)) {
            String[] packageNames = setting.split(":");
            for (int i = 0; i < packageNames.length; i++) {
                ComponentName componentName = ComponentName.unflattenFromString(packageNames[i]);
                if (componentName != null) {
                    if (TextUtils.equals(packageName, componentName.getPackageName())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Codes 1, 2 and 3 map to en, fr and vi; each applies the locale and schedules a recreate. Any
     * other code changes no locale, but the language label below is still refreshed on this
     * instance.
     */
    @Override
    public void onSelected(int lang)
    {
        switch (lang)
        {
            case 3:
                setAppLocale("vi");
                recreate();
                break;
            case 1:
                setAppLocale("en");
                recreate();
                break;
            case 2:
                setAppLocale("fr");
                recreate();
                break;
        }

        englishText.setText(AppSettings.getLanguage(this));
    }

    /**
     * Turns the flash off through the shared FlashController on every destroy, including the
     * recreate that a language change triggers.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        FlashController.getInstance(getApplicationContext()).turnOff();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Order matters: labels and seek bars come first, then the switch replay, which may show
     * dialogs. setupTestButtons runs last, so its listeners replace the ones set in onCreate.
     */
    public void initSettings() {
        updateLabels();
        updateSeekBars();
        loadSwitchStates();
        setupTestButtons();
    }

    /**
     * Sets both the process default locale and the base context's resource configuration. Text
     * already on screen changes only after the activity is recreated.
     */
    public void setAppLocale(String language) {
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Configuration configuration = new Configuration();
        configuration.locale = locale;
        getBaseContext().getResources().updateConfiguration(configuration,
                getBaseContext().getResources().getDisplayMetrics());
    }

    public final void requestAppPermissions(String[] permissions, int request) {
        ActivityCompat.requestPermissions(this, permissions, request);
    }

    /**
     * Code 1 comes from the call switch and code 2 is handled for the SMS switch. An empty
     * grantResults array, as when the prompt is dismissed, counts as a denial and unchecks the
     * switch. Unchecking then saves false through onCheckedChanged.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Check sự cho phép
        switch (requestCode){
            case 1:{
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    //do nothing

                }else
                {
                    //make sure no switch on!
                    callSwitch.setChecked(false);
                }
            }
            break;
            case 2:{
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    //do nothing


                }else
                {
                    //make sure no switch on!
                    smsSwitch.setChecked(false);
                }
            }break;
            default:
        }

    }

    /**
     * The test starts with Start enabled and Stop disabled. These listener objects replace the
     * activity as the click handler for both texts.
     */
    public void setupTestButtons() {
        testStartText.setEnabled(true);
        stopText.setEnabled(false);
        testStartText.setOnClickListener(new TestStartClickListener(this));
        stopText.setOnClickListener(new TestStopClickListener(this));
    }

    /**
     * Flash mode 1, 2 and 3 select the both, front and back labels; any other value leaves the
     * text empty. Times are zero-padded, so hour 7 and minute 5 show as "07:05".
     */
    public void updateLabels() {
        int mode = AppSettings.getFlashMode(this);
        String modeText = "";
        switch (mode) {
            case 3: modeText = getString(R.string.Back_flash); break;
            case 2: modeText = getString(R.string.Front_flash); break;
            case 1: modeText = getString(R.string.Flash_both); break;
        }
        flashText.setText(modeText);

        String start = String.format("%02d:%02d",
                AppSettings.getDndTimePart(this, "status_dnd_start_hour"),
                AppSettings.getDndTimePart(this, "status_dnd_start_minute"));
        dndStartTimeText.setText(start);

        String stop = String.format("%02d:%02d",
                AppSettings.getDndTimePart(this, "status_dnd_stop_hour"),
                AppSettings.getDndTimePart(this, "status_dnd_stop_minute"));
        dndStopTimeText.setText(stop);
    }

    /**
     * A saved length maps to progress as (value - 100) / 100 with integer division, so 600 ms
     * gives 5 and 650 ms also gives 5. The text shows the raw saved value, not the rounded one.
     * The blink bar uses its saved count directly as progress, from 0 to 10.
     */
    public void updateSeekBars() {
        int steps = (maxLength - minLength) / lengthStep;
        onLengthSeekBar.setMax(steps);
        offLengthSeekBar.setMax(steps);
        blinkSeekBar.setMax(10);

        onLengthSeekBar.setProgress((AppSettings.getSeekValue(this, "on_seek") - minLength) / lengthStep);
        onLengthValueText.setText(AppSettings.getSeekValue(this, "on_seek") + " ms");

        offLengthSeekBar.setProgress((AppSettings.getSeekValue(this, "off_seek") - minLength) / lengthStep);
        offLengthValueText.setText(AppSettings.getSeekValue(this, "off_seek") + " ms");

        blinkSeekBar.setProgress(AppSettings.getSeekValue(this, "blink_seek"));
        timesText.setText(AppSettings.getSeekValue(this, "blink_seek") + " " + getString(R.string.times));

        // Listeners are attached only after the initial setProgress calls, so restoring saved
        // values does not trigger them.
        onLengthSeekBar.setOnSeekBarChangeListener(new OnLengthSeekListener(this));
        offLengthSeekBar.setOnSeekBarChangeListener(new OffLengthSeekListener(this));
        blinkSeekBar.setOnSeekBarChangeListener(new BlinkSeekListener(this));
    }

    /**
     * Each setChecked goes through onCheckedChanged. That re-saves the same flag and recolours
     * labels, and for saved-on call or SMS flags it can show a permission or notification-access
     * prompt at launch.
     */
    public void loadSwitchStates() {
        callSwitch.setChecked(AppSettings.isFlagSet(this, "status_call"));
        smsSwitch.setChecked(AppSettings.isFlagSet(this, "status_sms"));
        notiSwitch.setChecked(AppSettings.isFlagSet(this, "status_noti"));
        normalSwitch.setChecked(AppSettings.isFlagSet(this, "status_normal"));
        vibrateSwitch.setChecked(AppSettings.isFlagSet(this, "status_vibrate"));
        silentSwitch.setChecked(AppSettings.isFlagSet(this, "status_silent"));
        screenSwitch.setChecked(AppSettings.isFlagSet(this, "status_screen_on"));
        // Handled by OnOffSwitchListener, not by this activity.
        onOffSwitch.setChecked(AppSettings.isFlagSet(this, "status_app_on_off"));
        dndSwitch.setChecked(AppSettings.isFlagSet(this, "status_dnd"));
    }

    @Override
    public void onPause() {
        // Only the banner last assigned to adView is paused; secondAdView is not touched here or
        // in onResume.
        if (adView != null) adView.pause();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) adView.resume();
    }

    /**
     * Compares the process default language with the saved one and, on a mismatch, applies the
     * saved language and recreates. setAppLocale also changes the process default, which is the
     * value this check reads the next time it runs.
     */
    public void checkLanguage() {
        String currentLanguage = Locale.getDefault().getLanguage();
        String savedLanguage = AppSettings.getLanguage(this);
        if (!currentLanguage.equals(savedLanguage)) {
            setAppLocale(savedLanguage);
            recreate();
        }
        englishText.setText(AppSettings.getLanguage(this));
    }

    /**
     * Tries the store app's market scheme first. If no activity handles it, the same details page
     * opens through an https link instead.
     */
    public void rateApp() {
        String appPackage = getPackageName();
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackage)));
        } catch (android.content.ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackage)));
        }
    }


    /**
     * Shares the text from the share body string resource through a chooser, so the user picks the
     * target app.
     */
    public void shareApp() {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        String appLink = getString(R.string.share_action_body_text);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Subject/Title");
        shareIntent.putExtra(Intent.EXTRA_TEXT, appLink);
        startActivity(Intent.createChooser(shareIntent, getString(R.string.share_action_guide)));
    }

    /**
     * Picks which flash to use; FlashModuleCallback gets this activity so the choice can be
     * reflected back on screen, and an outside touch does not close the dialog.
     */
    public void showFlashModuleDialog() {
        Dialog dialog = new FlashModeDialog(this, new FlashModuleCallback(this));
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }

    public void sendFeedbackEmail() {
        // The builder throws on an address that does not match Patterns.EMAIL_ADDRESS and on a
        // subject containing CR or LF. start returns false when no app handles the mailto intent.
        EmailIntentBuilder.from(this)
                .to(getString(R.string.email_dev))
                .subject(getString(R.string.email_subject))
                .start();
    }

    /**
     * Opens the policy inside the app's own WebviewPolicyActivity, passing the address under the
     * "website_address" extra.
     */
    public void openPrivacyPolicy() {
        String privacyUrl = getString(R.string.url_policy);
        Intent webIntent = new Intent(this, WebviewPolicyActivity.class);
        webIntent.putExtra("website_address", privacyUrl);
        startActivity(webIntent);
    }

    /**
     * Touching outside does not close the dialog; BatteryLevelListener gets this activity to
     * handle the chosen level.
     */
    public void showBatteryDialog() {
        BatteryThresholdDialog batteryThresholdDialog =
                new BatteryThresholdDialog(this, new BatteryLevelListener(this));

        batteryThresholdDialog.setCanceledOnTouchOutside(false);
        batteryThresholdDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        batteryThresholdDialog.show();
    }

    /**
     * The same DndTimeDialog class serves both pickers. They are told apart by the boolean
     * argument (true here, false for stop) and by the listener. Unlike the flash and battery
     * dialogs, an outside touch can close it.
     */
    public void showDndStartDialog() {
        Dialog dialog = new DndTimeDialog(this, true, new DndStartListener(this));
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }

    /**
     * Mirror of showDndStartDialog, with false and DndStopListener for the end time.
     */
    public void showDndStopDialog() {
        Dialog dialog = new DndTimeDialog(this, false, new DndStopListener(this));
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }
}
