/*
 * Downloads a standings page, reads the embedded `__NEXT_DATA__` JSON and rebuilds a list of
 * groups, each holding its teams' rank, matches, wins, losses, net run rate and points. Callers
 * register as observers and call request; the parse runs on an AsyncTask background thread.
 * onPostExecute then notifies observers on the main thread, after which getPointsTable returns the
 * new data. Errors are appended to an internal buffer instead of being thrown, so observers are
 * notified whether or not the parse succeeded.
 */
package com.elvario.playing11.provider.ci;

import android.os.AsyncTask;

import com.elvario.playing11.bean.GroupStandings;
import com.elvario.playing11.bean.TeamStandings;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class PointsTableProvider extends Observable {
    /**
     * Refilled in place rather than reassigned, so the list returned by getPointsTable is the same
     * object across refreshes.
     */
    List<GroupStandings> table;
    private StringBuilder builder;
    private String url;

    private boolean busy;

    public PointsTableProvider(String url) {
        table = new ArrayList<>();
        builder = new StringBuilder();
        this.url = url;
    }

    public List<GroupStandings> getPointsTable() {
        return table;
    }

    /**
     * Starts a parse unless one is in flight and reports whether it did. busy is set in
     * onPreExecute, which runs inside execute() on the calling thread, so a second call right
     * after returns false until onPostExecute clears the flag.
     */
    public boolean request() {
        if (busy) {
            return false;
        }

        new ParserTask().execute();
        return true;
    }

    private void parse() {
        builder = new StringBuilder();

        String jsonStr = "";
        try {
            Document doc = Jsoup.connect(url).get();
            builder.append(doc.title()).append("\n");

            Element elem = doc.getElementById("__NEXT_DATA__");
            jsonStr = elem.data().trim();
        } catch (IOException | NullPointerException e) {
            builder.append("Error: ").append(e.getMessage()).append("\n");
        }

        if (jsonStr.length() > 0) {
            JSONObject jObj;
            try {
                jObj = new JSONObject(jsonStr);
            } catch (JSONException e) {
                builder.append("Error: ").append(e.getMessage()).append("\n");
                return;
            }

            try {
                JSONArray jGroups = jObj.getJSONObject("props").getJSONObject("appPageProps")
                        .getJSONObject("data").getJSONObject("content")
                        .getJSONObject("standings").getJSONArray("groups");

                // Cleared only after the groups array is found, so a page without standings keeps
                // the previous table. A JSON error inside the loop leaves only the groups
                // completed before it.
                table.clear();

                for (int i = 0; i < jGroups.length(); i++) {
                    JSONObject jGroup = jGroups.getJSONObject(i);

                    GroupStandings group = new GroupStandings();
                    group.name = jGroup.getString("name");
                    JSONArray teamStats = jGroup.getJSONArray("teamStats");

                    for (int j = 0; j < teamStats.length(); j++) {
                        JSONObject jTeamStat = teamStats.getJSONObject(j);
                        JSONObject team = jTeamStat.getJSONObject("teamInfo");
                        String teamName = team.getString("abbreviation");

                        int rank = jTeamStat.getInt("rank");

                        int mat = 0;
                        try {
                            // matchesPlayed is read as text and parsed; a value that is not an
                            // integer leaves mat at 0 rather than dropping the team.
                            mat = Integer.parseInt(jTeamStat.getString("matchesPlayed"));
                        } catch (NumberFormatException ignored) {}

                        int win = jTeamStat.getInt("matchesWon");
                        int lost = jTeamStat.getInt("matchesLost");

                        float nrr = 0.0f;
                        try {
                            // A missing or non-numeric nrr leaves 0.0 so the team row is still
                            // built.
                            nrr = (float) jTeamStat.getDouble("nrr");
                        } catch (JSONException ignored) {}

                        int pts = jTeamStat.getInt("points");

                        TeamStandings standing =
                                new TeamStandings(teamName, rank, mat, win, lost, nrr, pts);

                        group.teams.add(standing);
                    }

                    table.add(group);
                }

            } catch (JSONException e) {
                builder.append("Array ").append(e.getMessage());
            }
        }
    }

    private class ParserTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            busy = true;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // A null URL, or one of 10 characters or fewer, is not fetched, but observers are
            // still notified.
            if (url != null && url.length() > 10) {
                parse();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            PointsTableProvider.this.setChanged();
            PointsTableProvider.this.notifyObservers();

            busy = false;
        }
    }
}
