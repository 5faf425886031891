/*
 * Fetches a match's score page with Jsoup, reads the JSON held in its "__NEXT_DATA__" element, and
 * turns it into per-player scorecards with fantasy-style points, innings summaries, toss, winner,
 * live state, player of the match and a points table. getInstance keeps one provider per match
 * key. Callers call request(), which runs parse() on an AsyncTask and notifies Observers when it
 * ends; they then read the getters. parse() rebuilds the players map first, then parseInnings
 * feeds each batter and bowler to parseBatting, parseBowling and parseExtra, and finally each
 * player's parts are summed into a total. A debug log records each step for getDebugText.
 */
package com.elvario.playing11.provider.ci;

import android.os.AsyncTask;

import com.elvario.playing11.bean.Batting;
import com.elvario.playing11.bean.Bowling;
import com.elvario.playing11.bean.GroupStandings;
import com.elvario.playing11.bean.Innings;
import com.elvario.playing11.bean.Match;
import com.elvario.playing11.bean.Others;
import com.elvario.playing11.bean.Player;
import com.elvario.playing11.bean.Scorecard;
import com.elvario.playing11.bean.Series;
import com.elvario.playing11.bean.TeamStandings;
import com.elvario.playing11.provider.PlayerProvider;
import com.elvario.playing11.provider.SeriesProvider;
import com.elvario.playing11.utils.RemoteConfig;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

/**
 * An Observable, so screens subscribe and are told after each finished parse, whether it succeeded
 * or not.
 */
public class LiveScoreProvider extends Observable {

    /**
     * Cache of providers keyed by match key. Entries are only added here, so each match keeps its
     * provider and its parsed data across calls to getInstance.
     */
    private static Map<String, LiveScoreProvider> scoreProviderMap = new HashMap<>();

    /**
     * Maps the JSON "fieldingName" of each player to that player's objectId. findPlayerWithName
     * tries it first when a dismissal text names a fielder.
     */
    private Map<String, String> fieldingNames;
    private List<GroupStandings> pointsTable;

    /**
     * url is the page that parse() fetches. url_live is built in getInstance from the same
     * address.
     */
    private String url, url_live;
    /**
     * Replaced with a new builder at the start of each parse, so it only holds the log of the
     * latest run.
     */
    private StringBuilder debug = new StringBuilder();

    /**
     * Abbreviation of the team whose innings is in progress. It is "" when no team is flagged live
     * or when that team's innings is found to be complete.
     */
    private String liveInningTeam = "";
    private boolean live = false;
    private String playerOfMatch = "";
    private String winningTeam = "";
    private String summaryText = "";
    private LiveSummary liveSummary = new LiveSummary();
    /**
     * Read from the match's "liveInning" and reset to 0 before each read, so it stays 0 when the
     * field is missing.
     */
    private int currentInningsId = 0;

    /**
     * Team abbreviation mapped to that team's player objectIds, in the order the JSON lists them.
     */
    private Map<String, List<String>> playingXI;

    /**
     * Scorecards keyed by player objectId. This string key also links the innings batter and
     * bowler lists, playingXI and playerOfMatch.
     */
    private Map<String, Scorecard> players;
    /**
     * Keyed by each innings' JSON "inningNumber", not by position in the array.
     */
    private Map<Integer, Innings> innings;
    /**
     * Set in onPreExecute and cleared in onPostExecute, so request() refuses to start a second
     * parse while one is pending.
     */
    private boolean busy;
    /**
     * "odi" selects the ODI formulas in parseBatting and parseBowling. Any other value, including
     * the default "t20", selects the other set.
     */
    private String scoreType = "t20";
    /**
     * Stays null until a parse reaches the toss step, which replaces it with a new object on each
     * run.
     */
    private TossDetails tossDetails;

    /**
     * Private, so providers are only made through getInstance, which also sets url_live and
     * scoreType.
     */
    private LiveScoreProvider(String url) {
        this.url = url;
        innings = new HashMap<>();
        players = new HashMap<>();
        fieldingNames = new HashMap<>();
        pointsTable = new ArrayList<>();
        playingXI = new HashMap<>();
    }

    /**
     * Returns the cached provider for the match key, or creates one when the match has a non-empty
     * score URL. Otherwise it returns null. The score URL must contain a '/': url_live is the text
     * before the last '/' plus "/live-cricket-score", e.g. "a/b/full-scorecard" becomes
     * "a/b/live-cricket-score". scoreType comes from the series named in RemoteConfig, not from
     * the match itself, and falls back to "t20" when that series is unknown.
     */
    public static LiveScoreProvider getInstance(Match match) {
        LiveScoreProvider scoreProvider = null;
        if (scoreProviderMap.containsKey(match.getKey())) {
            scoreProvider = scoreProviderMap.get(match.getKey());
        } else if (match.getUrlScore() != null && !match.getUrlScore().isEmpty()) {
            scoreProvider = new LiveScoreProvider(match.getUrlScore());
            scoreProvider.url_live = match.getUrlScore().substring(0, match.getUrlScore().lastIndexOf('/'));
            scoreProvider.url_live += "/live-cricket-score";

            Series series = SeriesProvider.getInstance().getSeries(
                    RemoteConfig.getInstance().series());
            scoreProvider.scoreType = series != null ? series.type : "t20";
            scoreProviderMap.put(match.getKey(), scoreProvider);
        }
        return scoreProvider;
    }

    /**
     * Runs parse() off the main thread and wraps it in the busy flag and the observer
     * notification.
     */
    private class ParserTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            // onPreExecute runs on the calling thread before execute() returns, so busy is already
            // true when request() returns.
            LiveScoreProvider.this.busy = true;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Observable.notifyObservers does nothing unless the changed flag is set first.
            setChanged();
            notifyObservers();
            // busy is cleared only after observers run, so an observer that calls request() from
            // its update callback gets false.
            LiveScoreProvider.this.busy = false;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // parse() writes the provider's fields from the background thread. The getters should
            // be read after the notification.
            parse();
            return null;
        }
    }

    /**
     * The id holds the toss winner's team id. team and details are filled only when a team in the
     * player list has that id.
     */
    public class TossDetails {
        private String id = "";
        public String team = "";
        public String choice = "";
        public String details = "";
    }

    public class LiveSummary {
        public Scorecard striker;
        public Scorecard nonStriker;
        public Scorecard bowler;
    }

    /**
     * Returns true when a new parse was started and false when one is still pending. The call must
     * come from the main thread, as AsyncTask requires.
     */
    public boolean request() {
        if(!busy) {
            new ParserTask().execute();
            return true;
        }
        return false;
    }

    public Map<String, Scorecard> getPlayers() {
        return players;
    }

    /**
     * Returns null for any number that is not an "inningNumber" seen in the last parse.
     */
    public Innings getInnings(int inningNumber) {
        return innings.get(inningNumber);
    }

    public int getInningsCount() {
        return innings.size();
    }

    public int getCurrentInningsId() {
        return currentInningsId;
    }

    public String getSummaryText() {
        return summaryText;
    }

    public String getLiveInningTeam() {
        return liveInningTeam;
    }

    public boolean isLive() {
        return live;
    }

    public String getPlayerOfMatch() {
        return playerOfMatch;
    }

    public String getWinningTeam() {
        return winningTeam;
    }

    public LiveSummary getLiveSummary() {
        return liveSummary;
    }

    public TossDetails getTossDetails() {
        return tossDetails;
    }

    public List<GroupStandings> getPointsTable() {
        return pointsTable;
    }

    /**
     * Keyed by team abbreviation. Returns null for a team that was not in the last player list.
     */
    public List<String> getPlayingXI(String team){
        return playingXI.get(team);
    }

    public String getDebugText() {
        return debug.toString();
    }

    /**
     * Strips the keeper marker "&dagger;" and the captain marker "(c)". For example, "Name (c)"
     * becomes "Name".
     */
    private String getName(String name) {
        return name.replace("&dagger;", "").replace("(c)","").trim();
    }

    /**
     * Takes the text between the last '/' and the last '.'. For example, "/x/y/12345.html" gives
     * "12345".
     */
    private String getId(String url) {
        return url.substring(url.lastIndexOf('/') + 1,url.lastIndexOf('.')).trim();
    }

    /**
     * Each section sits in its own try block. A section that fails logs the error and leaves its
     * fields as they were reset or as the last run left them, while later sections still run. Only
     * an unreadable JSON blob ends the method early. The players section must come before innings,
     * and innings and MoM must come before the totals, because each later step reads what the
     * earlier ones built.
     */
    private void parse() {
        debug = new StringBuilder();
        String json = "";
        try {
            // maxBodySize(0) lifts Jsoup's body size limit, so a large page is not cut short and
            // the JSON at its end stays complete.
            Document document = Jsoup.connect(url)
                    .maxBodySize(0)
                    .get();
            debug.append(document.title()).append("\n");

            // getElementById returns null when the element is absent. The NullPointerException
            // that follows is caught below, and json stays "".
            json = document.getElementById("__NEXT_DATA__").data().trim();
            debug.append("✓ __NEXT_DATA__").append("\n");
        } catch (IOException | NullPointerException e) {
            debug.append("Error: ").append(e.getMessage()).append("\n");
        }

        // With no JSON, every field keeps the value from the previous run, and observers are still
        // notified.
        if (json.length() > 0) {
            JSONObject jObject = null;

            try {
                jObject = new JSONObject(json);
                debug.append("✓ JSONObject").append("\n");
            } catch (JSONException e) {
                debug.append("Error: JSONObject - ").append(e.getMessage());
                // This early return skips all sections, so the previous data remains in place.
                return;
            }

            //Toss Details
            tossDetails = new TossDetails();
            try {
                // The id is stored as a string so it can be compared with each team's id string
                // below.
                tossDetails.id = jObject.getJSONObject("props")
                        .getJSONObject("appPageProps")
                        .getJSONObject("data")
                        .getJSONObject("match").get("tossWinnerTeamId").toString();

                int tossChoice = jObject.getJSONObject("props")
                        .getJSONObject("appPageProps")
                        .getJSONObject("data")
                        .getJSONObject("match")
                        .getInt("tossWinnerChoice");

                // Only the codes 1 and 2 are mapped. Any other value leaves choice as "".
                if(tossChoice == 1){
                    tossDetails.choice = "BAT";
                }
                else if(tossChoice == 2){
                    tossDetails.choice = "FIELD";
                }
                debug.append("✓ Toss - " + tossDetails.choice).append("\n");

            } catch (JSONException e) {
                debug.append("Error: Toss - ").append(e.getMessage());
            }


            //Players Areas
            try {
                // The teamPlayers array supplies the full squad per team. Scorecards exist only
                // for players listed here.
                JSONArray jTeams = jObject.getJSONObject("props")
                        .getJSONObject("appPageProps")
                        .getJSONObject("data")
                        .getJSONObject("content")
                        .getJSONObject("matchPlayers")
                        .getJSONArray("teamPlayers");

                // Both maps are emptied before the rebuild. If this section fails partway, they
                // hold only the teams read so far.
                playingXI.clear();
                players.clear();
                for (int j = 0; j < jTeams.length(); j++) {
                    JSONArray jPlayers = jTeams.getJSONObject(j).getJSONArray("players");
                    JSONObject jTeam = jTeams.getJSONObject(j).getJSONObject("team");

                    String teamName = jTeam.getString("longName");

                    // Relies on the toss section having set tossDetails.id earlier in this same
                    // run.
                    if(tossDetails.id.equals(jTeams.getJSONObject(j).getJSONObject("team").get("id").toString())){
                        tossDetails.team = jTeams.getJSONObject(j).getJSONObject("team").getString("abbreviation");
                        tossDetails.details = jTeams.getJSONObject(j).getJSONObject("team").getString("name");
                        // The text becomes the team name, then " chose to ", then BAT or FIELD.
                        tossDetails.details += " chose to "+ tossDetails.choice;
                    }

                    debug.append("    " + teamName).append("\n");

                    List<String> playerKeys = new ArrayList<>();
                    for (int i = 0; i < jPlayers.length(); i++) {
                        JSONObject jPlayer = jPlayers.getJSONObject(i).getJSONObject("player");
                        Scorecard player = new Scorecard();
                        // A new Scorecard is made each parse, so batting and bowling stats start
                        // over and are refilled from the innings data.
                        player.setKey(jPlayer.get("objectId").toString());

                        // The display name from PlayerProvider is preferred when it is longer than
                        // one character. Otherwise the JSON name, cleaned by getName, is used.
                        Player playerDetail = PlayerProvider.getInstance().getPlayer(player.getKey());
                        if(playerDetail != null && playerDetail.getDisplayName().length() > 1)
                            player.name = playerDetail.getDisplayName();
                        else
                            player.name = getName(jPlayer.get("name").toString());

                        // put replaces any scorecard with the same objectId.
                        players.put(player.getKey(), player);
                        // Clears fielding credit so catches, run-outs and the MoM flag are counted
                        // afresh from this run's dismissals.
                        if(player.other != null) {
                            player.other = null;
                        }
                        debug.append("        " + player.name).append("\n");

                        // Dismissal texts use the short fielding name, so this link lets
                        // parseExtra find the right player.
                        fieldingNames.put(jPlayer.get("fieldingName").toString(), player.getKey());
                        playerKeys.add(player.getKey());
                    }
                    // The list is stored under the team abbreviation, the same key that
                    // getPlayingXI looks up.
                    playingXI.put(jTeams.getJSONObject(j).getJSONObject("team").getString("abbreviation"), playerKeys);
                }
                debug.append("✓ Teams").append("\n");

            } catch (JSONException e) {
                debug.append("Error: Teams - ").append(e.getMessage());
            }


            //Winning Team
            winningTeam = "";
            // winningTeam was reset just before this block, so it stays "" when there is no winner
            // id or no team matches it.
            try {
                String winnerTeamId = jObject.getJSONObject("props")
                        .getJSONObject("appPageProps")
                        .getJSONObject("data")
                        .getJSONObject("match").get("winnerTeamId").toString();

                JSONArray jWinTeams = jObject.getJSONObject("props")
                        .getJSONObject("appPageProps")
                        .getJSONObject("data")
                        .getJSONObject("match")
                        .getJSONArray("teams");

                // Scans every team. If several matched, the last one would win.
                for(int i = 0; i < jWinTeams.length(); ++i) {
                    JSONObject jMatchTeam = jWinTeams.getJSONObject(i);
                    if(jMatchTeam.getJSONObject("team").get("id").toString().equals(winnerTeamId))
                        winningTeam = jMatchTeam.getJSONObject("team")
                                .getString("abbreviation");
                }
                debug.append("✓ Winning Team - " + winningTeam).append("\n");

            } catch (JSONException e) {
                debug.append("Error: Winning Team - ").append(e.getMessage());
            }

            //Live Innings Id
            currentInningsId = 0;
            try {
                currentInningsId = jObject.getJSONObject("props")
                        .getJSONObject("appPageProps")
                        .getJSONObject("data")
                        .getJSONObject("match")
                        .getInt("liveInning");
                debug.append("✓ Live Inning Id").append("\n");

            } catch (JSONException e) {
                debug.append("Error: Live Inning Id - ").append(e.getMessage());
            }


            try {
                // live is true only when the state is exactly "LIVE".
                live = jObject.getJSONObject("props")
                        .getJSONObject("appPageProps")
                        .getJSONObject("data")
                        .getJSONObject("match")
                        .getString("state").equals("LIVE");

                JSONArray liveInningTeams = jObject.getJSONObject("props")
                        .getJSONObject("appPageProps")
                        .getJSONObject("data")
                        .getJSONObject("match")
                        .getJSONArray("teams");

                // Stays "" unless a team has "isLive" true. If more than one did, the last would
                // be kept.
                liveInningTeam = "";
                for (int i = 0; i < liveInningTeams.length(); ++i) {
                    JSONObject jMatchTeam = liveInningTeams.getJSONObject(i);
                    if (jMatchTeam.getBoolean("isLive"))
                        liveInningTeam = jMatchTeam.getJSONObject("team").getString("abbreviation");
                }
                debug.append("✓ Live Inning Team").append("\n");

            } catch (JSONException e) {

                debug.append("Error: Live Inning Team - ").append(e.getMessage()).append("\n");
            }


            //Innings
            try {
                // Each innings is parsed against the players map built above.
                JSONArray jInnings = jObject.getJSONObject("props")
                        .getJSONObject("appPageProps")
                        .getJSONObject("data")
                        .getJSONObject("content")
                        .getJSONArray("innings");

                // Cleared so innings from an earlier run do not linger alongside the new ones.
                innings.clear();
                for (int i = 0; i < jInnings.length(); i++) {
                    JSONObject jInning = jInnings.getJSONObject(i);

                    int key = jInning.getInt("inningNumber");
                    // parseInnings credits stats only to objectIds already in players. Batters and
                    // bowlers not in the squad lists are skipped.
                    innings.put(key, parseInnings(jInning));

                    try {
                        // A live team's innings counts as finished once its overs equal the total
                        // overs or ten wickets have fallen. For example, totalOvers 20 with overs
                        // 20.0 clears liveInningTeam. The empty catch lets one innings with
                        // missing fields leave the loop running.
                        if(jInning.getJSONObject("team").getString("abbreviation").equals(liveInningTeam) &&
                                (jInning.getDouble("totalOvers") == jInning.getDouble("overs") || jInning.getInt("wickets") == 10 )) {
                            liveInningTeam = "";
                        }
                    } catch (JSONException e) {
                    }
                }
                debug.append("✓ Innings").append("\n");

            } catch (JSONException e) {
                debug.append("Error: Innings - ").append(e.getMessage()).append("\n");
            }


            //MOM
            try {
                // The MoM section runs after innings so the mom flag is set before the totals
                // below.
                JSONArray jMoms = jObject.getJSONObject("props")
                        .getJSONObject("appPageProps")
                        .getJSONObject("data")
                        .getJSONObject("content")
                        .getJSONObject("supportInfo")
                        .getJSONArray("playersOfTheMatch");

                playerOfMatch = "";
                // Only the first listed player of the match is used.
                if (jMoms.length() > 0) {
                    JSONObject jMom = jMoms.getJSONObject(0).getJSONObject("player");
                    playerOfMatch = jMom.get("objectId").toString();
                }

                // The flag is set only when the id is in the squad. Otherwise the raw id is
                // logged.
                if (players.containsKey(playerOfMatch)) {
                    Scorecard player = players.get(playerOfMatch);
                    if (player.other == null) {
                        player.other = new Others();
                    }
                    player.other.mom = true;
                    debug.append("✓ MoM - " + player.name).append("\n");
                }
                else
                    debug.append("✓ MoM - " + playerOfMatch).append("\n");

            } catch (JSONException e) {
                debug.append("Error: MoM - ").append(e.getMessage()).append("\n");
            }

            // Total Points
            for (Map.Entry<String, Scorecard> entry : players.entrySet()) {
                // Totals are computed here, after batting, bowling, catches, run-outs and MoM have
                // all been filled for this run.
                if(entry.getValue() == null) continue;

                Scorecard player = entry.getValue();
                if(player.other != null) {
                    // Each catch gives 20, and run-out shares give 20 times the share, rounded up.
                    // For example, 1 catch and half of a two-fielder run-out gives 20 +
                    // ceil(0.5*20) = 30, and MoM adds 50 for 80.
                    player.other.p = (int) Math.ceil(player.other.catches * 20);
                    player.other.p += (int) Math.ceil(player.other.runouts * 20);
                    player.other.p += player.other.mom ? 50 : 0;
                }
                // The total is the sum of whichever of the other, batting and bowling parts exist.
                // A missing part counts as 0.
                player.points = player.other!=null ? player.other.p : 0;
                player.points += player.batting!=null ? player.batting.p : 0;
                player.points += player.bowling!=null ? player.bowling.p : 0;
            }

            //StatusText
            try {
                // statusText keeps its previous value if this lookup fails, since it is not reset
                // first.
                summaryText = jObject.getJSONObject("props")
                        .getJSONObject("appPageProps")
                        .getJSONObject("data")
                        .getJSONObject("match")
                        .getString("statusText");
                debug.append("✓ StatusText - " + summaryText).append("\n");

            } catch (JSONException e) {
                debug.append("Error: StatusText - ").append(e.getMessage()).append("\n");
            }

            // Points Table
            try {
                // Standings come from the series block shown on the match page, one GroupStandings
                // per group.
                JSONArray jGroups = jObject.getJSONObject("props")
                        .getJSONObject("appPageProps")
                        .getJSONObject("data")
                        .getJSONObject("content")
                        .getJSONObject("supportInfo")
                        .getJSONObject("seriesStandings")
                        .getJSONArray("groups");

                // Clear existing points table data
                pointsTable.clear();

                // A missing field in any team aborts this whole section, and pointsTable keeps the
                // groups added so far.
                for (int i = 0; i < jGroups.length(); i++) {
                    JSONObject jGroup = jGroups.getJSONObject(i);
                    GroupStandings groupStanding = new GroupStandings();
                    groupStanding.name = jGroup.getString("name");

                    JSONArray jTeamStats = jGroup.getJSONArray("teamStats");
                    for (int j = 0; j < jTeamStats.length(); j++) {
                        JSONObject jTeamStat = jTeamStats.getJSONObject(j);
                        String abbreviation = jTeamStat.getJSONObject("teamInfo").getString("abbreviation");
                        int rank = jTeamStat.getInt("rank");
                        int matchesPlayed = 0;
                        try{
                            // matchesPlayed is read as text and parsed. Text that is not a number
                            // leaves it at 0 instead of failing the section.
                            matchesPlayed = Integer.parseInt(jTeamStat.getString("matchesPlayed"));
                        } catch (NumberFormatException ignored) {}
                        int matchesWon = jTeamStat.getInt("matchesWon");
                        int matchesLost = jTeamStat.getInt("matchesLost");
                        float nrr = (float) jTeamStat.getDouble("nrr");
                        int points = jTeamStat.getInt("points");

                        TeamStandings teamStanding = new TeamStandings(abbreviation, rank, matchesPlayed,
                                matchesWon, matchesLost, nrr, points);
                        groupStanding.teams.add(teamStanding);
                    }

                    pointsTable.add(groupStanding);
                }
                debug.append("✓ Points table").append("\n");

            } catch (JSONException e) {
                debug.append("Error: Points table - ").append(e.getMessage()).append("\n");
            }


            debug.append("All done..!!").append("\n");
        }
    }


    /**
     * An exact fielding-name match is tried first. Otherwise the first player whose name contains
     * the text is used, and with a HashMap "first" follows its iteration order. Returns null when
     * nothing matches.
     */
    private String findPlayerWithName(Map<String, Scorecard> players, String name) {
        // find player on fielding name
        if(fieldingNames.containsKey(name)) return fieldingNames.get(name);

        // find player on full name
        for (Map.Entry<String,Scorecard> entry : players.entrySet()) {
            if(entry.getValue().name.contains(name)) {
                return entry.getKey();
            }
        }
        return null;
    }

    /**
     * Builds one Innings and fills player stats as a side effect. On a JSON error it logs and
     * returns whatever was filled up to that point.
     */
    private Innings parseInnings(JSONObject inning) {
        Innings innings = new Innings();

        try {
            innings.team = inning.getJSONObject("team").get("abbreviation").toString();
            innings.longName = inning.getJSONObject("team").get("longName").toString();
            innings.runs = inning.getInt("runs");
            innings.wickets = inning.getInt("wickets");
            innings.overs = (float) inning.getDouble("overs");
            innings.maxOvers = inning.getInt("totalOvers");

            // Parsing Batters Details
            String key;
            JSONArray jBatsmen = inning.getJSONArray("inningBatsmen");
            for (int i = 0; i < jBatsmen.length(); i++) {

                JSONObject batsmen = jBatsmen.getJSONObject(i);
                // The loop index, starting at 0, is passed as the batting position.
                parseBatting(i, players, batsmen);

                key = batsmen.getJSONObject("player").get("objectId").toString();
                innings.batsmen.add(key);

                // Only dismissed batters' texts are parsed for fielding credit.
                if(batsmen.getBoolean("isOut")) {
                    parseExtra(players, batsmen);
                }
            }

            // Parsing Bowlers Details
            JSONArray jBowlers = inning.getJSONArray("inningBowlers");
            for (int i = 0; i < jBowlers.length(); i++) {
                JSONObject bowler = jBowlers.getJSONObject(i);
                // The loop index is the bowler's order in the innings bowling list.
                parseBowling(i, players, bowler);

                key = bowler.getJSONObject("player").get("objectId").toString();
                innings.bowlers.add(key);
            }
            debug.append("    " + inning.getJSONObject("team").getString("longName"))
                    .append(" | bat - "+jBatsmen.length())
                    .append(" | ball - "+jBowlers.length())
                    .append("\n");

            // Over-by-over runs and wickets are handed to Innings.addOver, one call per over in
            // JSON order.
            JSONArray jOvers = inning.getJSONArray("inningOvers");
            for (int i = 0; i < jOvers.length(); i++) {
                JSONObject inningOver = jOvers.getJSONObject(i);
                innings.addOver(
                        inningOver.getInt("overNumber"),
                        inningOver.getInt("overRuns"),
                        inningOver.getInt("overWickets")
                );
            }
        } catch (JSONException e) {
            debug.append("Error: Parse Innings - ").append(e.getMessage());
        }
        return innings;
    }

    /**
     * Reads the long dismissal text and credits fielders. Captain and keeper markers are stripped
     * first, so names can match. "c & b" must be checked before "c", since both start with "c".
     * For "c & b X" the bowler X gets a catch, and for "c X b Y" the catcher X does. A stumping
     * ("st X b Y") is added to the keeper's runouts. "run out (A/B)" splits on '/' and gives each
     * fielder an equal share.
     */
    private void parseExtra(Map<String, Scorecard> players, JSONObject batter) {
        try {
            String infoText = batter.getJSONObject("dismissalText").get("long").toString()
                    .replace(" (c)", "")
                    .replace("&dagger;", "")
                    .replace("†", "")
                    .trim();

            if(infoText.startsWith("c &amp; b") || infoText.startsWith("c & b")) {
                String bowler = infoText
                        .replace("c &amp; b", "")
                        .replace("c & b", "")
                        .replace("(", "")
                        .replace(")", "")
                        .trim();
                bowler = findPlayerWithName(players, bowler);
                if (bowler != null) {
                    Scorecard scorecard = players.get(bowler);
                    if (scorecard == null) return;
                    if (scorecard.other == null) {
                        scorecard.other = new Others();
                    }
                    scorecard.other.catches += 1;
                }
            } else if(infoText.startsWith("c")) {
                // The catcher is the text between the leading "c " and " b ". "sub" and brackets
                // are removed so a substitute's name can match.
                String catcher = infoText.substring(0, infoText.indexOf(" b "))
                        .replace("c ", "")
                        .replace("sub", "")
                        .replace("(", "")
                        .replace(")", "")
                        .trim();
                catcher = findPlayerWithName(players, catcher);
                if (catcher != null) {
                    Scorecard player = players.get(catcher);
                    if (player == null) return;
                    if (player.other == null) {
                        player.other = new Others();
                    }
                    player.other.catches += 1;
                }
            } else if(infoText.startsWith("st")) {
                String keeper = infoText.substring(0, infoText.indexOf(" b "))
                        .replace("st ", "")
                        .replace("sub", "")
                        .replace("(", "")
                        .replace(")", "")
                        .trim();
                keeper = findPlayerWithName(players, keeper);
                if (keeper != null) {
                    Scorecard player = players.get(keeper);
                    if (player == null) return;
                    if (player.other == null) {
                        player.other = new Others();
                    }
                    player.other.runouts += 1;
                }
            } else if(infoText.startsWith("run out")) {
                String[] fielders = infoText.replace("run out ", "")
                        .replace("(", "")
                        .replace(")", "")
                        .trim()
                        .split("/");
                for(String fielder: fielders) {
                    fielder = fielder.replace("sub", "")
                            .replace("(", "")
                            .replace(")", "").trim();
                    fielder = findPlayerWithName(players, fielder);
                    if (fielder != null) {
                        Scorecard player = players.get(fielder);
                        if (player == null) return;
                        if (player.other == null) {
                            player.other = new Others();
                        }
                        // A run-out by two fielders gives each 0.5, so the shares always add up to
                        // one run-out.
                        player.other.runouts += 1f/fielders.length;
                    }
                }
            }
        } catch (JSONException ignored) {
        }
    }

    /**
     * Fills the bowler's Bowling stats and points, then returns the balls bowled. Returns 0 when
     * the bowler is not in players or a field is missing.
     */
    private int parseBowling(int position, Map<String, Scorecard> players, JSONObject bowler) {
        String key;
        int balls = 0;

        try {
            key = bowler.getJSONObject("player").get("objectId").toString();
            Scorecard player = players.get(key);
            if (player == null) return 0;
            if (player.bowling == null) {
                player.bowling = new Bowling();
            }

            player.bowling.o = (float) bowler.getDouble("overs");
            player.bowling.m = bowler.getInt("maidens");
            player.bowling.r = bowler.getInt("conceded");
            player.bowling.w = bowler.getInt("wickets");
            player.bowling.e = (float) bowler.getDouble("economy");
            player.bowling.r0 = bowler.getInt("dots");
            player.bowling.r4 = bowler.getInt("fours");
            player.bowling.r6 = bowler.getInt("sixes");
            player.bowling.wb = bowler.getInt("wides");
            player.bowling.nb = bowler.getInt("noballs");
            player.bowling.position = position;

            // Overs are read as "overs.balls", so the balls count is whole overs times 6 plus the
            // first decimal digit times 10. Example: 3.4 gives 3*6 + 4 = 22 balls. The digit is
            // rounded, so float error cannot cut it by one ball.
            balls = ((int)player.bowling.o*6) + Math.round((player.bowling.o-(int)player.bowling.o)*10);
            // ODI scoring gives 1 per ball, 20 per maiden, 27.5w + 2.5w² for wickets, 2 per dot,
            // -4 per four, -6 per six, -5 per wide or no-ball, and an economy term. For example, 2
            // wickets give 55 + 10 = 65 plus that small constant.
            if(scoreType.equals("odi")) {
                // Total Points
                player.bowling.p = (1 * balls);
                player.bowling.p += (20 * player.bowling.m);
                player.bowling.p += ((27.5 * player.bowling.w) + 1.705303e-13 + (2.5 * Math.pow(player.bowling.w, 2)));
                player.bowling.p += (2 * player.bowling.r0);
                player.bowling.p += (-4 * player.bowling.r4);
                player.bowling.p += (-6 * player.bowling.r6);

                //f(x) = -0.00045455x2 + -0.10039000x + 0.77867000
                player.bowling.p += (Math.round((((-0.10039*player.bowling.e) + 0.77867 + (-0.00045455*Math.pow(player.bowling.e, 2)))*(balls/6f))*100));
                player.bowling.p += (-5 * player.bowling.wb);
                player.bowling.p += (-5 * player.bowling.nb);
            } else {
                // Total Points
                player.bowling.p = (5 * balls);
                player.bowling.p += (30 * player.bowling.m);
                int wicketPoints = 20;
                // More than two wickets raises the rate for every wicket. So 2 wickets give 40,
                // while 3 give 90.
                if(player.bowling.w > 2) {
                    wicketPoints = 30;
                }
                player.bowling.p += (wicketPoints * player.bowling.w);
                player.bowling.p += (5 * player.bowling.r0);
                player.bowling.p -= (5 * player.bowling.r4);
                player.bowling.p -= (5 * player.bowling.r6);
                //f(x) = -0.00357142857142857x2 + -0.0969047619047618x + 1.22142857142857
                player.bowling.p += (Math.round((((-0.0969047619047618*player.bowling.e) + 1.22142857142857 + (-0.00357142857142857*Math.pow(player.bowling.e, 2)))*(balls/6f))*100));
                player.bowling.p -= (5 * player.bowling.wb);
                player.bowling.p -= (5 * player.bowling.nb);


            }

        } catch (JSONException ignored) {
        }

        return balls;
    }

    /**
     * Fills the batter's Batting stats and points. It returns silently when the player is not in
     * players or a field is missing.
     */
    private void parseBatting(int position, Map<String, Scorecard> players, JSONObject batter) {
        String key;
        try {
            key = batter.getJSONObject("player").get("objectId").toString();
            Scorecard player = players.get(key);
            if (player == null) return;
            if (player.batting == null) {
                player.batting = new Batting();
            }
            // The dagger and ampersand entities are turned into their characters because this text
            // is kept for display.
            player.batting.info = batter.getJSONObject("dismissalText").get("long").toString()
                    .trim().replace("&dagger;", "†").replace("&amp;","&");
            player.batting.r = batter.getInt("runs");
            player.batting.b = batter.getInt("balls");
            player.batting.r4 = batter.getInt("fours");
            player.batting.r6 = batter.getInt("sixes");
            player.batting.sr = (float) batter.getDouble("strikerate");
            player.batting.no = !batter.getBoolean("isOut");
            player.batting.position = position;
            player.batting.hasBatted = batter.getString("battedType").equals("yes");

            if(scoreType.equals("odi")) {
                // A not-out batter with 0 runs from at most one ball gets a flat 10 instead of the
                // formula.
                if ((player.batting.no && player.batting.r == 0 && player.batting.b <= 1)) {
                    player.batting.p = 10;
                } else if(player.batting.r == 0 && player.batting.b == 0) {
                    player.batting.p = 0;
                } else {

                    // Total Points
                    player.batting.p = player.batting.no ? 10 : 0;
                    player.batting.p += (4 * player.batting.r4);
                    player.batting.p += (6 * player.batting.r6);
                    player.batting.p += 1 * player.batting.r;
                    player.batting.p += 10 * (player.batting.r / 25);
                    player.batting.p += 10 * (player.batting.r / 50);

                    //f(x) = 0.065x - 3
                    player.batting.p += (int) (((player.batting.sr * 0.065f) - 3f) * player.batting.b);
                    // Below strike rate 65 there is an extra deduction of twice the shortfall. For
                    // example, strike rate 50 loses 30.
                    player.batting.p += (player.batting.sr < 65f) ? (2f*(player.batting.sr - 65f)) : 0f;
                }
            } else {
                // The same flat 10 applies for a not-out batter with 0 runs from at most one ball.
                if ((player.batting.no && player.batting.r == 0 && player.batting.b <= 1)) {
                    player.batting.p = 10;
                } else {

                    // Total Points
                    player.batting.p = player.batting.no ? 10 : (player.batting.r<=0 ? -146 : 0);
                    // T20 scoring gives 5 per four, 10 per six, 2 per run, plus 10 per whole 25
                    // runs and 10 per whole 100. For example, 50 runs give 100 + 20 = 120 before
                    // boundaries.
                    player.batting.p += (5 * player.batting.r4);
                    player.batting.p += (10 * player.batting.r6);
                    player.batting.p += 2 * player.batting.r;
                    player.batting.p += 10 * (player.batting.r / 25);
                    player.batting.p += 10 * (player.batting.r / 100);
                    // The strike-rate term breaks even near a strike rate of 57. For example,
                    // strike rate 150 over 20 balls gives (10.5 - 4) * 20 = 130.
                    player.batting.p += (int) (((player.batting.sr * 0.07f) - 4f) * player.batting.b);
                }
            }
        } catch (JSONException ignored) {
        }
    }
}
