/*
 * Builds a fully set-up MainActivity for each test, clicks a drawer control and checks what the
 * click produced. For most entries it inspects the Intent recorded by ShadowActivity; for the menu
 * icon it checks the drawer's state. The rate tests control which package resolves a view Intent,
 * which picks the branch of the rate entry.
 */
package com.lanterix.belterex;

import android.content.Intent;
import android.content.pm.ActivityInfo;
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

    /**
     * setup() runs the activity through create, start and resume, so every view used below exists.
     * JUnit makes a new test instance per test, so each test gets its own activity.
     */
    private final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    private final ShadowActivity shadow = shadowOf(activity);

    @Test
    public void menuIconOpensTheDrawer() {
        activity.menuIcon.performClick();
        // The drawer opens by animation. Letting a second pass, settling the scroll, and then
        // idling again leaves it fully open before the check.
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
        // Expects a mailto Uri with the developer address and the encoded subject; Uri.encode
        // turns, for example, a space into %20.
        assertEquals("mailto:" + activity.getString(R.string.email_dev) + "?subject="
                + Uri.encode(activity.getString(R.string.email_subject)), mail.getData().toString());
    }

    /** Only the given app handles a view of the address; starting anything else fails. */
    private void handle(Uri address, String packageName) {
        ResolveInfo handler = new ResolveInfo();
        handler.activityInfo = new ActivityInfo();
        handler.activityInfo.packageName = packageName;
        handler.activityInfo.name = packageName + ".Main";
        // Registers the package as the only handler for a view of this address.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, address), handler);
        // With activity checking on, starting an Intent that nothing resolves throws, and that is
        // what separates the two rate tests.
        shadowOf(activity.getApplication()).checkActivities(true);
    }

    @Test
    public void rateOpensTheStoreApp() {
        Uri market = Uri.parse("market://details?id=com.lanterix.belterex");
        // Only the market address resolves, so the click's first choice is started as it is.
        handle(market, "store.app");

        activity.findViewById(R.id.ll_rate).performClick();
        Intent rate = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals(market, rate.getData());
    }

    @Test
    public void rateFallsBackToTheStorePageWithoutAStoreApp() {
        Uri page = Uri.parse("https://play.google.com/store/apps/details?id=com.lanterix.belterex");
        // Only the web page resolves, so starting the market address fails and the click falls
        // back to the page.
        handle(page, "browser.app");

        activity.findViewById(R.id.ll_rate).performClick();
        Intent rate = shadow.getNextStartedActivity();
        assertEquals(page, rate.getData());
    }

    @Test
    public void shareOffersAChooserForTheText() {
        activity.findViewById(R.id.ll_Share).performClick();
        Intent chooser = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the send Intent in its EXTRA_INTENT extra.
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

        // The recorded Intent is passed in, so the page loads the address from its website_address
        // extra.
        WebviewPolicyActivity page = Robolectric.buildActivity(WebviewPolicyActivity.class, policy).setup().get();
        WebView webView = page.findViewById(R.id.webView);
        assertEquals(activity.getString(R.string.url_policy), shadowOf(webView).getLastLoadedUrl());
    }
}
