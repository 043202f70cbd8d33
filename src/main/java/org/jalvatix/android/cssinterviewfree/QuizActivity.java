/*
 * Runs an HTML quiz from the app's assets in a WebView under a banner ad, and links the page to
 * native code through a JavaScriptInterface registered as "android". The page reports answered
 * questions, its current screen, high scores and ad requests through that bridge, and native code
 * calls back into the page by loading javascript: URLs. Every fifth answered question shows an
 * interstitial, and a rewarded video turns on explanations in the page for five minutes. The high
 * score is read from SharedPreferences in onCreate, held in inMemoryHighScore, changed by the page
 * and written back in onPause.
 */
package org.jalvatix.android.cssinterviewfree;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

public class QuizActivity extends Activity {

    WebView webView;
    /**
     * Preferences file and key under which the time trial high score is stored as an int.
     */
    private final String SHARED_PREFS_FILE_NAME = "quiz_app_prefs_cssinterviewfree";
    private final String TIME_TRIAL_HIGH_SCORE_TAG = "tt_cssinterviewfree_free_high_score";

    SharedPreferences sharedPreferences;

    //runtime database for user time trial high score
    int inMemoryHighScore;

    /**
     * Counts calls to onNextQuestion for this activity instance, so the count starts again from 0
     * whenever the activity is created.
     */
    int numQuestionsAnswered = 0;
    int activityType = 0;

    JavaScriptInterface myInterface;

    private AdView mAdView;
    private InterstitialAd mInterstitialAd;

    private RewardedVideoAd mRewardedVideoAd;

    boolean showVideoAd = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Ads are initialized before any ad view or ad object is created below.
        MobileAds.initialize(this, "YOUR_ADMOB_APP_ID");

        // sharedPreferences must be assigned before getHighScore runs, because getHighScore reads
        // this field.
        sharedPreferences = getSharedPreferences(SHARED_PREFS_FILE_NAME, MODE_PRIVATE);
        inMemoryHighScore = getHighScore();

        LinearLayout layout = new LinearLayout(this);
        layout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setOverScrollMode(View.OVER_SCROLL_NEVER);
        layout.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        // fling gestures are consumed so the page does not fling-scroll
        GestureDetector.SimpleOnGestureListener sogl = new GestureDetector.SimpleOnGestureListener() { public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) { return true; } };
        // Declared final so the anonymous WebView subclass below can capture it.
        final GestureDetector gd = new GestureDetector(this, sogl);
        webView = new WebView(this) {
            @Override
            public boolean onTouchEvent(MotionEvent ev) {
                // When the detector reports the event as handled, which the listener does for
                // flings, the WebView's own handling is skipped; every other touch goes to the
                // normal WebView handling.
                return (gd.onTouchEvent(ev))? gd.onTouchEvent(ev) : super.onTouchEvent(ev);
            }
        };

        webView.setScrollContainer(false);
        webView.setLayoutParams(new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.MATCH_PARENT, AbsoluteLayout.LayoutParams.MATCH_PARENT, 0, 0));

        webView.getSettings().setJavaScriptEnabled(true);
        // The load is posted, so it runs after onCreate returns, by which time the bridge added
        // below is registered and visible to the page's scripts.
        webView.postDelayed(new Runnable() { @Override public void run() { webView.loadUrl("file:///android_asset/index.html"); } }, 100);
        myInterface = new JavaScriptInterface(webView, this);
        webView.addJavascriptInterface(myInterface, "android");

        // Haptic feedback must be enabled on this view for the performHapticFeedback call in
        // vibrate() to act on it.
        webView.setHapticFeedbackEnabled(true);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        webView.setOverScrollMode(WebView.OVER_SCROLL_IF_CONTENT_SCROLLS);
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);

        mAdView = new AdView(this);
        mAdView.setAdSize(AdSize.BANNER);
        mAdView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdListener(getAdListener());

        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
        mRewardedVideoAd.setRewardedVideoAdListener(getRewardedAdListener());

        // Views are added in order to a vertical layout, so the banner sits above the quiz page.
        layout.addView(mAdView);
        layout.addView(webView);

        setContentView(layout);

        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // The interstitial needs its ad unit id before the loadAd call in the block below.
        mInterstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");

        // load the interstitial and rewarded ads (run() executes on the calling thread)
        Thread thread = new Thread() { public void run() { 	mInterstitialAd.loadAd(new AdRequest.Builder().build());

            mRewardedVideoAd.loadAd("YOUR_REWARDED_AD_UNIT_ID",
                    new AdRequest.Builder().build());


        } }; thread.run();

    }

    private RewardedVideoAdListener getRewardedAdListener() {
        return new RewardedVideoAdListener() {
            @Override
            public void onRewardedVideoAdLoaded() {

            }

            @Override
            public void onRewardedVideoAdOpened() {

            }

            @Override
            public void onRewardedVideoStarted() {

            }

            @Override
            public void onRewardedVideoAdClosed() {

                // the video ad was closed, load the next one

                mRewardedVideoAd.loadAd("YOUR_REWARDED_AD_UNIT_ID",
                        new AdRequest.Builder().build());


            }

            @Override
            public void onRewarded(RewardItem rewardItem) {

                // the user has watched the video, we will now show explanations for 5 minutes
                webView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Explanations are first enabled and then their div is shown. The timer
                        // below only disables them again.
                        webView.loadUrl("javascript:_ENABLE_EXPLANATIONS()");
                        webView.loadUrl("javascript:_SHOW_EXPLANATION_DIV()");

                        // the following code will hide the explanations div after 5 minutes (1000 ms * 60 seconds * 5)
                        webView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                webView.loadUrl("javascript:_DISABLE_EXPLANATIONS()");
                            }
                        }, 1000 * 60 * 5);
                    }
                }, 100);
            }

            @Override
            public void onRewardedVideoAdLeftApplication() {

            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int errorCode) {

            }
        };
    }

    /**
     * Writes inMemoryHighScore without comparing it to the stored value, so the stored score
     * becomes whatever the page last set, or the value loaded in onCreate.
     */
    public void saveHighScore(){
        SharedPreferences.Editor mEditor = sharedPreferences.edit();
        mEditor.putInt(TIME_TRIAL_HIGH_SCORE_TAG, inMemoryHighScore);
        mEditor.apply();
        mEditor.commit();
    }

    /**
     * Returns 0 when no score has been stored yet, such as on first launch.
     */
    public int getHighScore(){
        return sharedPreferences.getInt(TIME_TRIAL_HIGH_SCORE_TAG, 0);
    }

    final class JavaScriptInterface {
        WebView webView;
        QuizActivity quiz;
        JavaScriptInterface(WebView webView, QuizActivity quiz) { this.webView = webView; this.quiz = quiz;}
        /**
         * These report the WebView's size in pixels, which is 0 if it has not been laid out yet.
         */
        @JavascriptInterface public int getScreenWidth() { return webView.getWidth(); }
        @JavascriptInterface public int getScreenHeight() { return webView.getHeight(); }
        @JavascriptInterface public void onNextQuestion() { quiz.onNextQuestion(); }
        @JavascriptInterface public void hapticFeedback() { quiz.vibrate(); }
        /**
         * activityType is the value onBackPressed tests. 0 lets back leave the activity, and any other value
         * sends back presses to the page.
         */
        @JavascriptInterface public void setCurrentActivity(int activityType) { quiz.activityType = activityType; }
        /**
         * Only the in-memory value changes here. It reaches SharedPreferences in the next onPause.
         */
        @JavascriptInterface public void setHighScore(int score) { quiz.inMemoryHighScore = score; }
        @JavascriptInterface public void showVideoAd() {
            showRewardedAd();
        }

        @JavascriptInterface public void launchUpgrade() {
            try {
                // The market: URI opens a store app. If no activity can handle it, the same
                // listing opens over https instead.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=org.jalvatix.android.cssinterviewpremium")));
            } catch (ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=org.jalvatix.android.cssinterviewpremium")));
            }
        }

        @JavascriptInterface public void requestHighScore() {
            // Reads the stored preference, not inMemoryHighScore, so the page gets the value saved
            // at the last onPause.
            final int score = getHighScore();
            // loadUrl has to run on the UI thread, and posting moves the call there from the
            // bridge thread.
            webView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The int is put into the script text as a number literal, for example
                    // _SET_HIGH_SCORE_IN_JAVASCRIPT( 42).
                    webView.loadUrl("javascript:_SET_HIGH_SCORE_IN_JAVASCRIPT( "+score+")");
                }
            }, 100);
        }

        @JavascriptInterface public void toast(String message) {
            Toast.makeText(quiz, message, Toast.LENGTH_SHORT).show();
        }
    }

    public void vibrate(){
        webView.performHapticFeedback(10);
    }

    @Override
    public void onBackPressed() {
        // if 0 = it is the main menu, fine to use back button
        // otherwise the page handles the back button itself
        if( activityType == 0 ) super.onBackPressed();
        else webView.loadUrl("javascript:_PHONE_BACK_PRESSED()");
    }

    /**
     * Saving on every pause keeps a score set by the page even if the process is later killed
     * without onDestroy.
     */
    @Override
    public void onPause() { super.onPause(); saveHighScore(); }

    /**
     * Ad resources are released before super.onDestroy.
     */
    @Override
    public void onDestroy() { mAdView.destroy(); mRewardedVideoAd.destroy(this); super.onDestroy(); }

    public void onNextQuestion(){
        // Calls 5, 10, 15 and so on give remainder 0 and trigger an interstitial. Calls 1 to 4
        // only increase the count.
        ++numQuestionsAnswered;
        // answering every 5 questions will result in an interstitial ad to show
        if( numQuestionsAnswered % 5 == 0 ) {
            showInterstitialAd();
        }
    }

    // show an interstitial ad to the user
    private void showInterstitialAd(){
        // This runs on the UI thread because it is reached from the bridge's onNextQuestion. If
        // the ad is not loaded yet, nothing is shown, and the next try comes five answers later.
        runOnUiThread(new Runnable() {
            public void run() {
                if (mInterstitialAd.isLoaded()) mInterstitialAd.show();
                else Log.d("TAG", "The interstitial wasn't loaded yet.");
            }
        });
    }


    private void showRewardedAd(){
        // Called from the bridge thread through showVideoAd. The reward callback fires only if a
        // loaded video is shown and completed.
        runOnUiThread(new Runnable() {
            public void run() {
                if (mRewardedVideoAd.isLoaded()) mRewardedVideoAd.show();
                else Log.d("TAG", "The video wasn't loaded yet.");
            }
        });
    }


    /**
     * Reloading after each close means an interstitial can be ready for the next multiple of five
     * answers.
     */
    public AdListener getAdListener(){
        // when this ad is closed, reload it
        return new AdListener() { @Override public void onAdClosed() {
            Thread thread = new Thread() { public void run() {
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
            } }; thread.run();
        } };

    }
}
