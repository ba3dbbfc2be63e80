/*
 * Boots the app under Robolectric and answers its Firebase read from a MockWebServer. The
 * firebase.url property sends the stub's GET of /SlotXO.json there, and the static node field
 * chooses between the node JSON and a 500 reply. The class runs as a Thai device, which matches
 * the node's City; two tests switch to a US device to check that push setup and the club entries
 * are then held back. Tests wait with Wait.until for the read to land before they click or assert,
 * seen either as a log line or as con4 gaining a click listener.
 */
package com.privora.slot.slotxo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.privora.slot.slotxo.flow.s03_choose_room.LobbyActivity;
import com.privora.slot.slotxo.flow.s05_play.play;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** App start and the club screen, with the database node served from this machine. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "th-rTH")
public class ClubTest {
    static final String LINK = "http://127.0.0.1:1/club";
    /**
     * link1 holds LINK and link2 is empty, which the entry test expects to become a page for con4
     * and the toast for cons4.
     */
    static final String NODE = "{\"City\":\"th\",\"link1\":\"" + LINK + "\",\"link2\":\"\"}";
    static MockWebServer server;
    /**
     * The server's dispatcher thread reads this field while the test thread writes it, hence
     * volatile; null makes every read fail.
     */
    static volatile String node = NODE;

    @BeforeClass
    public static void serve() throws Exception {
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // The 500 body "down" is what the DatabaseReference stub folds into the message
                // "HTTP 500 down" that aFailedReadIsLoggedAndTheEntriesDoNothing checks.
                if (!request.getPath().equals("/SlotXO.json") || node == null) {
                    return new MockResponse().setResponseCode(500).setBody("down");
                }
                return new MockResponse().setBody(node);
            }
        });
        server.start();
        // This is set before any test runs, so the application Robolectric creates for each test
        // already reads from this server.
        System.setProperty("firebase.url", server.url("/").toString());
    }

    @AfterClass
    public static void stop() throws Exception {
        System.setProperty("firebase.url", "http://127.0.0.1:1/");
        server.shutdown();
    }

    private static ActivitySelectClup clubScreen() throws Exception {
        final ActivitySelectClup club = Robolectric.buildActivity(ActivitySelectClup.class).setup().get();
        // A listener on con4 marks that the read has been answered; after a failed read the
        // entries are expected to get none.
        Wait.until(() -> club.con4.hasOnClickListeners());
        return club;
    }

    @Test
    public void appStartSetsUpPushWhenCityIsTheDeviceCountry() throws Exception {
        // No activity is built here, so the OneSignal line has to come from app start alone.
        Wait.until(() -> !ShadowLog.getLogsForTag("OneSignal").isEmpty());
        assertEquals("init: inFocusDisplaying=Notification, unsubscribeWhenNotificationsAreDisabled=true",
                ShadowLog.getLogsForTag("OneSignal").get(0).msg);
    }

    @Test
    @Config(qualifiers = "en-rUS")
    public void appStartInAnotherCountrySetsUpNoPush() throws Exception {
        Wait.until(() -> !ShadowLog.getLogsForTag("COMP").isEmpty());
        // The log pairs the device's country with the node's City; when they differ, no OneSignal
        // init may follow.
        assertEquals("US = th", ShadowLog.getLogsForTag("COMP").get(0).msg);
        assertTrue(ShadowLog.getLogsForTag("OneSignal").isEmpty());
    }

    @Test
    public void entryWithALinkOpensItsPageAndAnEmptyOneShowsTheToast() throws Exception {
        ActivitySelectClup club = clubScreen();
        club.con4.performClick();
        // getNextStartedActivity removes the intent it returns, so the null checked below proves
        // cons4 started nothing.
        Intent intent = shadowOf(club).getNextStartedActivity();
        assertEquals(play.class.getName(), intent.getComponent().getClassName());
        play page = Robolectric.buildActivity(play.class, intent).setup().get();
        // The WebView shadow records the URL without fetching it, so LINK needs no server.
        assertEquals(LINK, shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());

        club.cons4.performClick();
        assertEquals("กำลังปรับปรุง", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(club).getNextStartedActivity());
    }

    @Test
    @Config(qualifiers = "en-rUS")
    public void inAnotherCountryBothEntriesShowTheToast() throws Exception {
        ActivitySelectClup club = clubScreen();
        club.con4.performClick();
        club.cons4.performClick();
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("กำลังปรับปรุง", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(club).getNextStartedActivity());
    }

    @Test
    public void aFailedReadIsLoggedAndTheEntriesDoNothing() throws Exception {
        // The app's own read logs its City first.
        Wait.until(() -> ShadowLog.getLogsForTag("TESTCON").size() == 1);
        // The switch happens only after the first TESTCON line, so the application's read has
        // already been served and only this activity's read fails.
        node = null;
        try {
            final ActivitySelectClup club = Robolectric.buildActivity(ActivitySelectClup.class).setup().get();
            Wait.until(() -> ShadowLog.getLogsForTag("TESTCON").size() == 2);
            assertEquals("HTTP 500 down", ShadowLog.getLogsForTag("TESTCON").get(1).msg);
            assertFalse(club.con4.hasOnClickListeners());
            assertFalse(club.cons4.hasOnClickListeners());
        } finally {
            // node is static and outlives the test, so it is restored even when an assertion
            // fails.
            node = NODE;
        }
    }

    @Test
    public void playButtonOpensTheLobbyThroughPlay() throws Exception {
        ActivitySelectClup club = Robolectric.buildActivity(ActivitySelectClup.class).setup().get();
        club.findViewById(R.id.btn_play).performClick();
        Intent intent = shadowOf(club).getNextStartedActivity();
        assertEquals(play.class.getName(), intent.getComponent().getClassName());
        assertFalse(intent.hasExtra("url"));
        play page = Robolectric.buildActivity(play.class, intent).setup().get();
        assertEquals(LobbyActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        assertTrue(page.isFinishing());
    }

    @Test
    public void contactButtonOpensPlayWithoutALink() throws Exception {
        ActivitySelectClup club = Robolectric.buildActivity(ActivitySelectClup.class).setup().get();
        club.findViewById(R.id.btn_contact).performClick();
        Intent intent = shadowOf(club).getNextStartedActivity();
        assertEquals(play.class.getName(), intent.getComponent().getClassName());
        // As with btn_play, play gets no url here and so opens the lobby rather than a page.
        assertFalse(intent.hasExtra("url"));
    }
}
