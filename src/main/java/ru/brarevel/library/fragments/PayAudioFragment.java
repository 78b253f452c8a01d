/*
 * Shows one pay/download button whose label is the price of whatever is being sold. A click sends
 * an analytics event and then calls the owner's callback. The item can be set before or after the
 * view exists. setPayItem always stores it, and onCreateView applies a stored item once the button
 * has been created. Two boolean resources decide which price the label shows: the whole library's,
 * the section of the item's first prayer, or the item's own price.
 */
package ru.brarevel.library.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.util.Locale;

import ru.brarevel.library.LibraryApplication;
import ru.brarevel.library.database.Library;
import ru.brarevel.library.database.LibraryRepository;
import ru.brarevel.library.database.Prayer;
import ru.brarevel.library.database.Section;
import ru.brarevel.library.database.SectionRepository;
import ru.brarevel.library.helpers.BaseFragment;
import ru.brarevel.library.helpers.Callback;
import ru.brarevel.library.helpers.PriceInfo;
import ru.brarevel.library.helpers.Utils;
import ru.brarevel.library.helpers.AnalyticsHits.EventBuilder;
import ru.eyescream.kanon.R;

public class PayAudioFragment extends BaseFragment
{
    /**
     * Kept so that onCreateView can apply an item that was set before the view was inflated.
     */
    private PriceInfo payItem;
    private Callback payClickListener;
    private Button downloadButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View result = inflater.inflate(R.layout.pay_audio, container, false);
        downloadButton = result.findViewById(R.id.btnDownload);
        downloadButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // On every click the analytics event goes out first, and only then is the callback
                // called.
                com.google.android.gms.analytics.Tracker t = getTracker();
                EventBuilder eventBuilder = new EventBuilder();
                eventBuilder.setCategory("PRAYERS.PLAY");
                t.send(eventBuilder.build());

                if (payClickListener != null)
                {
                    // The callback receives the button itself as its argument. Without a listener
                    // the click only logs the event.
                    payClickListener.call(downloadButton);
                }
            }
        });

        // setPayItem leaves the label alone while the button is missing, so a stored item is
        // applied again here once the button exists.
        if (payItem != null)
        {
            setPayItem(payItem);
        }
        return result;
    }

    public void setPayClickListener(Callback payClickListener)
    {
        this.payClickListener = payClickListener;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
    }

    public void setPayItem(PriceInfo payItem)
    {
        this.payItem = payItem;
        String btnText = "";

        // Without getActivity() or the button the item is only stored and the button text stays
        // unchanged.
        if (getActivity() != null && downloadButton != null)
        {
            // The library-only flag is checked first, so it wins when both flags are true. In that
            // case payItem is not used for the price at all.
            if(getActivity().getResources().getBoolean(R.bool.is_pay_only_library))
            {
                // The price comes from the library record that matches the app package.
                Library lib = LibraryRepository.getLibraryForPackageName(LibraryApplication.getAppPackage());
                PriceInfo priceInfo = new PriceInfo(lib.getPrice(), lib.getPriceCurrencyCode(),
                        lib.getPriceAmountMicros(), null, null);
                String payTpl = Utils.formatPrice(priceInfo, "\u0440.");
                btnText = String.format(Locale.getDefault(), getActivity().getString(R.string.details_pay_library), payTpl);
            }
            else if(getActivity().getResources().getBoolean(R.bool.is_pay_only_groups))
            {
                // This needs payItem to hold at least one prayer and the lookup to return at least
                // one section. Only the first element of each list is used.
                Section section = SectionRepository.getSectionForProductId(payItem.getPrayers().get(0).getProductId()).get(0);
                PriceInfo priceInfo = new PriceInfo(section.getPrice(), section.getPriceCurrencyCode(),
                        section.getPriceAmountMicros(), null, null);
                String payTpl = Utils.formatPrice(priceInfo, "\u0440.");
                btnText = String.format(Locale.getDefault(), getActivity().getString(R.string.details_pay_section), payTpl);
            }
            else
            {
                // Neither flag is set, so the label uses payItem's own price with the single-audio
                // template.
                String payTpl = Utils.formatPrice(payItem, "\u0440.");
                btnText = String.format(getString(R.string.details_pay_one_audio), payTpl);
            }


            downloadButton.setText(btnText);
        }
    }
}
