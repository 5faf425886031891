/*
 * Fetches a series schedule page and rebuilds a map of Match objects from the embedded
 * `__NEXT_DATA__` JSON, adding toss and result details for finished matches. request runs the
 * parse on an AsyncTask and notifies observers on completion, after which getMatches returns the
 * data. Each match is parsed in its own try block, so one malformed entry is logged and skipped
 * while the rest load. Every step appends a tick or an error line to a debug buffer that
 * getDebugString exposes.
 */
package com.elvario.playing11.provider.ci;

import android.os.AsyncTask;
import android.webkit.URLUtil;

import com.elvario.playing11.bean.Match;
import com.elvario.playing11.bean.Series;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Observable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class ScheduleProvider extends Observable {
    /**
     * Keyed by the generated "M1nn" key, filled in place by parse; as a HashMap its iteration
     * order does not follow schedule order.
     */
    Map<String, Match> matches;
    private StringBuilder debug;

    private Series series;

    private boolean busy;

    public ScheduleProvider(Series series) {
        matches = new HashMap<>();
        debug = new StringBuilder();
        this.series = series;
    }

    public Map<String, Match> getMatches() {
        return matches;
    }

    public String getDebugString() {
        return debug.toString();
    }

    /**
     * Returns false while a parse is running; busy is set during execute() via onPreExecute and
     * cleared in onPostExecute.
     */
    public boolean request() {
        if (busy) {
            return false;
        }

        new ParserTask().execute();
        return true;
    }

    private void parse() {
        // A fresh buffer each run, so the debug string covers only the latest parse.
        debug = new StringBuilder();

        String jsonStr = "";
        try {
            Document doc = Jsoup.connect(series.getScheduleUrl()).get();
            debug.append(doc.title()).append("\n");

            Element elem = doc.getElementById("__NEXT_DATA__");
            jsonStr = elem.data().trim();

            debug.append("✓ __NEXT_DATA__").append("\n");
        } catch (IOException | NullPointerException e) {
            debug.append("Error: ").append(e.getMessage()).append("\n");
        }

        if (jsonStr.length() > 0) {
            JSONObject jObj;
            try {
                jObj = new JSONObject(jsonStr);
                debug.append("✓ JSONObject").append("\n");
            } catch (JSONException e) {
                debug.append("Error: ").append(e.getMessage()).append("\n");
                return;
            }

            try {
                JSONArray jMatches = jObj.getJSONObject("props").getJSONObject("appPageProps")
                        .getJSONObject("data").getJSONObject("content")
                        .getJSONArray("matches");

                // Cleared only once the matches array is found, so a broken page keeps the
                // previous schedule.
                matches.clear();

                for (int i = 0; i < jMatches.length(); i++) {
                    try {
                        JSONObject matchJson = jMatches.getJSONObject(i);
                        Match match = new Match();

                        match.num = i + 1;
                        // Key built from the 1-based position: index 0 gives "M101", index 11
                        // gives "M112". Positions from 100 up give longer keys such as "M1100".
                        match.setKey("M1" + String.format("%02d", match.num));

                        // Scorecard URL is the series URL followed by
                        // "<slug>-<objectId>/full-scorecard", so getUrl() must already end with a
                        // separator.
                        match.ci = series.getUrl() +
                                matchJson.getString("slug") + "-" +
                                matchJson.getInt("objectId") + "/full-scorecard";

                        match.state = matchJson.getString("state");
                        // Live matches are kept in the upcoming state
                        match.state = match.state.replace("LIVE", "PRE");

                        match.ti = matchJson.getString("title");
                        // Same reshaping as the preview parser: an ISO time
                        // yyyy-MM-ddTHH:mm:ss.000Z becomes yyyy-MM-dd HH:mm:ss.
                        match.ts = matchJson.getString("startTime")
                                .replace("T", " ").replace(".000Z", "");

                        match.venue = matchJson.getJSONObject("ground").getString("name");
                        // Ground id stored as text by concatenating with "".
                        match.gid = "" + matchJson.getJSONObject("ground").getInt("objectId");

                        {
                            JSONArray jTeams = matchJson.getJSONArray("teams");

                            if (jTeams.length() == 2) {
                                JSONObject team1 = jTeams.getJSONObject(0);
                                JSONObject team2 = jTeams.getJSONObject(1);

                                match.t1 = team1.getJSONObject("team").getString("abbreviation");
                                match.t2 = team2.getJSONObject("team").getString("abbreviation");

                                // Only finished matches get done set and result fields; other
                                // states keep the Match defaults.
                                if (match.state.equals("POST")) {

                                    match.done = true;

                                    // A failure in the result details still keeps the match
                                    try {
                                        if (!matchJson.isNull("tossWinnerTeamId") && !matchJson.isNull("tossWinnerChoice")) {
                                            match.toss_choice = "BALL";
                                            // A tossWinnerChoice of 1 means bat; any other value
                                            // is stored as BALL.
                                            if (matchJson.getInt("tossWinnerChoice") == 1) {
                                                match.toss_choice = "BAT";
                                            }

                                            // Team ids are compared as ints; a toss winner
                                            // matching neither side leaves toss unset and logs an
                                            // error line.
                                            if (team1.getJSONObject("team").getInt("id") ==
                                                    matchJson.getInt("tossWinnerTeamId")) {
                                                match.toss = match.t1;
                                            } else if (team2.getJSONObject("team").getInt("id") ==
                                                    matchJson.getInt("tossWinnerTeamId")) {
                                                match.toss = match.t2;
                                            } else {
                                                debug.append("Error: Toss Winner").append("\n");
                                            }
                                        }

                                        if (!matchJson.isNull("winnerTeamId")) {
                                            if (team1.getJSONObject("team").getInt("id") ==
                                                    matchJson.getInt("winnerTeamId")) {
                                                match.r_win = match.t1;
                                            } else if (team2.getJSONObject("team").getInt("id") ==
                                                    matchJson.getInt("winnerTeamId")) {
                                                match.r_win = match.t2;
                                            } else {
                                                debug.append("Error: Winning Team").append("\n");
                                            }
                                        } else {
                                            // With no winner id, only a status of exactly "NO
                                            // RESULT" marks the match "NR"; otherwise r_win keeps
                                            // its default.
                                            if ("NO RESULT".equals(matchJson.getString("status"))) {
                                                match.r_win = "NR";
                                            }
                                        }

                                        // A null score is shown as "/".
                                        match.r_s1 = team1.isNull("score") ? "/" : team1.getString("score");
                                        match.r_o1 = team1.getString("scoreInfo");
                                        // Overs are the text before " ov", e.g. "18.3 ov" gives
                                        // "18.3". A null scoreInfo counts as 20 overs, and text
                                        // without " ov" gives "".
                                        match.r_o1 = team1.isNull("scoreInfo") ? "20" : match.r_o1.contains(" ov") ?
                                                match.r_o1.substring(0, match.r_o1.indexOf(" ov")) : "";

                                        match.r_s2 = team2.isNull("score") ? "/" : team2.getString("score");
                                        match.r_o2 = team2.getString("scoreInfo");
                                        match.r_o2 = team2.isNull("scoreInfo") ? "20" : match.r_o2.contains(" ov") ?
                                                match.r_o2.substring(0, match.r_o2.indexOf(" ov")) : "";
                                    } catch (JSONException e) {
                                        debug.append("Error: ").append(e.getMessage()).append("\n");
                                    }
                                }

                            } else {
                                debug.append("Error: ").append("2 teams not found!").append("\n");
                            }
                        }

                        // Added even when the two-team block was skipped, so such matches carry
                        // only the basic fields.
                        matches.put(match.getKey(), match);
                        debug.append("✓ ").append(match.getDisplayString())
                                .append(" - ").append(match.state)
                                .append(" - ").append(match.r_win)
                                .append("\n");
                    } catch (JSONException e) {
                        debug.append("Error: ").append(e.getMessage()).append("\n");
                    }
                }
            } catch (JSONException e) {
                debug.append("Error: ").append(e.getMessage()).append("\n");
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
            // A schedule URL that URLUtil rejects skips the parse, but observers are still
            // notified with the previous matches.
            if (URLUtil.isValidUrl(series.getScheduleUrl())) {
                parse();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            ScheduleProvider.this.setChanged();
            ScheduleProvider.this.notifyObservers();

            busy = false;
        }
    }
}
