/*
 * Shows the prayer list, a play/pause control, an optional footer for buying the library, and a
 * contextual action bar for removing audio or moving it between internal storage and the SD card
 * for many prayers at once. reloadPrayers rebuilds the adapter, picking a header adapter or a
 * plain one depending on the library. It keeps the scroll position across the rebuild. onResume
 * and onPause register and remove a status observer that keeps the play/pause icon in step with
 * the player, which stores the status in the image's tag. A long click starts action mode. The
 * actionMode field stops a second one from opening, and the adapter stays in selection mode until
 * the bar closes.
 */
package ru.brarevel.library.fragments;

import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

import ru.brarevel.library.LibraryApplication;
import ru.brarevel.library.adapters.CursorAdapterBase;
import ru.brarevel.library.adapters.PrayerHeaderAdapter;
import ru.brarevel.library.database.Library;
import ru.brarevel.library.database.LibraryRepository;
import ru.brarevel.library.database.Prayer;
import ru.brarevel.library.database.PrayerDao;
import ru.brarevel.library.database.PrayerRepository;
import ru.brarevel.library.helpers.AudioFiles;
import ru.brarevel.library.helpers.AudioStatusController;
import ru.brarevel.library.helpers.BaseFragment;
import ru.brarevel.library.helpers.MolitvoslovActivity;
import ru.brarevel.library.helpers.OnPrayerSelectedListener;
import ru.brarevel.library.helpers.PlaybackListener;
import ru.brarevel.library.helpers.PriceInfo;
import ru.brarevel.library.helpers.PrayerStorage;
import ru.brarevel.library.helpers.Utils;
import ru.eyescream.kanon.R;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class PrayerItemsFragment extends BaseFragment
{
    private StickyListHeadersListView prayerListView;
    private ImageView playPauseImage;
    private CursorAdapterBase prayerAdapter;
    private OnPrayerSelectedListener itemClickListener;
    private PlaybackListener itemPlayListener;
    private View footerView;
    /**
     * Kept so that an adapter rebuilt on a tablet can mark the current track again.
     */
    private Long trackId;

    /**
     * Public so that a dialog shown from outside can redraw the list when it is dismissed.
     */
    public DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener()
    {
        @Override
        public void onDismiss(DialogInterface dialog)
        {
            if (prayerAdapter != null)
            {
                prayerAdapter.notifyDataSetChanged();
            }
        }
    };

    private View.OnClickListener playPauseClickListener = new View.OnClickListener()
    {

        @Override
        public void onClick(View v)
        {
            // the tag holds the player status set in updatePlayPauseIcon
            int ls = (int) v.getTag();
            // Playing (11) pauses and not playing (12) starts the first available item. Any other
            // value does nothing.
            switch (ls)
            {
                case 11:
                    getAudioStatusController().pauseAudio();
                    break;
                case 12:
                    getAudioStatusController().playFirstAvailable();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Passes each status change on to updatePlayPauseIcon. It is registered only between onResume
     * and onPause.
     */
    private AudioStatusController.StatusListener playbackObserver = new AudioStatusController.StatusListener()
    {
        @Override
        public void onStatusChanged(AudioStatusController.StatusInfo info)
        {
            updatePlayPauseIcon(info.getStatus());
        }
    };

    private void updatePlayPauseIcon(int status)
    {

        // The tag is set for every status, including ones that leave the image unchanged. A click
        // on such a status then matches neither case in playPauseClickListener.
        playPauseImage.setTag(status);

        // Status 12 shows ic_37 and status 11 shows ic_38. Any other status keeps the current
        // image.
        switch (status)
        {
            case 12:
                playPauseImage.setImageResource(R.mipmap.ic_37);
                break;
            case 11:
                playPauseImage.setImageResource(R.mipmap.ic_38);
                break;
            default:
                break;
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Undoes what onResume() sets up: the status listener is removed and the adapter paused.
        getAudioStatusController().removeStatusListener(playbackObserver);

        if (prayerAdapter != null)
        {
            prayerAdapter.pause();
        }

        Log.d(PrayerItemsFragment.class.getSimpleName(), "onPause");
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // The icon is brought up to date before listening again, because changes made while the
        // fragment was paused were not observed.
        updatePlayPauseIcon(getAudioStatusController().getPlayerStatus());
        getAudioStatusController().addStatusListener(playbackObserver);

        if (prayerAdapter != null)
        {
            prayerAdapter.resume();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.prayer_items, container, false);
        new PrayerStorage(getActivity());
        prayerListView = view.findViewById(R.id.lvPrayers);
        prayerListView.setDivider(null);
        playPauseImage = view.findViewById(R.id.btnPlayPause);
        playPauseImage.setOnClickListener(playPauseClickListener);
        // The list is built as soon as the view exists, because earlier calls to reloadPrayers
        // return without doing anything.
        reloadPrayers();
        return view;
    }

    /**
     * Updates a live adapter at once. The stored id is also reapplied on tablets each time
     * reloadPrayers creates a new adapter.
     */
    public void setTrackId(Long trackId)
    {
        if (prayerAdapter != null)
        {
            prayerAdapter.setCurrentId(trackId);
        }
        this.trackId = trackId;
    }

    public void setItemPlayListener(PlaybackListener itemPlayListener)
    {
        this.itemPlayListener = itemPlayListener;
    }

    public void setItemClickListener(OnPrayerSelectedListener itemClickListener)
    {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Refreshes the existing adapter's data, while reloadPrayers replaces the adapter completely.
     */
    public void refreshAdapter()
    {
        if (prayerAdapter != null)
        {
            prayerAdapter.reload();
        }
    }

    public void reloadPrayers()
    {

        // Does nothing before the view is created, without getActivity(), or when no library matches the
        // package.
        if (prayerListView != null && getActivity() != null)
        {
            Library library = LibraryRepository.getLibraryForPackageName(LibraryApplication.getAppPackage());
            if (library == null)
            {
                return;
            }

            // The old footer is removed first, so repeated reloads never stack more than one buy
            // footer.
            if (footerView != null)
            {
                prayerListView.removeFooterView(footerView);
                footerView = null;
            }

            // The buy footer appears only for a free library the user does not own whose free and
            // paid package names differ.
            if (library.getIsFree() && !library.getIsOwner() && !library.getFreePackageName().equals(library.getPaidPackageName()))
            {
                footerView = getActivity().getLayoutInflater().inflate(R.layout.pay_library, null);
                Button btnBuy = footerView.findViewById(R.id.btnDownload);
                // The product id travels on the button tag and is read back as the sku on click.
                // getActivity() must be a MolitvoslovActivity.
                btnBuy.setTag(library.getProductId());
                btnBuy.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        String sku = (String) view.getTag();
                        ((MolitvoslovActivity) getActivity()).purchaseInApp(sku);
                    }
                });
                PriceInfo priceInfo = new PriceInfo(library.getPrice(), library.getPriceCurrencyCode(),
                        library.getPriceAmountMicros(), null, null);
                if (btnBuy != null)
                {
                    String btnText = String.format(getString(R.string.prayers_buy_all), Utils.formatPrice(priceInfo, "\u0440."));
                    btnBuy.setText(btnText);
                }
                // Added before the new adapter is set below. On older Android versions ListView
                // accepts footers only before setAdapter.
                prayerListView.addFooterView(footerView);
            }

            // The outgoing adapter is paused before it is replaced, the same way onPause pauses
            // it.
            if (prayerAdapter != null)
            {
                prayerAdapter.pause();
            }

            // The first visible row and its offset from the top padding are saved before the
            // adapter changes. For example, index 5, child top 40 and padding 16 give top 24,
            // which is restored later with setSelectionFromTop(5, 24).
            int index = prayerListView.getFirstVisiblePosition();
            View v = prayerListView.getWrappedList().getChildAt(0);
            int top = (v == null) ? 0 : (v.getTop() - prayerListView.getWrappedList().getPaddingTop());

            // Libraries with groups use the header adapter on the sticky list. Other libraries set
            // the plain adapter straight on the wrapped list, so no headers appear.
            if (library.getIsHaveGroups())
            {
                prayerAdapter = new PrayerHeaderAdapter((MolitvoslovActivity) getActivity());
                prayerListView.setAdapter((PrayerHeaderAdapter) prayerAdapter);
            }
            else
            {
                prayerAdapter = new CursorAdapterBase((MolitvoslovActivity) getActivity());
                prayerListView.getWrappedList().setAdapter(prayerAdapter);
            }

            // Tells the new adapter whether the footer above was added on this reload.
            if (footerView != null)
            {
                prayerAdapter.setHasFooter(true);
            }
            else
            {
                prayerAdapter.setHasFooter(false);
            }

            // Each new adapter gets the current play listener, so it must be set before
            // reloadPrayers runs to take effect.
            prayerAdapter.setPlaybackListener(itemPlayListener);
            prayerListView.getWrappedList().setSelectionFromTop(index, top);

            // Only tablets mark the current track in the rebuilt list.
            if (LibraryApplication.isTablet())
            {
                prayerAdapter.setCurrentId(trackId);
            }

            prayerListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
            {
                @Override
                public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l)
                {
                    // A bar opens only when none is active. Returning true consumes the long
                    // click.
                    if (actionMode == null)
                    {
                        getActivity().startActionMode(actionModeCallback);
                    }
                    return true;
                }
            });

            prayerListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l)
                {
                    // The clicked position is used directly as the adapter index, and the prayer
                    // id is read from the cursor's element id column.
                    Cursor cursor = (Cursor) prayerAdapter.getItem(i);
                    Long prayerId = cursor.getLong(cursor.getColumnIndex(PrayerDao.Properties.ElementId.columnName));
                    Prayer p = PrayerRepository.getPrayerForId(prayerId);
                    // The highlight is cleared and saved, and the cursor is requeried so the row
                    // redraws before the listener is told.
                    p.setHighlighted(false);
                    PrayerRepository.insertOrUpdate(p);
                    prayerAdapter.getCursor().requery();

                    if (LibraryApplication.isTablet())
                    {
                        prayerAdapter.setSelectedPosition(i);
                    }

                    if (itemClickListener != null)
                    {
                        // Only the prayer id is passed. The second argument is always null here.
                        itemClickListener.onPrayerSelected(prayerId, null);
                    }
                }
            });
        }
    }

    /**
     * Set while the contextual bar is open and null otherwise. The long-click handler checks it.
     */
    private ActionMode actionMode;

    private ActionMode.Callback actionModeCallback = new ActionMode.Callback()
    {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu)
        {
            actionMode = mode;
            MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(R.menu.prayers_action, menu);
            for (int i = 0; i < menu.size(); i++)
            {
                // Every action is forced onto the bar instead of the overflow menu.
                menu.getItem(i).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            }
            // Turned off again in onDestroyActionMode.
            prayerAdapter.setSelectionMode(true);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu)
        {
            // Here you can perform updates to the CAB due to
            // an invalidate() request
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item)
        {
            // Respond to clicks on the actions in the CAB
            if (item.getItemId() == R.id.menu_prayers_action_remove_audio)
            {
                // Each selected prayer is handled on its own. A failure is logged or shown in a
                // toast, and the loop moves on to the next prayer.
                for (Prayer p : prayerAdapter.getSelectedPrayers())
                {
                    if (p == null)
                    {
                        continue;
                    }
                    try
                    {

                        // Playback of this prayer is stopped before its file is deleted.
                        getAudioStatusController().stopIfCurrent(p.getElementId(), true, true);
                        String audioFileName = AudioFiles.getAudioPath(getActivity(), p.getElementId(), p.getDownloadType());
                        if (audioFileName != null)
                        {
                            File f = new File(audioFileName);
                            Log.d(PrayerItemsFragment.class.getSimpleName(), f.getPath());
                            // The record is reset only when the file existed and was deleted.
                            // Download type 0 is stored here, while the move branches below store
                            // 1 for internal and 2 for SD.
                            if (f.exists() && f.delete())
                            {
                                p.setAudioDuration(null);
                                p.setIsDownloaded(false);
                                Log.d(PrayerItemsFragment.class.getSimpleName(), "Remove prayer " + p.getElementId() + " successfully");
                                p.setDownloadType(0);
                                PrayerRepository.insertOrUpdate(p);
                                // Called after each successful delete, and again for every deleted
                                // prayer.
                                getAudioStatusController().stopCurrent();
                            }
                            else
                            {
                                Log.e(PrayerItemsFragment.class.getSimpleName(), "Can't delete prayer audio " + p.getElementId() + "with path " + f.getAbsolutePath());
                                Toast.makeText(getContext(), "\u041d\u0435 \u0443\u0434\u0430\u043b\u043e\u0441\u044c \u0443\u0434\u0430\u043b\u0438\u0442\u044c \u0430\u0443\u0434\u0438\u043e " + p.getTitle(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                    catch (Exception e)
                    {
                        // Any exception, not only an I/O one, is logged at debug level and skips
                        // only this prayer.
                        Log.d(PrayerItemsFragment.class.getSimpleName(), "Remove prayer " + p.getElementId() + " failed");
                    }
                }
                // After the loop the list and player statuses are reloaded so they match the new
                // files, and then the bar closes.
                if (prayerAdapter != null)
                {
                    prayerAdapter.reload();
                }
                getAudioStatusController().loadStatuses();
                mode.finish(); // Action picked, so close the CAB
            }

            if (item.getItemId() == R.id.menu_prayers_action_move_to_internal || item.getItemId() == R.id.menu_prayers_action_move_to_sd)
            {
                // Both move actions need an SD card directory. Without one a toast is shown and
                // nothing moves, but the reload and the close below still run.
                if (Utils.getExternalSdCardDir(getActivity()) != null)
                {
                    for (Prayer p : prayerAdapter.getSelectedPrayers())
                    {
                        if (p == null)
                        {
                            continue;
                        }

                        if (item.getItemId() == R.id.menu_prayers_action_move_to_internal)
                        {
                            try
                            {
                                File src;
                                File dest;
                                String sdFile;
                                String internalFile;
                                // When moving from SD to internal, any existing destination file
                                // is deleted, playback is stopped, and the file is copied. Only
                                // then are type 1 saved and the source deleted. If the copy
                                // throws, the SD file and the record stay as they were.
                                sdFile = AudioFiles.getSdCardPath(getActivity(), p.getElementId());
                                if (sdFile != null)
                                {
                                    src = new File(sdFile);
                                    if (src.exists())
                                    {
                                        internalFile = AudioFiles.getInternalPath(getActivity(), p.getElementId());

                                        dest = new File(internalFile);
                                        dest.delete();
                                        getAudioStatusController().stopIfCurrent(p.getElementId(), true, true);
                                        Utils.copyFile(src.getPath(), dest.getPath());
                                        p.setDownloadType(1);
                                        PrayerRepository.insertOrUpdate(p);
                                        src.delete();
                                        Log.d(PrayerItemsFragment.class.getSimpleName(), "Move prayer " + p.getElementId() + " to internal from sd successfully");
                                    }
                                }

                                // This is checked after the copy, against the type as it stands
                                // now. Type 3 prayers are downloaded to the target instead, with
                                // the same target code used as the type, 1 here.
                                if (p.getDownloadType() == 3)
                                {
                                    getAudioStatusController().download(p.getElementId(), false, 1);
                                    Log.d(PrayerItemsFragment.class.getSimpleName(), "Move from online to internal");
                                }

                            }
                            catch (IOException e)
                            {
                                Log.e(PrayerItemsFragment.class.getSimpleName(), "Error move prayer " + p.getElementId() + " to internal");
                                Toast.makeText(getActivity(), "2131689608 " + p.getTitle(), Toast.LENGTH_SHORT).show();
                            }
                        }

                        if (item.getItemId() == R.id.menu_prayers_action_move_to_sd)
                        {
                            try
                            {
                                File src;
                                File dest;
                                String internalFile = null;
                                String sdFile = null;
                                internalFile = AudioFiles.getInternalPath(getActivity(), p.getElementId());

                                // The same steps run in the other direction, storing type 2 after
                                // a successful copy from internal to SD.
                                src = new File(internalFile);
                                if (src.exists())
                                {
                                    sdFile = AudioFiles.getSdCardPath(getActivity(), p.getElementId());
                                    if (sdFile == null)
                                    {
                                        // A prayer with no SD path is skipped whole, including the
                                        // type 3 download check below.
                                        continue;
                                    }

                                    dest = new File(sdFile);
                                    dest.delete();
                                    getAudioStatusController().stopIfCurrent(p.getElementId(), true, true);
                                    Utils.copyFile(src.getPath(), dest.getPath());
                                    p.setDownloadType(2);
                                    PrayerRepository.insertOrUpdate(p);
                                    src.delete();
                                    Log.d(PrayerItemsFragment.class.getSimpleName(), "Move prayer " + p.getElementId() + " to sd successfully");
                                }

                                if (p.getDownloadType() == 3)
                                {
                                    // A type 3 prayer is downloaded straight to SD, using code 2.
                                    getAudioStatusController().download(p.getElementId(), false, 2);
                                    Log.d(PrayerItemsFragment.class.getSimpleName(), "Move from online to internal");
                                }
                            }
                            catch (IOException e)
                            {
                                Log.e(PrayerItemsFragment.class.getSimpleName(), "Error move prayer " + p.getElementId() + " to sd");
                                Toast.makeText(getActivity(), "2131689609 " + p.getTitle(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }
                else
                {
                    Toast.makeText(getActivity(), R.string.message_no_sd, Toast.LENGTH_SHORT).show();
                }
                if (prayerAdapter != null)
                {
                    prayerAdapter.reload();
                }
                getAudioStatusController().loadStatuses();
                mode.finish(); // Action picked, so close the CAB
            }

            // Select all and deselect all only change the selection. The bar stays open for a
            // later action.
            if (item.getItemId() == R.id.menu_prayers_action_select_all)
            {
                prayerAdapter.selectAll();
            }
            if (item.getItemId() == R.id.menu_prayers_action_deselect_all)
            {
                prayerAdapter.deselectAll();
            }
            // Every clicked item counts as handled, even one that matches no branch.
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode)
        {
            // Leaves selection mode and clears the field, so the next long click can open a new
            // bar.
            prayerAdapter.setSelectionMode(false);
            actionMode = null;
        }

    };
}
