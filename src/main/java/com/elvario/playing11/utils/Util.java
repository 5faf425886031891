/*
 * Shared helpers for user identity, first-run setup, match navigation, league invites and small
 * view and image jobs. The user key is cached in a static field and backed by the "PREF_USER_KEY"
 * default preference. getUserKey, setUserKey and isSuperUser all go through that cache, and
 * runOnce depends on it when it writes the version and picks topics. runOnce acts only when the
 * installed version code differs from the stored one. When it runs, it syncs the database and the
 * topic subscriptions.
 */
package com.elvario.playing11.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseException;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.ShortDynamicLink;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.storage.StorageReference;
import com.elvario.playing11.R;
import com.elvario.playing11.bean.League;
import com.elvario.playing11.bean.Match;
import com.elvario.playing11.bean.Series;
import com.elvario.playing11.bean.User;
import com.elvario.playing11.match.current.CurrMatchActivity;
import com.elvario.playing11.match.live.LiveMatchActivity;
import com.elvario.playing11.match.next.NextMatchActivity;
import com.elvario.playing11.match.previous.PrevMatchActivity;
import com.elvario.playing11.notify.BootReceiver;
import com.elvario.playing11.provider.SeriesProvider;
import com.elvario.playing11.view.CircleTransform;

import java.util.StringTokenizer;

public class Util {

    /**
     * In-memory copy of the "PREF_USER_KEY" preference. The value "unknown" means not loaded yet,
     * so getUserKey keeps rereading preferences while the field holds it.
     */
    private static String userKey = "unknown";

    public static String formatUserKey(@Nullable String value) {
        if (value == null) return null;
        return value.replace(".", "_").replace("@", "_");
    }

    /**
     * Loads the key lazily. If the preference is also unset, the result stays "unknown" and the
     * next call reads preferences again.
     */
    public static String getUserKey(@NonNull Context context) {
        if (userKey == null || userKey.equals("unknown")) {
            userKey = PreferenceManager.getDefaultSharedPreferences(context)
                    .getString("PREF_USER_KEY", "unknown");
        }

        return userKey;
    }

    /**
     * Sets the cache before the preference write, which apply() does asynchronously, so later
     * reads see the new key at once.
     */
    public static void setUserKey(@NonNull Context context, @NonNull String userKey) {
        Util.userKey = userKey;
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("PREF_USER_KEY", userKey).apply();
    }

    /**
     * True only when the cached key equals one fixed key. runOnce checks the same key to add the
     * "debug" topic.
     */
    public static boolean isSuperUser(@NonNull Context context) {
        return getUserKey(context).equals("jdoe_mail_example");
    }

    /**
     * Setup that runs at most once per installed version code. When no version was stored, user is
     * dereferenced for its email and profile, so it must be non-null then.
     */
    public static void runOnce(Context context, FirebaseUser user) {
        // If the package lookup fails, currVersion stays 0. That equals the default for an empty
        // store, so nothing runs.
        int currVersion = 0;
        try {
            PackageInfo packageInfo = context
                    .getPackageManager()
                    .getPackageInfo(context.getPackageName(),0);
            currVersion = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) { }

        int prevVersion = PreferenceManager.getDefaultSharedPreferences(context)
                .getInt("PREF_VERSION_CODE_KEY", 0);

        // For example, stored 12 and installed 13 runs the block and stores 13, so the next launch
        // with 13 skips it.
        if (currVersion != prevVersion) {

            PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putInt("PREF_VERSION_CODE_KEY", currVersion).apply();

            // Writes under the currently cached key, which may still be "unknown" if no key has
            // been set.
            FirebaseDatabase.getInstance().getReference().child("Users")
                    .child(getUserKey(context)).child("version").setValue(currVersion);

            PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putInt("PREF_VERSION_SKIP_KEY", currVersion).apply();

            // Calls the receiver's handler directly with a null intent on every version change,
            // not just at boot.
            new BootReceiver().onReceive(context, null);

            // A stored code below 1 means nothing was stored before, such as the first launch
            // after install. Only then are topics subscribed and the account merged into its
            // database record.
            if (prevVersion < 1) {
                FirebaseMessaging.getInstance().subscribeToTopic("all");
                FirebaseMessaging.getInstance().subscribeToTopic("chat");
                FirebaseMessaging.getInstance().subscribeToTopic("selection");
                final int version = currVersion;
                // Reads the record once, keyed by the formatted account email.
                FirebaseDatabase.getInstance().getReference()
                        .child("Users")
                        .child(formatUserKey(user.getEmail()))
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // getValue can throw DatabaseException when the stored data does not map
                        // onto User. The catch then builds the record from the account alone.
                        try {
                            User userRecord = dataSnapshot.getValue(User.class);
                            if (userRecord == null) userRecord = new User();
                            // An account without a display name or photo URL keeps the stored
                            // (or empty) name and uri.
                            if (user.getDisplayName() != null)
                                userRecord.name = Util.getFormattedName(user.getDisplayName());
                            // Email and version are always overwritten, while name and uri change
                            // only when the account provides them.
                            userRecord.email = user.getEmail();
                            if (user.getPhotoUrl() != null)
                                userRecord.uri = user.getPhotoUrl().toString();
                            userRecord.version = version;
                            // Writes the merged record back under the key that User.key() returns.
                            FirebaseDatabase.getInstance().getReference().child("Users")
                                    .child(userRecord.key()).setValue(userRecord);
                        } catch (DatabaseException e) {
                            // Fallback that drops the unreadable stored data and rebuilds the
                            // record entirely from the signed-in account.
                            User userRecord = new User();
                            if (user.getDisplayName() != null)
                                userRecord.name = Util.getFormattedName(user.getDisplayName());
                            userRecord.email = user.getEmail();
                            if (user.getPhotoUrl() != null)
                                userRecord.uri = user.getPhotoUrl().toString();
                            userRecord.version = version;
                            FirebaseDatabase.getInstance().getReference().child("Users")
                                    .child(userRecord.key()).setValue(userRecord);
                        }
                    }

                    // A cancelled read is ignored, so no record is written on this run. Because
                    // the version is already stored, it won't retry until the next version change.
                    @Override
                    public void onCancelled(DatabaseError databaseError) { }
                });
            }

            // The extra topic is added only for the fixed key, and only when the version changes.
            if (getUserKey(context).equals("jdoe_mail_example")) {
                FirebaseMessaging.getInstance().subscribeToTopic("debug");
            }
        }
    }

    /**
     * Checks states in the order live, finished, ongoing, upcoming, and the first true one picks
     * the screen. If none applies it returns null, so callers must check for it.
     */
    public static Intent getMatchIntent(Context context, Match match) {
        Intent intent = null;
        if (match.isLive()) {
            intent = new Intent(context, LiveMatchActivity.class);
        } else if (match.isFinished()) {
            intent = new Intent(context, PrevMatchActivity.class);
        } else if (match.isOngoing()) {
            intent = new Intent(context, CurrMatchActivity.class);
        } else if (match.isUpcoming()) {
            intent = new Intent(context, NextMatchActivity.class);
        }

        if (intent != null) {
            intent.putExtra("MATCH_ID", match.getKey());
        }

        return intent;
    }

    public static void startMatchActivity(Context context, Match match) {
        Intent intent = Util.getMatchIntent(context, match);
        if (intent != null) {
            // Stores the match key only when there is a screen to open, before starting it.
            Pref.setMatchKey(context, match.getKey());
            context.startActivity(intent);
        }
    }

    /**
     * Builds a deep link of the form "<invitation_deep_link>/league?<leagueKey>/sender?<userKey>".
     * For example, league "L1" and user "a_b" give ".../league?L1/sender?a_b". It asks for a short
     * link with Android minimum version 22, and on success opens a share chooser with the invite
     * text.
     */
    public static void onLeagueInvite(AppCompatActivity activity, League league) {
        String key = "/league?" + league.getKey();
        String ref = "/sender?" + getUserKey(activity);
        String urlString = activity.getString(R.string.invitation_deep_link) + key + ref;
        Uri deepLink = Uri.parse(urlString);
        String prefix = activity.getString(R.string.app_authority);

        String packageName = activity.getApplicationContext().getPackageName();
        // The listener is registered with the activity, so Firebase removes it when the activity
        // stops and no share is started afterwards.
        FirebaseDynamicLinks.getInstance()
                .createDynamicLink()
                .setLink(Uri.parse(urlString))
                .setDomainUriPrefix(prefix)
                .setAndroidParameters(
                        new DynamicLink.AndroidParameters.Builder(packageName)
                                .setMinimumVersion(22)
                                .build())
                .buildShortDynamicLink()
                .addOnCompleteListener(activity, new OnCompleteListener<ShortDynamicLink>() {
                    @Override
                    public void onComplete(@NonNull Task<ShortDynamicLink> task) {
                        // On failure the user sees nothing. Only a log line is written.
                        if (task.isSuccessful()) {

                            // The series is looked up by the league's series key, and its info
                            // text opens the message.
                            Series series = SeriesProvider.getInstance().getSeries(league.series);
                            Uri shortLink = task.getResult().getShortLink();
                            String appName = activity.getString(R.string.app_full_name);
                            String message = series.info
                                    + "\n\n"
                                    + "Let's Play "+appName+"..!!"
                                    + "\nClick the link to join \"" + league.title + "\""
                                    + "\n\n" + shortLink.toString();
                            Intent sendIntent = new Intent();
                            sendIntent.setAction(Intent.ACTION_SEND);
                            sendIntent.putExtra(Intent.EXTRA_TEXT, message);
                            sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Let's Play "+appName);
                            sendIntent.setType("text/plain");
                            activity.startActivity(Intent.createChooser(sendIntent, "Send To"));

                            Log.i("DynamicLink", "Uri: "+shortLink.toString());
                        } else {
                            Log.i("DynamicLink", "ShortLinkFail");
                        }
                    }
                });

    }

    /**
     * Sizes a one-line, ellipsized chip so three fit per row, leaving 16dp per chip for gaps. For
     * example, 360dp gives (360 - 48) / 3 = 104dp, converted to pixels.
     */
    public static TextView buildChipView(Context context, String title) {
        int screenWidth = context.getResources().getConfiguration().screenWidthDp;
        int width = (screenWidth - 3 * 16) / 3;
        TextView view = new TextView(context);
        view.setText(title);
        view.setLines(1);
        view.setWidth(UiUtil.dp2pix(width));
        view.setEllipsize(TextUtils.TruncateAt.END);
        view.setTextColor(ContextCompat.getColor(context, R.color.color_bg_400));
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        view.setBackgroundResource(R.drawable.background_chip);
        return view;
    }

    /**
     * Uppercases the first letter of each whitespace-separated token, keeps the rest as is and
     * joins tokens with single spaces. For example, "sky  blue" becomes "Sky Blue". Empty input
     * gives "".
     */
    private static String getFormattedName(String name) {
        StringTokenizer nameTokens = new StringTokenizer(name);
        String formattedName = "";
        while (nameTokens.hasMoreTokens()) {
            String nameToken = nameTokens.nextToken();
            if (formattedName.length() > 0) {
                formattedName += " ";
            }
            formattedName += nameToken.substring(0, 1).toUpperCase();
            formattedName += nameToken.substring(1);
        }

        return formattedName;
    }

    /**
     * Builds initials from the first letter of each name token, so "sky blue" gives "SB". A null
     * user gives "".
     */
    public static String shortName(User user) {
        String shortname = "";

        if (user == null) return shortname;

        StringTokenizer st = new StringTokenizer(user.name);
        while (st.hasMoreTokens())
            shortname = shortname + st.nextToken().substring(0, 1).toUpperCase();

        return shortname;
    }

    /**
     * Uses the application context, so Glide ties the request to the app rather than to the given
     * screen. A null view does nothing, and isCircle adds CircleTransform.
     */
    public static void loadImage(
            @NonNull Context ctx, @Nullable ImageView view, @Nullable String uri, boolean isCircle) {
        Context appCtx = ctx.getApplicationContext();

        if (view != null) {
            if (isCircle) {
                Glide.with(appCtx).load(uri).transform(new CircleTransform()).into(view);
            } else {
                Glide.with(appCtx).load(uri).into(view);
            }
        }
    }

    /**
     * Resolves the storage download URL asynchronously, then loads it like the URL overload.
     * Nothing loads if the view or reference is null or the URL lookup fails, because only a
     * success listener is attached.
     */
    public static void loadImage(@NonNull Context ctx, @Nullable final ImageView view,
                                 @Nullable StorageReference uriRef, final boolean isCircle) {
        final Context appCtx = ctx.getApplicationContext();

        if (view != null && uriRef != null) {
            uriRef.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                @Override
                public void onSuccess(Uri uri) {
                    if (isCircle) {
                        Glide.with(appCtx).load(uri.toString())
                                .transform(new CircleTransform()).into(view);
                    } else {
                        Glide.with(appCtx).load(uri.toString()).into(view);
                    }
                }
            });
        }
    }
}
