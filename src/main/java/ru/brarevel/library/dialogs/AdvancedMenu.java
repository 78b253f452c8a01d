/*
 * A popup menu whose rows each call performAction with a fixed id: 0 opens settings, 1 sends a
 * share intent for the app, 2 and 3 show a hint dialog, and 4 shows storage info. After the id is
 * handled, the optional MenuListener receives it and the popup is dismissed. The constructor
 * inflates the rows, wires them and sets the popup content, so showAt or showAlignedRight can be
 * called right after construction.
 */
package ru.brarevel.library.dialogs;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.DialogFragment;

import ru.brarevel.library.helpers.Callback;
import ru.brarevel.library.helpers.MolitvoslovActivity;
import ru.brarevel.library.helpers.PrayerStorage;
import ru.brarevel.library.helpers.AnalyticsHits.EventBuilder;
import ru.eyescream.kanon.R;

public class AdvancedMenu extends BasePopup {

	public interface MenuListener
	{
		public void onMenuAction(int menuId);
	}
	
	private LinearLayout settingsLayout;
	private LinearLayout shareLayout;
	private LinearLayout sharePrayerLayout;
	private LinearLayout playFromLayout;
	private RelativeLayout storageLayout;
	private Context context;
	private MenuListener listener;
	/**
	 * One instance is kept for the life of the menu, so a listener passed to setTextSizeListener is
	 * still attached when settings opens later.
	 */
	private SettingsDialog settingsDialog = new SettingsDialog();
	private PrayerStorage preferences;
	private FragmentManager fragmentManager;
	
	public AdvancedMenu(Context context, View anchorView, FragmentManager fragmentManager) {
		super(anchorView);
		this.fragmentManager = fragmentManager;
		this.context = context;
		initMenu();
	}
	
	public void performAction(int actionId)
	{
		// A HintDialog is created first as the default, because cases 2 and 3 cast to it while
		// cases 0 and 4 replace it; an id outside 0–4 shows nothing but still reaches the listener
		// and dismiss.
		DialogFragment dialog = new HintDialog();
		switch (actionId) {
		case 0://settings
			// The context is cast to Activity here, so the menu must be built with an Activity;
			// the settings get a fresh PrayerStorage on each opening.
			settingsDialog.onAttach((Activity)context);
			settingsDialog.setSettings(new PrayerStorage(context));
			dialog = settingsDialog;
			dialog.show(fragmentManager, null);
			break;
			
		// The context must be a MolitvoslovActivity for the tracker call to succeed.
		case 1: //share
			((MolitvoslovActivity) context).getTracker().send(new EventBuilder()
				.setAction("PRAYERS.SHARE")
				.build());
	        Intent share = new Intent();
	        share.setAction(Intent.ACTION_SEND);
	        // The store link is built from the running package name, so it follows whatever
	        // package the app is built under.
	        String downloadLink = "https://play.google.com/store/apps/details?id=" + context.getPackageName();
	        share.putExtra(Intent.EXTRA_TEXT,context.getResources().getString(R.string.message_share_about_app)
	              + "\n\n" + downloadLink);
	        share.setType("text/plain");
	        context.startActivity(Intent.createChooser(share,
	              context.getResources().getText(R.string.message_share_to)));
	        
			break;
			
		case 2: //help
		case 3:	//play from
			// Cases 2 and 3 share one path and differ only in layout: 2 shows share_prayer_hint
			// and 3 shows play_from_hint.
			int layoutRes = R.layout.share_prayer_hint;
			if (actionId == 3)
				layoutRes = R.layout.play_from_hint;
			((HintDialog)dialog).setLayoutResId(layoutRes);
			dialog.show(fragmentManager, null);
			break;
		case 4: //storage info
			// The storageInfoHighlighted flag is cleared before the storage dialog is shown.
			preferences.put("storageInfoHighlighted", false);
			dialog = new StorageInfoDialog();
			dialog.show(fragmentManager, null);
			break;
		}
		// The listener is notified after any dialog has been shown and before the popup closes.
		if (listener != null)
			listener.onMenuAction(actionId);
		dismiss();
	}
	
	public void setMenuListener(MenuListener listener)
	{
		this.listener = listener;
	}
	
	public void setTextSizeListener(Callback listener)
	{
		settingsDialog.setTextSizeListener(listener);
	}
	
	protected void initMenu() {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View advancedMenu = inflater.inflate(R.layout.advanced_menu, null);
		
		preferences = new PrayerStorage(context);
		
		settingsLayout = advancedMenu.findViewById(R.id.llSettings);
		settingsLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				performAction(0);
			}
		});

		// The highlight view is hidden on every build of the menu, whatever the stored flags say.
		RelativeLayout rl = settingsLayout.findViewById(R.id.rlNewSettingsHighlight);
		rl.setVisibility(View.GONE);
		
		shareLayout = advancedMenu.findViewById(R.id.llShare);
		shareLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				performAction(1);
			}
		});

		sharePrayerLayout = advancedMenu.findViewById(R.id.llSharePrayer);
		sharePrayerLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				performAction(2);
			}
		});

		playFromLayout = advancedMenu.findViewById(R.id.llPlayFrom);
		playFromLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				performAction(3);
			}
		});
		// The row is still wired to performAction(3) but is hidden when the enable_play_from_word
		// resource is false.
		if (!context.getResources().getBoolean(R.bool.enable_play_from_word))
			playFromLayout.setVisibility(View.GONE);

		storageLayout = advancedMenu.findViewById(R.id.llStorage);
		rl = storageLayout.findViewById(R.id.llNewStorageHighLight);
		rl.setVisibility(View.GONE);
		
		storageLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				performAction(4);
			}
		});
		
		// The content is set here, in the constructor path, which satisfies the check in
		// BasePopup's showPopup.
		setContentView(advancedMenu);
	}
	
}
