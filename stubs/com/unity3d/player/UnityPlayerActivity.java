/*
 * Stand-in for the Unity engine's player activity (not rebuilt here), where the game would run:
 * a plain screen naming the game.
 */
package com.unity3d.player;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

public class UnityPlayerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView game = new TextView(this);
        game.setText("Ball Battle\n(the Unity game plays here)");
        game.setGravity(Gravity.CENTER);
        game.setTextSize(24);
        game.setTextColor(Color.WHITE);
        game.setBackgroundColor(Color.rgb(0, 77, 64));
        setContentView(game);
    }
}
