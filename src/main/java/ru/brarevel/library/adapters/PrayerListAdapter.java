/*
 * Drives a prayer list whose rows come from one SQL query over the PRAYER table and show per-item
 * audio status, selection checkboxes and group dividers. The host CursorAdapter is expected to
 * forward its newView and bindView calls here: newView builds a row and caches its widgets in a
 * ViewHolder tag, and bindView fills it from the current cursor row and registers a status
 * listener for that row's element. Status changes reported by the host's download manager flow
 * back through AudioListener into bindStatus, which redraws the row in place. Checked items, the
 * selected position and selection mode are held here and applied on the next rebind, which most
 * public methods trigger with notifyDataSetChanged.
 */
package ru.brarevel.library.adapters;

import android.content.Context;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import ru.brarevel.library.LibraryApplication;
import ru.brarevel.library.database.Library;
import ru.brarevel.library.database.LibraryRepository;
import ru.brarevel.library.database.Prayer;
import ru.brarevel.library.database.PrayerDao;
import ru.brarevel.library.database.PrayerRepository;
import ru.brarevel.library.helpers.AudioStatusController;
import ru.brarevel.library.helpers.MolitvoslovActivity;
import ru.brarevel.library.helpers.PlaybackListener;
import ru.brarevel.library.helpers.PriceInfo;
import ru.brarevel.library.helpers.PrayerStorage;
import ru.brarevel.library.helpers.Utils;
import ru.brarevel.library.helpers.AnalyticsHits.EventBuilder;
import ru.eyescream.kanon.R;

public class PrayerListAdapter {
    /**
     * One status listener per recycled row view, remembered so that rebinding the view to another
     * element can unregister the old listener first.
     */
    private HashMap<View, ListenerBinding> bindingsByView;
    /**
     * Checkbox state keyed by element id rather than row position, so it survives view recycling;
     * only true values count in getCheckedPrayers.
     */
    private HashMap<Long, Boolean> checkedStates;
    private HashMap<Long, Boolean> hiddenCheckStates;
    private CursorAdapter adapter;
    /**
     * Last status seen per element id; a change to status 3 or 11 makes bindStatus rerun the list
     * query.
     */
    private HashMap<Long, Integer> lastStatuses;
    private MolitvoslovActivity host;
    private PrayerStorage defaultTypeResolver;
    /**
     * Cursor position of the highlighted row, not a ListView position, so a header row is not
     * counted; -1 means no row is highlighted.
     */
    private int selectedPosition;
    private static int checkBoxMarginDp = 32;
    private PlaybackListener prayerListener;
    private boolean selectionMode = false;
    private boolean headerShown;
    /**
     * Raised while bindView sets checkboxes itself, so the change listener does not write a
     * recycled view's state into checkedStates.
     */
    private boolean suppressCheckEvents = false;


    /**
     * Loads the prayers of the library matching the app package; with no such library no cursor is
     * set and defaultTypeResolver stays null.
     */
    public PrayerListAdapter(MolitvoslovActivity host, CursorAdapter adapter) {
        this.host = host;
        this.adapter = adapter;
        this.bindingsByView = new HashMap<View, ListenerBinding>();
        this.checkedStates = new HashMap<Long, Boolean>();
        this.hiddenCheckStates = new HashMap<Long, Boolean>();
        this.lastStatuses = new HashMap<Long, Integer>();
        this.selectedPosition = -1;

        Library library = LibraryRepository.getLibraryForPackageName(LibraryApplication.getAppPackage());
        if (library != null) {
            // CursorAdapter needs a column named _id, so LibraryId is aliased to it; ordering by
            // group first is what lets bindView find group boundaries by comparing neighbouring
            // rows.
            String query =
                    "SELECT " +
                            PrayerDao.Properties.LibraryId.columnName + " AS _id, " +
                            PrayerDao.Properties.Title.columnName + ", " +
                            PrayerDao.Properties.ElementId.columnName + ", " +
                            PrayerDao.Properties.Highlighted.columnName + ", " +
                            PrayerDao.Properties.ProductId.columnName + ", " +
                            PrayerDao.Properties.AudioSize.columnName + ", " +
                            PrayerDao.Properties.GroupId.columnName + ", " +
                            PrayerDao.Properties.DownloadType.columnName + ", " +
                            PrayerDao.Properties.IsDownloaded.columnName + ", " +
                            PrayerDao.Properties.OrderNumber.columnName + " " +
                            "FROM PRAYER " +
                            "WHERE " + PrayerDao.Properties.LibraryId.columnName + " = " + library.getLibraryId() + " " +
                            "ORDER BY " + PrayerDao.Properties.GroupId.columnName + ", " + PrayerDao.Properties.OrderNumber.columnName;

            adapter.changeCursor(PrayerRepository.getPrayerDao().getDatabase().rawQuery(query, null));
            this.defaultTypeResolver = new PrayerStorage(host);
        }
    }

    /**
     * Redraws the status area of one row from a StatusInfo whose data type depends on the status:
     * Double for 6 and 13, DownloadProgress for 7 and 8, PriceInfo for 5, PlaybackProgress for 3,
     * 11 and 12.
     */
    private void bindStatus(final Long elementId, int downloadType, final View itemView, AudioStatusController.StatusInfo statusInfo) {
        ViewHolder holder = (ViewHolder) itemView.getTag();
        int downloadStatus = statusInfo.getStatus();

        // The first status seen for an element is only recorded; the query reruns only when a
        // later status differs, so repeated progress updates with the same status don't trigger
        // it.
        Integer lastStatus = lastStatuses.get(elementId);
        if (lastStatus == null) {
            lastStatuses.put(elementId, downloadStatus);
        } else if (!lastStatus.equals(downloadStatus)) {
            lastStatuses.put(elementId, downloadStatus);
            Library library = LibraryRepository.getLibraryForPackageName(LibraryApplication.getAppPackage());
            if ((downloadStatus == 3 || downloadStatus == 11) && library != null) {
                String query =
                        "SELECT " +
                                PrayerDao.Properties.LibraryId.columnName + " AS _id, " +
                                PrayerDao.Properties.Title.columnName + ", " +
                                PrayerDao.Properties.ElementId.columnName + ", " +
                                PrayerDao.Properties.Highlighted.columnName + ", " +
                                PrayerDao.Properties.ProductId.columnName + ", " +
                                PrayerDao.Properties.AudioSize.columnName + ", " +
                                PrayerDao.Properties.GroupId.columnName + ", " +
                                PrayerDao.Properties.DownloadType.columnName + ", " +
                                PrayerDao.Properties.IsDownloaded.columnName + ", " +
                                PrayerDao.Properties.OrderNumber.columnName + " " +
                                "FROM PRAYER " +
                                "WHERE " + PrayerDao.Properties.LibraryId.columnName + " = " + library.getLibraryId() + " " +
                                "ORDER BY " + PrayerDao.Properties.GroupId.columnName + ", " + PrayerDao.Properties.OrderNumber.columnName;

                // swapCursor replaces the adapter's data with a fresh query of the same shape as
                // the constructor's.
                adapter.swapCursor(new CursorWrapper(PrayerRepository.getPrayerDao().getDatabase().rawQuery(query, null)));
            }
        }
        // Statuses 3, 7, 8 and 12 show the progress block instead of the status icon
        if (downloadStatus == 8
                || downloadStatus == 7
                || downloadStatus == 12
                || downloadStatus == 3) {
            holder.statusBlock.setVisibility(View.GONE);
            holder.progressBlock.setVisibility(View.VISIBLE);
            applyProgressDrawable(holder, downloadType, downloadStatus);
        } else  {
            holder.progressBlock.setVisibility(View.GONE);
            holder.statusBlock.setVisibility(View.VISIBLE);
        }
        // Cleared first because the view may be recycled; statuses that set no text, such as 1 and
        // 9, leave it empty.
        holder.statusDesc.setText("");

        // Looked up on every call because the holder does not cache this icon view.
        ImageView ivStatus = itemView.findViewById(R.id.ivStatus);
        ProgressBar pbProgress = holder.progressBar;
        TextView tvStatus = holder.statusDesc;
        tvStatus.setTextColor(host.getResources().getColor(R.color.prayer_time));

        switch (downloadStatus) {
            case 6:
            case 13:
                // A download type not listed here leaves the icon from the previous binding
                // unchanged.
                switch (downloadType) {
                    case 0: {
                        ivStatus.setImageResource(R.mipmap.download_free_ask);
                        break;
                    }
                    case 1: {
                        ivStatus.setImageResource(R.mipmap.download_free_internal);
                        break;
                    }
                    case 2: {
                        ivStatus.setImageResource(R.mipmap.download_free_sd);
                        break;
                    }
                    case 3: {
                        ivStatus.setImageResource(R.mipmap.download_free_online);
                        break;
                    }
                }

                // The size is rounded to whole megabytes, so 12.6 shows as "13 MB".
                double audioSize = (Double) statusInfo.getData();
                tvStatus.setText(String.format("%d MB", Math.round(audioSize)));
                break;
            case 7:
            case 8:
                if (statusInfo.getData() != null) {
                    AudioStatusController.DownloadProgress downloadProgress = (AudioStatusController.DownloadProgress) statusInfo.getData();
                    // Percentage of bytes downloaded: with total 200 and downloaded 50, 100 / 200
                    // * 50 gives 25.
                    int progress = Math.round(100f / downloadProgress.getTotal() * downloadProgress.getDownloaded());
                    pbProgress.setProgress(progress);
                    pbProgress.setMax(100);
                    tvStatus.setText(String.format("%d", progress) + "%");
                }
                break;
            case 9:
                ivStatus.setImageResource(R.mipmap.ic_34);
                break;
            case 11:
                switch (downloadType) {
                    case 3: {
                        ivStatus.setImageResource(R.mipmap.pause_online);
                        break;
                    }
                    case 1: {
                        ivStatus.setImageResource(R.mipmap.pause_internal);
                        break;
                    }
                    case 2: {
                        ivStatus.setImageResource(R.mipmap.pause_sd);
                        break;
                    }
                }
                if (statusInfo.getData() != null) {
                    AudioStatusController.PlaybackProgress playbackProgress = (AudioStatusController.PlaybackProgress) statusInfo.getData();
                    // Shows the time left with a leading minus: duration 120 and position 30
                    // format 90.
                    tvStatus.setText("-" + Utils.formatDuration((int) (playbackProgress.getDuration() - playbackProgress.getPosition())));
                }
                break;
            case 5:
                switch (downloadType) {
                    case 0: {
                        ivStatus.setImageResource(R.mipmap.download_pay_ask);
                        break;
                    }
                    case 1: {
                        ivStatus.setImageResource(R.mipmap.download_pay_internal);
                        break;
                    }
                    case 2: {
                        ivStatus.setImageResource(R.mipmap.download_pay_sd);
                        break;
                    }
                    case 3: {
                        ivStatus.setImageResource(R.mipmap.download_pay_online);
                        break;
                    }
                }
                PriceInfo priceInfo = (PriceInfo) statusInfo.getData();
                // When either pay-only flag is set the row shows the download size in megabytes
                // instead of a price; Locale.UK fixes the number format.
                if (host.getResources().getBoolean(R.bool.is_pay_only_library) || host.getResources().getBoolean(R.bool.is_pay_only_groups)) {
                    double price = priceInfo.getSize();
                    tvStatus.setText(String.format(Locale.UK, "%d MB", Math.round(price)));
                } else {
                    String formattedPrice = Utils.formatPrice(priceInfo, "RUB");
                    tvStatus.setText(formattedPrice);
                }

                break;
            case 1:
                ivStatus.setImageResource(R.mipmap.ic_in_queue);
                break;
            case 3:
            case 12:
                if (statusInfo.getData() != null) {
                    AudioStatusController.PlaybackProgress progress = (AudioStatusController.PlaybackProgress) statusInfo.getData();
                    // Playback percentage, for example duration 120 and position 30 give 100 / 120
                    // * 30 = 25.
                    pbProgress.setProgress((int) (Math.round(100.0 / progress.getDuration() * progress.getPosition())));
                    pbProgress.setMax(100);
                    // At position zero status 3 shows the full duration, or a fixed text when the
                    // duration is -1; otherwise the elapsed position is shown.
                    if (downloadStatus == 3 && progress.getPosition() == 0.0) {
                        if (progress.getDuration() == -1) {
                            tvStatus.setText("поток");
                        } else {
                            tvStatus.setText(Utils.formatDuration((int) progress.getDuration()));
                        }
                    } else {
                        tvStatus.setText(Utils.formatDuration((int) (progress.getPosition())));
                    }
                }
                break;
        }
        itemView.invalidate();
    }

    /**
     * Picks the progress bar drawable for the statuses that show the progress block; a download
     * type without a case here keeps the bar's current drawable.
     */
    private void applyProgressDrawable(ViewHolder holder, int downloadType, int downloadStatus) {
        switch (downloadStatus) {
            case 7:
                switch (downloadType) {
                    case 2:
                        holder.progressBar.setProgressDrawable(host.getResources().getDrawable(R.drawable.clip_progress_downloading_free_sd));
                        break;
                    case 1:
                        holder.progressBar.setProgressDrawable(host.getResources().getDrawable(R.drawable.clip_progress_downloading_free_internal));
                        break;
                }
                break;
            case 8:
                switch (downloadType) {
                    case 2:
                        holder.progressBar.setProgressDrawable(host.getResources().getDrawable(R.drawable.clip_progress_downloading_pay_sd));
                        break;
                    case 1:
                        holder.progressBar.setProgressDrawable(host.getResources().getDrawable(R.drawable.clip_progress_downloading_pay_internal));
                        break;
                }
                break;
            case 3:
            case 12:
                switch (downloadType) {
                    case 2:
                        holder.progressBar.setProgressDrawable(host.getResources().getDrawable(R.drawable.clip_progress_playing_sd));
                        break;
                    case 1:
                        holder.progressBar.setProgressDrawable(host.getResources().getDrawable(R.drawable.clip_progress_playing_internal));
                        break;
                    case 3:
                        holder.progressBar.setProgressDrawable(host.getResources().getDrawable(R.drawable.clip_progress_playing_online));
                        break;
                }
                break;
        }
    }

    private void setDividerVisible(ViewHolder holder, boolean visible) {
        holder.divider.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * The click, long-click and checkbox listeners set here resolve their row from the view at
     * event time, so they stay correct after the view is recycled.
     */
    public View newView(Context context, Cursor cursor, final ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        final View view = inflater.inflate(R.layout.prayer_item, parent, false);

        ViewHolder holder = new ViewHolder();

        holder.statusBlock = view.findViewById(R.id.llStatusBlock);
        holder.progressBlock = view.findViewById(R.id.llProgressBlock);
        holder.progressBar = view.findViewById(R.id.pbProgress);
        holder.title = view.findViewById(R.id.tvTitle);
        holder.statusDesc = view.findViewById(R.id.tvStatusDesc);
        holder.highlighted = view.findViewById(R.id.ivHighlighted);
        holder.hitBox = view.findViewById(R.id.rlHitBox);
        holder.divider = view.findViewById(R.id.vDivider);
        holder.content = view.findViewById(R.id.rlContent);
        holder.item = view.findViewById(R.id.rlItem);

        holder.item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                if (!selectionMode) {
                    ListView lv = (ListView) parent;
                    // The list position is taken from the item's parent, and one is subtracted
                    // when a header is shown: list position 3 becomes adapter position 2.
                    int position = lv.getPositionForView((View) view.getParent());
                    position = headerShown ? position - 1 : position;
                    long elementId = lv.getItemIdAtPosition(position);
                    lv.performItemClick((View) view.getParent(), position, elementId);
                } else {
                    // In selection mode a tap toggles the checkbox, whose change listener then
                    // records the new state.
                    holder.checkBox.setChecked(!holder.checkBox.isChecked());
                }
            }
        });

        holder.item.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ListView lv = (ListView) parent;
                int position = lv.getPositionForView((View) v.getParent());
                position = headerShown ? position - 1 : position;
                long elementId = lv.getItemIdAtPosition(position);
                AdapterView.OnItemLongClickListener onItemLongClickListener = lv.getOnItemLongClickListener();
                if (onItemLongClickListener != null) {
                    onItemLongClickListener.onItemLongClick(lv, (View) v.getParent(), position, elementId);
                }
                // The long click is always consumed, whether or not the list has a long-click
                // listener.
                return true;
            }
        });

        holder.checkBox = view.findViewById(R.id.cbCheckAudio);
        // Initial checkbox visibility and content margin; bindView sets both again for each row.
        if (selectionMode) {
            holder.checkBox.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams contentParams = (RelativeLayout.LayoutParams) holder.content.getLayoutParams();
            contentParams.leftMargin = Utils.dpToPx(checkBoxMarginDp, host);
            holder.content.setLayoutParams(contentParams);
        } else {
            holder.checkBox.setVisibility(View.GONE);
            RelativeLayout.LayoutParams contentParams = (RelativeLayout.LayoutParams) holder.content.getLayoutParams();
            contentParams.leftMargin = 0;
            holder.content.setLayoutParams(contentParams);
        }

        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only user changes reach checkedStates, since bindView sets the checkbox with
                // this flag raised.
                if (!suppressCheckEvents) {
                    ListView lv = (ListView) parent;
                    int position = lv.getPositionForView((View) buttonView.getParent());
                    position = headerShown ? position - 1 : position;
                    Cursor cursor = (Cursor) adapter.getItem(position);
                    Long elementId = cursor.getLong(cursor.getColumnIndex(PrayerDao.Properties.ElementId.columnName));
                    checkedStates.put(elementId, isChecked);
                }
            }
        });

        view.setTag(holder);
        return view;
    }

    /**
     * Marks every row of the cursor, including rows whose checkbox bindView hides, so
     * getCheckedPrayers returns them all; the cursor is left past its last row.
     */
    public void checkAll() {
        Cursor cursor = adapter.getCursor();
        if (cursor.moveToFirst()) {
            do {
                Long elementId = cursor.getLong(cursor.getColumnIndex(PrayerDao.Properties.ElementId.columnName));
                checkedStates.put(elementId, true);

            } while (cursor.moveToNext());
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Repaints only when the position actually changes.
     */
    public void setSelectedPosition(int position) {
        if (selectedPosition != position) {
            selectedPosition = position;
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Acts on a row by its current status: 12 resumes from the stored position, 3 plays from the
     * current progress position, 11 pauses, 5 starts a purchase, and 6 and 13 ask the listener to
     * download; any other status does nothing.
     */
    public void handleItemAction(final long elementId) {
        AudioStatusController.StatusInfo statusInfo = host.getDownloadManager().getStatusInfo(elementId);
        int downloadStatus = statusInfo.getStatus();
        switch (downloadStatus) {
            case 12: {
                host.getDownloadManager().play(elementId, host.getDownloadManager().getPosition(elementId), true);
                EventBuilder eventBuilder = new EventBuilder();
                eventBuilder.setAction("PRAYERS.PLAY");
                eventBuilder.setValue(elementId);
                host.getTracker().send(eventBuilder.build());
                break;
            }
            case 5: {
                PriceInfo priceInfo = (PriceInfo) statusInfo.getData();
                // Outside pay-only-library mode the purchase covers the prayer's group via its
                // PriceInfo; otherwise it buys the product of the prayer's whole library.
                if (!host.getResources().getBoolean(R.bool.is_pay_only_library)) {
                    host.purchasePrayerGroup(priceInfo);
                } else {
                    Prayer selectedPrayer = PrayerRepository.getPrayerForId(elementId);
                    host.purchaseInApp(selectedPrayer.getLibrary().getProductId());
                }
                EventBuilder eventBuilder = new EventBuilder();
                eventBuilder.setAction("PRAYERS.PURCHASE");
                eventBuilder.setValue(elementId);
                host.getTracker().send(eventBuilder.build());
                break;
            }
            case 6:
            case 13:
                // Without a listener set through setListener a download request is dropped
                // silently.
                if (prayerListener != null) {
                    Prayer selectedPrayer = PrayerRepository.getPrayerForId(elementId);
                    prayerListener.download(new Prayer[]{selectedPrayer});
                }
                break;
            case 3: {
                AudioStatusController.PlaybackProgress playbackProgress = (AudioStatusController.PlaybackProgress) statusInfo.getData();
                host.getDownloadManager().play(elementId, playbackProgress.getPosition(), false);
                EventBuilder eventBuilder = new EventBuilder();
                eventBuilder.setAction("PRAYERS.PLAY");
                eventBuilder.setValue(elementId);
                host.getTracker().send(eventBuilder.build());
                break;
            }
            case 11: {
                host.getDownloadManager().pauseAudio();
                EventBuilder eventBuilder = new EventBuilder();
                eventBuilder.setAction("PRAYERS.PAUSE");
                eventBuilder.setValue(elementId);
                host.getTracker().send(eventBuilder.build());
                break;
            }
            default:
                break;
        }
        // Repaints after any branch, including those that take no action.
        adapter.notifyDataSetChanged();
    }

    /**
     * Fills one row from the cursor's current row; the cursor must already be at that row and
     * contain the columns selected in the constructor.
     */
    public void bindView(View view, Context context, Cursor cursor) {
        ViewHolder holder = (ViewHolder) view.getTag();

        String title = cursor.getString(cursor.getColumnIndex(PrayerDao.Properties.Title.columnName));
        Long elementId = cursor.getLong(cursor.getColumnIndex(PrayerDao.Properties.ElementId.columnName));
        Boolean highlighted = cursor.getInt(cursor.getColumnIndex(PrayerDao.Properties.Highlighted.columnName)) > 0;
        Boolean isDownloaded = cursor.getInt(cursor.getColumnIndex(PrayerDao.Properties.IsDownloaded.columnName)) > 0;
        int downloadType = cursor.getInt(cursor.getColumnIndex(PrayerDao.Properties.DownloadType.columnName));
        // A download type of 0 falls back to the default one
        int defaultDownloadType = downloadType == 0 ? defaultTypeResolver.getDownloadMode() : downloadType;

        AudioListener audioListener = new AudioListener(elementId, view);
        ListenerBinding listenerBinding = bindingsByView.get(view);
        // A view already bound to the same element keeps its listener; a view moved to another
        // element swaps listeners, so each view has at most one registered.
        if (listenerBinding != null) {
            if (!listenerBinding.getElementId().equals(elementId)) {
                host.getDownloadManager().removeStatus(listenerBinding.elementId, listenerBinding.getListener());
                host.getDownloadManager().addStatus(elementId, audioListener, "PrayerListAudioListener");
                bindingsByView.put(view, new ListenerBinding(elementId, audioListener));
            }
        } else {
            host.getDownloadManager().addStatus(elementId, audioListener, "PrayerListAudioListener");
            bindingsByView.put(view, new ListenerBinding(elementId, audioListener));
        }

        AudioStatusController.StatusInfo downloadStatus = host.getDownloadManager().getStatusInfo(elementId);
        bindStatus(elementId, defaultDownloadType, view, downloadStatus);

        holder.title.setText(title);
        if (highlighted) {
            holder.highlighted.setImageResource(R.mipmap.ic_36);
        } else {
            holder.highlighted.setImageDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        holder.hitBox.setOnClickListener(hitBoxClickListener);
        holder.hitBox.setTag(elementId);

        // Compared against the cursor position, matching how setSelectedElement stores it.
        if (cursor.getPosition() == selectedPosition) {
            holder.item.setBackgroundColor(host.getResources().getColor(R.color.selection_item));
        } else {
            holder.item.setBackgroundResource(R.drawable.list_background);
        }
        // The last row gets no divider; other rows are then decided by the group check below.
        setDividerVisible(holder, cursor.getPosition() != cursor.getCount() - 1);

        // The divider is shown only between items of the same group
        Long groupId = cursor.getLong(cursor.getColumnIndex(PrayerDao.Properties.GroupId.columnName));
        // Peeks at the next row: the divider stays only if it has the same group id, so the row
        // before a new group has none.
        if (cursor.moveToNext()) {
            setDividerVisible(holder, groupId.equals(cursor.getLong(cursor.getColumnIndex(PrayerDao.Properties.GroupId.columnName))));
        }
        suppressCheckEvents = true;
        if (checkedStates.get(elementId) != null) {
            boolean checked = checkedStates.get(elementId);
            holder.checkBox.setChecked(checked);
        } else {
            holder.checkBox.setChecked(false);
        }
        suppressCheckEvents = false;

        if (selectionMode) {
            // In selection mode a row gets a checkbox only if its resolved download type is
            // nonzero and its audio is downloaded; the content margin is applied either way so
            // rows stay aligned.
            if (defaultDownloadType == 0 || !isDownloaded) {
                holder.checkBox.setVisibility(View.GONE);
            } else {
                holder.checkBox.setVisibility(View.VISIBLE);
            }
            RelativeLayout.LayoutParams contentParams = (RelativeLayout.LayoutParams) holder.content.getLayoutParams();
            contentParams.leftMargin = Utils.dpToPx(checkBoxMarginDp, host);
            holder.content.setLayoutParams(contentParams);
        } else {
            // A checkbox still visible from selection mode is hidden, and a false entry is written
            // to hiddenCheckStates for its element.
            if (holder.checkBox.getVisibility() == View.VISIBLE) {
                holder.checkBox.setVisibility(View.GONE);
                hiddenCheckStates.put(elementId, false);
            }
            RelativeLayout.LayoutParams contentParams = (RelativeLayout.LayoutParams) holder.content.getLayoutParams();
            contentParams.leftMargin = 0;
            holder.content.setLayoutParams(contentParams);
        }
    }

    /**
     * Shared by all rows; the element id comes from the tag bindView puts on each hit box.
     */
    private View.OnClickListener hitBoxClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Taps on the status area are ignored while items are being selected.
            if (selectionMode) {
                return;
            }
            long elementId = (Long) v.getTag();
            handleItemAction(elementId);
        }
    };

    /**
     * Finds the cursor position of the element, or -1 if absent, and restores the cursor's own
     * position afterwards so the scan does not disturb other readers.
     */
    public void setSelectedElement(Long elementId) {
        int oldPosition = selectedPosition;
        selectedPosition = -1;
        Cursor cursor = adapter.getCursor();
        int oldCursorPosition = cursor.getPosition();
        if (cursor.moveToFirst()) {
            do {
                Long currentId = cursor.getLong(cursor.getColumnIndex(PrayerDao.Properties.ElementId.columnName));
                if (currentId.equals(elementId)) {
                    selectedPosition = cursor.getPosition();
                    break;
                }
            } while (cursor.moveToNext());
        }
        cursor.moveToPosition(oldCursorPosition);
        if (oldPosition != selectedPosition) {
            adapter.notifyDataSetChanged();
        }
    }

    public void setListener(PlaybackListener prayerListener) {
        this.prayerListener = prayerListener;
    }

    /**
     * Leaving selection mode forgets all checks; entering it clears hiddenCheckStates. The repaint
     * lets bindView apply the new checkbox visibility and margins.
     */
    public void setSelectionMode(boolean selection) {
        this.selectionMode = selection;
        if (!selectionMode) {
            checkedStates.clear();
        }
        if (selectionMode) {
            hiddenCheckStates.clear();
        }
        adapter.notifyDataSetChanged();
    }


    /**
     * Sets every row to false instead of clearing the map, leaving the cursor past its last row.
     */
    public void uncheckAll() {
        Cursor cursor = adapter.getCursor();
        if (cursor.moveToFirst()) {
            do {
                Long elementId = cursor.getLong(cursor.getColumnIndex(PrayerDao.Properties.ElementId.columnName));
                checkedStates.put(elementId, false);
            } while (cursor.moveToNext());
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Must match whether the ListView has a header, since the row listeners subtract one from list
     * positions when it is set.
     */
    public void setHeaderShown(boolean headerShown) {
        this.headerShown = headerShown;
    }

    /**
     * Returns prayers for entries set to true in HashMap order, which need not match list order.
     */
    public List<Prayer> getCheckedPrayers() {
        List<Prayer> prayers = new ArrayList<Prayer>();
        for (Map.Entry<Long, Boolean> entry: checkedStates.entrySet()) {
            if (entry.getKey() != null && entry.getValue() != null && entry.getValue().equals(true)) {
                Prayer prayer = PrayerRepository.getPrayerForId(entry.getKey());
                prayers.add(prayer);
            }
        }
        return prayers;
    }

    /**
     * Removes every listener registered by bindView through their shared tag; clearing the map
     * makes the next bindView register afresh.
     */
    public void unregisterListeners() {
        host.getDownloadManager().removeStatusesByTag("PrayerListAudioListener");
        bindingsByView.clear();
    }

    public void refresh() {
        adapter.notifyDataSetChanged();
    }

    /*package*/
    class ViewHolder {
        LinearLayout statusBlock;
        LinearLayout progressBlock;
        RelativeLayout content;
        ProgressBar progressBar;
        TextView title;
        TextView statusDesc;
        ImageView highlighted;
        RelativeLayout hitBox;
        View divider;
        RelativeLayout item;
        CheckBox checkBox;
    }

    /**
     * Pairs a row view's current element with the listener registered for it, so the exact
     * listener can be removed when the view is rebound.
     */
    private class ListenerBinding {

        private Long elementId;
        private AudioListener listener;

        public ListenerBinding(Long elementId, AudioListener listener) {
            this.elementId = elementId;
            this.listener = listener;
        }

        public AudioListener getListener() {
            return listener;
        }

        public Long getElementId() {
            return elementId;
        }
    }

    /**
     * Holds the row view it was created for and redraws its status on each change while
     * registered.
     */
    private class AudioListener implements AudioStatusController.StatusListener {

        private Long elementId;
        private View itemView;

        public AudioListener(Long elementId, View itemView) {
            this.elementId = elementId;
            this.itemView = itemView;
        }

        @Override
        public void onStatusChanged(AudioStatusController.StatusInfo statusInfo) {
            Prayer prayer = PrayerRepository.getPrayerForId(elementId);
            // Passes the prayer's stored download type, without the zero fallback bindView
            // applies.
            bindStatus(elementId, prayer.getDownloadType(), itemView, statusInfo);
        }
    }

}
