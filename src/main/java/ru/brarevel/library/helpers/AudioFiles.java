package ru.brarevel.library.helpers;

import android.content.Context;

import java.io.File;

/**
 * Where prayer audio is kept: download mode 1 is internal memory, 2 the SD card; a streamed
 * prayer (3) or one not downloaded yet has no file of its own and resolves to internal memory.
 */
public class AudioFiles {
    public static File findDownloadDir(Context context, int mode) {
        File root = mode == 2 ? Utils.getExternalSdCardDir(context) : context.getFilesDir();
        if (root == null) {
            return null;
        }
        File dir = new File(root, "audio");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return null;
        }
        return dir;
    }

    public static String getFolder(Context context, int mode) {
        File dir = findDownloadDir(context, mode);
        return dir == null ? null : dir.getPath() + File.separator;
    }

    public static String getInternalPath(Context context, long elementId) {
        return getFolder(context, 1) + elementId + ".mp3";
    }

    public static String getSdCardPath(Context context, long elementId) {
        String folder = getFolder(context, 2);
        return folder == null ? null : folder + elementId + ".mp3";
    }

    /**
     * The file of a prayer downloaded to internal memory or the SD card; null for other types.
     */
    public static String getPrimaryFilePath(Context context, long elementId, int downloadType) {
        if (downloadType == 1) {
            return getInternalPath(context, elementId);
        }
        if (downloadType == 2) {
            return getSdCardPath(context, elementId);
        }
        return null;
    }

    /**
     * The SD card file for type 2 while a card is mounted, otherwise the internal memory file.
     */
    public static String getFallbackFilePath(Context context, long elementId, int downloadType) {
        String path = downloadType == 2 ? getSdCardPath(context, elementId) : null;
        return path != null ? path : getInternalPath(context, elementId);
    }

    /**
     * The file that holds the prayer's audio: the primary one when it exists, else the fallback.
     */
    public static String getAudioPath(Context context, long elementId, int downloadType) {
        String path = getPrimaryFilePath(context, elementId, downloadType);
        if (path != null && new File(path).exists()) {
            return path;
        }
        return getFallbackFilePath(context, elementId, downloadType);
    }
}
