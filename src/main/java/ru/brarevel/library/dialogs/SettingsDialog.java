/*
 * Shows a two-tab settings dialog, with setup and storage tabs, that reads and writes values in a
 * PrayerStorage, adjusts system and window screen brightness, and reports changes through optional
 * Callback listeners. The storage object must be supplied with setSettings before the view is
 * created, because onCreateView reads preferences straight away; setInitialTab picks which tab
 * opens first. Text size and the two check boxes are saved as soon as they change. The audio
 * download mode is only written back on dismissal, after which AudioController is notified and the
 * shared dismiss listener runs. Once shown, the dialog asks for permission to modify system
 * settings on Android 6.0 and newer.
 */
package ru.brarevel.library.dialogs;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import ru.brarevel.library.audio.AudioController;
import ru.brarevel.library.helpers.Callback;
import ru.brarevel.library.helpers.PrayerStorage;
import ru.brarevel.library.helpers.Utils;
import ru.eyescream.kanon.R;

public class SettingsDialog extends DialogFragment implements DialogInterface.OnShowListener {
	private Button smallerButton;
	private Button biggerButton;
	private SeekBar brightnessBar;
	private PrayerStorage prefs;
	private Callback textSizeListener;
	private Callback highlightListener;
	private Callback autoNextListener;
	/**
	 * Static, so one listener and one prayer-mode flag are shared by every instance; they must be
	 * set before a dialog is shown and stay in effect for later dialogs.
	 */
	private static DialogInterface.OnDismissListener dismissListener;
	private static boolean prayerMode;
	private ContentResolver contentResolver;
	private CheckBox highlightCheckBox;
	private CheckBox autoNextCheckBox;
	private RadioGroup audioPathGroup;
	private TabHost tabHost;
	/**
	 * Bytes free on SD and internal storage, read once in onCreateView; a zero SD value disables
	 * the SD choice.
	 */
	private long sdFreeSpace;
	private long internalFreeSpace;
	/**
	 * A value of 1 opens the storage tab first; every other value, including the default 0, opens
	 * the setup tab.
	 */
	private int initialTab;

	/**
	 * Create a tab indicator view.
	 * 
	 * @param context
	 *            The context of which view hierarchy is running in.
	 * @param title
	 *            The title text of the tab.
	 * @param tag
	 *            Hide badge by tag.
	 * 
	 * @return A view as tab indicator view.
	 */
	private View createTabView(final Context context, final String title,
			final String tag) {
		// Inflated without a parent because TabHost attaches the indicator to its TabWidget
		// itself.
		View view = LayoutInflater.from(context).inflate(
				R.layout.settings_tab_host, null);
		TextView tv =
				view.findViewById(R.id.tab_text);
		tv.setText(title);
		hideBadge(tag, view);
		return view;
	}

	/**
	 * Builds a tab keyed by tag, with the custom indicator view and the container with containerID
	 * as its content; tabHost must already be assigned.
	 */
	private TabHost.TabSpec createTabSpec(final int containerID, final String title,
			final String tag) {
		final View view = createTabView(tabHost.getContext(), title, tag);
		final TabHost.TabSpec tabSpec = tabHost.newTabSpec(tag).setIndicator(view)
				.setContent(containerID);
		return tabSpec;
	}

	public static void setDismissListener(final DialogInterface.OnDismissListener listener) {
		dismissListener = listener;
	}

	public static void setPrayerMode(final Boolean isPrayer) {
		prayerMode = isPrayer;
	}

	private void hideBadge(final String tag, final View parent) {
		// The parent must contain rlBadge with tvBadgeCount inside it, otherwise the lookups
		// return null and a NullPointerException follows.
		RelativeLayout rlBadge =
				parent.findViewById(R.id.rlBadge);
		TextView badgeCount =
				rlBadge.findViewById(R.id.tvBadgeCount);
		rlBadge.setVisibility(View.GONE);

		// refresh parent view
		parent.invalidate();
	}

	private void requestWriteSettingsPermission() {
		// Check for permission to modify global system settings. If not granted
		// - inform user.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
				&& !Settings.System.canWrite(getActivity())) {
			final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
			builder.setMessage(R.string.settings_permission_denied);
			builder.setTitle(R.string.settings_permission_denied_title);

			builder.setPositiveButton(R.string.message_get,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(final DialogInterface dialog,
								final int id) {
							// Opens the system screen where the user can grant write access to
							// system settings; the package URI points it at this app.
							final Intent intent = new Intent(
									Settings.ACTION_MANAGE_WRITE_SETTINGS);
							intent.setData(Uri.parse("package:"
									+ getActivity().getPackageName()));
							startActivity(intent);
							dialog.dismiss();
						}
					});

			builder.setNegativeButton(R.string.message_cancel,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(final DialogInterface dialog,
								final int id) {
							dialog.dismiss();
						}
					});

			final AlertDialog alert = builder.create();
			// Back and outside touches are ignored, so the user must pick one of the two buttons.
			alert.setCancelable(false);
			alert.setCanceledOnTouchOutside(false);
			alert.show();
			// Buttons only exist after show(), so their text colour is set afterwards; calling
			// getButton earlier returns null.
			alert.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(
					Color.BLACK);
			alert.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(
					Color.BLACK);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-enabled on every resume, so a failure during an earlier resume gets another try, for
		// example after the user grants permission in the system screen and returns.
		brightnessBar.setEnabled(true);
		int curBrightness = 0;

		// try to access system brightness
		try {
			// The mode is set to manual before the level is read; if either call throws, for
			// instance while writing system settings is not permitted, the bar is disabled and
			// shows 0.
			contentResolver = getActivity().getContentResolver();
			// switch to manual brightness mode
			Settings.System.putInt(contentResolver,
					Settings.System.SCREEN_BRIGHTNESS_MODE,
					Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
			// get current screen brightness
			curBrightness = Settings.System.getInt(contentResolver,
					Settings.System.SCREEN_BRIGHTNESS);
		} catch (final Exception e) {
			brightnessBar.setEnabled(false);

			// write error message to LogCat
			Log.e("SettingsDialog", "Cannot access system brightness");
		}

		// show current brightness
		brightnessBar.setProgress(curBrightness);
		// The listener is attached after setProgress, so the initial value shown is not written
		// back to the system.
		brightnessBar
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					@Override
					public void onStartTrackingTouch(final SeekBar seekBar) {
					}

					@Override
					public void onStopTrackingTouch(final SeekBar seekBar) {
					}

					@Override
					public void onProgressChanged(final SeekBar seekBar,
							final int progress, final boolean fromUser) {
						// Each change is written both to system settings and to this activity's
						// window, and failures are only logged.
						try {
							// save brightness level to system
							Settings.System.putInt(contentResolver,
									Settings.System.SCREEN_BRIGHTNESS,
									progress);

							// change window brightness
							final WindowManager.LayoutParams layoutpars =
									getActivity().getWindow().getAttributes();
							// Window brightness takes 0 to 1, so progress is divided by 255: 255
							// gives 1.0, 128 gives about 0.50, and 0 gives 0.
							layoutpars.screenBrightness = progress / 255f;
							getActivity().getWindow().setAttributes(
									layoutpars);
						} catch (final Exception e) {
							// write error message to LogCat
							Log.e("SettingsDialog",
									"Cannot access system brightness");
						}
					}
				});
	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		// Reads prefs further down, so setSettings must have been called; the window drops its
		// title and gets a transparent background so the layout's own background shows.
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		getDialog().getWindow().setBackgroundDrawable(
				new ColorDrawable(Color.TRANSPARENT));
		getDialog().setOnShowListener(this);
		int containerId;
		final View rootView = inflater.inflate(R.layout.settings, null);

		// Accessing to system settings.
		brightnessBar = (SeekBar) rootView
				.findViewById(R.id.sbBrightness);

		// setup fragment and tabs
		tabHost = rootView.findViewById(R.id.tabHost);
		// setup() must run before tabs are added when the TabHost is found by id rather than
		// hosted by a TabActivity.
		tabHost.setup();

		// setup Setup tab
		containerId = R.id.llTabSetup;
		TabHost.TabSpec tab =
				createTabSpec(containerId,
						getString(R.string.settings_tab_setup), "setup");
		tabHost.addTab(tab);

		// setup Storage tab
		containerId = R.id.llTabStorage;
		tab =
				createTabSpec(containerId,
						getString(R.string.settings_tab_storage), "storage");
		tabHost.addTab(tab);

		// Set selected tab by initialTab setting
		if (initialTab != 1) {
			tabHost.setCurrentTabByTag("setup");
		} else {
			tabHost.setCurrentTabByTag("storage");
		}

		// On each tab switch the dialog width is reset to the settings_min_width dimension with
		// wrapping height; choosing storage also clears the storageSettingsHighlighted flag and
		// hides that tab's badge.
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

			@Override
			public void onTabChanged(final String tag) {
				// get Display Size
				final Point display = new Point();
				getDialog().getWindow().getWindowManager()
						.getDefaultDisplay().getSize(display);
				// set dialog width by TAB width
				getDialog().getWindow().setLayout(
						getResources().getDimensionPixelSize(
								R.dimen.settings_min_width),
						WindowManager.LayoutParams.WRAP_CONTENT);
				// hide BADGE if selected Storage tab
				if (tag.equals("storage")) {
					prefs.put("storageSettingsHighlighted", false);
					hideBadge("storage", tabHost.getCurrentTabView());
				}
			}
		});

		// Show dividers between the tabs
		final TabWidget tabWidget = tabHost.getTabWidget();
		tabWidget.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
		tabWidget.setDividerDrawable(
				android.R.drawable.divider_horizontal_dark);
		// set backgrounds for the tab
		for (int i = 0; i < tabWidget.getChildCount(); i++) {
			tabWidget.getChildAt(i).setBackgroundResource(
					R.drawable.settings_tab_indicator);
			final TextView textView =
					(TextView) tabWidget.getChildAt(i).findViewById(
							android.R.id.title);
			if (textView != null) {
				textView.setTextColor(getResources()
						.getColor(R.color.white));
			}
		}

		smallerButton = rootView.findViewById(R.id.btnSmally);
		smallerButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// Text size defaults to 30 and moves in steps of 10 within 0 to 100: 30 becomes 20
				// here, and 0 stays 0.
				int textSize =
						prefs.get("prayerTextSize",
								Integer.valueOf(30));
				textSize = Math.max(0, textSize - 10);
				setTextSize(Integer.valueOf(textSize));
			}
		});
		biggerButton = rootView.findViewById(R.id.btnBiggest);
		biggerButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				int textSize =
						prefs.get("prayerTextSize",
								Integer.valueOf(30));
				// From 95 a step gives 105, which is clamped to 100; at 100 the size stays 100.
				textSize = Math.min(100, textSize + 10);
				setTextSize(Integer.valueOf(textSize));
			}
		});
		// In prayer mode the size buttons are disabled, the label is greyed out and a note is
		// shown.
		if (prayerMode) {
			smallerButton.setEnabled(false);
			biggerButton.setEnabled(false);
			((TextView) rootView.findViewById(R.id.tvTextSize))
					.setTextColor(Color.argb(255, 64, 64, 64));
			((TextView) rootView.findViewById(R.id.tvOnlyForPrayer))
					.setVisibility(View.VISIBLE);
		}

		highlightCheckBox =
				(CheckBox) rootView
						.findViewById(R.id.cbHighlightedText);
		// The box is checked when nothing has been stored; every change is saved and then passed
		// to highlightListener if one is set.
		highlightCheckBox.setChecked(prefs.get(
				"trackPrayerText", Boolean.valueOf(true)));
		highlightCheckBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(
							final CompoundButton buttonView,
							final boolean isChecked) {
						prefs.put("trackPrayerText",
								Boolean.valueOf(isChecked));
						if (highlightListener != null) {
							highlightListener.call(isChecked);
						}
					}
				});
		// hide play from word Setting
		final boolean enablePlayFromWord =
				(getContext().getResources()
						.getBoolean(R.bool.enable_play_from_word));
		// A boolean resource can switch this option off per build; the box is then hidden, but its
		// stored value is left as it is.
		if (!enablePlayFromWord) {
			highlightCheckBox.setVisibility(View.GONE);
		}

		autoNextCheckBox =
				rootView.findViewById(R.id.cbAutoNext);
		// The box is unchecked when nothing has been stored; every change is saved and then passed
		// to autoNextListener if one is set.
		autoNextCheckBox.setChecked(prefs.get("playAutoNext",
				Boolean.valueOf(false)));
		autoNextCheckBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(
							final CompoundButton buttonView,
							final boolean isChecked) {
						prefs.put("playAutoNext",
								Boolean.valueOf(isChecked));
						if (autoNextListener != null) {
							autoNextListener.call(isChecked);
						}
					}
				});

		audioPathGroup = (RadioGroup) rootView
				.findViewById(R.id.rgAudioPath);
		final RadioButton rbInternal =
				rootView.findViewById(R.id.rbInternal);
		final RadioButton rbSD = rootView.findViewById(R.id.rbSD);
		final RadioButton rbOnline =
				rootView.findViewById(R.id.rbOnline);
		final RadioButton rbAsk =
				rootView.findViewById(R.id.rbAskEveryTime);
		// Stored codes map to buttons as 0 ask every time, 1 internal, 2 SD, 3 online; any other
		// value leaves no button checked.
		final int downloadMode = prefs.get("downloadMode", Integer.valueOf(0));
		switch (downloadMode) {
		case 0:
			rbAsk.setChecked(true);
			break;
		case 1:
			rbInternal.setChecked(true);
			break;
		case 2:
			rbSD.setChecked(true);
			break;
		case 3:
			rbOnline.setChecked(true);
			break;
		}

		final TextView tvSDAvailabled =
				rootView.findViewById(R.id.tvSDAvailabled);
		final TextView tvInternalAvailabled =
				rootView.findViewById(R.id.tvInternalAvailabled);

		sdFreeSpace = (Utils
				.getAvailableStorageBytes(getActivity(), Utils.StorageType.stSD));
		internalFreeSpace =
				(Utils.getAvailableStorageBytes(getActivity(),
						Utils.StorageType.stInternal));

		// Each label reads the dest_available string followed by the formatted free size.
		tvSDAvailabled
				.setText(String.format(
						"%1$s %2$s",
						getString(R.string.dest_available),
						(Utils.formatFileSize(sdFreeSpace)))
						.toString()
						);

		tvInternalAvailabled
				.setText(String.format(
						"%1$s %2$s",
						getString(R.string.dest_available),
						(Utils.formatFileSize(internalFreeSpace)))
						.toString());

		// With no free SD space the SD option cannot be picked, though a stored SD mode still
		// shows it checked.
		if (sdFreeSpace == 0) {
			rbSD.setEnabled(false);
		}

		return rootView;
	}

	/**
	 * Saves the size and notifies the listener with null, so the listener must read the new size
	 * back from storage.
	 */
	public void setTextSize(final Integer textSize) {
		prefs.put("prayerTextSize", textSize);
		if (textSizeListener != null) {
			textSizeListener.call(null);
		}
	}

	public void setTextSizeListener(final Callback textSizeListener) {
		this.textSizeListener = textSizeListener;
	}

	public void setSettings(final PrayerStorage settings) {
		prefs = settings;
	}

	public void setActivity(final Activity activity) {
	}

	public void setInitialTab(final int tab) {
		initialTab = tab;
	}

	@Override
	public void onDismiss(final DialogInterface dialog) {
		super.onDismiss(dialog);
		Integer newDownloadMode = null;
		// The checked button is mapped back to the same codes used in onCreateView; if none is
		// checked, the stored mode is left unchanged.
		final int selectedAudioPath = audioPathGroup.getCheckedRadioButtonId();
		if (selectedAudioPath == R.id.rbAskEveryTime) {
			newDownloadMode = Integer.valueOf(0);
		}
		if (selectedAudioPath == R.id.rbInternal) {
			newDownloadMode = Integer.valueOf(1);
		}
		if (selectedAudioPath == R.id.rbSD) {
			newDownloadMode = Integer.valueOf(2);
		}
		if (selectedAudioPath == R.id.rbOnline) {
			newDownloadMode = Integer.valueOf(3);
		}
		if (newDownloadMode != null) {
			prefs.put("downloadMode", newDownloadMode);
		}

		// AudioController is told only after the mode has been saved, and the shared dismiss
		// listener runs last.
		AudioController.onSettingsChanged();

		// call listener
		if (dismissListener != null) {
			dismissListener.onDismiss(dialog);
		}
	}

	@Override
	public void onShow(final DialogInterface dialog) {
		// ask for the write settings permission once the dialog is visible
		requestWriteSettingsPermission();
	}
}
