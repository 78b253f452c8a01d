package ru.brarevel.library.helpers;

import ru.brarevel.library.database.Prayer;

/**
 * Asked to download the audio of the given prayers.
 */
public interface PlaybackListener {
    void download(Prayer[] prayers);
}
