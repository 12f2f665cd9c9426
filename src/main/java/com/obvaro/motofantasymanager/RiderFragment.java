/*
 * Inflates the fragment_rider layout, passing false so the inflater does not attach it; the
 * fragment manager attaches the returned view.
 */
package com.obvaro.motofantasymanager;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class RiderFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View view = inflater.inflate(R.layout.fragment_rider, container, false);
        return view;
    }
}
