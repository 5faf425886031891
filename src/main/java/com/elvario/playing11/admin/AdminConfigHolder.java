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
 * Card showing the current config values, and only row 1 is visible, so the other rows and the
 * action button stay hidden for this card.
 */
class AdminConfigHolder extends RecyclerView.ViewHolder {
    TextView config;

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

    /**
     * Rebuilds the whole text from ConfigProvider on every bind, so values reflect the provider at
     * bind time, not at construction.
     */
    public void bind() {
        final Context context = this.itemView.getContext();
        SpannableStringBuilder configText = new SpannableStringBuilder();
        configText.append("New Version - ");
        // With SPAN_EXCLUSIVE_EXCLUSIVE, text appended later after this value does not extend the
        // clickable range.
        configText.append("" + ConfigProvider.getInstance().getNewVersion(), new ClickableSpan() {
            @Override
            public void onClick(View view) {
                Toast.makeText(context, "New", Toast.LENGTH_SHORT).show();
            }
        }, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        configText.append("\nMinimum Version - ");
        configText.append("" + ConfigProvider.getInstance().getMinVersion(), new ClickableSpan() {
            @Override
            public void onClick(View view) {
                Toast.makeText(context, "Min", Toast.LENGTH_SHORT).show();
            }
        }, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        configText.append("\nActive Series - ");
        // The series string is appended as is, without the "" prefix the numeric values use, so it
        // must be a CharSequence.
        configText.append(ConfigProvider.getInstance().getSeries(), new ClickableSpan() {
            @Override
            public void onClick(View view) {
                Toast.makeText(context, "Series", Toast.LENGTH_SHORT).show();
            }
        }, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The label sits before the value and the unit is appended after it, giving for example
        // "Selection Opens in 6 Hours".
        configText.append("\nSelection Opens in ");
        configText.append("" + ConfigProvider.getInstance().getOpenHour(), new ClickableSpan() {
            @Override
            public void onClick(View view) {
                Toast.makeText(context, "Open", Toast.LENGTH_SHORT).show();
            }
        }, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        configText.append(" Hours");
        configText.append("\nSelection Closes in ");
        configText.append("" + ConfigProvider.getInstance().getCloseMinute(), new ClickableSpan() {
            @Override
            public void onClick(View view) {
                Toast.makeText(context, "Close", Toast.LENGTH_SHORT).show();
            }
        }, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        configText.append(" Minutes");
        configText.append("\nLive for ");
        configText.append("" + ConfigProvider.getInstance().getLiveHour(), new ClickableSpan() {
            @Override
            public void onClick(View view) {
                Toast.makeText(context, "Live", Toast.LENGTH_SHORT).show();
            }
        }, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        configText.append(" Hours");
        configText.append("\nMax Number of Leagues per Member - ");
        configText.append("" + ConfigProvider.getInstance().getMaxLeagues(), new ClickableSpan() {
            @Override
            public void onClick(View view) {
                Toast.makeText(context, "Leagues", Toast.LENGTH_SHORT).show();
            }
        }, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        configText.append("\nMax Number of Members per League - ");
        configText.append("" + ConfigProvider.getInstance().getMaxMembers(), new ClickableSpan() {
            @Override
            public void onClick(View view) {
                Toast.makeText(context, "Members", Toast.LENGTH_SHORT).show();
            }
        }, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        configText.append("\nForeign Enabled - ");
        // Booleans are written as "true" or "false" so the clickable span always covers a
        // non-empty value.
        configText.append(ConfigProvider.getInstance().isForeignEnabled() ? "true" : "false", new ClickableSpan() {
            @Override
            public void onClick(View view) {
                Toast.makeText(context, "Foreign", Toast.LENGTH_SHORT).show();
            }
        }, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        configText.append("\nPreview Enabled - ");
        configText.append(ConfigProvider.getInstance().isPreviewEnabled() ? "true" : "false", new ClickableSpan() {
            @Override
            public void onClick(View view) {
                Toast.makeText(context, "Preview", Toast.LENGTH_SHORT).show();
            }
        }, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        this.config.setText(configText);
        // Without LinkMovementMethod the ClickableSpans draw but never receive taps.
        this.config.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
