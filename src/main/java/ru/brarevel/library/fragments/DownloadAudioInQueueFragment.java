/*
 * Shows a fixed layout for a download waiting in the queue; it keeps no state and handles no
 * input.
 */
package ru.brarevel.library.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ru.brarevel.library.helpers.BaseFragment;
import ru.eyescream.kanon.R;

public class DownloadAudioInQueueFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.download_audio_in_queue, container, false);
        return v;
    }
}
