/*
 * Shows a track seek bar, play/pause, previous and next buttons, and elapsed and remaining time
 * labels. The owner pushes position and duration in with setPositionAndDuration and sets the
 * callbacks. The bar works in integers scaled by 1000 from those double values. While the user
 * drags the thumb, the seeking flag blocks outside updates, so the thumb is not pulled back. On
 * release, a seekTo for the stored track goes to the audio status controller. The play/pause icon
 * is swapped by showPauseButton and showPlayButton, which also store a Boolean tag on the button.
 */
package ru.brarevel.library.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import ru.brarevel.library.helpers.BaseFragment;
import ru.brarevel.library.helpers.Callback;
import ru.brarevel.library.helpers.Utils;
import ru.eyescream.kanon.R;

public class PlayerFragment extends BaseFragment
{
    private SeekBar seekBar;
    private ImageButton playPauseButton;
    private ImageButton prevButton;
    private ImageButton nextButton;
    private TextView curTimeView;
    private TextView remainTimeView;
    private Callback prevListener;
    private Callback nextListener;
    private Callback playPauseListener;
    /**
     * These hold the last values given to setPositionAndDuration, so onCreateView can show them.
     * Both are zero if nothing has been set.
     */
    private double position;
    private double duration;
    /**
     * Sent with each seek. It stays null until setTrackId is called.
     */
    private Long trackId;
    /**
     * True from the moment the user touches the thumb until they release it.
     */
    private boolean seeking = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View result = inflater.inflate(R.layout.player, container, false);
        seekBar = result.findViewById(R.id.sbTrack);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                // Only user drags update the labels here, because programmatic setProgress calls
                // in updateProgressViews already set the labels themselves.
                if (fromUser)
                {
                    // Converts back from the bar's scaled units, so progress 12500 becomes 12.5.
                    float progressFloat = progress / 1000f;
                    remainTimeView.setText("-" + Utils.formatDuration((int) (duration - progressFloat)));
                    curTimeView.setText(Utils.formatDuration((int) (progressFloat)));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar)
            {
                seeking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {
                // The seek is sent once, on release, not on every move. The progress is divided by
                // 1000 to get back to the position unit.
                getAudioStatusController().seekTo(trackId, seekBar.getProgress() / 1000f);
                // Cleared only after seekTo, so updates stay blocked until the seek has been
                // requested.
                seeking = false;
            }
        });
        playPauseButton = result.findViewById(R.id.btnPlayPause);
        playPauseButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (playPauseListener != null)
                {
                    playPauseListener.call(playPauseButton);
                }
            }
        });

        prevButton = result.findViewById(R.id.btnPrev);
        prevButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (prevListener != null)
                {
                    prevListener.call(prevButton);
                }
            }
        });

        nextButton = result.findViewById(R.id.btnNext);
        nextButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (nextListener != null)
                {
                    nextListener.call(nextButton);
                }
            }
        });

        curTimeView = result.findViewById(R.id.tvCurTime);
        remainTimeView = result.findViewById(R.id.tvRemainTime);
        // Fills the views from the stored position and duration, or from zeros if none were set
        // yet.
        updateProgressViews();
        return result;
    }

    private void updateProgressViews()
    {
        // Skipped while the user is dragging. The first call after release brings the bar up to
        // date again.
        if (!seeking)
        {
            // The maximum is set before the progress because SeekBar clamps progress to its max.
            // For example, position 12.5 and duration 180 give max 180000, progress 12500,
            // remaining "-" plus formatDuration(167), and current formatDuration(12).
            seekBar.setMax((int) (duration * 1000.0f));
            seekBar.setProgress((int) (position * 1000.0f));
            remainTimeView.setText("-" + Utils.formatDuration((int) (duration - position)));
            curTimeView.setText(Utils.formatDuration((int) (position)));
        }
    }

    public void setPositionAndDuration(double position, double duration)
    {
        this.position = position;
        this.duration = duration;
        // The values are always kept, but the views are touched only when isAdded() holds.
        if (isAdded())
        {
            updateProgressViews();
        }
    }

    public void setTrackId(Long trackId)
    {
        this.trackId = trackId;
    }

    public void setNextListener(Callback nextListener)
    {
        this.nextListener = nextListener;
    }

    public void setPlayPauseListener(Callback playPauseListener)
    {
        this.playPauseListener = playPauseListener;
    }

    public void setPrevListener(Callback prevListener)
    {
        this.prevListener = prevListener;
    }

    /**
     * Returns the value in scaled units. seekBar exists only after onCreateView.
     */
    public int getProgress()
    {
        return seekBar.getProgress();
    }

    public void showPauseButton()
    {
        // The null check lets this be called before the view exists. In that case nothing is
        // remembered for later.
        if (playPauseButton != null)
        {
            playPauseButton.setImageResource(R.mipmap.ic_40);
            // The tag is true while the pause icon is shown and false while the play icon is
            // shown.
            playPauseButton.setTag(true);
        }
    }

    public void showPlayButton()
    {
        if (playPauseButton != null)
        {
            playPauseButton.setImageResource(R.mipmap.ic_42);
            playPauseButton.setTag(false);
        }
    }
}
