/*
 * Loads a match preview page and fills three lists from its embedded `__NEXT_DATA__` JSON: each
 * side's best batters, each side's best bowlers, and recent head-to-head results. getInstance
 * keeps one provider per match key. request runs the parse on an AsyncTask and notifies observers
 * when it ends, after which the getters return the refreshed lists. The player section and the
 * head-to-head section are parsed in separate try blocks, so a failure in one still lets the other
 * refresh. The nested row classes hold display-ready strings and numbers for the UI.
 */
package com.elvario.playing11.provider.ci;

import android.os.AsyncTask;

import com.elvario.playing11.bean.Match;
import com.elvario.playing11.utils.DateUtil;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class PreviewProvider extends Observable {
    /**
     * These three lists are cleared and refilled in place by parse, so references handed out by
     * the getters stay current after each refresh.
     */
    List<RecentMatch> recentMatches;
    List<BestBatter> bestBatters;
    List<BestBowler> bestBowlers;

    private StringBuilder builder;
    private String url;

    /**
     * Static cache keyed by Match.getKey(), holding one provider per match for the life of the
     * process.
     */
    private static Map<String, PreviewProvider> previewProviderMap =
            new HashMap<>();


    private boolean busy;

    private PreviewProvider(String url) {
        builder = new StringBuilder();
        this.url = url;
        this.recentMatches = new ArrayList<>();
        this.bestBatters = new ArrayList<>();
        this.bestBowlers = new ArrayList<>();
    }

    /**
     * Returns the cached provider, or creates one only when the match has a non-empty preview URL.
     * Otherwise it returns null without caching, so a later call can still create one.
     */
    public static PreviewProvider getInstance(Match match) {
        PreviewProvider prov = null;

        if (previewProviderMap.containsKey(match.getKey())) {
            prov = previewProviderMap.get(match.getKey());
        } else if (match.getUrlPreview() != null && !match.getUrlPreview().isEmpty()) {
            prov = new PreviewProvider(match.getUrlPreview());
            previewProviderMap.put(match.getKey(), prov);
        }

        return prov;
    }

    /**
     * Returns false while a parse is running. busy is set in onPreExecute during execute(), so
     * back-to-back calls cannot start two tasks.
     */
    public boolean request() {
        if (busy) {
            return false;
        }

        new ParserTask().execute();
        return true;
    }

    public List<RecentMatch> getRecentMatches() {
        return recentMatches;
    }

    public List<BestBatter> getBestBatters() {
        return bestBatters;
    }

    public List<BestBowler> getBestBowlers() {
        return bestBowlers;
    }

    private void parse() {
        // A fresh buffer each run, so logged errors describe only the latest attempt.
        builder = new StringBuilder();

        String jsonStr = "";
        try {
            Document doc = Jsoup.connect(url).get();
            builder.append(doc.title()).append("\n");

            Element elem = doc.getElementById("__NEXT_DATA__");
            // A missing element makes getElementById return null; the resulting
            // NullPointerException is caught below, leaving jsonStr empty.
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
                // Unreadable JSON means neither section runs, so the error is logged under both
                // labels and every list keeps its previous contents.
                builder.append("Head2head: ").append(e.getMessage()).append("\n");
                return;
            }

            try {
                JSONObject jPreview = jObj.getJSONObject("props").getJSONObject("appPageProps")
                        .getJSONObject("data").getJSONObject("content")
                        .getJSONObject("matchPlayers");

                JSONArray jTeamPlayers = jPreview.getJSONArray("teamPlayers");

                // Both lists are cleared together only once teamPlayers is found. They are then
                // filled team by team, with one team's batters before the next team's.
                bestBatters.clear();
                bestBowlers.clear();

                for (int i = 0; i < jTeamPlayers.length(); i++) {
                    JSONObject jTeamPlayer = jTeamPlayers.getJSONObject(i);

                    {
                        JSONArray jBestBatsmen = jTeamPlayer.getJSONArray("bestBatsmen");

                        for (int j = 0; j < jBestBatsmen.length(); j++) {
                            JSONObject jBatter = jBestBatsmen.getJSONObject(j);

                            BestBatter batter = new BestBatter();

                            // get().toString() accepts an objectId stored either as a number or as
                            // a string, and yields its text form either way.
                            batter.pid = jBatter.getJSONObject("player").get("objectId").toString();
                            // The team comes from the enclosing teamPlayers entry, so each player
                            // is tagged with the side whose list they appear in.
                            batter.team = jTeamPlayer.getJSONObject("team").getString("abbreviation");

                            batter.inn = jBatter.getInt("innings");
                            batter.run = jBatter.getInt("runs");
                            batter.avg = (float) jBatter.getDouble("average");
                            batter.sr = (float) jBatter.getDouble("strikerate");

                            bestBatters.add(batter);
                        }
                    }

                    {
                        JSONArray jBestBowlers = jTeamPlayer.getJSONArray("bestBowlers");

                        for (int j = 0; j < jBestBowlers.length(); j++) {
                            JSONObject jBowler = jBestBowlers.getJSONObject(j);

                            BestBowler bowler = new BestBowler();

                            bowler.pid = jBowler.getJSONObject("player").get("objectId").toString();
                            bowler.team = jTeamPlayer.getJSONObject("team").getString("abbreviation");

                            // The bowler's mat holds the innings count and sr holds the average
                            // value from the JSON.
                            bowler.mat = jBowler.getInt("innings");
                            bowler.wik = jBowler.getInt("wickets");
                            bowler.ecn = (float) jBowler.getDouble("economy");
                            bowler.sr = (float) jBowler.getDouble("average");

                            bestBowlers.add(bowler);
                        }
                    }
                }

            } catch (JSONException e) {
                builder.append("Error: ").append(e.getMessage()).append("\n");
            }

            try {
                JSONObject jH2h = jObj.getJSONObject("props").getJSONObject("appPageProps")
                        .getJSONObject("data").getJSONObject("content")
                        .getJSONObject("headToHead");

                JSONArray jMatches = jH2h.getJSONArray("matches");

                // Cleared only after the matches array is found, so a page without head-to-head
                // data keeps the previous list.
                recentMatches.clear();

                for (int i = 0; i < jMatches.length(); i++) {
                    JSONObject jMatch = jMatches.getJSONObject(i);

                    RecentMatch recentMatch = new RecentMatch();

                    recentMatch.result = jMatch.getString("statusText");
                    recentMatch.time = jMatch.getString("startTime");
                    // Turns an ISO start time of the form yyyy-MM-ddTHH:mm:ss.000Z into yyyy-MM-dd
                    // HH:mm:ss, the pattern getDateString parses.
                    recentMatch.time = recentMatch.time.replace('T', ' ');
                    recentMatch.time = recentMatch.time.replace(".000Z", "");

                    recentMatch.venue = jMatch.getJSONObject("ground").getString("name");
                    recentMatch.info = jMatch.getJSONObject("series").getString("name");
                    // Series name and season joined by one space.
                    recentMatch.info += " " + jMatch.getJSONObject("series").getString("season");

                    JSONArray jTeams = jMatch.getJSONArray("teams");

                    // With any team count other than two, the team and winner fields stay at their
                    // "" defaults, but the match is still added below.
                    if (jTeams.length() == 2) {
                        // The two strings are mirrored so the abbreviations sit toward the middle,
                        // e.g. "180/5 • AAA" and "BBB • 175/8".
                        recentMatch.team1 = jTeams.getJSONObject(0).getString("score");
                        recentMatch.team1 += " • " + jTeams.getJSONObject(0)
                                .getJSONObject("team").getString("abbreviation");

                        recentMatch.team2 = jTeams.getJSONObject(1).getJSONObject("team")
                                .getString("abbreviation");
                        recentMatch.team2 += " • " + jTeams.getJSONObject(1)
                                .getString("score");

                        // Ids are compared by their string form, so a numeric winnerTeamId still
                        // matches a numeric team id. A winner id that matches neither team leaves
                        // win blank.
                        if (jMatch.get("winnerTeamId").toString()
                                .equals(jTeams.getJSONObject(0).getJSONObject("team")
                                        .get("id").toString())) {
                            recentMatch.win = jTeams.getJSONObject(0).getJSONObject("team")
                                    .getString("abbreviation");
                        } else if (jMatch.get("winnerTeamId").toString()
                                .equals(jTeams.getJSONObject(1).getJSONObject("team")
                                        .get("id").toString())) {
                            recentMatch.win = jTeams.getJSONObject(1).getJSONObject("team")
                                    .getString("abbreviation");
                        } else {
                            recentMatch.win = "";
                        }
                    }

                    recentMatches.add(recentMatch);
                }

            } catch (JSONException e) {
                builder.append("Head2head: ").append(e.getMessage()).append("\n");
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
            // No URL check here, because getInstance only creates a provider when the preview URL
            // is non-empty.
            parse();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            PreviewProvider.this.setChanged();
            PreviewProvider.this.notifyObservers();

            busy = false;
        }
    }

    /**
     * One head-to-head result ready for display. Every field starts as "", so pieces the parse
     * never sets render blank instead of null.
     */
    public class RecentMatch {
        public String result;
        public String venue;
        public String time;
        public String info;
        public String team1;
        public String team2;
        public String win;

        public RecentMatch() {
            result = "";
            venue = "";
            time = "";
            info = "";
            team1 = "";
            team2 = "";
            win = "";
        }

        /**
         * Parses time as UTC using the pattern that parse produces and hands its epoch
         * milliseconds to DateUtil. If the text cannot be parsed, for example an empty time, the
         * current moment is formatted instead.
         */
        public String getDateString() {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date date = Calendar.getInstance().getTime();
            try {
                date = sdf.parse(time);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            return DateUtil.getFormattedDateTime(date.getTime());
        }
    }

    /**
     * One batting row: innings, runs, average and strike rate, tagged with player id and team
     * abbreviation. Both default to "".
     */
    public class BestBatter {
        public String pid;
        public String team;

        public int inn;
        public int run;
        public float avg;
        public float sr;

        public BestBatter() {
            pid = "";
            team = "";
        }
    }

    /**
     * One bowling row with player id, team abbreviation, innings count, wickets, economy and the
     * average in sr.
     */
    public class BestBowler {
        public String pid;
        public String team;

        public int mat;
        public int wik;
        public float ecn;
        public float sr;

        public BestBowler() {
            pid = "";
            team = "";
        }
    }
}
