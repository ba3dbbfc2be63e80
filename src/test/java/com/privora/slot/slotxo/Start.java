/*
 * Prints rather than asserts. A MockWebServer maps every request path onto a file under
 * stubs/data, and the same three URL properties the other tests use are pointed at it. The test
 * follows the launcher intent through the splash screen to the club screen, printing each screen
 * once it has settled and then every log line recorded since start.
 */
package com.privora.slot.slotxo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;



import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Starts the app as Android would, with Robolectric as its host: serves stubs/data/ from this
 * machine, opens the launcher activity and the one it hands over to, and prints each screen and
 * what the app logged. Run it with {@code mvn -B test -Dtest=Start}.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "th-rTH")
public class Start {
    @BeforeClass
    public static void serve() throws Exception {
        // A relative path resolves against the working directory, so the run must start where
        // stubs/ sits.
        final File data = new File("stubs/data");
        MockWebServer server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // The encoded path is appended as it is: /database/getlog_gclub.php reads
                // stubs/data/database/getlog_gclub.php, and any query string is dropped.
                File file = new File(data, request.getRequestUrl().encodedPath());
                try {
                    return new MockResponse().setBody(new String(Files.readAllBytes(file.toPath()), "UTF-8"));
                } catch (Exception e) {
                    // A missing file, or a path naming a directory such as /, fails to read and
                    // answers 404.
                    return new MockResponse().setResponseCode(404);
                }
            }
        });
        server.start();
        String url = server.url("/").toString();
        System.setProperty("firebase.url", url);
        System.setProperty("rooms.url", url + "database/");
        System.setProperty("backend.url", url + "database/");
    }

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        final Activity splash = open(launch);
        print(splash);
        // The splash hands over only once it is finishing, so its next started activity is taken
        // after that.
        Wait.until(() -> splash.isFinishing());
        final ActivitySelectClup club = (ActivitySelectClup) open(shadowOf(splash).getNextStartedActivity());
        // The club screen is printed only after the database answer has given con4 its listener.
        Wait.until(() -> club.con4.hasOnClickListeners());
        print(club);
        System.out.println("-- logged:");
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            System.out.println(item.tag + ": " + item.msg);
        }
    }

    private static Activity open(Intent intent) throws Exception {
        // The class comes from the intent, so the launcher activity is never named here.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void print(Activity activity) {
        System.out.println("-- screen " + activity.getClass().getName());
        texts(activity.getWindow().getDecorView());
    }

    private static void texts(View view) {
        // Hidden TextViews print nothing, and the children of a hidden group fail isShown too, so
        // only visible text appears, in tree order.
        if (view instanceof TextView && view.isShown()) {
            System.out.println("   " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
