/*
 * Holder for a date row: create inflates the date layout without attaching it to the parent, and
 * bind writes the formatted timestamp into its text view.
 */
package com.elvario.playing11.view.holder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elvario.playing11.R;
import com.elvario.playing11.utils.DateUtil;

public class DateHolder extends RecyclerView.ViewHolder {
  TextView date;

  private DateHolder(View itemView) {
    super(itemView);

    date = itemView.findViewById(R.id.match_date);
  }

  public static DateHolder create(Context context, ViewGroup parent) {
    View itemView = LayoutInflater.from(context).inflate(R.layout.item_schedule_date, parent, false);
    return new DateHolder(itemView);
  }

  /**
   * The holder must come from create, since it is cast to DateHolder without a check.
   */
  public static void bind(RecyclerView.ViewHolder holder, long timeInMillis) {
    DateHolder viewHolder = (DateHolder) holder;

    viewHolder.date.setText(DateUtil.getFormattedDate(timeInMillis));
  }
}
