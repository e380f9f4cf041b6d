/*
 * Holds the text views of one package row so a RecyclerView adapter can fill them on each bind
 * without looking them up again. The constructor finds each view by id once, when the row view is
 * inflated.
 */
package com.galvator.bohaverifyapplication;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public class ViewHolder_Package extends RecyclerView.ViewHolder {
    TextView tv_ApplicationName;
    TextView tv_PackageName;
    TextView tv_InstalledVersion;
    TextView tv_LatestVersion;
    TextView tv_PackageStatus;

    public ViewHolder_Package(View itemView) {
        super(itemView);
        this.tv_ApplicationName = itemView.findViewById(R.id.tv_ApplicationName);
        this.tv_PackageName = itemView.findViewById(R.id.tv_PackageName);
        // The installed and latest version fields map to ids ending in Info, so they differ from
        // the field names.
        this.tv_InstalledVersion = itemView.findViewById(R.id.tv_InstalledVersionInfo);
        this.tv_LatestVersion = itemView.findViewById(R.id.tv_LatestVersionInfo);
        this.tv_PackageStatus = itemView.findViewById(R.id.tv_PackageStatus);
    }
}
