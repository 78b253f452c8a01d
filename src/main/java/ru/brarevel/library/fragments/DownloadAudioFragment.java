/*
 * Inflates the download layout and forwards taps on its button to the Callback given by
 * setDownloadListener, passing the button itself.
 */
package ru.brarevel.library.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import ru.brarevel.library.helpers.BaseFragment;
import ru.brarevel.library.helpers.Callback;
import ru.eyescream.kanon.R;

public class DownloadAudioFragment extends BaseFragment {

    private Button downloadButton;
    private Callback downloadListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.download_audio, container, false);
        downloadButton = v.findViewById(R.id.btnDownload);
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps before a listener is set are ignored.
                if(downloadListener!=null) {
                    downloadListener.call(downloadButton);
                }
            }
        });
        return v;
    }

    /**
     * Can be called before or after the view exists, because the click handler reads the field at
     * tap time.
     */
    public void setDownloadListener(Callback listener) {
        downloadListener = listener;
    }
}
