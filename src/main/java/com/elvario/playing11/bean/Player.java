/*
 * Player profile mapped by the Firebase Realtime Database, with excluded runtime fields and
 * display helpers. setKey stores the key and turns empty bat, ball and rl into "-". When iconRef
 * is already set and fp is empty, setKey also fetches the storage download URL into fp
 * asynchronously. loadImage prefers fp and falls back to iconRef.
 */
package com.elvario.playing11.bean;

import android.content.Context;
import android.widget.ImageView;

import androidx.annotation.Keep;

import com.google.firebase.database.Exclude;
import com.google.firebase.storage.StorageReference;
import com.elvario.playing11.R;
import com.elvario.playing11.provider.ConfigProvider;
import com.elvario.playing11.utils.DateUtil;
import com.elvario.playing11.utils.RemoteConfig;
import com.elvario.playing11.utils.Util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

@Keep
public class Player {

	public static final Player dummy = new Player();

	public String fn = "";
	public String ln = "";
	public String ci = "";
	public String ct = "";
	public String dob = "";
	public String rl = "";
	public String bat = "";
	public String ball = "";
	public String fp = "";
	public int jn = 0;

	@Exclude
	public StorageReference iconRef = null;
	@Exclude
	public String pn = "";
	@Exclude
	public String tm = "";
	
	public Player() {}

	@Exclude
	public String getDisplayName() {
		return fn + " " + ln;
	}
	@Exclude
	public String getCareerUrl() {
		// Builds base/ci-key; for example, base u, ci x and key k give u/x-k, and before setKey is
		// called the key part reads null.
		return ConfigProvider.getInstance().getCiCareerUrl() + "/" + ci + "-" + getKey();
	}

	@Exclude
	public boolean isForeign() {
		// A null ct counts as not India, because equals is called on the literal.
		return !"India".equals(ct) && RemoteConfig.getInstance().showForeign();
	}

	@Exclude
	public int getRoleResource() {
		// The checks run in order, so a role containing both "all" and "bowler" maps to
		// ic_role_all; the "-" set by setKey and any unmatched role give 0.
		if (rl.toLowerCase().contains("all")) {
			return R.drawable.ic_role_all;
		} else if (rl.toLowerCase().contains("wk") || rl.toLowerCase().contains("wicketkeeper")) {
			return R.drawable.ic_role_wk;
		} else if (rl.toLowerCase().contains("bowler")) {
			return R.drawable.ic_role_ball;
		} else if (rl.toLowerCase().contains("batsman") || rl.toLowerCase().contains("batter")) {
			return R.drawable.ic_role_bat;
		}
		return 0;
	}

	@Exclude
	public String getAge() {
		// Formats a yyyy-MM-dd dob as dd MMM yyyy and appends whole years from integer division by
		// YEAR_IN_MS; an empty or unparsable dob leaves "-".
		String age = "-";
		if (dob != null && dob.length() > 0) {
			SimpleDateFormat dobFormat = new SimpleDateFormat("yyyy-MM-dd");
			SimpleDateFormat displayFormat = new SimpleDateFormat("dd MMM yyyy");
			try {
				Date birthDate = dobFormat.parse(dob);
				age = displayFormat.format(birthDate);
				long diff = Calendar.getInstance().getTimeInMillis() - birthDate.getTime();
				if (diff > 0)
					age += " (" + (diff / DateUtil.YEAR_IN_MS) + " years)";
			} catch (ParseException e) { e.printStackTrace(); }
		}
		return age;
	}

	@Exclude
	public void loadImage(Context context, ImageView ivImg, boolean isCircle) {
		if (!fp.isEmpty()) {
			Util.loadImage(context, ivImg, fp, isCircle);
		} else if (iconRef != null) {
			// The placeholder is set first so the view shows something while the download URL is
			// fetched.
			ivImg.setImageResource(R.mipmap.player_dummy);
			iconRef.getDownloadUrl().addOnSuccessListener(uri -> Util.loadImage(context, ivImg, uri.toString(), isCircle));
		} else {
			ivImg.setImageResource(R.mipmap.player_dummy);
		}
	}

	@Exclude
	private String key;
	@Exclude
	public void setKey(String key) {
		this.key = key;

		if (iconRef != null && fp.isEmpty()) {
			iconRef.getDownloadUrl()
					.addOnSuccessListener(uri -> fp = uri.toString())
					.addOnFailureListener(ex -> fp = "");
		}

		ball = ball.isEmpty() ? "-" : ball;
		bat = bat.isEmpty() ? "-" : bat;
		rl = !rl.isEmpty() ? rl : "-";
	}
	@Exclude
	public String getKey() {
		return key;
	}
}
