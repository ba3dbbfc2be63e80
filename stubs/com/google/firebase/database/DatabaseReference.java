// Stand-in for the Firebase Realtime Database client (not served here): a node, read with an HTTP
// GET of <database url><path>.json, its answer handed to the listener on the main thread.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonParser;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class DatabaseReference {
    private static final OkHttpClient client = new OkHttpClient();
    private final String url;
    private final String path;

    DatabaseReference(String url, String path) {
        this.url = url;
        this.path = path;
    }

    /**
     * Names go unchecked here; Firebase throws on characters such as '.', '#' or '$'.
     */
    public DatabaseReference child(String name) {
        return new DatabaseReference(url, path.isEmpty() ? name : path + "/" + name);
    }

    public void addListenerForSingleValueEvent(final ValueEventListener listener) {
        final Handler main = new Handler(Looper.getMainLooper());
        client.newCall(new Request.Builder().url(url + path + ".json").build()).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String body = response.body().string();
                final int code = response.code();
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (code == 200) {
                            listener.onDataChange(new DataSnapshot(new JsonParser().parse(body)));
                        } else {
                            listener.onCancelled(new DatabaseError("HTTP " + code + " " + body));
                        }
                    }
                });
            }

            @Override
            public void onFailure(Call call, final IOException e) {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        // A failed request ends in onCancelled here; Firebase instead waits for
                        // the connection.
                        listener.onCancelled(new DatabaseError(String.valueOf(e.getMessage())));
                    }
                });
            }
        });
    }
}
