/*
 * Lists one "D" label per trip day, with the row count parsed from MixInfo.getDays(), so the
 * numbering runs from D1 up to that count.
 */
package com.fenlalix.boluoyouji.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenlalix.boluoyouji.R;
import com.fenlalix.boluoyouji.model.MixInfo;

public class AdapterRVMixDays extends RecyclerView.Adapter<AdapterRVMixDays.MyHolder> {
    private Context context;
    private LayoutInflater layoutInflater;
    private MixInfo mixInfo;
    public AdapterRVMixDays(Context context) {
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
    }

    public void setData(MixInfo mixInfo){
        this.mixInfo = mixInfo;
        notifyDataSetChanged();
    }
    @Override
    public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = layoutInflater.inflate(R.layout.item_mix_days,null,false);
        return new MyHolder(view);
    }

    @Override
    public void onBindViewHolder(MyHolder holder, int position) {
        if (mixInfo != null) {
            // Positions are zero-based, so position 0 shows "D1" and position 4 shows "D5".
            holder.days.setText("D" + (position + 1));
        }
    }

    @Override
    public int getItemCount() {
        // A missing MixInfo or an empty days string gives no rows. Otherwise days must parse as an
        // integer; for example "7" gives seven rows.
        return mixInfo != null && !TextUtils.isEmpty(mixInfo.getDays()) ? Integer.parseInt(mixInfo.getDays()) : 0;
    }

    static class MyHolder extends RecyclerView.ViewHolder{
        TextView days;
        public MyHolder(View itemView) {
            super(itemView);
            days = (TextView) itemView.findViewById(R.id.mix_days);
        }
    }
}
