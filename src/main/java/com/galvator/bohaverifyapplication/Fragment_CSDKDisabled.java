/*
 * Shows a fixed screen: onCreateView inflates the fragment_csdk_disabled layout with attachToRoot
 * set to false, because the fragment framework adds the returned view to the container itself.
 */
package com.galvator.bohaverifyapplication;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

public class Fragment_CSDKDisabled extends Fragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_csdk_disabled, container, false);

        return view;
    }
}
