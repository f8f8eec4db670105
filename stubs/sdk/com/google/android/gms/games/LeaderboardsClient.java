// Stand-in for Google Play Games (its package is not served): called members only; a local player signs in.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class LeaderboardsClient {

    public static final String ACTION_VIEW_LEADERBOARDS = "com.google.android.gms.games.VIEW_LEADERBOARDS";

    /** The submitted scores per leaderboard id, in order. */
    public static final Map<String, List<Long>> SCORES = new ConcurrentHashMap<String, List<Long>>();

    LeaderboardsClient() {
    }

    public void submitScore(String leaderboard_id, long score) {
        SCORES.computeIfAbsent(leaderboard_id, k -> new CopyOnWriteArrayList<Long>()).add(score);
    }

    public Task<Intent> getAllLeaderboardsIntent() {
        return new Task<Intent>(new Intent(ACTION_VIEW_LEADERBOARDS));
    }
}
