/*
 * Runs the lobby and room screens against a MockWebServer whose replies come from the shared
 * bodies queue, with rooms.url and backend.url pointing at its /database/ path. Each test starts
 * with the three-table default from threeTables and may replace it with serveBodies. Every
 * activity a test opens is recorded so that closeAll can press Back on it, because a screen still
 * polling would take the next test's replies. The expected values come from the win chances worked
 * out for the record strings below. lobbyList and Wait.until pump the looper until the app's
 * background replies appear on screen.
 */
package com.privora.slot.slotxo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieCompositionFactory;
import com.privora.slot.slotxo.flow.s03_choose_room.LobbyActivity;
import com.privora.slot.slotxo.flow.s04_play.PlayActivity;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** The room lobby and the room screen, with getlog_gclub.php served from this machine. */
@RunWith(RobolectricTestRunner.class)
public class RoomsTest {
    static MockWebServer server;
    /** The bodies of the next polls, "" for an HTTP error; the last one answers every later poll. */
    static final Deque<String> bodies = new ArrayDeque<>();

    // Worked by hand from LobbyActivity's rules: in "ppppppp" the last three results match a
    // pattern at the 5th, 6th and 7th result (3 hits) and the last four win at the 6th and 7th
    // (2 wins), so the chance is (int) (2 / 3 * 100) + 20 = 86.
    static final String GREEN = "ppppppp";
    /**
     * By GREEN's formula this is (int) (1 / 2 * 100) + 20 = 70, and RED's 0 wins give 0 + 20 = 20.
     */
    static final String YELLOW = "tppppp"; // 1 win of 2 hits: 70, the top of the yellow band
    static final String RED = "pppppb"; // no win in 2 hits: 20

    static String table(String name, String records, int remaining) {
        return "{\"table_name\":\"" + name + "\",\"tableName\":\"" + name + "\",\"records\":\"" + records
                + "\",\"remaining\":" + remaining + "}";
    }

    static String body(String status, String... tables) {
        return "{\"status\":\"" + status + "\",\"data\":[" + String.join(",", tables) + "]}";
    }

    @BeforeClass
    public static void serve() throws Exception {
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Synchronized because the dispatcher runs on the server's thread while
                // serveBodies refills the queue from the test thread.
                synchronized (bodies) {
                    if (!request.getPath().equals("/database/getlog_gclub.php")) {
                        return new MockResponse().setResponseCode(404);
                    }
                    // Polling only while more than one body is left keeps the last one for every
                    // later request: with [a, b] the requests get a, b, b, b.
                    String next = bodies.size() > 1 ? bodies.poll() : bodies.peek();
                    // An empty body stands for an HTTP 500; a body whose status field is "500"
                    // still arrives as HTTP 200.
                    return next.isEmpty() ? new MockResponse().setResponseCode(500) : new MockResponse().setBody(next);
                }
            }
        });
        server.start();
        // Both properties end in /database/, so the app's requests reach the getlog_gclub.php path
        // that the dispatcher answers.
        System.setProperty("rooms.url", server.url("/database/").toString());
        System.setProperty("backend.url", server.url("/database/").toString());
    }

    @AfterClass
    public static void stop() throws Exception {
        System.setProperty("rooms.url", "http://127.0.0.1:1/");
        System.setProperty("backend.url", "http://127.0.0.1:1/");
        server.shutdown();
    }

    /** Activities that a test opened: Back stops the polling of those still open. */
    final List<Activity> opened = new ArrayList<>();

    LobbyActivity lobby() {
        LobbyActivity lobby = Robolectric.buildActivity(LobbyActivity.class).setup().get();
        opened.add(lobby);
        return lobby;
    }

    @After
    public void closeAll() {
        for (Activity activity : opened) {
            // Back is what stops a screen's polling, as the tests below check; a screen left
            // polling would draw the next test's bodies from the shared queue.
            activity.onBackPressed();
        }
    }

    @Before
    public void threeTables() {
        // The server order T2, T3, T1 differs from the lobby's order by chance, so both the
        // sorting and the position extra get tested.
        serveBodies(body("200", table("T2", YELLOW, 5), table("T3", RED, 5), table("T1", GREEN, 5)));
    }

    static void serveBodies(String... next) {
        synchronized (bodies) {
            bodies.clear();
            bodies.addAll(Arrays.asList(next));
        }
    }

    static String text(RecyclerView list, int row, int id) {
        // findViewHolderForAdapterPosition gives null for a row not yet laid out, so callers first
        // wait for the rows.
        return ((TextView) list.findViewHolderForAdapterPosition(row).itemView.findViewById(id)).getText().toString();
    }

    static RecyclerView lobbyList(LobbyActivity lobby, final String firstRow) throws Exception {
        final RecyclerView list = lobby.findViewById(R.id.list_view);
        // The count check comes first, so text is never called before three rows exist; the first
        // row's name tells which poll the list shows.
        Wait.until(() -> list.getChildCount() == 3 && text(list, 0, R.id.tvRoom).equals(firstRow));
        return list;
    }

    /** No request reaches the server for longer than one polling period. */
    static void assertNoMorePolls(long periodMillis) throws Exception {
        // One pass flushes what is already due before the count is taken.
        Wait.until(() -> true);
        int before = server.getRequestCount();
        long end = System.currentTimeMillis() + periodMillis + 500;
        // This waits by the wall clock while Wait keeps running the looper, so any poll due within
        // the period would have been sent.
        Wait.until(() -> System.currentTimeMillis() > end);
        assertEquals(before, server.getRequestCount());
    }

    @Test
    public void lobbyListsTheRoomsByChanceWithTheirBand() throws Exception {
        LobbyActivity lobby = lobby();
        final RecyclerView list = lobbyList(lobby, "Room : T1");
        Context context = lobby.getApplicationContext();
        // Rows are in falling order of chance, with T1 at 86 first even though the server lists it
        // last.
        String[][] rows = {
                {"Room : T1", "โอกาสชนะ : 86 %", "สถานะ : เเนะนำให้เล่น", "play_green.json"},
                {"Room : T2", "โอกาสชนะ : 70 %", "สถานะ : พอเล่นได้", "play_yellow.json"},
                {"Room : T3", "โอกาสชนะ : 20 %", "สถานะ : ไม่เเนะนำให้เล่น", "play_red.json"}};
        int[] colours = {R.color.Green, R.color.gradientLightYellow, R.color.red};
        for (int i = 0; i < 3; i++) {
            assertEquals(rows[i][0], text(list, i, R.id.tvRoom));
            assertEquals(rows[i][1], text(list, i, R.id.tvPercent));
            assertEquals(rows[i][2], text(list, i, R.id.tvDetailRoom));
            TextView status = list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.tvDetailRoom);
            assertEquals(context.getColor(colours[i]), status.getCurrentTextColor());
            final LottieAnimationView animation =
                    list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.animation_view);
            // The composition arrives later than the row, so each one is awaited before comparing.
            Wait.until(() -> animation.getComposition() != null);
            // Each placeholder animation is a solid of its own colour, which toString shows.
            assertEquals(LottieCompositionFactory.fromAssetSync(context, rows[i][3]).getValue().toString(),
                    animation.getComposition().toString());
        }
    }

    @Test
    public void lobbyKeepsItsListOnMaintenanceAndRedrawsEveryRowOnTheNextPoll() throws Exception {
        // Served in turn: an HTTP 500, the default tables, a status of "500", then the tables with
        // T1 and T3 swapped, which answers every later poll.
        serveBodies("", body("200", table("T2", YELLOW, 5), table("T3", RED, 5), table("T1", GREEN, 5)),
                body("500"),
                body("200", table("T2", YELLOW, 5), table("T3", GREEN, 5), table("T1", RED, 5)));
        LobbyActivity lobby = lobby();
        RecyclerView list = lobbyList(lobby, "Room : T1");
        // Two toasts are expected by then, and the list must still show the last good answer
        // rather than be cleared.
        Wait.until(() -> ShadowToast.shownToastCount() == 2);
        assertEquals("ขออภัยเซิฟกำลงปรับปรุง...", ShadowToast.getTextOfLatestToast());
        assertEquals("Room : T1", text(list, 0, R.id.tvRoom));
        assertEquals(3, list.getChildCount());

        // The swapped answer makes T3 86 and T1 20, so every row's text has to change.
        lobbyList(lobby, "Room : T3");
        String[] rows = {"Room : T3 86", "Room : T2 70", "Room : T1 20"};
        for (int i = 0; i < 3; i++) {
            // replaceAll keeps only the digits of the percent text.
            assertEquals(rows[i], text(list, i, R.id.tvRoom) + " " + text(list, i, R.id.tvPercent).replaceAll("\\D", ""));
        }
    }

    @Test
    public void lobbyLogsAFailedPoll() throws Exception {
        // Nothing listens on this address, so the lobby's request fails at the connection and the
        // failure is logged.
        System.setProperty("rooms.url", "http://127.0.0.1:1/");
        try {
            lobby();
            Wait.until(() -> !ShadowLog.getLogsForTag("DUKE").isEmpty());
            assertEquals("onFailure: ", ShadowLog.getLogsForTag("DUKE").get(0).msg.substring(0, 11));
        } finally {
            // Restored in finally, so later tests still reach the server.
            System.setProperty("rooms.url", server.url("/database/").toString());
        }
    }

    @Test
    public void lobbyPollsOnlyWhileShownAndStopsOnBack() throws Exception {
        ActivityController<LobbyActivity> controller = Robolectric.buildActivity(LobbyActivity.class).setup();
        LobbyActivity lobby = controller.get();
        opened.add(lobby);
        lobbyList(lobby, "Room : T1");
        // While paused, the lobby must send nothing for a full period; 3000 ms is taken as at
        // least one lobby period.
        controller.pause();
        assertNoMorePolls(3000);
        controller.resume();
        int before = server.getRequestCount();
        // Resuming has to bring a new request.
        Wait.until(() -> server.getRequestCount() > before);
        lobby.onBackPressed();
        assertNoMorePolls(3000);
    }

    @Test
    public void tapOnARoomOpensItWithItsIndexInTheServersList() throws Exception {
        LobbyActivity lobby = lobby();
        RecyclerView list = lobbyList(lobby, "Room : T1");
        // Row 0 is T1 after sorting, and the click target is its animation view.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.animation_view).performClick();
        Intent intent = shadowOf(lobby).getNextStartedActivity();
        assertEquals(PlayActivity.class.getName(), intent.getComponent().getClassName());
        // 2 is T1's index in the server's list T2, T3, T1, not its row in the lobby.
        assertEquals(2, intent.getIntExtra("position", -1));
        assertEquals("Room : T1", intent.getStringExtra("name"));
        // Only the intent was recorded and no room activity was built, so any request now would
        // come from the lobby.
        assertNoMorePolls(3000);
    }

    static int image(View view) {
        // Robolectric's drawable shadow gives the resource id the drawable was loaded from.
        return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
    }

    ActivityController<PlayActivity> roomController() {
        // Position 1 is T3 in every list these tests serve, and the name is shown unchanged.
        Intent intent = new Intent().putExtra("position", 1).putExtra("name", "Room : T3");
        ActivityController<PlayActivity> controller = Robolectric.buildActivity(PlayActivity.class, intent).setup();
        opened.add(controller.get());
        return controller;
    }

    PlayActivity room() {
        return roomController().get();
    }

    @Test
    public void roomShowsItsTableAndRedrawsOnlyWhenRecordsGrow() throws Exception {
        // For "ptppppbpppbbb": 9 pattern hits; wins at the 6th result (1st attempt) and the 8th
        // (2nd attempt); four misses in a row end at the 12th; the 13th is a miss: 2 of 4.
        String records = "ptppppbpppbbb";
        // Both answers carry the same 13 records; only remaining drops from 20 to 9.
        serveBodies(body("200", table("T2", GREEN, 30), table("T3", records, 20)),
                body("200", table("T2", GREEN, 30), table("T3", records, 9)));
        final PlayActivity room = room();
        final TextView time = room.findViewById(R.id.tvTime);
        // tvTime shows remaining, so its text tells which answer has been drawn.
        Wait.until(() -> time.getText().toString().equals("20 วินาที"));
        // One more pass lets the grid and the history finish laying out.
        Wait.until(() -> true);
        assertEquals("Room : T3", ((TextView) room.findViewById(R.id.tv_detail_name)).getText().toString());
        RecyclerView grid = room.findViewById(R.id.list_view);
        RecyclerView.Adapter<?> cells = grid.getAdapter();
        assertEquals(13, cells.getItemCount());
        assertEquals(R.drawable.player, image(grid.findViewHolderForAdapterPosition(0).itemView));
        assertEquals(R.drawable.tie, image(grid.findViewHolderForAdapterPosition(1).itemView));
        // Cells 0, 1 and 6 are the records' p, t and b; img_result shows the last record, a b.
        assertEquals(R.drawable.banker, image(grid.findViewHolderForAdapterPosition(6).itemView));
        assertEquals(R.drawable.banker, image(room.findViewById(R.id.img_result)));
        String[] shown = {"2/4 ครั้ง", "42 %", "1 ครั้ง", "1 ครั้ง", "0 ครั้ง", "0 ครั้ง"};
        int[] ids = {R.id.tvLose, R.id.tvPercent, R.id.tvWin1, R.id.tvWin2, R.id.tvWin3, R.id.tvWin4};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(shown[i], ((TextView) room.findViewById(ids[i])).getText().toString());
        }
        RecyclerView history = room.findViewById(R.id.recycleViewHistory);
        String[][] rows = {{"ไม้ : 1", "1/4"}, {"ไม้ : 2", "2/4"}, {"ไม้ : 3", "4/4"}};
        int[] answers = {R.drawable.rigth, R.drawable.rigth, R.drawable.wrong};
        assertEquals(3, history.getChildCount());
        for (int i = 0; i < 3; i++) {
            assertEquals(rows[i][0], text(history, i, R.id.tvPos));
            assertEquals(rows[i][1], text(history, i, R.id.tvDetail));
            assertEquals(answers[i], image(history.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.tvAnswer)));
        }

        Wait.until(() -> time.getText().toString().equals("9 วินาที"));
        Wait.until(() -> true);
        // The grid keeps the same adapter when the record count has not grown.
        assertSame(cells, grid.getAdapter());
        // The history keeps its rows through a relayout, as a scroll of it makes.
        history.requestLayout();
        Wait.until(() -> true);
        assertEquals(3, history.getChildCount());
        assertEquals("2/4", text(history, 1, R.id.tvDetail));
    }

    @Test
    public void roomKeepsItsTableWhenAPollFailsOrLacksTheRoom() throws Exception {
        // After the good answer come an HTTP 500, a status of "500", and a list holding only T2,
        // where index 1 no longer exists; the last one repeats.
        serveBodies(body("200", table("T2", GREEN, 30), table("T3", GREEN, 20)), "", body("500"),
                body("200", table("T2", GREEN, 30)));
        PlayActivity room = room();
        final TextView time = room.findViewById(R.id.tvTime);
        Wait.until(() -> time.getText().toString().equals("20 วินาที"));
        int before = server.getRequestCount();
        // Four more requests cover each of the three bad answers at least once.
        Wait.until(() -> server.getRequestCount() >= before + 4);
        Wait.until(() -> true);
        // The time from the last good answer stays on screen.
        assertEquals("20 วินาที", time.getText().toString());
    }

    @Test
    public void roomStopsPollingOnBackAndWhenDestroyed() throws Exception {
        PlayActivity room = room();
        final TextView time = room.findViewById(R.id.tvTime);
        Wait.until(() -> time.getText().length() > 0);
        room.onBackPressed();
        // 1000 ms is taken as at least one room polling period.
        assertNoMorePolls(1000);

        ActivityController<PlayActivity> recreated = roomController();
        final TextView shown = recreated.get().findViewById(R.id.tvTime);
        Wait.until(() -> shown.getText().length() > 0);
        // Destroying the activity must also stop its polling, without Back.
        recreated.pause().stop().destroy();
        assertNoMorePolls(1000);
    }
}
