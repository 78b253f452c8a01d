package ru.brarevel.library;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import ru.brarevel.library.audio.PlaybackService;
import standin.server.StandInServer;

/**
 * The host's part of a run under Robolectric, which Android itself would do: the stand-in server
 * behind the JVM's HTTP proxy, media durations for the host's player, the bound playback service,
 * and waiting for the main looper.
 */
public final class Host {
    private static StandInServer server;

    private Host() {
    }

    /**
     * Starts the stand-in server once per JVM on a free loopback port and sends the app's HTTP there.
     */
    public static synchronized void startServer() {
        // The app leaves some cursors to the garbage collector; their leak reports would bury the output.
        dalvik.system.CloseGuard.setEnabled(false);
        if (server == null) {
            server = StandInServer.start(new File("src/main/assets"), new File("stubs/media"));
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        }
    }

    /**
     * The host's media player learns a file's or stream's length from its MP3 frames.
     */
    public static void installMediaPlayer() {
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(durationMs(read(dataSource)), 0));
    }

    /**
     * Creates PlaybackService and hands its binder to whoever binds it, as Android would.
     */
    public static PlaybackService bindPlaybackService(Application app) {
        PlaybackService service = Robolectric.buildService(PlaybackService.class).create().get();
        Intent intent = new Intent(app, PlaybackService.class);
        IBinder binder = service.onBind(intent);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, PlaybackService.class), binder);
        return service;
    }

    /**
     * Runs the main looper until the condition holds; background work goes on meanwhile.
     */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * The texts shown on the activity's window and on the dialogs open over it.
     */
    public static List<String> visibleTexts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collectTexts(activity.getWindow().getDecorView(), texts);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                collectTexts(dialog.getWindow().getDecorView(), texts);
            }
        }
        return texts;
    }

    private static void collectTexts(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }

    public static void screenshot(Activity activity, File file) throws IOException {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static byte[] read(DataSource dataSource) {
        try {
            Field field = DataSource.class.getDeclaredField("dataSource");
            field.setAccessible(true);
            String source = (String) field.get(dataSource);
            if (source.startsWith("http")) {
                try (InputStream in = new URL(source).openStream()) {
                    return in.readAllBytes();
                }
            }
            return Files.readAllBytes(new File(source).toPath());
        } catch (IOException | ReflectiveOperationException e) {
            throw new IllegalArgumentException("no media at " + dataSource, e);
        }
    }

    /**
     * Length of MPEG audio layer III data: its frames' samples over the sample rate.
     */
    static int durationMs(byte[] data) {
        int[] mpeg1 = {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320};
        int[] mpeg2 = {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160};
        int[][] rates = {{11025, 12000, 8000}, {0, 0, 0}, {22050, 24000, 16000}, {44100, 48000, 32000}};
        int pos = 0;
        if (data.length > 10 && data[0] == 'I' && data[1] == 'D' && data[2] == '3') {
            pos = 10 + ((data[6] & 0x7f) << 21 | (data[7] & 0x7f) << 14 | (data[8] & 0x7f) << 7 | (data[9] & 0x7f));
        }
        long samples = 0;
        int rate = 0;
        while (pos + 4 <= data.length) {
            int h = (data[pos] & 0xff) << 24 | (data[pos + 1] & 0xff) << 16 | (data[pos + 2] & 0xff) << 8 | (data[pos + 3] & 0xff);
            int version = (h >> 19) & 3;
            int bitrateIndex = (h >> 12) & 15;
            int rateIndex = (h >> 10) & 3;
            if ((h & 0xFFE00000) != 0xFFE00000 || ((h >> 17) & 3) != 1 || version == 1
                    || bitrateIndex == 0 || bitrateIndex == 15 || rateIndex == 3) {
                pos++;
                continue;
            }
            rate = rates[version][rateIndex];
            int samplesPerFrame = version == 3 ? 1152 : 576;
            int bitrate = (version == 3 ? mpeg1 : mpeg2)[bitrateIndex] * 1000;
            samples += samplesPerFrame;
            pos += samplesPerFrame / 8 * bitrate / rate + ((h >> 9) & 1);
        }
        return rate == 0 ? 0 : (int) (samples * 1000 / rate);
    }
}
