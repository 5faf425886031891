package com.elvario.playing11.extra.about;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elvario.playing11.R;

import java.util.Calendar;

class AboutHolderInfo extends RecyclerView.ViewHolder {

    TextView version, copyright;

    private AboutHolderInfo(View itemView) {
        super(itemView);
        version = (TextView) itemView.findViewById(R.id.about_version);
        copyright = (TextView) itemView.findViewById(R.id.copyright_text);
    }

    public static AboutHolderInfo create(Context context, ViewGroup parent) {
        return new AboutHolderInfo(LayoutInflater.from(context).inflate(R.layout.item_about_info, parent, false));
    }

    static void bind(RecyclerView.ViewHolder holder) {
        AboutHolderInfo holderInfo = (AboutHolderInfo) holder;
        Context context = holderInfo.itemView.getContext();

        // If the package lookup fails, these defaults stay, and the label reads "Version 0.0".
        String versionName = "0";
        int versionCode = 0;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }
        // The name and code are joined with a dot, so name "2.1" with code 15 shows "Version
        // 2.1.15".
        holderInfo.version.setText("Version " + versionName + "." + versionCode);

        Calendar calendar = Calendar.getInstance();
        // The year comes from the device clock at bind time, so the line always shows the current
        // year.
        holderInfo.copyright.setText("Copyright © " + DateFormat.format("yyyy", calendar) + ", All rights reserved");
    }

}
