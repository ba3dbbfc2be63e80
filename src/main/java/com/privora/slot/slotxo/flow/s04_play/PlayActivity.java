/*
 * Polls a remote log every second, takes the records string of the table at the position passed in
 * the intent, and replays it one character at a time through a three-record suggestion rule and a
 * four-record scoring rule. onCreate binds the views, builds the Retrofit service and starts a
 * Timer whose PollTask posts getFromApi to the UI thread. When a poll sees a longer records string
 * than last time, setData resets the shared counters and result list, then calls calculate and
 * fomularCal once per character; both read and write results, hist, win, lose and totalFomular.
 * The views show the final suggestion image, the current attempt count, a percentage and
 * per-attempt win tallies, and the timer is cancelled on back press and on destroy.
 */
package com.privora.slot.slotxo.flow.s04_play;

import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.privora.slot.slotxo.Model.HistModel;
import com.privora.slot.slotxo.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;

public class PlayActivity extends AppCompatActivity {

    private static final String TAG = "DUKE";
    RecyclerView recyclerView;

    RecyclerView recyclerViewHistory;

    ImageView mResult;

    TextView tvTime;

    TextView tvLose;

    TextView tvPercent;

    TextView tvStackWin1;

    TextView tvStackWin2;

    TextView tvStackWin3;

    TextView tvStackWin4;

    TextView tvNameRoom;

    ImageView mPos1;

    ImageView mPos2;

    ImageView mPos3;

    ImageView mPos4;

    ImageView mPos5;

    ImageView mPos6;

    /**
     * One single-character string per replayed record; calculate and fomularCal read its tail,
     * newest record at index size - 1.
     */
    ArrayList<String> results = new ArrayList<>();
    ArrayList<String> arrStackWin = new ArrayList<>();
    ArrayList<Integer> arrayPercent = new ArrayList<>();
    /**
     * Index into the response's data list, taken from the "position" extra and 1 when that extra
     * is absent.
     */
    private int pos;


    /**
     * Outcome entries: one per win (answer true, detail "k/4" with k the attempt it came on) and
     * one per run of four counted misses (answer false, detail "4/4").
     */
    ArrayList<HistModel> hist = new ArrayList<>();

    private AdapterHist adapterHistory;
    /**
     * Number of replay steps at which calculate matched a pattern; a prediction made at the final
     * step is counted here but never scored.
     */
    double totalFomular = 0;
    double win = 0;
    /**
     * Attempt number within the current run, starting at 1: a win records it and resets it, a
     * counted miss raises it, and reaching 5 closes the run as a loss.
     */
    int lose = 1;

    private int stackWin1, stackWin2, stackWin3, stackWin4;
    private int stackLoseAll = 0;

    LogService service;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play);
        recyclerView = findViewById(R.id.list_view);
        recyclerViewHistory = findViewById(R.id.recycleViewHistory);
        mResult = findViewById(R.id.img_result);
        tvTime = findViewById(R.id.tvTime);
        tvLose = findViewById(R.id.tvLose);
        tvPercent = findViewById(R.id.tvPercent);
        tvStackWin1 = findViewById(R.id.tvWin1);
        tvStackWin2 = findViewById(R.id.tvWin2);
        tvStackWin3 = findViewById(R.id.tvWin3);
        tvStackWin4 = findViewById(R.id.tvWin4);
        tvNameRoom = findViewById(R.id.tv_detail_name);

        pos = getIntent().getIntExtra("position",1);
        nameRoom = getIntent().getStringExtra("name");
        tvNameRoom.setText(nameRoom + "");
        // Retrofit requires the base URL to end in "/". The path in LogService is resolved
        // against it.
        service = new Retrofit.Builder()
                .baseUrl(System.getProperty("backend.url", "https://backend.example/database/"))
                .addConverterFactory(GsonConverterFactory.create())
                .build().create(LogService.class);

        // First tick is immediate, then one every 1000 ms; a new request is enqueued on each tick
        // whether or not the previous one has answered.
        timer = new Timer();
        timer.scheduleAtFixedRate(new PollTask(), 0, 1 *1000);

    }

    private void getFromApi() {

        // On Android, Retrofit delivers this callback on the main thread, so the views can be
        // updated directly inside it.
        service.getLog().enqueue(new Callback<LogResponse>() {
            @Override
            public void onResponse(Call<LogResponse> call, Response<LogResponse> response) {

                // pos indexes the data list from the response. A poll without that entry (an HTTP
                // error, a maintenance answer or a shorter list) leaves the screen as it is.
                if (response.body() == null || response.body().data == null || response.body().data.size() <= pos) {
                    return;
                }
                int lenAfter = response.body().data.get(pos).records.length();
                tvTime.setText(response.body().data.get(pos).remaining +" วินาที");

                // arrayPercent is cleared on every poll, so it holds at most one value.
                arrayPercent.clear();
                // Only a longer records string triggers a full replay; an equal length changes
                // nothing, and a shorter one just lowers sizeLast so the next growth replays. On
                // the first poll sizeLast is 0, so any non-empty string replays.
                if (lenAfter > sizeLast){
                    // hist is refilled from scratch by setData(), so it is cleared to avoid
                    // duplicate entries; the history shown keeps it until then.
                    hist.clear();
                    for (int p : arrayPercent){

                    }
                    adapterHistory = new AdapterHist(hist,PlayActivity.this);
                    recyclerViewHistory.setAdapter(adapterHistory);
                    // Span 1 with reverse layout set, so the entries are stacked from the bottom
                    // and the last entry of hist appears at the top.
                    RecyclerView.LayoutManager layoutManager = new GridLayoutManager(getApplicationContext(), 1, GridLayoutManager.VERTICAL, true);
                    layoutManager.scrollToPosition(hist.size() - 1);
                    recyclerViewHistory.setLayoutManager(layoutManager);
                    setData(response.body().data.get(pos).records);
                }
                // Set after the comparison, so it holds the length from the latest poll that had
                // an entry at pos.
                sizeLast = lenAfter;
            }

            @Override
            public void onFailure(Call<LogResponse> call, Throwable t) {
                // A failed request is only logged; the timer keeps polling and the screen keeps
                // its last state.
                Log.d("onResponse: ", "onFailure: "+t.getMessage());
            }
        });


    }


    /**
     * Replays records from scratch, running both rules on each prefix in turn, so hist and the
     * counters end up as if the records had arrived one by one, and the image left by the last
     * calculate call is the suggestion for the record after the newest.
     */
    private void setData(String records) {
        results.clear();
        arrStackWin.clear();
        totalFomular = 0;
        win = 0;
        lose = 1;
        stackLose = 0;
        for (char c : records.toCharArray()) {
            results.add(String.valueOf(c));
            calculate();
            fomularCal();
        }
        Log.d(TAG, " WIN " + win);
        Log.d(TAG, "Total " + totalFomular);
        Log.d(TAG, " Stack " + lose + "/4");
        Log.d(TAG, " Stack Lose " + stackLose);

        tvLose.setText(lose + "/4 ครั้ง");

        // win never exceeds totalFomular, because every fomularCal win pattern also makes
        // calculate count on the same step. With no predictions this is 0/0, NaN casts to 0 and
        // the view shows 20 %; with win 1 and totalFomular 4, p is 25 and the view shows 45 %.
        int p = (int) (win / totalFomular * 100);
        tvPercent.setText((p+20) + " %");

        // Only a positive rate is kept, in the list that each poll clears.
        if (p > 0){
            arrayPercent.add(p+20);
        }




        MyReAdapter adapter = new MyReAdapter(results);
        recyclerView.setAdapter(adapter);
        // A horizontal grid of span 6 fills columns of six records, and scrolling to the last
        // index brings the newest record into view.
        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(getApplicationContext(), 6, GridLayoutManager.HORIZONTAL, false);
        layoutManager.scrollToPosition(results.size() - 1);
        recyclerView.setLayoutManager(layoutManager);
    }

    int sizeLast = 0;

    // Shows the suggested next result based on the last three records
    private void calculate() {
        // Up to four records, including none, show the waiting image and count nothing.
        if (results.size() <= 4 || results.size() == 0) {
            if (results.size() > 0) {

                Log.d(TAG, "Result: W");
                mResult.setImageResource(R.drawable.waiter);

            } else {
                Log.d(TAG, "Result: W");
                mResult.setImageResource(R.drawable.waiter);
            }


        } else if (results.get(results.size() - 1).equalsIgnoreCase("p") &&
                results.get(results.size() - 2).equalsIgnoreCase("p") &&
                results.get(results.size() - 3).equalsIgnoreCase("p")) {
            // Indexes run newest first. The eight branches cover every mix of 'p' and 'b' in the
            // last three records, so each such step counts one prediction; for example records
            // ending p, b, b (oldest first) match the second branch and show the player image.
            totalFomular++;
            mResult.setImageResource(R.drawable.player);
            Log.d(TAG, "Result: P");
        } else if (results.get(results.size() - 1).equalsIgnoreCase("b") &&
                results.get(results.size() - 2).equalsIgnoreCase("b") &&
                results.get(results.size() - 3).equalsIgnoreCase("p")) {
            Log.d(TAG, "Result: P");
            totalFomular++;
            mResult.setImageResource(R.drawable.player);
        } else if (results.get(results.size() - 1).equalsIgnoreCase("b") &&
                results.get(results.size() - 2).equalsIgnoreCase("b") &&
                results.get(results.size() - 3).equalsIgnoreCase("b")) {
            Log.d(TAG, "Result: B");
            totalFomular++;
            mResult.setImageResource(R.drawable.banker);
        } else if (results.get(results.size() - 1).equalsIgnoreCase("p") &&
                results.get(results.size() - 2).equalsIgnoreCase("b") &&
                results.get(results.size() - 3).equalsIgnoreCase("b")) {
            Log.d(TAG, "Result: B");
            totalFomular++;
            mResult.setImageResource(R.drawable.banker);
        } else if (results.get(results.size() - 1).equalsIgnoreCase("p") &&
                results.get(results.size() - 2).equalsIgnoreCase("p") &&
                results.get(results.size() - 3).equalsIgnoreCase("b")) {
            Log.d(TAG, "Result: B");
            totalFomular++;
            mResult.setImageResource(R.drawable.banker);
        } else if (results.get(results.size() - 1).equalsIgnoreCase("b") &&
                results.get(results.size() - 2).equalsIgnoreCase("p") &&
                results.get(results.size() - 3).equalsIgnoreCase("b")) {
            Log.d(TAG, "Result: P");
            totalFomular++;
            mResult.setImageResource(R.drawable.player);
        } else if (results.get(results.size() - 1).equalsIgnoreCase("p") &&
                results.get(results.size() - 2).equalsIgnoreCase("b") &&
                results.get(results.size() - 3).equalsIgnoreCase("p")) {
            Log.d(TAG, "Result: B");
            totalFomular++;
            mResult.setImageResource(R.drawable.banker);
        } else if (results.get(results.size() - 1).equalsIgnoreCase("b") &&
                results.get(results.size() - 2).equalsIgnoreCase("p") &&
                results.get(results.size() - 3).equalsIgnoreCase("p")) {
            Log.d(TAG, "Result: P");
            totalFomular++;
            mResult.setImageResource(R.drawable.player);
        } else {
            // Reached only when one of the last three records is neither 'p' nor 'b', such as 't';
            // nothing is counted.
            Log.d(TAG, "Result: W");
            mResult.setImageResource(R.drawable.waiter);
        }

    }

    /**
     * Runs closed as losses in the current replay; reset by setData and only logged.
     */
    int stackLose = 0;

    // Scores the last four records against the winning patterns and updates the win counters
    private void fomularCal() {

        // Scoring needs at least six records, one more than calculate, so the first scored step
        // checks the prediction made when the fifth record arrived.
        if ((
                results.size() <= 5 || results.size() == 0)){

        }else {
            // Each win pattern is the newest record matching what calculate suggests from the
            // three records before it: pppp follows the ppp player suggestion, and pbbp (newest
            // first) follows bbp, which also suggests player.
            if (results.get(results.size() - 1).equalsIgnoreCase("p") &&
                    results.get(results.size() - 2).equalsIgnoreCase("p")&&
                    results.get(results.size() - 3).equalsIgnoreCase("p")&&
                    results.get(results.size() - 4).equalsIgnoreCase("p")){
                win++;
                HistModel model = new HistModel();
                model.answer = true;
                model.detail = lose + "/4";
                hist.add(model);
                lose = 1;
            }else if (results.get(results.size() - 1).equalsIgnoreCase("p") &&
                    results.get(results.size() - 2).equalsIgnoreCase("b")&&
                    results.get(results.size() - 3).equalsIgnoreCase("b")&&
                    results.get(results.size() - 4).equalsIgnoreCase("p")){
                win++;
                HistModel model = new HistModel();
                model.answer = true;
                model.detail = lose + "/4";
                hist.add(model);
                lose = 1;
            }else if (results.get(results.size() - 1).equalsIgnoreCase("b") &&
                    results.get(results.size() - 2).equalsIgnoreCase("b")&&
                    results.get(results.size() - 3).equalsIgnoreCase("b")&&
                    results.get(results.size() - 4).equalsIgnoreCase("b")) {
                win++;
                HistModel model = new HistModel();
                model.answer = true;
                model.detail = lose + "/4";
                hist.add(model);
                lose = 1;
            }else if (results.get(results.size() - 1).equalsIgnoreCase("b") &&
                    results.get(results.size() - 2).equalsIgnoreCase("p")&&
                    results.get(results.size() - 3).equalsIgnoreCase("b")&&
                    results.get(results.size() - 4).equalsIgnoreCase("b")) {
                win++;
                HistModel model = new HistModel();
                model.answer = true;
                model.detail = lose + "/4";
                hist.add(model);
                lose = 1;
            }else if (results.get(results.size() - 1).equalsIgnoreCase("b") &&
                    results.get(results.size() - 2).equalsIgnoreCase("p")&&
                    results.get(results.size() - 3).equalsIgnoreCase("p")&&
                    results.get(results.size() - 4).equalsIgnoreCase("b")) {
                win++;
                HistModel model = new HistModel();
                model.answer = true;
                model.detail = lose + "/4";
                hist.add(model);
                lose = 1;
            }else if (results.get(results.size() - 1).equalsIgnoreCase("p") &&
                    results.get(results.size() - 2).equalsIgnoreCase("b")&&
                    results.get(results.size() - 3).equalsIgnoreCase("p")&&
                    results.get(results.size() - 4).equalsIgnoreCase("b")){
                win++;
                HistModel model = new HistModel();
                model.answer = true;
                model.detail = lose + "/4";
                hist.add(model);
                lose = 1;
            }else if (results.get(results.size() - 1).equalsIgnoreCase("b") &&
                    results.get(results.size() - 2).equalsIgnoreCase("p")&&
                    results.get(results.size() - 3).equalsIgnoreCase("b")&&
                    results.get(results.size() - 4).equalsIgnoreCase("p")){
                win++;
                HistModel model = new HistModel();
                model.answer = true;
                model.detail = lose + "/4";
                hist.add(model);
                lose = 1;
            }else if (results.get(results.size() - 1).equalsIgnoreCase("p") &&
                    results.get(results.size() - 2).equalsIgnoreCase("b")&&
                    results.get(results.size() - 3).equalsIgnoreCase("p")&&
                    results.get(results.size() - 4).equalsIgnoreCase("p")) {
                win++;
                HistModel model = new HistModel();
                model.answer = true;
                model.detail = lose + "/4";
                hist.add(model);
                lose = 1;
            }else {
                // A mismatch counts only when none of the four records is 't'; any other
                // character, including ones outside 'p' and 'b', lets it count. From lose 1, four
                // counted misses reach 5 and close the run.
                if (!results.get(results.size() - 2).equalsIgnoreCase("t") &&
                        !results.get(results.size() - 3).equalsIgnoreCase("t") &&
                        !results.get(results.size() - 4).equalsIgnoreCase("t") &&
                        !results.get(results.size() - 1).equalsIgnoreCase("t")){
                        lose++;
                    if (lose >= 5){
                        HistModel model = new HistModel();
                        model.answer = false;
                        // Closed losses share the "4/4" detail with wins on the fourth attempt;
                        // the tally below tells them apart by answer.
                        model.detail = "4/4";
                        hist.add(model);
                        lose = 1;
                        stackLose++;
                    }
                }


            }
        }

        // The tallies are rebuilt from all of hist on every step, so the labels always reflect the
        // whole list.
        stackWin1 = 0;
        stackWin2 = 0;
        stackWin3 = 0;
        stackWin4 = 0;

        stackLoseAll = 0;
        for (HistModel model : hist){
            if (!model.answer){
                stackLoseAll++;
            }
            if (model.detail.equalsIgnoreCase("1/4")){
                stackWin1++;
            }else if (model.detail.equalsIgnoreCase("2/4")){
                stackWin2++;
            }else if (model.detail.equalsIgnoreCase("3/4")){
                stackWin3++;
            }else if (model.detail.equalsIgnoreCase("4/4")){

                // stackWin4 counts only wins that came after three misses; stackLoseAll counts the
                // closed losses but is not shown.
                if (model.answer){
                    stackWin4++;
                }

            }
        }
        tvStackWin1.setText(stackWin1 +" ครั้ง");
        tvStackWin2.setText(stackWin2 +" ครั้ง");
        tvStackWin3.setText(stackWin3 +" ครั้ง");
        tvStackWin4.setText(stackWin4 +" ครั้ง");
    }


    @Override
    public void onBackPressed() {
        // Stops polling before leaving; onDestroy cancels again, and a second cancel on a Timer
        // has no effect.
        timer.cancel();
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // The Timer started in onCreate; a recreated activity starts its own.
        timer.cancel();
        super.onDestroy();
    }

    /**
     * Retrofit returns a fresh Call on each getLog invocation, so every tick enqueues its own
     * request.
     */
    public interface LogService {
        @GET("getlog_gclub.php")
        Call<LogResponse> getLog();
    }

    String nameRoom = "";
    Timer timer;
    private class PollTask extends TimerTask {
        @Override
        public void run() {
            // The TimerTask runs on the Timer's background thread; posting to the UI thread keeps
            // getFromApi and the fields it touches on the main thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    getFromApi();
                }
            });
        }
    }

    /**
     * Gson fills these by JSON field name; this class reads only records, one character per
     * result, and remaining, shown in tvTime.
     */
    public class Datum {

        public String tableName;
        public String status;
        public Integer tableId;
        public String cards;
        public Integer remaining;
        public String records;
        public String dealerName;
    }

    public static class LogResponse {

        /**
         * Left null when the response has no data field, a case getFromApi checks before indexing.
         */
        public List<Datum> data = null;
        public String status;

    }

}
