/*
 * Sets up the fortune screen: it draws one entry at random from the fortunes array and starts the
 * fortune animation on the ball view, with a FortuneAnimationListener that holds this activity.
 * readString and close are public helpers that read a string resource and finish the screen.
 */
package com.norlerix.camera;

import android.app.Activity;
import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import java.util.Random;

/**
 * Picks a fortune and shows it, with the close button, once its animation ends.
 */
public class FortuneActivity extends Activity
{
    Button closeButton;
    TextView fortuneView;
    /**
     * The chosen fortune is kept here; onCreate does not put it into fortuneView.
     */
    String fortuneText;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fortune);

        closeButton = findViewById(R.id.btn_close);
        fortuneView = findViewById(R.id.fortune_text);

        String[] fortunes = getResources().getStringArray(R.array.fortunes);
        // nextInt(length) returns an index from 0 to length-1, so every entry is equally likely;
        // an empty array makes nextInt throw.
        fortuneText = fortunes[new Random().nextInt(fortunes.length)];

        Animation animation = AnimationUtils.loadAnimation(this, R.anim.fortune);
        animation.setAnimationListener(new FortuneAnimationListener(this));
        findViewById(R.id.fortune_ball).startAnimation(animation);
    }

    public String readString(int id)
    {
        return getResources().getString(id);
    }

    public void close()
    {
        finish();
    }
}
