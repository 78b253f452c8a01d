/*
 * Main screen: it shows a prayer list and a prayer detail view, plus a locked drawer of libraries.
 * On phones the two fragments are swapped in one container; on tablets both come from the layout.
 * onCreate links the fragments through listeners, counts app starts for a rating prompt and shows
 * a progress dialog on first run. It then runs DataInitializer, and only if that succeeds does it
 * refresh views, restore purchases, open any prayer named by the launch intent, check for audio
 * updates and show any pushed message. A static instance lets other code reach the live activity.
 */
package ru.brarevel.library;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.analytics.Tracker;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import ru.brarevel.library.adapters.NavigationAdapter;
import ru.brarevel.library.audio.AudioController;
import ru.brarevel.library.dialogs.DestinationDialog;
import ru.brarevel.library.database.Library;
import ru.brarevel.library.database.LibraryRepository;
import ru.brarevel.library.database.Prayer;
import ru.brarevel.library.database.PrayerRepository;
import ru.brarevel.library.fragments.DetailsFragment;
import ru.brarevel.library.fragments.PrayersFragment;
import ru.brarevel.library.helpers.AnalyticsHits;
import ru.brarevel.library.helpers.AudioFiles;
import ru.brarevel.library.helpers.Callback;
import ru.brarevel.library.helpers.DataInitializer;
import ru.brarevel.library.helpers.MolitvoslovActivity;
import ru.brarevel.library.helpers.OnPrayerSelectedListener;
import ru.brarevel.library.helpers.PrayerStorage;
import ru.brarevel.library.helpers.ProductIdLoader;
import ru.brarevel.library.helpers.UpdateChecker;
import ru.eyescream.kanon.R;

public class MainActivity extends MolitvoslovActivity {
	/**
	 * The most recently created activity. onCreate replaces it, and onDestroy clears it only if it
	 * still points to this one.
	 */
	private static MainActivity instance;

	private PrayersFragment prayersFragment;
	private DetailsFragment detailsFragment;

	private FragmentManager fragmentManager;

	private DrawerLayout drawerLayout;

	private NavigationAdapter navigationAdapter;
	private PrayerStorage preferences;
	private Activity activity;

	/**
	 * True between onResume and onPause; read through isActivityResumed.
	 */
	private boolean resumed = false;
	/**
	 * Non-null only while the first-run dialog is showing. onPurchasesChanged dismisses it and
	 * sets it to null, so calling that again does nothing.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Read from the isTablet resource in onCreate; chooses between the one-container and the
	 * two-pane way of handling fragments.
	 */
	private boolean tablet;

	/**
	 * Opens a prayer. It looks the prayer up, then passes its id, the search term and the tablet
	 * flag to detailsFragment as arguments. On phones it also adds detailsFragment over the list.
	 * On tablets the fragment is already in the layout, so only the arguments change. An unknown
	 * id is only logged to Crashlytics.
	 */
	private OnPrayerSelectedListener prayerSelectListener = new OnPrayerSelectedListener() {
		@Override
		public void onPrayerSelected(Long elementId, String term) {
			Prayer prayer = PrayerRepository
					.getPrayerForId(elementId);
			if (prayer != null) {
				Bundle prayerBundle = new Bundle();
				prayerBundle.putLong("elementId", elementId);
				prayerBundle.putString("queryString", term);
				prayerBundle.putBoolean("is_tablet", tablet);
				detailsFragment.setArguments(prayerBundle);
				
				if (!tablet) {
					// If the detail view is already on screen it is not added again; only its
					// arguments are replaced.
					if (!detailsFragment.isAdded()) {
						FragmentTransaction fragmentTransaction = fragmentManager
								.beginTransaction();
						fragmentTransaction.setCustomAnimations(
								R.anim.slide_to_right, R.anim.slide_to_left);
						fragmentTransaction.add(R.id.flContent,
								detailsFragment, "DetailsFragment");
						// With a back-stack entry, a plain Back pops this transaction and removes
						// the detail view, which brings the list back.
						fragmentTransaction.addToBackStack(null);
						fragmentTransaction.commit();
					}
				}
			} else {
				FirebaseCrashlytics.getInstance().log(
						"Can't select this prayer. Because prayer with this id not exists");
			}
		}

	};

	/**
	 * Given to detailsFragment as its search listener; it moves the list's selection to the prayer
	 * that was found.
	 */
	private OnPrayerSelectedListener prayerListener = new OnPrayerSelectedListener() {
		@Override
		public void onPrayerSelected(Long elementId, String term) {
			if (prayersFragment != null)
				prayersFragment.setPrayerId(elementId);
		}
	};

	/**
	 * Builds an alert that cannot be cancelled. A negative button is added only when its text is
	 * given, and that button just dismisses the alert.
	 */
	private void showAlert(String title, String message, String positiveButtonText,
			String negativeButtonText, DialogInterface.OnClickListener positiveButtonListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setCancelable(false);
		builder.setPositiveButton(positiveButtonText, positiveButtonListener);
		if (negativeButtonText != null) {
			builder.setNegativeButton(negativeButtonText, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
		}
		builder.create().show();
	}

	public static MainActivity getInstance() {
		return instance;
	}

	/**
	 * Refreshes the drawer adapter and closes the first-run progress dialog through
	 * onPurchasesChanged. It then updates the drawer badge and clears the list selection. It needs
	 * prayersFragment, so it only works once onCreate has assigned the fragments.
	 */
	private void resetViews() {
		if (navigationAdapter != null) {
			navigationAdapter.refresh();
		}
		onPurchasesChanged();
		prayersFragment.updateNavigationBadge();
		prayersFragment.clearPrayersSelection();
	}

	/**
	 * Shows a pushed message taken from the TITLE and MESSAGE extras; if either is missing,
	 * nothing happens. With no data URI the alert has only an OK button. With a URI, the type
	 * query parameter picks the action. With no type the link itself is opened; vk and facebook
	 * try their app first and fall back to the website. elitsy opens TrebsActivity, and any other
	 * type does nothing.
	 */
	public void handleIntent(Intent intent) {
		if (intent == null) {
			return;
		}
		final String title = intent.getStringExtra("TITLE");
		final String message = intent.getStringExtra("MESSAGE");
		if (title == null || message == null) {
			return;
		}
		String positiveButtonText;
		String negativeButtonText;
		DialogInterface.OnClickListener listener;
		if (intent.getData() == null) {
			positiveButtonText = getString(R.string.message_ok);
			negativeButtonText = null;

			listener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			};
		} else {
			final Uri linkUri = intent.getData();
			// Lower-cased, so for example type=VK and type=vk take the same branch.
			final String type = linkUri.getQueryParameter("type") != null ? linkUri
					.getQueryParameter("type").toLowerCase() : null;
			positiveButtonText = getString(R.string.message_get);
			negativeButtonText = getString(R.string.message_no_thanks);

			listener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					try {
						if (type == null) {
							if (linkUri.getHost().equals("play.google.com")) {
								String pname = linkUri.getQueryParameter("id");
								if (pname == null) {
									return;
								}
								try {
									startActivity(new Intent(
											Intent.ACTION_VIEW, Uri
													.parse("market://details?id="
															+ pname)));
								} catch (android.content.ActivityNotFoundException anfe) {
									Log.e("MainActivity",
											"No found play market. Start open in browser");
									startActivity(new Intent(
											Intent.ACTION_VIEW, linkUri));
								}
							} else {
								Intent intent = new Intent(Intent.ACTION_VIEW,
										linkUri);
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								startActivity(intent);
							}
						} else if (type.equals("vk")) {
							try {
								Intent vkClientIntent = new Intent(
										Intent.ACTION_VIEW,
										Uri.parse("vkontakte://profile/-"
												+ getString(R.string.vk_group_id)));
								startActivity(vkClientIntent);
							} catch (android.content.ActivityNotFoundException anfe) {
								startActivity(new Intent(
										Intent.ACTION_VIEW,
										Uri.parse("http://www.vk.com/prayerbook")));
							}
						} else if (type.equals("facebook")) {
							try {
								startActivity(new Intent(
										Intent.ACTION_VIEW,
										Uri.parse("fb://page/"
												+ getString(R.string.fb_group_id))));
							} catch (android.content.ActivityNotFoundException anfe) {
								startActivity(new Intent(
										Intent.ACTION_VIEW,
										Uri.parse("https://www.facebook.com/prayerbook/")));
							}
						} else if (type.equals("elitsy")) {
							startActivity(new Intent(MainActivity.this,
									TrebsActivity.class));
						}
					} catch (Exception exc) {
						Log.e("MainActivity",
								"Deeplink exception " + exc.getMessage());
					}
				}
			};
		}

		showAlert(title, message, positiveButtonText, negativeButtonText,
				listener);
	}

	@Override
	public void onActionModeFinished(ActionMode mode) {
		super.onActionModeFinished(mode);
	}

	/**
	 * On Android M and later, the floating toolbar for a text selection gets the prayer menu
	 * instead of its usual items. This happens only while the detail view is shown and not in
	 * search mode. Each item passes the ActionMode to detailsFragment to play from the selection,
	 * copy it or share it. Returning false does not consume the click.
	 */
	@Override
	public void onActionModeStarted(ActionMode mode) {
		if (detailsFragment.isAdded() && !detailsFragment.isSearchMode()
				&& Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
				&& mode.getType() == ActionMode.TYPE_FLOATING) {
			// Replace the floating selection menu with the prayer menu
			Menu menu = mode.getMenu();
			menu.clear();
			mode.getMenuInflater().inflate(R.menu.prayer_menu, menu);
			// The size is read after inflating, so listeners go only on the prayer_menu items.
			final int size = menu.size();
			for (int i = 0; i < size; ++i) {
				MenuItem item = menu.getItem(i);
				item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						int mId = item.getItemId();
						if (mId == R.id.menu_play_from_position) {
							Log.d("MainActivity", "Click play from position");
							detailsFragment
									.playFromSelection(mode);
						} else if (mId == R.id.menu_copy) {
							Log.d("MainActivity", "Click copy");
							detailsFragment.copySelection(mode);
						} else if (mId == R.id.menu_share_prayer) {
							Log.d("MainActivity", "Click share");
							detailsFragment.shareSelection(mode);
						}
						return false;
					}
				});
			}
		}
		super.onActionModeStarted(mode);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Closes the older instance, so a new launch does not leave an earlier main screen
		// running.
		if (instance != null) {
			instance.finish();
		}

		instance = this;

		setContentView(R.layout.main);

		// appPackage is set in LibraryApplication.onCreate; without it the activity closes before
		// any further setup.
		if (LibraryApplication.getAppPackage() == null) {
			Log.e("MainActivity",
					"You must to fill application package name in ApplicationInfo class");

			finish();
			return;
		}

		this.activity = this;

		preferences = new PrayerStorage(this.activity);
		// Download mode 2 needs a directory from AudioFiles.findDownloadDir. When none is found,
		// the stored mode goes back to 0.
		if (preferences.get("downloadMode", 0).equals(2)) {
			if (AudioFiles.findDownloadDir(this, 2) == null) {
				preferences.put("downloadMode", 0);
			}
		}

		// Counts only fresh creations, not recreation from saved state, so a rotation does not
		// raise the count.
		if (savedInstanceState == null) {
			// After 10 starts show dialog for like app
			int appStartCount = preferences.get("AppStartCount", 0);
			// The count starts at 0 and goes up by one after each check. The prompt therefore
			// appears on the start that reads 10, which is the eleventh fresh start. It never
			// appears again, because the count keeps rising.
			if (appStartCount == 10) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						this);
				builder.setTitle(R.string.estimate_dialog_title);
				builder.setMessage(String.format(getString(R.string.estimate_dialog_text),
						getString(R.string.app_name)));

				builder.setCancelable(false);
				// Yes opens this app's own store page, or the web store page if no store app is
				// installed.
				builder.setPositiveButton(R.string.message_yes,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								try {
									startActivity(new Intent(
											Intent.ACTION_VIEW,
											Uri.parse("market://details?id="
													+ LibraryApplication
															.getAppPackage())));
								} catch (android.content.ActivityNotFoundException anfe) {
									startActivity(new Intent(
											Intent.ACTION_VIEW,
											Uri.parse("https://play.google.com/store/apps/details?id="
													+ LibraryApplication
															.getAppPackage())));
								}

								dialog.cancel();
							}
						});
				// No opens a second dialog that offers to email support, using a preset subject
				// and a chooser.
				builder.setNegativeButton(R.string.message_no_like,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								AlertDialog.Builder supportBuilder = new AlertDialog.Builder(
										MainActivity.this);
								supportBuilder.setTitle(R.string.estimate_support_title);
								supportBuilder.setMessage(R.string.estimate_support_text);

								supportBuilder.setCancelable(false);
								supportBuilder.setPositiveButton(
										R.string.message_write_to,
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												Intent intent = new Intent(
														Intent.ACTION_SENDTO,
														Uri.fromParts(
																"mailto",
																"support@prayerbook.example",
																null));

												intent.putExtra(
														Intent.EXTRA_SUBJECT,
														getString(R.string.navigation_support_subject));
												startActivity(Intent.createChooser(
														intent,
														getString(R.string.navigation_support)));
											}
										});
								supportBuilder.setNegativeButton(R.string.message_later,
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.cancel();
											}
										});

								supportBuilder.show();
							}
						});

				builder.show();
			}
			++appStartCount;
			preferences.put("AppStartCount", appStartCount);
		}

		// DestinationDialog calls dismissListener when it closes, and the list is refreshed if it
		// reports that it needs it.
		DestinationDialog.setDismissListener(dismissListener);

		this.fragmentManager = getSupportFragmentManager();
		tablet = getResources().getBoolean(R.bool.isTablet);
		// On phones both fragments are created here and only the list goes into flContent;
		// prayerSelectListener adds the detail view later. On tablets both fragments are found in
		// the layout by id.
		if (!tablet) {
			this.prayersFragment = new PrayersFragment();
			this.detailsFragment = new DetailsFragment();

			FragmentTransaction fragmentTransaction = this.fragmentManager.beginTransaction();
			fragmentTransaction.replace(R.id.flContent, prayersFragment,
					"PrayersFragment");
			fragmentTransaction.commit();
		} else {
			this.prayersFragment = (PrayersFragment) this.fragmentManager
					.findFragmentById(R.id.prayers_fragment);
			this.detailsFragment = (DetailsFragment) this.fragmentManager
					.findFragmentById(R.id.details_fragment);
		}

		// Links the fragments: list clicks go to prayerSelectListener, Back in the detail view
		// calls onBackPressed, the sizes button shows or hides the list pane, and search in the
		// detail view moves the list selection.
		this.prayersFragment.setItemPlayListener(downloadCallback);
		this.prayersFragment.setOnPrayerSelectedListener(prayerSelectListener);
		this.detailsFragment.setBackListener(new Callback() {
			@Override
			public void call(Object data) {
				MainActivity.this.onBackPressed();
			}
		});
		this.detailsFragment.setSizesListener(new Callback() {
			@Override
			public void call(Object data) {
				View prayersView = MainActivity.this.prayersFragment
						.getPrayersView();
				// Hiding the list pane shows the sizes icon as active; showing the pane again
				// shows the icon as inactive.
				if (prayersView.getVisibility() == View.GONE) {
					prayersView.setVisibility(View.VISIBLE);
					MainActivity.this.detailsFragment.showSizesIconInactive();
				} else {
					prayersView.setVisibility(View.GONE);
					MainActivity.this.detailsFragment.showSizesIconActive();
				}
			}
		});
		this.detailsFragment.setSearchListener(prayerListener);

		this.drawerLayout = findViewById(R.id.drawer_layout);
		// Locked closed, so the drawer cannot be swiped open. It opens only from the list's
		// navigation button, which also sends an analytics event.
		this.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		this.prayersFragment
				.setNavigationClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						MainActivity.this.drawerLayout.openDrawer(Gravity.LEFT);
						
						Tracker tracker = MainActivity.this.getTracker();
						AnalyticsHits.EventBuilder builder = new AnalyticsHits.EventBuilder();
						builder.setAction("PRAYERS.SHOW_LIBRARIES");
						tracker.send(builder.build());
					}
				});

		ListView lvNavigationList = findViewById(R.id.lvNavigationList);
		navigationAdapter = new NavigationAdapter(this);
		lvNavigationList.setAdapter(navigationAdapter);
		// The adapter handles the click first, then the list's navigation badge is updated.
		lvNavigationList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				navigationAdapter.onItemClick(parent, view, position, id);
				prayersFragment.updateNavigationBadge();
			}
		});

		prayersFragment.updateNavigationBadge();

		// Shown on first run or when there are no libraries. It is dismissed by onPurchasesChanged:
		// through resetViews after initialization succeeds, or before the error when it fails.
		if (!preferences.get("appInitialzed", false)
				|| LibraryRepository.getAllLibraries().size() == 0) {
			
			progressDialog = new ProgressDialog(activity);
			progressDialog.setCancelable(false);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setMessage(activity
					.getString(R.string.message_prepare_for_first_run));
			progressDialog.show();
		}

		// Runs the data setup and gets an InitResult back. On success, resetViews closes the
		// progress dialog, then purchases and product details load, then the prayer named by the
		// elementId and queryString extras opens. A missing elementId gives -1, which opens
		// nothing unless some prayer has that id. On tablets the first prayer of this app's own
		// library is selected after that. On failure the dialog closes and an error appears whose
		// button ends the activity.
		DataInitializer.initialize(this, new Callback() {
			@Override
			public void call(Object data) {
				DataInitializer.InitResult initResult = (DataInitializer.InitResult) data;
				if (initResult.success) {
					MainActivity.this.resetViews();
					MainActivity.this.restorePurchases(initResult.restore);
					MainActivity.this.loadProductDetails(ProductIdLoader.load());

					Intent intent = getIntent();
					Long elementId = intent.getLongExtra(
							"elementId", -1);
					String term = intent
							.getStringExtra("queryString");

					if (PrayerRepository.getPrayerForId(elementId) != null) {
						prayerSelectListener.onPrayerSelected(elementId, term);
					}

					if (tablet) {
						Library library = LibraryRepository
								.getLibraryForPackageName(LibraryApplication
										.getAppPackage());
						if (library != null) {
							Prayer prayer = PrayerRepository
									.getFirstPrayerForLibrary(library
											.getLibraryId());
							if (prayer != null) {
								prayerSelectListener.onPrayerSelected(
										prayer.getElementId(), null);
							}
						}
					}

					// Update checks and messages from the launch intent are handled only after a
					// successful setup.
					MainActivity.this.checkForUpdates();
					MainActivity.this.handleIntent(MainActivity.this
							.getIntent());
				} else {
					MainActivity.this.onPurchasesChanged();
					MainActivity.this.showDialog(R.string.message_error,
							R.string.message_prepare_error,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									MainActivity.this.finish();
								}
							});
				}
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The main menu is inflated only on tablets; on phones the menu has only what the
		// superclass adds.
		if (tablet) {
			getMenuInflater().inflate(R.menu.main_menu, menu);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// A newer MainActivity may already have taken its place.
		if (instance == this) {
			instance = null;
		}
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Log.i("MainActivity", "onNewIntent");
		handleIntent(intent);
	}

	@Override
	public void onPause() {
		super.onPause();
		resumed = false;
		// AudioController is registered only while resumed; the resumed flag backs isActivityResumed().
		AudioController.unregister(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		resumed = true;
		AudioController.register(this);
	}

	/**
	 * Given to DestinationDialog in onCreate; it refreshes the list only when the fragment says a
	 * refresh is needed.
	 */
	public DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
		@Override
		public void onDismiss(DialogInterface dialog) {
			if (prayersFragment.needsRefresh()) {
				prayersFragment.refreshPrayersList();
			}
		}
	};

	@Override
	protected void onPurchasesChanged() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	@Override
	protected void refreshPurchases() {
		super.refreshPurchases();
		resetViews();
	}

	public boolean isActivityResumed() {
		return resumed;
	}

	/**
	 * Offers to download again the prayers whose audio has a newer version on the server. The
	 * downloads go to each prayer's own storage and notify when done.
	 */
	public void showUpdate(final UpdateChecker.UpdateResult result) {
		// Nothing is shown for a null result or an empty list of prayers.
		if (result == null || result.prayers == null || result.prayers.isEmpty()) {
			return;
		}
		StringBuilder titles = new StringBuilder();
		for (Prayer prayer : result.prayers) {
			// Each title goes on its own line after the fixed text. For example, prayers A and B
			// add a newline, A, a newline and then B.
			titles.append("\n").append(prayer.getTitle());
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.update_audio_title);
		builder.setMessage(getString(R.string.update_audio_text) + titles);
		builder.setPositiveButton(R.string.message_want_download_now_load, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				for (Prayer prayer : result.prayers) {
					// Each listed prayer is downloaded again using its own download type. The true
					// argument is the same for every prayer.
					getDownloadManager().download(prayer.getElementId(), true, prayer.getDownloadType());
				}
			}
		});
		builder.setNegativeButton(R.string.message_later, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.show();
	}

	/**
	 * Runs an UpdateChecker on the application. The first callback offers the updated audio and
	 * resets the views; the second restores purchases with false.
	 */
	public void checkForUpdates() {
		UpdateChecker updateChecker = new UpdateChecker(
				(LibraryApplication) getApplication());
		updateChecker.check(this, new Callback() {
			@Override
			public void call(Object data) {
				MainActivity.this.showUpdate((UpdateChecker.UpdateResult) data);
				MainActivity.this.resetViews();
			}
		}, new Callback() {
			@Override
			public void call(Object data) {
				MainActivity.this.restorePurchases(false);
			}
		});
	}
}
