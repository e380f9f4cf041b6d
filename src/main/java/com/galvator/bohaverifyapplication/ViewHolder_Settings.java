/*
 * Holds the text views of one setting row so a RecyclerView adapter can set its name, API, current
 * value, expected value and pass or fail status on each bind.
 */
package com.galvator.bohaverifyapplication;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public class ViewHolder_Settings extends RecyclerView.ViewHolder {
    TextView tv_SettingName;
    TextView tv_APIName;
    TextView tv_CurrentSetting;
    TextView tv_ExpectedSetting;
    TextView tv_SettingPassFail;
    TextView tv_SettingChooser;
    TextView tv_ExpectedChooser;

    public ViewHolder_Settings(View itemView) {
        super(itemView);
        this.tv_SettingName = itemView.findViewById(R.id.tv_SettingName);
        // The API field is bound to tv_SettingAPI and the status field to tv_SettingStatus, so
        // these ids differ from the field names.
        this.tv_APIName = itemView.findViewById(R.id.tv_SettingAPI);
        this.tv_CurrentSetting = itemView.findViewById(R.id.tv_CurrentSettingInfo);
        this.tv_ExpectedSetting = itemView.findViewById(R.id.tv_ExpectedStatusInfo);
        this.tv_SettingPassFail = itemView.findViewById(R.id.tv_SettingStatus);
    }
}
