/*
 * Application subclass that, at process start, reads the "SlotXO" node once from a Firebase
 * Realtime Database and starts OneSignal push notifications only when the stored "City" value
 * equals the device locale's country code, ignoring case. The read is asynchronous, so OneSignal
 * starts some time after onCreate returns, and not at all if the read fails or the values differ.
 */
package com.privora.slot.slotxo;

import android.app.Application;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.onesignal.OneSignal;

public class OneSignalMsg extends Application
{
    @Override
    public void onCreate() {
        super.onCreate();

        DatabaseReference mRootRef;
        mRootRef = FirebaseDatabase.getInstance("https://demo-database.example/").getReference();

        mRootRef.child("SlotXO").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                // Both compared values are logged, under TESTCON and COMP, to show why
                // initialisation did or did not happen.
                String locat = dataSnapshot.child("City").getValue().toString();
                Log.e("TESTCON","locat : "+ locat);
                String loc = getResources().getConfiguration().locale.getCountry();
                Log.d("COMP",loc+" = "+locat);
                // Push notifications are only initialised for the configured country
                if (loc.equalsIgnoreCase(locat))
                {
                    // Notifications that arrive while the app is in the foreground are still shown
                    // as notifications, and the device unsubscribes when the user turns
                    // notifications off.
                    OneSignal.startInit(OneSignalMsg.this)
                            .inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification)
                            .unsubscribeWhenNotificationsAreDisabled(true)
                            .init();

                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Log.e("TESTCON",databaseError.getMessage());
            }
        });

    }
}
