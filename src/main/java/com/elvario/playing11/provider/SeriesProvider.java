/*
 * Holds every series from the top-level Series node, each tagged with its key and a storage
 * reference to a trophy image named after that key. Unlike the team and stats providers, it is not
 * limited to the series that RemoteConfig names. Each change rebuilds the map and then notifies
 * observers.
 */
package com.elvario.playing11.provider;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseException;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.elvario.playing11.bean.Series;

import java.util.HashMap;
import java.util.Map;

public class SeriesProvider extends BaseProvider {

    static SeriesProvider instance = null;
    FirebaseStorage firebaseStorage = FirebaseStorage.getInstance();
    /**
     * Folder of trophy images; the series key plus ".png" is appended to it.
     */
    String tpUrl = "gs://app-storage.example/Images/Trophies/";

    Map<String, Series> seriesMap = new HashMap<>();

    public static SeriesProvider getInstance() {
        if (instance == null)
            instance = new SeriesProvider();
        return instance;
    }

    private SeriesProvider() {
        FirebaseDatabase.getInstance().getReference().child("Series")
                .addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // Cleared so that series removed on the server disappear; a series that
                        // fails to map is skipped.
                        seriesMap.clear();
                        for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                            try {
                                Series series = snapshot.getValue(Series.class);
                                // Only builds a storage reference from the path; no image is
                                // downloaded here.
                                series.iconRef = firebaseStorage.getReferenceFromUrl(tpUrl + snapshot.getKey() + ".png");
                                series.setKey(snapshot.getKey());
                                seriesMap.put(snapshot.getKey(), series);
                            } catch (DatabaseException ignored) {
                            }
                        }
                        setChanged();
                        notifyObservers();
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
    }
    /**
     * Returns null for an unknown key or before the first snapshot.
     */
    public Series getSeries(String key) {
        if(seriesMap.containsKey(key))
            return seriesMap.get(key);
        else
            return null;
    }
    /**
     * Returns the first active series in HashMap iteration order, which is unspecified, so if
     * several are active the one returned is not fixed; null if none.
     */
    public Series getActiveSeries() {
        for (Map.Entry<String, Series> series: seriesMap.entrySet()) {
            if(series.getValue().isActive())
                return series.getValue();
        }
        return null;
    }
}
