/*
 * Full-screen splash that plays a Lottie animation and, when it ends, opens the club selection
 * screen with a fade and finishes itself. The other animator callbacks only log, so navigation
 * depends entirely on the animation reaching its end.
 */
package com.privora.slot.slotxo.flow.s01_splashscreen;

import android.animation.Animator;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.airbnb.lottie.LottieAnimationView;
import com.privora.slot.slotxo.ActivitySelectClup;
import com.privora.slot.slotxo.R;

public class SplachScreen extends AppCompatActivity {

    private Runnable runnable;
    private Handler handler;
    LottieAnimationView lottie;



    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_splach_screen);

        // The listener below hangs off this view, so the layout must contain animation_views.
        lottie = findViewById(R.id.animation_views);

        // Move on to the club selection screen once the splash animation ends
        lottie.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator)
            {
                Log.e("Animation:", "start");
            }

            @Override
            public void onAnimationEnd(Animator animator)
            {
                Log.e("Animation:", "end");
                // Any exception while starting the next screen is caught and ignored, which leaves
                // the splash on screen.
                try
                {
                    Intent intent = new Intent(SplachScreen.this,ActivitySelectClup.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.fade_in,R.anim.fade_out);
                    // Finishing removes the splash from the back stack, so Back from the selection
                    // screen does not replay it.
                    finish();
                }
                catch (Exception e)
                {
                }

            }

            // A cancelled animation only logs and does not navigate, so the user stays on the
            // splash.
            @Override
            public void onAnimationCancel(Animator animator) {
                Log.e("Animation:", "cancel");
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
                Log.e("Animation:", "repeat");
            }
        });


    }

    protected void onResume()
    {
        super.onResume();
    }


    protected void onStop()
    {
        super.onStop();
    }

}
