/*
 * Shows a full-screen screen with two tappable panels whose behaviour is set by a one-time read of
 * the "SlotXO" node of a Firebase Realtime Database. When the stored "City" value equals the
 * device locale's country code, ignoring case, each panel opens the play activity with its own
 * stored link as the "url" extra, or shows a short toast if that link is empty. Otherwise both
 * panels only show the toast. Until the read returns, the panels have no click listener, so taps
 * do nothing. Two public View-taking handlers open the play activity without any url extra.
 */
package com.privora.slot.slotxo;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.privora.slot.slotxo.flow.s05_play.play;

public class ActivitySelectClup extends AppCompatActivity {

    /**
     * con4 is tied to link1 and cons4 to link2; both are bound in onCreate and get listeners only
     * inside the database callback.
     */
    LinearLayout con4,cons4;
    DatabaseReference mRootRef;

    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, or Android refuses the feature
        // request once content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_select_clup);

        con4 = findViewById(R.id.con4);
        cons4 = findViewById(R.id.cons4);

        mRootRef = FirebaseDatabase.getInstance("https://demo-database.example/").getReference();

        // A single-value listener reads the node once, so later database edits do not rebind the
        // panels until the activity is created again.
        mRootRef.child("SlotXO").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull final DataSnapshot dataSnapshot) {
                // Assumes the node has a "City" child, since getValue() gives null for an absent
                // child.
                String locat = dataSnapshot.child("City").getValue().toString();
                // getCountry() gives the region code, such as "US" for an en_US locale, or an
                // empty string if the locale has no region; a stored "us" would match because the
                // comparison ignores case.
                String loc = getResources().getConfiguration().locale.getCountry();

                // Links are only enabled when the configured country matches the device locale
                if(locat.equalsIgnoreCase(loc))
                {
                    // The links are read only in the matching branch and are final so the
                    // anonymous listeners below can capture them.
                    final String link1 = dataSnapshot.child("link1").getValue().toString();
                    final String link2 = dataSnapshot.child("link2").getValue().toString();
                    con4.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // An empty stored link means no destination, so the toast is shown
                            // instead of launching play.
                            if (link1.equals(""))
                            {
                                Toast.makeText(ActivitySelectClup.this,"กำลังปรับปรุง", Toast.LENGTH_SHORT).show();
                            }
                            else
                            {
                                // play receives the link under the "url" key, and the fade
                                // transition is applied right after startActivity.
                                Intent intent = new Intent(ActivitySelectClup.this,play.class);
                                intent.putExtra("url",link1);
                                startActivity(intent);
                                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                            }
                        }
                    });
                    cons4.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (link2.equals(""))
                            {
                                Toast.makeText(ActivitySelectClup.this,"กำลังปรับปรุง", Toast.LENGTH_SHORT).show();
                            }
                            else
                            {
                                Intent intent = new Intent(ActivitySelectClup.this,play.class);
                                intent.putExtra("url",link2);
                                startActivity(intent);
                                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                            }
                        }
                    });
                }
                else
                {
                    // When the country does not match, both panels show the toast whatever links
                    // are stored.
                    con4.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Toast.makeText(ActivitySelectClup.this,"กำลังปรับปรุง", Toast.LENGTH_SHORT).show();
                        }
                    });
                    cons4.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Toast.makeText(ActivitySelectClup.this,"กำลังปรับปรุง", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // On a failed read the error is only logged, and both panels keep having no click
                // listener.
                Log.e("TESTCON",databaseError.getMessage());
            }
        });
    }

    /**
     * Opens play without a "url" extra; clickContact below does exactly the same.
     */
    public void clickPlay(View view)
    {
        Intent intent = new Intent(ActivitySelectClup.this,play.class);
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }
    public void clickContact(View view)
    {
        Intent intent = new Intent(ActivitySelectClup.this,play.class);
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }
}
