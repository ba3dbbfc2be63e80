/*
 * Shows a lobby list of rooms ranked by a score computed from each room's result history,
 * refreshed by polling a JSON endpoint every 3 seconds while the screen is visible. onResume
 * starts a Timer whose task hops to the UI thread and enqueues a Retrofit call. In the callback,
 * each table's records string goes to setData, which feeds it one character at a time into
 * calculate and fomularCal; these add to counters held in fields that setData resets for each
 * room. setData turns the counters into a shifted percentage, and the callback wraps each result
 * in a DataRoom, sorts the list descending and notifies the adapter that shares the rooms list.
 * Tapping a room, going back or pausing cancels the timer.
 */
package com.privora.slot.slotxo.flow.s03_choose_room;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.privora.slot.slotxo.Contract;
import com.privora.slot.slotxo.Model.DataRoom;
import com.privora.slot.slotxo.Model.HistModel;
import com.privora.slot.slotxo.R;
import com.privora.slot.slotxo.flow.s04_play.AdapterHist;
import com.privora.slot.slotxo.flow.s04_play.PlayActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;

public class LobbyActivity extends AppCompatActivity implements Contract {
    /**
     * The adapter holds this same list object, so it is only cleared and refilled in place on each
     * successful poll; assigning a new list here would leave the adapter showing the old one.
     */
    ArrayList<DataRoom> rooms = new ArrayList<>();
    ImageView mPos1, mPos2, mPos3, mPos4, mPos5, mPos6, mResult;
    ArrayList<String> arrStackWin = new ArrayList<>();
    ArrayList<String> arrAllHitory = new ArrayList<>();
    /**
     * One entry per table, appended by setData in the order the server lists the tables and
     * cleared at the start of each successful poll.
     */
    ArrayList<ModelRoom> arrayPercent = new ArrayList<>();
    /**
     * Entries are appended by fomularCal and nothing in this class clears the list, so it keeps
     * growing across rooms and polls.
     */
    ArrayList<HistModel> hist = new ArrayList<>();

    private int stackWin1, stackWin2, stackWin3, stackWin4, stackWin5;
    private AdapterHist adapterHistory;
    /**
     * totalFomular counts the steps counted by calculate and win counts the pattern matches found
     * by fomularCal; setData resets both to 0 for each room.
     */
    double totalFomular = 0;
    double win = 0;
    /**
     * Starts at 1 and goes up by one on each counted miss. setData does not reset it, so its value
     * carries from one room and poll into the next.
     */
    int lose = 1;
    int stackLoseAll = 0, stackLose = 0;
    TextView tvLose, tvTime, tvStackWin1, tvStackWin2, tvStackWin3, tvStackWin4;
    TextView tvPercent;
    RecyclerView recyclerViewHistory;
    int sizeLast = 0;
    private Adapter adapter;
    private Parcelable recyclerViewState;
    RecyclerView recyclerView;
    /**
     * Replaced by a new Timer on every resume and cancelled in onPause, onBackPressed and onClick.
     */
    Timer timer;

    private static final String TAG = "DUKE";

    LogService service;
    public class Datum {

        public Integer tableId;
        public String table_name;
        public String dealerName;
        public String records;
        public Integer remaining;
        public String cards;
        public String status;

    }

    /**
     * percent holds the shifted percentage computed in setData.
     */
    public static class ModelRoom {
        public String nameTable;
        public Integer percent;
    }

    public static class LogResponse {

        public String status;
        public List<Datum> data = null;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because Android rejects window features that are
        // requested after content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_lobby);
        recyclerView = findViewById(R.id.list_view);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getApplicationContext(), 1, GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(gridLayoutManager);
        // onResume replaces this adapter with a new one over the same rooms list before the first
        // poll runs.
        adapter = new Adapter(rooms, this, getApplicationContext());
        recyclerView.setAdapter(adapter);


        // Retrofit requires the base URL to end with a slash. The relative path in LogService
        // is resolved against it.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(System.getProperty("rooms.url", "https://rooms.example/database/"))
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        // Created once here and reused by getFromApi on every poll.
        service = retrofit.create(LogService.class);


    }

    /**
     * Retrofit generates the implementation. getLog sends a GET for the path relative to the base
     * URL, and Gson maps the JSON body onto LogResponse and Datum by field name.
     */
    public interface LogService {
        @GET("getlog_gclub.php")
        Call<LogResponse> getLog();
    }


    @Override
    public void onBackPressed() {
        // Stops polling before the activity finishes. The timer is non-null here because onResume
        // has already run.
        timer.cancel();
        super.onBackPressed();

    }

    @Override
    public void onClick(String name, String value, int position) {
        // Stops polling while PlayActivity is shown. The row position and name are passed as
        // extras under the keys "position" and "name".
        timer.cancel();
        Intent intent = new Intent(LobbyActivity.this, PlayActivity.class);
        intent.putExtra("position", position);
        intent.putExtra("name", name);
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    protected void onResume() {
        super.onResume();
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getApplicationContext(), 1, GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(gridLayoutManager);
        // The adapter is rebuilt on every resume but wraps the same rooms list that each poll
        // refills.
        adapter = new Adapter(rooms, this, getApplicationContext());
        recyclerView.setAdapter(adapter);
        timer = new Timer();
        // Polls immediately and then every 3000 ms. A new Timer is created on every resume, so
        // onPause cancels the old one.
        timer.scheduleAtFixedRate(new PollTask(), 0, 3000);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A cancelled Timer cannot be scheduled again, which is why onResume builds a new one
        // instead of restarting this one.
        timer.cancel();
    }

    private class PollTask extends TimerTask {

        @Override
        public void run() {
            // TimerTask runs on the Timer's own background thread. Posting to the UI thread,
            // together with Retrofit delivering Android callbacks on the main thread, keeps every
            // change to rooms and the adapter on the main thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    getFromApi();
                }
            });
        }
    }

    private void getFromApi() {
        service.getLog().enqueue(new Callback<LogResponse>() {
            @Override
            public void onResponse(Call<LogResponse> call, Response<LogResponse> response) {
                // Compares the status field in the response body with "200" as a string, ignoring
                // case. This is not the HTTP status code; an HTTP error leaves no body and shows the
                // maintenance toast too.
                if (response.body() != null && response.body().status.equalsIgnoreCase(String.valueOf(200))) {
                    // Both lists are emptied before the rebuild, so rooms ends up holding exactly
                    // one entry per table in the response.
                    rooms.clear();
                    arrayPercent.clear();
                    // Each call to setData resets the per-room counters first, so the results for
                    // one table do not include counts from the table before it.
                    for (Datum info : response.body().data) {
                        setData(info.records, info.table_name);
                    }

                    int indexTable = 0;
                    for (ModelRoom modelRoom : arrayPercent) {
                        DataRoom data = new DataRoom();
                        // index records the position before the sort below, so after sorting it
                        // keeps the order the server listed the rooms in.
                        data.index = indexTable;
                        indexTable++;
                        data.name = "Room : " + modelRoom.nameTable;
                        data.value = modelRoom.percent + "";
                        rooms.add(data);
                    }

                    Collections.sort(rooms, new Comparator<DataRoom>() {
                        @Override
                        public int compare(DataRoom o1, DataRoom o2) {
                            // Sorts descending by value compared as numbers, so "120" comes before
                            // "45".
                            return Integer.valueOf(o2.value).compareTo(Integer.valueOf(o1.value));
                        }
                    });
                    // Called once, after the sort, so the list redraws in the new ranked order.
                    adapter.notifyDataSetChanged();

                } else {
                    // Shows a fixed long toast when the body is missing or its status does not
                    // match; rooms keeps its previous contents.
                    Toast.makeText(getApplicationContext(), "\u0e02\u0e2d\u0e2d\u0e20\u0e31\u0e22\u0e40\u0e0b\u0e34\u0e1f\u0e01\u0e33\u0e25\u0e07\u0e1b\u0e23\u0e31\u0e1a\u0e1b\u0e23\u0e38\u0e07...", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<LogResponse> call, Throwable t) {
                // Network and parsing failures are only logged. The list keeps its last contents,
                // and the next timer tick sends the request again.
                Log.d(TAG, "onFailure: " + t.getMessage());
            }
        });
    }

    /**
     * calculate runs before fomularCal for each character. So whenever fomularCal counts a win,
     * calculate has already counted that same step in totalFomular, which keeps win at or below
     * totalFomular.
     */
    private void setData(String records, String name) {
        Log.d(TAG, "setData: " + name);
        arrStackWin.clear();
        arrAllHitory.clear();
        totalFomular = 0;
        win = 0;
        stackWin1 = 0;
        stackWin2 = 0;
        stackWin3 = 0;
        stackWin4 = 0;
        stackLoseAll = 0;
        stackLose = 0;

        char[] array = records.toCharArray();
        for (char c : array) {
            arrAllHitory.add(String.valueOf(c));
            calculate();
            fomularCal();
        }

        // With fewer than five records, or no step where calculate counted, both values are 0;
        // 0.0/0.0 is NaN, which casts to 0, giving 20 after the shift. Example: "bbbbbb" gives
        // totalFomular 2 (steps five and six) and win 1 (step six, bbbb), so (int)(1/2*100) is 50
        // and the stored percent is 70.
        int percent = (int) (win / totalFomular * 100);

        ModelRoom modelRoom = new ModelRoom();
        modelRoom.nameTable = name;
        // Shifts the percentage up by 20, so percent runs from 20 (no wins) to 120 (every hit a
        // win). For example, 25 becomes 45.
        modelRoom.percent = percent + 20;
        arrayPercent.add(modelRoom);

    }

    // Counts how often the last three results match one of the known patterns
    private void calculate() {
        // The eight branches cover every combination of "p" and "b" over the three newest results,
        // ignoring case. So totalFomular goes up by one whenever all three are p or b, and any
        // other character among them, such as "t", skips the step. Counting starts at the fifth
        // result because of the size > 4 check.
        int hit = 0;
        if (arrAllHitory.size() > 4 && arrAllHitory.size() != 0) {
            if (
                    arrAllHitory.get(arrAllHitory.size() - 1).equalsIgnoreCase("p") &&
                            arrAllHitory.get(arrAllHitory.size() - 2).equalsIgnoreCase("p") &&
                            arrAllHitory.get(arrAllHitory.size() - 3).equalsIgnoreCase("p")
            ) {
                hit = 1;
                totalFomular += hit;
            } else if (
                    arrAllHitory.get(arrAllHitory.size() - 1).equalsIgnoreCase("b") &&
                            arrAllHitory.get(arrAllHitory.size() - 2).equalsIgnoreCase("b") &&
                            arrAllHitory.get(arrAllHitory.size() - 3).equalsIgnoreCase("p")
            ) {
                hit = 1;
                totalFomular += hit;
            } else if (
                    arrAllHitory.get(arrAllHitory.size() - 1).equalsIgnoreCase("b") &&
                            arrAllHitory.get(arrAllHitory.size() - 2).equalsIgnoreCase("b") &&
                            arrAllHitory.get(arrAllHitory.size() - 3).equalsIgnoreCase("b")
            ) {
                hit = 1;
                totalFomular += hit;
            } else if (
                    arrAllHitory.get(arrAllHitory.size() - 1).equalsIgnoreCase("p") &&
                            arrAllHitory.get(arrAllHitory.size() - 2).equalsIgnoreCase("b") &&
                            arrAllHitory.get(arrAllHitory.size() - 3).equalsIgnoreCase("b")
            ) {
                hit = 1;
                totalFomular += hit;
            } else if (
                    arrAllHitory.get(arrAllHitory.size() - 1).equalsIgnoreCase("p") &&
                            arrAllHitory.get(arrAllHitory.size() - 2).equalsIgnoreCase("p") &&
                            arrAllHitory.get(arrAllHitory.size() - 3).equalsIgnoreCase("b")
            ) {
                hit = 1;
                totalFomular += hit;
            } else if (
                    arrAllHitory.get(arrAllHitory.size() - 1).equalsIgnoreCase("b") &&
                            arrAllHitory.get(arrAllHitory.size() - 2).equalsIgnoreCase("p") &&
                            arrAllHitory.get(arrAllHitory.size() - 3).equalsIgnoreCase("b")
            ) {
                hit = 1;
                totalFomular += hit;
            } else if (
                    arrAllHitory.get(arrAllHitory.size() - 1).equalsIgnoreCase("p") &&
                            arrAllHitory.get(arrAllHitory.size() - 2).equalsIgnoreCase("b") &&
                            arrAllHitory.get(arrAllHitory.size() - 3).equalsIgnoreCase("p")
            ) {
                hit = 1;
                totalFomular += hit;
            } else if (
                    arrAllHitory.get(arrAllHitory.size() - 1).equalsIgnoreCase("b") &&
                            arrAllHitory.get(arrAllHitory.size() - 2).equalsIgnoreCase("p") &&
                            arrAllHitory.get(arrAllHitory.size() - 3).equalsIgnoreCase("p")
            ) {
                hit = 1;
                totalFomular += hit;
            }

        }

    }

    // Counts wins on four-result patterns and records a loss after four misses in a row
    private void fomularCal() {

        // Runs only from the sixth result onward. Each pattern is read newest first: get(size - 1)
        // is the result just added.
        if (arrAllHitory.size() > 5 && arrAllHitory.size() != 0) {
            int hit = 0;
            if (
                    arrAllHitory.get(arrAllHitory.size() - 1).equalsIgnoreCase("p") &&
                            arrAllHitory.get(arrAllHitory.size() - 2).equalsIgnoreCase("p") &&
                            arrAllHitory.get(arrAllHitory.size() - 3).equalsIgnoreCase("p") &&
                            arrAllHitory.get(arrAllHitory.size() - 4).equalsIgnoreCase("p")
            ) {
                // On a match, win goes up by one and a history entry records the current lose
                // count over 4, for example "2/4" after one miss. lose then goes back to 1, and
                // the return skips the miss counting below.
                hit = 1;
                win += hit;
                HistModel e = new HistModel();
                e.answer = true;
                e.detail = lose + "/" + 4;
                hist.add(e);
                lose = 1;
                return;
            } else if (
                    arrAllHitory.get(arrAllHitory.size() - 1).equalsIgnoreCase("p") &&
                            arrAllHitory.get(arrAllHitory.size() - 2).equalsIgnoreCase("b") &&
                            arrAllHitory.get(arrAllHitory.size() - 3).equalsIgnoreCase("b") &&
                            arrAllHitory.get(arrAllHitory.size() - 4).equalsIgnoreCase("p")
            ) {
                hit = 1;
                win += hit;
                HistModel e = new HistModel();
                e.answer = true;
                e.detail = lose + "/" + 4;
                hist.add(e);
                lose = 1;
                return;
            } else if (
                    arrAllHitory.get(arrAllHitory.size() - 1).equalsIgnoreCase("b") &&
                            arrAllHitory.get(arrAllHitory.size() - 2).equalsIgnoreCase("b") &&
                            arrAllHitory.get(arrAllHitory.size() - 3).equalsIgnoreCase("b") &&
                            arrAllHitory.get(arrAllHitory.size() - 4).equalsIgnoreCase("b")
            ) {
                hit = 1;
                win += hit;
                HistModel e = new HistModel();
                e.answer = true;
                e.detail = lose + "/" + 4;
                hist.add(e);
                lose = 1;
                return;
            } else if (
                    arrAllHitory.get(arrAllHitory.size() - 1).equalsIgnoreCase("b") &&
                            arrAllHitory.get(arrAllHitory.size() - 2).equalsIgnoreCase("p") &&
                            arrAllHitory.get(arrAllHitory.size() - 3).equalsIgnoreCase("b") &&
                            arrAllHitory.get(arrAllHitory.size() - 4).equalsIgnoreCase("b")
            ) {
                hit = 1;
                win += hit;
                HistModel e = new HistModel();
                e.answer = true;
                e.detail = lose + "/" + 4;
                hist.add(e);
                lose = 1;
                return;
            } else if (
                    arrAllHitory.get(arrAllHitory.size() - 1).equalsIgnoreCase("b") &&
                            arrAllHitory.get(arrAllHitory.size() - 2).equalsIgnoreCase("p") &&
                            arrAllHitory.get(arrAllHitory.size() - 3).equalsIgnoreCase("p") &&
                            arrAllHitory.get(arrAllHitory.size() - 4).equalsIgnoreCase("b")
            ) {
                hit = 1;
                win += hit;
                HistModel e = new HistModel();
                e.answer = true;
                e.detail = lose + "/" + 4;
                hist.add(e);
                lose = 1;
                return;
            } else if (
                    arrAllHitory.get(arrAllHitory.size() - 1).equalsIgnoreCase("p") &&
                            arrAllHitory.get(arrAllHitory.size() - 2).equalsIgnoreCase("b") &&
                            arrAllHitory.get(arrAllHitory.size() - 3).equalsIgnoreCase("p") &&
                            arrAllHitory.get(arrAllHitory.size() - 4).equalsIgnoreCase("b")
            ) {
                hit = 1;
                win += hit;
                HistModel e = new HistModel();
                e.answer = true;
                e.detail = lose + "/" + 4;
                hist.add(e);
                lose = 1;
                return;
            } else if (
                    arrAllHitory.get(arrAllHitory.size() - 1).equalsIgnoreCase("b") &&
                            arrAllHitory.get(arrAllHitory.size() - 2).equalsIgnoreCase("p") &&
                            arrAllHitory.get(arrAllHitory.size() - 3).equalsIgnoreCase("b") &&
                            arrAllHitory.get(arrAllHitory.size() - 4).equalsIgnoreCase("p")
            ) {
                hit = 1;
                win += hit;
                HistModel e = new HistModel();
                e.answer = true;
                e.detail = lose + "/" + 4;
                hist.add(e);
                lose = 1;
                return;
            } else if (
                    arrAllHitory.get(arrAllHitory.size() - 1).equalsIgnoreCase("p") &&
                            arrAllHitory.get(arrAllHitory.size() - 2).equalsIgnoreCase("b") &&
                            arrAllHitory.get(arrAllHitory.size() - 3).equalsIgnoreCase("p") &&
                            arrAllHitory.get(arrAllHitory.size() - 4).equalsIgnoreCase("p")
            ) {
                hit = 1;
                win += hit;
                HistModel e = new HistModel();
                e.answer = true;
                e.detail = lose + "/" + 4;
                hist.add(e);
                lose = 1;
                return;
            }
            // If any of the four newest results is "t", the step counts as neither a win nor a
            // miss, and the empty block leaves lose unchanged.
            if (arrAllHitory.get(arrAllHitory.size() - 2).equalsIgnoreCase("t") ||
                    arrAllHitory.get(arrAllHitory.size() - 3).equalsIgnoreCase("t") ||
                    arrAllHitory.get(arrAllHitory.size() - 4).equalsIgnoreCase("t") ||
                    arrAllHitory.get(arrAllHitory.size() - 1).equalsIgnoreCase("t")) {

            } else {
                // A miss moves lose from 1 through 2, 3 and 4 to 5. Reaching 5 means four misses
                // in a row since the last reset: a "4/4" loss entry is recorded, lose goes back to
                // 1 and stackLose goes up by one.
                lose += 1;
                if (lose >= 5) {
                    HistModel e = new HistModel();
                    e.answer = false;
                    e.detail = "4/4";
                    hist.add(e);
                    lose = 1;
                    stackLose += 1;
                }
            }

        }
    }
}
