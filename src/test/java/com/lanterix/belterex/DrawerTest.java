package com.lanterix.belterex;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The menu icon opens the drawer; its entries mail feedback, rate, share and show the policy.
 */
@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

    private final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    private final ShadowActivity shadow = shadowOf(activity);

    @Test
    public void menuIconOpensTheDrawer() {
        activity.menuIcon.performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        DrawerLayout drawer = activity.drawerLayout;
        drawer.computeScroll();
        shadowOf(getMainLooper()).idle();
        assertTrue(drawer.isDrawerOpen(Gravity.START));
    }

    @Test
    public void feedbackMailsTheDeveloper() {
        activity.findViewById(R.id.ll_gmail).performClick();
        Intent mail = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:" + activity.getString(R.string.email_dev) + "?subject="
                + Uri.encode(activity.getString(R.string.email_subject)), mail.getData().toString());
    }

    @Test
    public void rateOpensTheStoreApp() {
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new android.content.pm.ActivityInfo();
        store.activityInfo.packageName = "store.app";
        store.activityInfo.name = "store.app.Details";
        Uri market = Uri.parse("market://details?id=com.lanterix.belterex");
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, market), store);
        shadowOf(activity.getApplication()).checkActivities(true);

        activity.findViewById(R.id.ll_rate).performClick();
        Intent rate = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals(market, rate.getData());
    }

    @Test
    public void rateFallsBackToTheStorePageWithoutAStoreApp() {
        shadowOf(activity.getApplication()).checkActivities(true);
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "browser.app";
        browser.activityInfo.name = "browser.app.Main";
        Uri page = Uri.parse("https://play.google.com/store/apps/details?id=com.lanterix.belterex");
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, page), browser);

        activity.findViewById(R.id.ll_rate).performClick();
        Intent rate = shadow.getNextStartedActivity();
        assertEquals(page, rate.getData());
    }

    @Test
    public void shareOffersAChooserForTheText() {
        activity.findViewById(R.id.ll_Share).performClick();
        Intent chooser = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals(activity.getString(R.string.share_action_body_text), send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void privacyPolicyShowsThePolicyPage() {
        activity.findViewById(R.id.ll_Policy).performClick();
        Intent policy = shadow.getNextStartedActivity();
        assertEquals(WebviewPolicyActivity.class.getName(), policy.getComponent().getClassName());

        WebviewPolicyActivity page = Robolectric.buildActivity(WebviewPolicyActivity.class, policy).setup().get();
        WebView webView = page.findViewById(R.id.webView);
        assertEquals(activity.getString(R.string.url_policy), shadowOf(webView).getLastLoadedUrl());
    }
}
