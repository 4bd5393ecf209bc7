package net.lanrabex.game.ballbattle;

import android.content.Intent;

import com.duapps.ad.games.GameSplashBaseActivity;
import com.unity3d.player.UnityPlayerActivity;

/**
 * The launcher: the splash with its ad, then the game.
 */
public class GameSplashActivity extends GameSplashBaseActivity {

    @Override
    public void onEnterGameActivity() {
        startActivity(new Intent(this, UnityPlayerActivity.class));
    }
}
