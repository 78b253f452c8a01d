/*
 * A dialog that asks where downloads go (internal storage, SD card or online) and shows the free
 * space for the two local options. OK maps the checked radio button to mode 1, 2 or 3. It stores
 * that mode under downloadMode, or 0 when remember is unchecked, then passes the mode to the
 * Callback. The dismiss listener is static, so one listener serves every instance.
 */
package ru.brarevel.library.dialogs;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import ru.brarevel.library.helpers.Callback;
import ru.brarevel.library.helpers.PrayerStorage;
import ru.brarevel.library.helpers.Utils;
import ru.eyescream.kanon.R;

public class DestinationDialog extends DialogFragment {
	
	private RadioGroup modeGroup;
	private CheckBox rememberBox;
	private Button okButton;
	private long sdSpace;
	private long internalSpace;
	private PrayerStorage preferences;
	private Callback listener;
	/**
	 * Static field, so a later setDismissListener call replaces the listener for all instances.
	 */
	private static DialogInterface.OnDismissListener dismissListener;

	public static void setDismissListener(DialogInterface.OnDismissListener listener)
	{
		dismissListener = listener;
	}
	
	public void setListener(Callback listener)
	{
		this.listener = listener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	    getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
	    getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		preferences = new PrayerStorage(getActivity());
	    
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
	    
	    View view = inflater.inflate(R.layout.select_destination, null);
	    this.modeGroup = view.findViewById(R.id.rgDownloadMode);
	    this.rememberBox = view.findViewById(R.id.cbRemember);
	    this.okButton = view.findViewById(R.id.btnOK);

		this.okButton.setOnClickListener(new View.OnClickListener()
	    {
			@Override
			public void onClick(View v) {
				// Mapping and saving happen only when a Callback is set; without one, OK just
				// dismisses the dialog.
				if (listener != null)
				{
					// mode stays null when no radio button is checked.
					Integer mode = null;
					int checkedId = modeGroup.getCheckedRadioButtonId();
					if (checkedId == R.id.rbInternal)
						mode = 1;
					if (checkedId == R.id.rbSD)
						mode = 2;
					if (checkedId == R.id.rbOnline)
						mode = 3;
					// the chosen mode is stored only when the remember box is checked
					if (rememberBox.isChecked())
						preferences.put("downloadMode", mode);
					else
						preferences.put("downloadMode", 0);
					// The callback is skipped for a null mode, although the preference was already
					// written above.
					if (mode != null)
						listener.call(mode);
				}
				dismiss();
						
			}
		});

		TextView sdLabel = view.findViewById(R.id.tvSDAvailabled);
		TextView intLabel = view.findViewById(R.id.tvInternalAvailabled);

	    // Free space is read each time the view is created, so the labels reflect the moment the
	    // dialog opens.
	    sdSpace = Utils.getAvailableStorageBytes(getActivity(), Utils.StorageType.stSD);
	    internalSpace = Utils.getAvailableStorageBytes(getActivity(), Utils.StorageType.stInternal);
	    sdLabel.setText(String.format("%1$s %2$s", getString(R.string.dest_available), Utils.formatFileSize(sdSpace)));
 	    intLabel.setText(String.format("%1$s %2$s", getString(R.string.dest_available), Utils.formatFileSize(internalSpace)));

	    RadioButton rbSD = view.findViewById(R.id.rbSD);
	    RadioButton rbInternal = view.findViewById(R.id.rbInternal);
	    // With 0 bytes free on the SD card, the SD option is disabled and internal storage is
	    // preselected, so OK yields mode 1.
	    if (sdSpace == 0)
	    {
	    	rbSD.setEnabled(false);
	    	rbInternal.setChecked(true);
	    }
	    
	    return view;
	}
	
	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		if (dismissListener != null)
			dismissListener.onDismiss(dialog);
	}
}
