/*
 * Binds each setting row to a RecyclerView. The row shows a setting's name, API name, current
 * value, expected value and pass/fail text, all taken from the Items_Settings at that position.
 */
package com.galvator.bohaverifyapplication;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class Adapter_Settings extends RecyclerView.Adapter<ViewHolder_Settings> {

    /**
     * Stored as given and not copied, so changes the caller makes become visible only after a
     * notify call.
     */
    List<Items_Settings> items_settings;
    Context context;

    public Adapter_Settings(Context context, List<Items_Settings> items_settings) {
        this.context = context;
        this.items_settings = items_settings;
    }
    @Override
    public ViewHolder_Settings onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without attaching, because RecyclerView adds the row view itself.
        View view = LayoutInflater.from(context).inflate(R.layout.recyclerview_settings,parent,false);

        ViewHolder_Settings holder = new ViewHolder_Settings(view);

        return holder;
    }
    @Override
    public void onBindViewHolder(ViewHolder_Settings holder, int position) {
        holder.tv_SettingName.setText(items_settings.get(position).getItemSettingName());
        holder.tv_APIName.setText(items_settings.get(position).getItemAPIName());
        holder.tv_CurrentSetting.setText(items_settings.get(position).getItemCurrentSetting());
        holder.tv_ExpectedSetting.setText(items_settings.get(position).getItemExpectedSetting());
        holder.tv_SettingPassFail.setText(items_settings.get(position).getItemSettingPassFail());
    }
        @Override
    public int getItemCount() {
        // One row per list element, so an empty list shows no rows.
        return items_settings.size();
    }
}
