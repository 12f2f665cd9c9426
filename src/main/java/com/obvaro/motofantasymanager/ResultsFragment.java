/*
 * Inflates the fragment_results layout and returns it unchanged; the fragment holds no state and
 * adds no behaviour of its own.
 */
package com.obvaro.motofantasymanager;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class ResultsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false; the fragment manager adds the view to container.
        View v = inflater.inflate(R.layout.fragment_results, container, false);
        return v;
    }
}
