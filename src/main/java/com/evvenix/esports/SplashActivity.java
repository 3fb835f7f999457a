/*
 * Shows a splash layout, initializes the push SDK, then after a delay opens the main screen if the
 * guide flag is set, or the game guide otherwise, and finishes itself either way. onDestroy
 * removes the pending runnable.
 */
package com.evvenix.esports;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;

import com.evvenix.corelib.ui.MainActivity;
import com.evvenix.module.sns.tim.prefs.AppPreferences;
import com.evvenix.support.component.util.ActivityLauncher;
import com.igexin.sdk.PushManager;

public class SplashActivity extends Activity {

    Handler handler = new Handler();
    private boolean guideShown;
    /**
     * Multiplied by 4 at the postDelayed call, giving a wait of 2000 ms.
     */
    public static final long SPLASH_DURATION = 500;
    public static final String GUIDE_KEY="isGuideKey";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_one);
        PushManager.getInstance().initialize(this.getApplicationContext());
        // Defaults to false, so the first launch goes to the guide until GuideAttentionActivity
        // stores true.
        guideShown= (Boolean)AppPreferences.getInstance().get(GUIDE_KEY, false);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(guideShown) {
                    ActivityLauncher.startActivity(SplashActivity.this, MainActivity.class);
                    finish();
                }else{
                    ActivityLauncher.startActivity(SplashActivity.this, GuideGameActivy.class);
                    finish();
                }
            }
        },SPLASH_DURATION*4);
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Removes the pending runnable, so a splash destroyed before the delay ends launches
        // nothing.
        handler.removeCallbacksAndMessages(null);
    }
}
