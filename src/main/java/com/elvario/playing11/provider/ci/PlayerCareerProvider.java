/*
 * Fetches a player's career page and pulls the embedded `__NEXT_DATA__` JSON out of it on a
 * background thread, then notifies observers when the attempt ends. getInstance keeps one provider
 * per player key in a static map. Creating a provider starts the work at once, so there is no
 * separate request call. Each run writes progress and errors into a debug buffer that
 * getDebugString exposes. It stores no match data, so the matches map stays as created.
 */
package com.elvario.playing11.provider.ci;

import android.os.AsyncTask;
import android.webkit.URLUtil;

import com.elvario.playing11.bean.Match;
import com.elvario.playing11.bean.Player;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Observable;

import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class PlayerCareerProvider extends Observable {
    Map<String, Match> matches;
    private StringBuilder debug;

    /**
     * Providers keyed by Player.getKey(); the map is static, so entries live as long as the
     * process and nothing here removes them.
     */
    private static Map<String, PlayerCareerProvider> careerProviderMap =
            new HashMap<>();

    private Player player;

    private boolean busy;

    private PlayerCareerProvider(Player player) {
        matches = new HashMap<>();
        debug = new StringBuilder();
        this.player = player;

        new ParserTask().execute();
    }

    /**
     * Returns the cached provider for the key, or builds one only when the player has a non-empty
     * career URL. Otherwise it returns null and caches nothing, so a later call after a URL is set
     * will still create one.
     */
    public static PlayerCareerProvider getInstance(Player player) {
        PlayerCareerProvider prov = null;

        if (careerProviderMap.containsKey(player.getKey())) {
            prov = careerProviderMap.get(player.getKey());
        } else if (player.getCareerUrl() != null && !player.getCareerUrl().isEmpty()) {
            prov = new PlayerCareerProvider(player);
            careerProviderMap.put(player.getKey(), prov);
        }

        return prov;
    }

    public String getDebugString() {
        return debug.toString();
    }

    private class ParserTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            busy = true;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // An empty or malformed URL skips the fetch, yet onPostExecute still notifies
            // observers, who then see only an empty debug string.
            if (URLUtil.isValidUrl(player.getCareerUrl())) {
                parse();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            PlayerCareerProvider.this.setChanged();
            PlayerCareerProvider.this.notifyObservers();

            busy = false;
        }
    }

    private void parse() {
        // A fresh buffer per run, so the debug string reflects only the latest parse.
        debug = new StringBuilder();

        String jsonStr = "";
        try {
            Document doc = Jsoup.connect(player.getCareerUrl()).get();
            debug.append(doc.title()).append("\n");

            Element elem = doc.getElementById("__NEXT_DATA__");
            // When the page lacks the element, getElementById returns null and this call throws a
            // NullPointerException, which the catch below records just like a network failure.
            jsonStr = elem.data().trim();

            debug.append("✓ __NEXT_DATA__").append("\n");
        } catch (IOException | NullPointerException e) {
            debug.append("Error: ").append(e.getMessage()).append("\n");
        }

        // An empty string here means the page fetch failed or the page has no data element;
        // nothing further is parsed.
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
                // Only checks that the matches array is present
                jObj.getJSONObject("props").getJSONObject("appPageProps")
                        .getJSONObject("data").getJSONObject("content")
                        .getJSONArray("matches");
            } catch (JSONException e) {
                debug.append("Error: ").append(e.getMessage()).append("\n");
            }
        }
    }
}
