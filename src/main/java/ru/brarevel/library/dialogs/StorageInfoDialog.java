/*
 * Shows a title-less information dialog with an OK button that closes it and two links that each
 * close it and open a SettingsDialog backed by a new PrayerStorage for the activity. One link
 * opens the setup tab and the other the storage tab.
 */
package ru.brarevel.library.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import ru.brarevel.library.helpers.PrayerStorage;
import ru.eyescream.kanon.R;

public class StorageInfoDialog extends DialogFragment {
	private Button okButton;

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		final View rootView = inflater.inflate(R.layout.storage_info, null);

		okButton = rootView.findViewById(R.id.btnOK);
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				StorageInfoDialog.this.dismiss();
			}
		});

		final TextView tvSettings =
				rootView.findViewById(R.id.tvSettings);
		final TextView tvStorage =
				rootView.findViewById(R.id.tvStorage);

		// Both links dismiss this dialog first and differ only in the initial tab: 0 opens setup
		// and 1 opens storage.
		tvSettings.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				StorageInfoDialog.this.dismiss();
				final SettingsDialog sd = new SettingsDialog();
				sd.setSettings(new PrayerStorage(getActivity()));
				sd.setActivity(getActivity());
				sd.setInitialTab(0);
				sd.show(getActivity().getFragmentManager(), null);
			}
		});
		tvStorage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				StorageInfoDialog.this.dismiss();
				final SettingsDialog sd = new SettingsDialog();
				sd.setSettings(new PrayerStorage(getActivity()));
				sd.setActivity(getActivity());
				sd.setInitialTab(1);
				sd.show(getActivity().getFragmentManager(), null);
			}
		});

		return rootView;
	}
}
