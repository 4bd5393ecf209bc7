/*
 * Sets up the app process. When the base context is attached, multidex support is installed; on
 * create, the ad debug flag is turned off. Only when ProsHelper reports it is not enabled is the
 * DU game ad manager initialised, with video, start-game and exit-game placement ids read from
 * string resources.
 */
package net.lanrabex.game.ballbattle;

import android.content.Context;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;

import com.android.apps.pros.ProsHelper;
import com.duapps.ad.DUGameAdInfo;
import com.duapps.ad.GameAdManager;

import net.lanrabex.game.ballbattle.ads.AdConfig;

public class BallBattleApplication extends MultiDexApplication {

    private static final String TAG = BallBattleApplication.class.getSimpleName();

    @Override
    public void onCreate() {
        super.onCreate();
        // Clears the shared flag that gates every debug log in AdManager and AnalyticsTracker.
        AdConfig.debugEnabled = false;
        if(!ProsHelper.isEnabled(this)){
            DUGameAdInfo info = new DUGameAdInfo();
            info.setmVideoPID(getString(R.string.dap_video_id));
            info.setmStartGamePID(getString(R.string.dap_startgame_id));
            info.setmExitGamePID(getString(R.string.dap_exit_game));
            GameAdManager.getInstance().init(this, info, false);
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // This runs after super.attachBaseContext, so the base context is attached before
        // MultiDex.install receives it.
        MultiDex.install(base);
    }
}
