package com.elvario.playing11;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.elvario.playing11.login.SplashActivity;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.robolectric.Robolectric;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Test support: seeds the stand-in database from a JSON fixture, signs an account in through the
 * stand-in settings and runs the launcher the way the app starts. Each test class runs in a fresh
 * JVM (pom), so the database and the providers start anew for it.
 */
public final class TestApp {

    public static final String ME = "jdoe@example.com";

    private TestApp() {}

    /**
     * Points the database stand-in at a copy of the fixture; "{now+26h}" or "{now-90m}" become
     * "yyyy-MM-dd HH:mm:ss" UTC times relative to now. Call before anything reads the database.
     */
    public static File seed(String json) throws Exception {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        // The sign is required and kept in group 1, so parseLong gives negative offsets:
        // "{now-90m}" is now minus 90 × 60,000 = 5,400,000 ms.
        Matcher m = Pattern.compile("\\{now([+-]\\d+)([hm])}").matcher(json);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            long unit = m.group(2).equals("h") ? 3600_000L : 60_000L;
            long at = System.currentTimeMillis() + Long.parseLong(m.group(1)) * unit;
            // The formatted time holds no '$' or '\', so it needs no quoting as a replacement.
            m.appendReplacement(sb, format.format(at));
        }
        m.appendTail(sb);
        // The database works on a temporary copy, so the fixture file itself is never written.
        File file = File.createTempFile("playing11-db", ".json");
        Files.write(file.toPath(), sb.toString().getBytes(StandardCharsets.UTF_8));
        System.setProperty("playing11.db", file.getPath());
        return file;
    }

    public static String fixture(String name) throws Exception {
        // Names are relative to src/test/resources and to the working directory, which must be the
        // project root.
        return new String(Files.readAllBytes(new File("src/test/resources/" + name).toPath()),
                StandardCharsets.UTF_8);
    }

    public static void signIn(String email) {
        System.setProperty("playing11.account.email", email);
        System.setProperty("playing11.account.name", "john doe");
        // The photo points to a file that does not exist.
        System.setProperty("playing11.account.photo", "file:///nonexistent/me.png");
    }

    public static void idle() {
        // Runs only what is queued on the main looper; work on other threads is not waited for, so
        // the tests that need it also sleep.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the launcher until it hands over, and returns the intent it started (or null). */
    public static Intent launch(Intent intent) {
        Activity splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        // At most 20 rounds; if the launcher has not finished by then, the result may be null.
        for (int i = 0; i < 20 && !splash.isFinishing(); i++) idle();
        return shadowOf(splash).getNextStartedActivity();
    }

    /** The value at a database path, as the stand-in gives it (Map, List, String, Long, ...). */
    public static Object read(String... path) {
        AtomicReference<Object> value = new AtomicReference<>();
        com.google.firebase.database.DatabaseReference ref =
                FirebaseDatabase.getInstance().getReference();
        // Each argument is one child level: read("Data", "Leagues") reads Data/Leagues.
        for (String p : path) ref = ref.child(p);
        ref.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value.set(snapshot.getValue());
            }

            @Override
            public void onCancelled(DatabaseError error) { }
        });
        // The value is set only if the listener fires during this idle; otherwise null is
        // returned.
        idle();
        return value.get();
    }
}
