/*
 * Drives QuizActivity under Robolectric, with PageShadow rendering the page, and checks the menu,
 * scoring, ads, explanations, back navigation, the upgrade link and the stored high score. Each
 * test builds the activity and lets the main looper run so the asset page loads. It then acts
 * through the page's DOM and JavaScript and asserts on page text, toasts, dialogs, started
 * intents, private fields and preferences. The helpers reach the page through PageShadow's static
 * field, so they work only after that load.
 */
package org.jalvatix.android.cssinterviewfree;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static java.util.concurrent.TimeUnit.MINUTES;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.reward.RewardedVideoAd;

import java.lang.reflect.Field;

import org.htmlunit.html.HtmlElement;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageShadow.class)
public class QuizActivityTest {
    ActivityController<QuizActivity> controller;
    QuizActivity activity;

    void start() {
        controller = Robolectric.buildActivity(QuizActivity.class).setup();
        activity = controller.get();
        // The page load is posted rather than done in setup, so 100 ms of looper time must pass
        // before the helpers can use the page.
        ShadowLooper.idleMainLooper(100, MILLISECONDS);
    }

    /**
     * Returns the value of the last expression the script evaluates.
     */
    Object js(String code) { return PageShadow.page.executeJavaScript(code).getJavaScriptResult(); }

    HtmlElement element(String id) { return PageShadow.page.getHtmlElementById(id); }

    String text(String id) { return element(id).getTextContent(); }

    void click(String id) throws Exception { element(id).click(); }

    /** Taps the right answer to the current question, or the choice after it. */
    void answer(boolean right) { js("$('choices').children[(Q[cur % Q.length][2] + " + (right ? 0 : 1) + ") % 4].click()"); }

    void startTrial() throws Exception {
        click("trial");
        ShadowLooper.idleMainLooper(100, MILLISECONDS); // the stored high score reaches the page
    }

    void endTrial() {
        // Sets the page's left variable to 1 and waits up to 3000 ms for background JavaScript;
        // the high score test then expects the page to read "Time is up!".
        js("left = 1");
        PageShadow.page.getWebClient().waitForBackgroundJavaScript(3000);
    }

    /**
     * Reads a private field of the activity, used for the ad objects, which it does not otherwise
     * expose.
     */
    Object field(String name) throws Exception {
        Field field = QuizActivity.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(activity);
    }

    void storeHighScore(int score) {
        // commit writes synchronously, so the score is stored before start() builds the activity
        // that reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("quiz_app_prefs_cssinterviewfree", 0).edit().putInt("tt_cssinterviewfree_free_high_score", score).commit();
    }

    @Test
    public void startShowsTheBannerAboveThePageAndLoadsTheAds() throws Exception {
        // Built without start() so the test can show that setup alone has loaded no URL.
        controller = Robolectric.buildActivity(QuizActivity.class).setup();
        activity = controller.get();
        assertNull(shadowOf(activity.webView).getLastLoadedUrl());
        ShadowLooper.idleMainLooper(100, MILLISECONDS);
        assertEquals("file:///android_asset/index.html", shadowOf(activity.webView).getLastLoadedUrl());
        assertTrue(element("menu").isDisplayed());

        ViewGroup layout = (ViewGroup) activity.webView.getParent();
        AdView banner = (AdView) layout.getChildAt(0);
        assertSame(activity.webView, layout.getChildAt(1));
        assertEquals("Ad", banner.getText().toString());
        // The banner is 50 dp in pixels; at density 2.0 that is 100.
        assertEquals(Math.round(50 * activity.getResources().getDisplayMetrics().density), banner.getHeight());
        assertTrue(((InterstitialAd) field("mInterstitialAd")).isLoaded());
        assertTrue(((RewardedVideoAd) field("mRewardedVideoAd")).isLoaded());
    }

    @Test
    public void answersAreScoredAndEveryFifthShowsAnInterstitial() throws Exception {
        start();
        click("practice");
        // Three right out of five matches the status checked below, and no dialog may appear
        // before the fifth answer.
        for (boolean right : new boolean[] { true, false, true, true, false }) {
            assertNull(ShadowDialog.getLatestDialog());
            // The right choice's text is read before answering, since answering moves on to the
            // next question.
            Object rightAnswer = js("Q[cur % Q.length][1][Q[cur % Q.length][2]]");
            answer(right);
            assertEquals(right ? "Right!" : "Wrong: the answer is " + rightAnswer, ShadowToast.getTextOfLatestToast());
        }
        assertEquals("Score: 3 of 5", text("status"));
        Dialog ad = ShadowDialog.getLatestDialog();
        assertTrue(ad.isShowing());

        ad.dismiss();
        // Running the looper lets the work from the closed ad finish; the next five answers must
        // then show a new dialog, so the interstitial has to be ready again.
        ShadowLooper.idleMainLooper();
        for (int i = 0; i < 5; i++) answer(true);
        assertNotSame(ad, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aWatchedVideoShowsExplanationsForFiveMinutes() throws Exception {
        start();
        click("practice");
        // In the stub, dismissing the video dialog counts as watching it.
        click("explain");
        ShadowDialog.getLatestDialog().dismiss();
        ShadowLooper.idleMainLooper();
        // Right after the reward the explanation is still hidden; it shows only once 100 ms of
        // looper time have passed.
        assertFalse(element("explanation").isDisplayed());

        ShadowLooper.idleMainLooper(100, MILLISECONDS);
        assertTrue(element("explanation").isDisplayed());
        assertEquals(js("Q[0][3]"), text("explanation"));
        // The explanation follows the quiz to the next question while the reward lasts.
        answer(true);
        assertTrue(element("explanation").isDisplayed());
        assertEquals(js("Q[1][3]"), text("explanation"));

        ShadowLooper.idleMainLooper(5, MINUTES);
        assertFalse(element("explanation").isDisplayed());
    }

    @Test
    public void backLeavesAQuizForTheMenuThenTheMenuForHome() throws Exception {
        start();
        click("practice");
        // The first back only leaves the quiz, so the activity must not finish yet.
        activity.onBackPressed();
        assertTrue(element("menu").isDisplayed());
        assertFalse(element("quiz").isDisplayed());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void upgradeOpensTheStoreAppOrElseTheStoreWebPage() throws Exception {
        start();
        click("upgrade");
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("market://details?id=org.jalvatix.android.cssinterviewpremium", started.getDataString());

        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=org.jalvatix.android.cssinterviewpremium"));
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(web, new ResolveInfo());
        // With activity checks on, starting an intent that nothing resolves throws, so the market:
        // link fails and only the registered web URL can open.
        shadowOf(activity.getApplication()).checkActivities(true);
        click("upgrade");
        assertEquals(web.getDataString(), shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void aTrialAboveTheHighScoreSetsItAndAPauseStoresIt() throws Exception {
        storeHighScore(2);
        start();
        startTrial();
        assertTrue(text("status").endsWith("High score: 2"));
        // Three right out of four gives 3, above the stored 2.
        answer(true); answer(false); answer(true); answer(true);
        endTrial();
        assertEquals("Time is up! Your score: 3", text("question"));
        assertTrue(text("status").endsWith("High score: 3"));

        controller.pause();
        // A fresh activity reads the same preferences, so it sees the score that the pause stored.
        start();
        startTrial();
        assertTrue(text("status").endsWith("High score: 3"));
    }

    @Test
    public void aPauseWithNoGameOrALowerScoreKeepsTheStoredHighScore() throws Exception {
        storeHighScore(2);
        start();
        // A pause with no game played leaves the stored 2 unchanged.
        controller.pause();
        assertEquals(2, activity.getHighScore());

        controller.resume();
        startTrial();
        // A single right answer scores 1, below the stored 2.
        answer(true);
        endTrial();
        controller.pause();
        assertEquals(2, activity.getHighScore());
    }
}
