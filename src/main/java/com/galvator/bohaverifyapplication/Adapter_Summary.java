/*
 * Shows one row per Items_Summary, with the summary text beside its result. The row count follows
 * the size of the list given to the constructor.
 */
package com.galvator.bohaverifyapplication;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class Adapter_Summary extends RecyclerView.Adapter<ViewHolder_Summary> {

    List<Items_Summary> items_summary;
    Context context;

    public Adapter_Summary(Context context, List<Items_Summary> items_summary) {
        this.context = context;
        this.items_summary = items_summary;
    }
    @Override
    public ViewHolder_Summary onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the returned view to the parent itself.
        View view = LayoutInflater.from(context).inflate(R.layout.recyclerview_summary,parent,false);

        ViewHolder_Summary holder = new ViewHolder_Summary(view);

        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder_Summary holder, int position) {
        // Position comes from RecyclerView and always falls within the current list size.
        holder.tv_Summary.setText(items_summary.get(position).getSummaryItemList());
        holder.tv_Result.setText(items_summary.get(position).getSummaryItemResult());
    }

    @Override
    public int getItemCount() {
        return items_summary.size();
    }
}
