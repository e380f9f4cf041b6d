/*
 * Binds package rows to a RecyclerView. Each row's five text views are filled from the
 * Items_Package at that position, and the row count is the size of that list.
 */
package com.galvator.bohaverifyapplication;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class Adapter_Package extends RecyclerView.Adapter<ViewHolder_Package> {

    /**
     * Held by reference rather than copied, so changes the caller makes to this list appear only
     * after the adapter is notified.
     */
    List<Items_Package> items_package;
    Context context;
    private List<String> appsList = new ArrayList<>();

    public Adapter_Package(Context context, List<Items_Package> items_package) {
        this.context = context;
        this.items_package = items_package;
    }
    /**
     * Replaces the stored apps list and calls notifyDataSetChanged, which makes the view rebind
     * its visible rows.
     */
    public void updateList(List<String> apps) {
        this.appsList = apps;
        notifyDataSetChanged();
    }
    @Override
    public ViewHolder_Package onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the view itself. Passing the parent
        // still gives the row its layout params.
        View view = LayoutInflater.from(context).inflate(R.layout.recyclerview_packages,parent,false);

        ViewHolder_Package holder = new ViewHolder_Package(view);

        return holder;
    }
    @Override
    public void onBindViewHolder(ViewHolder_Package holder, int position) {
        // Each call to get(position) reads the same element. Position must be below getItemCount,
        // or the list throws.
        holder.tv_ApplicationName.setText(items_package.get(position).getItemApplicationName());
        holder.tv_PackageName.setText(items_package.get(position).getItemPackageName());
        holder.tv_InstalledVersion.setText(items_package.get(position).getItemInstalledVersion());
        holder.tv_LatestVersion.setText(items_package.get(position).getItemLatestVersion());
        holder.tv_PackageStatus.setText(items_package.get(position).getItemPackageStatus());
    }
    @Override
    public int getItemCount() {
        return items_package.size();
    }
}
