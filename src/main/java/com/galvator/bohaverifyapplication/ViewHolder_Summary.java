/*
 * Holds the summary and result text views of one summary row, looked up once by id, for a
 * RecyclerView adapter to fill.
 */
package com.galvator.bohaverifyapplication;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public class ViewHolder_Summary extends RecyclerView.ViewHolder {
    TextView tv_Summary;
    TextView tv_Result;

    public ViewHolder_Summary(View itemView) {
        super(itemView);
        this.tv_Summary = itemView.findViewById(R.id.tv_Summary);
        this.tv_Result = itemView.findViewById(R.id.tv_Result);
    }
}
