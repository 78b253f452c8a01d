/*
 * Supplies sticky section headers for a cursor-backed prayer list. Rows are grouped by their
 * GroupId column. getHeaderId returns that value so the sticky list can tell where one group ends
 * and the next begins. getHeaderView looks up the Section for the same id and either shows its
 * title, coloured by whether it is free or owned and with a price button for unpaid sections, or
 * hides the header content. Both methods move the data cursor and put it back to its previous
 * position before they return.
 */
package ru.brarevel.library.adapters;

import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ru.brarevel.library.database.PrayerDao;
import ru.brarevel.library.database.Section;
import ru.brarevel.library.database.SectionRepository;
import ru.brarevel.library.helpers.MolitvoslovActivity;
import ru.brarevel.library.helpers.PriceInfo;
import ru.brarevel.library.helpers.Utils;
import ru.eyescream.kanon.R;
import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class PrayerHeaderAdapter extends CursorAdapterBase implements StickyListHeadersAdapter {

    private MolitvoslovActivity activity;

    public PrayerHeaderAdapter(MolitvoslovActivity act) {
        super(act);
        activity = act;
    }

    @Override
    public long getHeaderId(int position) {
        Cursor cursor = this.getDataCursor();
        // Saving and restoring the position leaves the cursor's current row as it was, so other
        // code reading that row is not affected by this lookup.
        int oldPosition = cursor.getPosition();
        cursor.moveToPosition(position);
        // Rows with the same GroupId share one header.
        Long id = cursor.getLong(cursor.getColumnIndex(PrayerDao.Properties.GroupId.columnName));
        cursor.moveToPosition(oldPosition);
        return id;
    }

    @Override
    public View getHeaderView(final int position, View convertView, final ViewGroup parent) {
        View view = convertView;
        if(view == null) {
            view = activity.getLayoutInflater().inflate(R.layout.prayer_item_header, parent, false);
        }

        // Look up the group of the row without disturbing the cursor position
        Cursor cursor = this.getDataCursor();
        int oldPosition = cursor.getPosition();
        cursor.moveToPosition(position);
        Long id = cursor.getLong(cursor.getColumnIndex(PrayerDao.Properties.GroupId.columnName));
        cursor.moveToPosition(oldPosition);
        Section section = SectionRepository.getSectionForId(id);

        RelativeLayout content = view.findViewById(R.id.rlContent);
        // Visibility is reset first because a recycled header view may have been hidden for
        // another group.
        content.setVisibility(View.VISIBLE);

        // Boolean.FALSE.equals treats a null invisibility flag like true, so the header content is
        // hidden when the flag is unset as well as when no section is found.
        if(section != null && Boolean.FALSE.equals(section.getIsGroupInvisible())) {
            TextView label = view.findViewById(R.id.tvTitle);
            label.setText(section.getTitle());

            Button button = view.findViewById(R.id.btnDownload);
            if (section.getIsFree() || section.getIsOwner()) {
                // For a free or owned section, the header shows only when the library's
                // getGroupsWhenPurchased flag is set. In that case the title gets the free colour
                // and the button is hidden.
                if(!section.getLibrary().getGroupsWhenPurchased())
                {
                    content.setVisibility(View.GONE);
                }
                else
                {
                    label.setTextColor(activity.getResources()
                            .getColor(R.color.prayer_header_free));
                    button.setVisibility(View.GONE);
                }
            } else {
                label.setTextColor(activity.getResources()
                        .getColor(R.color.prayer_header_pay));
                // Price text, currency code and micros come from the section, and the last two
                // arguments are passed as null.
                PriceInfo priceInfo = new PriceInfo(
                        section.getPrice(),
                        section.getPriceCurrencyCode(),
                        section.getPriceAmountMicros(), null, null);
                button.setText(Utils.formatPrice(priceInfo, "\u0440."));
                button.setVisibility(View.VISIBLE);
                // The product id is stored in the button's tag, so the listener reads it from the
                // view that was actually clicked.
                button.setTag(section.getProductId());
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String productId = (String) v.getTag();
                        activity.purchaseSection(productId);
                    }
                });
            }
        }
        else
        {
            content.setVisibility(View.GONE);
        }
        return view;
    }
}
