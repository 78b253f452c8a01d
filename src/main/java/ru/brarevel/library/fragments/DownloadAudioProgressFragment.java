/*
 * Shows download progress: onCreateView binds a progress bar and a label, and updateProgress later
 * fills them in.
 */
package ru.brarevel.library.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import ru.brarevel.library.helpers.BaseFragment;
import ru.eyescream.kanon.R;

public class DownloadAudioProgressFragment extends BaseFragment {

    private ProgressBar progressBar;
    private TextView progressText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.download_audio_progress, container, false);
        progressBar = v.findViewById(R.id.pbProgress);
        progressText = v.findViewById(R.id.tvProgressValue);
        return v;
    }

    public void updateProgress(int progress, int max) {
        // Calls made before onCreateView are dropped, because the views are still null.
        if(progressBar!=null) {
            progressBar.setMax(max);
            progressBar.setProgress(progress);
            // The label prints the raw progress value, not a ratio to max; for example, 30 of 200
            // shows "30%" while the bar is 15% full.
            progressText.setText(progress+"%");
        }
    }
}
