/*
 * Renders configuration values as one read-only list row: the constructor trims the shared
 * stat-card layout down to a title and its first row, and bind reads each value from the
 * ConfigProvider singleton into a single styled text. Each value becomes a tappable span whose
 * click only shows a short toast naming that setting, and the text view gets a link movement
 * method so those taps are delivered. bind reads the provider again on each call, so rebinding
 * picks up changed values.
 */
package com.elvario.playing11.admin;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.elvario.playing11.R;
import com.elvario.playing11.provider.ConfigProvider;

/**
 * Holder for the "Config" card, built on the layout shared with the other admin stat cards.
 */
class AdminConfigHolder extends RecyclerView.ViewHolder {
    /**
     * Target text view for the whole multi-line summary produced by bind.
     */
    TextView config;

    /**
     * Fixes the card's static parts once; only the value text changes in bind.
     */
    AdminConfigHolder(View view) {
        super(view);
        // GONE rows take no layout space.
        view.findViewById(R.id.adm_stat_row1).setVisibility(View.VISIBLE);
        view.findViewById(R.id.adm_stat_row2).setVisibility(View.GONE);
        view.findViewById(R.id.adm_stat_row3).setVisibility(View.GONE);
        view.findViewById(R.id.adm_stat_action).setVisibility(View.GONE);
        ((TextView) view.findViewById(R.id.adm_stat_title)).setText("Config");
        ((TextView) view.findViewById(R.id.adm_stat_t1)).setText("Configurable Items");
        this.config = view.findViewById(R.id.adm_stat_c1);
    }

    public void bind() {
        // Captured as final so the anonymous span handlers can show toasts with it.
        final Context context = this.itemView.getContext();
        // Plain labels and values are interleaved; only the values carry a ClickableSpan.
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        spannableStringBuilder.append("New Version - ");
        // With SPAN_EXCLUSIVE_EXCLUSIVE, text appended later after this value does not extend the
        // clickable range.
        spannableStringBuilder.append("" + ConfigProvider.getInstance().getNewVersion(), new ClickableSpan() {
            @Override
            public void onClick(View view) {
                Toast.makeText(context, "New", Toast.LENGTH_SHORT).show();
            }
        }, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.append("\nMinimum Version - ");
        // Concatenating with "" turns the value into a string, so a number prints in decimal and a
        // null reference would print as the word null.
        spannableStringBuilder.append("" + ConfigProvider.getInstance().getMinVersion(), new ClickableSpan() {
            @Override
            public void onClick(View view) {
                Toast.makeText(context, "Min", Toast.LENGTH_SHORT).show();
            }
        }, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.append("\nActive Series - ");
        // The series value is appended without the "" prefix, so it goes in exactly as the
        // provider returns it.
        spannableStringBuilder.append(ConfigProvider.getInstance().getSeries(), new ClickableSpan() {
            @Override
            public void onClick(View view) {
                Toast.makeText(context, "Series", Toast.LENGTH_SHORT).show();
            }
        }, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.append("\nSelection Opens in ");
        // For an open hour of 12 this yields "Selection Opens in 12 Hours", with only the 12
        // clickable.
        spannableStringBuilder.append("" + ConfigProvider.getInstance().getOpenHour(), new ClickableSpan() {
            @Override
            public void onClick(View view) {
                Toast.makeText(context, "Open", Toast.LENGTH_SHORT).show();
            }
        }, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.append(" Hours");
        spannableStringBuilder.append("\nSelection Closes in ");
        // The close value is labelled in minutes while the neighbouring open and live values are
        // labelled in hours, as their suffixes show.
        spannableStringBuilder.append("" + ConfigProvider.getInstance().getCloseMinute(), new ClickableSpan() {
            @Override
            public void onClick(View view) {
                Toast.makeText(context, "Close", Toast.LENGTH_SHORT).show();
            }
        }, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.append(" Minutes");
        spannableStringBuilder.append("\nLive for ");
        spannableStringBuilder.append("" + ConfigProvider.getInstance().getLiveHour(), new ClickableSpan() {
            @Override
            public void onClick(View view) {
                Toast.makeText(context, "Live", Toast.LENGTH_SHORT).show();
            }
        }, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.append(" Hours");
        spannableStringBuilder.append("\nMax Number of Leagues per Member - ");
        spannableStringBuilder.append("" + ConfigProvider.getInstance().getMaxLeagues(), new ClickableSpan() {
            @Override
            public void onClick(View view) {
                Toast.makeText(context, "Leagues", Toast.LENGTH_SHORT).show();
            }
        }, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.append("\nMax Number of Members per League - ");
        spannableStringBuilder.append("" + ConfigProvider.getInstance().getMaxMembers(), new ClickableSpan() {
            @Override
            public void onClick(View view) {
                Toast.makeText(context, "Members", Toast.LENGTH_SHORT).show();
            }
        }, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.append("\nForeign Enabled - ");
        // Booleans are spelled out as the words true or false.
        spannableStringBuilder.append(ConfigProvider.getInstance().isForeignEnabled() ? "true" : "false", new ClickableSpan() {
            @Override
            public void onClick(View view) {
                Toast.makeText(context, "Foreign", Toast.LENGTH_SHORT).show();
            }
        }, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.append("\nPreview Enabled - ");
        spannableStringBuilder.append(ConfigProvider.getInstance().isPreviewEnabled() ? "true" : "false", new ClickableSpan() {
            @Override
            public void onClick(View view) {
                Toast.makeText(context, "Preview", Toast.LENGTH_SHORT).show();
            }
        }, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The builder is Spanned text, so the text view keeps the clickable spans.
        this.config.setText(spannableStringBuilder);
        // Without LinkMovementMethod the spans are drawn but taps on them never reach their
        // onClick handlers.
        this.config.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
