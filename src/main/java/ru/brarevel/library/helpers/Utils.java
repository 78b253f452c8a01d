/*
 * Static Android helpers that convert dp to pixels, measure free space on internal storage or a
 * removable card, format durations, file sizes and ruble prices as text, pick which edition of a
 * library's app is installed, open a store page, put a count badge on a layered icon and copy
 * files. The methods keep no shared state. getAvailableStorageBytes relies on getExternalSdCardDir
 * for the card path, and resolveInstalledPackage relies on isPackageInstalled.
 */
package ru.brarevel.library.helpers;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.util.DisplayMetrics;

import androidx.appcompat.widget.Toolbar;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;

import ru.brarevel.library.database.Library;
import ru.brarevel.library.drawables.BadgeDrawable;
import ru.eyescream.kanon.R;

public class Utils {
    public static int dpToPx(float dp, Context context){
        // Scales by densityDpi relative to DENSITY_DEFAULT (160) and truncates, e.g. 10 dp at 480 dpi
        // gives 30 px.
        float px = dp * ((float) context.getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT);
        return (int)px;
    }

    /**
     * Free space is available blocks times block size. It returns 0 when no card directory is
     * found, or when a null sType or a bad path throws NullPointerException or
     * IllegalArgumentException.
     */
    public static long getAvailableStorageBytes(Context context, StorageType sType)
    {
        StatFs stat = null;
        long blockSize = 0;
        long availableBlocks = 0;
        try {
            switch (sType) {
                case stInternal:
                    stat = new StatFs(Environment.getDataDirectory().getPath());
                    break;
                case stSD:
                    File sdDir = Utils.getExternalSdCardDir(context);
                    if (sdDir != null){
                        stat = new StatFs(sdDir.getAbsolutePath());
                    }
                    else{
                        return 0;
                    }
                    break;
            }
        }
        catch(NullPointerException e){
            return 0;
        }
        catch (IllegalArgumentException e){
            return 0;
        }

        availableBlocks = stat.getAvailableBlocks();
        blockSize = stat.getBlockSize();

        // The product is computed in long, e.g. 1000 blocks of 4096 bytes gives 4,096,000.
        return availableBlocks * blockSize;
    }

    public enum StorageType{
        stInternal,
        stSD
    }

    /**
     * Treats an app-specific external files directory whose path lacks "emulated" as the removable
     * card. It returns null when there is none, or when primary external storage is not
     * MEDIA_MOUNTED.
     */
    public static File getExternalSdCardDir(Context context) {
        File[] files = androidx.core.content.ContextCompat.getExternalFilesDirs(context, null);
        if (files == null){
            return null;
        }
        File sdCardFile = null;
        // Later matches overwrite earlier ones, so when several entries qualify the last one
        // listed wins.
        for (int i = 0; i < files.length; i++) {
            File file = files[i];
            if (file != null && file.getPath().indexOf("emulated")==-1) { // Make sure we don't get the internal memory
                sdCardFile = file;
            }
        }

        if (sdCardFile == null || !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
            return null;
        }

        return sdCardFile;
    }

    /**
     * Minutes are not capped or split into hours, e.g. 3725 seconds gives "62:05". Both fields are
     * padded to at least two digits.
     */
    public static String formatDuration(int durationSeconds)
    {
        int minutes = durationSeconds / 60;
        int seconds = durationSeconds % 60;
        return String.format("%1$02d:%2$02d", minutes, seconds);
    }

    /**
     * Units are 1024-based. Below one GB it shows whole megabytes, truncated: 524,288,000 bytes
     * gives "500 MB". Otherwise it shows two decimals in the default locale, e.g. 1,572,864,000
     * bytes gives "1.46 GB".
     */
    public static String formatFileSize(long sizeInBytes){
        long sizeGigaBytes = sizeInBytes / 1024 / 1024 / 1024;
        if (sizeGigaBytes < 1){
            return String.format("%d MB", sizeInBytes / 1024 / 1024);
        }
        else{
            DecimalFormat df = new DecimalFormat("0.00 GB");
            return df.format(((double)sizeInBytes) / 1024d / 1024d / 1024d);
        }
    }

    /**
     * It first tries the edition that matches the library's free flag, then falls back to the
     * other edition. It returns null when neither edition is installed.
     */
    public static String resolveInstalledPackage(Context context, Library library){
        String packageToStart = library.getPackageName();
        boolean canStart;
        if (library.getIsFree()){
            canStart = isPackageInstalled(context, library.getFreePackageName());
            if (canStart){
                packageToStart = library.getFreePackageName();
            }
            else{
                canStart = isPackageInstalled(context, library.getPaidPackageName());
                if (canStart){
                    packageToStart = library.getPaidPackageName();
                }
            }
        }
        else{
            canStart = isPackageInstalled(context, library.getPaidPackageName());
            if (canStart){
                packageToStart = library.getPaidPackageName();
            }
            else{
                canStart = isPackageInstalled(context, library.getFreePackageName());
                if (canStart) {
                    packageToStart = library.getFreePackageName();
                }
            }
        }

        if (!canStart){
            return null;
        }

        return packageToStart;
    }

    /**
     * A package counts as installed when getPackageInfo succeeds. NameNotFoundException maps to
     * false.
     */
    private static boolean isPackageInstalled(Context context, String packagename) {
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * It tries a market: intent first. If no activity handles that, it opens the https store page
     * instead. The second startActivity call is not wrapped, so its ActivityNotFoundException
     * propagates.
     */
    public static void openInMarket(Context context, String packageName){
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException anfe) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    /**
     * Only RUB prices are rebuilt. Other currencies keep the getPrice() text. rubleSuffix is
     * concatenated into the format pattern, so it must not contain '%'.
     */
    public static String formatPrice(PriceInfo priceInfo, String rubleSuffix){
        String price = priceInfo.getPrice();
        if (priceInfo.getPriceCurrencyCode().equals("RUB")){
            // the amount is given in millionths of the currency unit
            int rub = priceInfo.getPriceAmountMicros().intValue() / 1000000;
            // Kopecks are the remainder in micros divided by 10,000. E.g. 149,990,000 micros gives
            // 149 and 99, printed as "149.99", while 99,000,000 prints as "99" with no decimals.
            int kop = priceInfo.getPriceAmountMicros().intValue() % 1000000 / 10000;
            if (kop == 0){
                price = String.format("%d " + rubleSuffix, rub);
            }
            else{
                price = String.format("%1$d.%2$02d " + rubleSuffix, rub, kop);
            }
        }
        return price;
    }

    /**
     * Does nothing below API 16. It reuses the BadgeDrawable already in the ic_badge layer, or
     * creates one in badgeColor.
     */
    public static void setBadgeCount(Context context, LayerDrawable icon, BadgeDrawable.BadgeColor badgeColor, int count) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            Drawable badgeDrawable = icon.findDrawableByLayerId(R.id.ic_badge);
            BadgeDrawable reuse = badgeDrawable instanceof  BadgeDrawable ? (BadgeDrawable) badgeDrawable : new BadgeDrawable(context, badgeColor);
            reuse.setCount(count);
            // Mutating first keeps the badge change from reaching other drawables that share this
            // icon's constant state.
            icon.mutate();
            icon.setDrawableByLayerId(R.id.ic_badge, reuse);
        }
    }

    public static void styleToolbar(Resources res, Toolbar toolbar){
    }

    /**
     * The destination path must have a parent component, since getParentFile() returns null
     * otherwise. Missing directories are created, but the mkdirs result is ignored. An existing
     * destination file is truncated and overwritten.
     */
    public static void copyFile(String from, String to) throws IOException {
        File toFile = new File(to);
        if(!toFile.getParentFile().exists())
            toFile.getParentFile().mkdirs();
        // try-with-resources closes both streams even when a read or write throws.
        try (InputStream in = new FileInputStream(from);
             OutputStream out = new FileOutputStream(to)) {
            byte[] buf = new byte[1024];
            int len;
            // read returns -1 at end of stream. Only len bytes are written because the final chunk
            // may be shorter than 1024.
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            out.flush();
        }
    }
}
