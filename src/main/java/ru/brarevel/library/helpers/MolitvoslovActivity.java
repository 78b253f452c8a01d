/*
 * Activity that runs in-app purchases and offers audio downloads for prayer content. onCreate sets
 * up the checkout object, takes the download manager from the application, and creates a UI
 * handler and a PrayerStorage. Loading product details goes loadProductDetails, then
 * InventoryListener, which writes prices into stored prayers, sections and the library, then posts
 * a refresh and a silent restorePurchases. RestorePurchasesListener sets ownership from the
 * returned purchase list. Each purchase method passes a listener that marks the bought items as
 * owned, calls refreshPurchases and offers a download through downloadCallback.
 */
package ru.brarevel.library.helpers;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.util.HashMap;
import java.util.List;

import org.solovyev.android.checkout.Checkout;
import org.solovyev.android.checkout.Purchase;
import org.solovyev.android.checkout.h0;
import org.solovyev.android.checkout.o0;
import org.solovyev.android.checkout.s;

import ru.brarevel.library.LibraryApplication;
import ru.brarevel.library.audio.AudioController;
import ru.brarevel.library.database.Library;
import ru.brarevel.library.database.LibraryRepository;
import ru.brarevel.library.database.Prayer;
import ru.brarevel.library.database.PrayerRepository;
import ru.brarevel.library.database.Section;
import ru.brarevel.library.database.SectionRepository;
import ru.brarevel.library.dialogs.DestinationDialog;
import ru.eyescream.kanon.R;

public class MolitvoslovActivity extends AppCompatActivity {
    /**
     * Built when the activity instance is constructed, before onCreate, so
     * LibraryApplication.getInstance() must already return the application with its billing
     * object.
     */
    private final org.solovyev.android.checkout.a_2 checkout = Checkout.a(this, LibraryApplication.getInstance().getBilling());

    private AudioStatusController downloadManager;
    /**
     * lastMessageId and lastMessageTime hold the state read and written by shouldShowMessage to
     * throttle repeated toasts.
     */
    private int lastMessageId;
    private long lastMessageTime;
    private Handler uiHandler;
    private AlertDialog errorDialog;
    /**
     * Stays 0 until the callback registered in onCreate writes 1 on success or 2 on failure.
     */
    private int storeLinkState;
    private PrayerStorage preferences;

    /**
     * Entry point for downloading prayers, used by the purchase listeners' prompt and exposed
     * through getDownloadCallback. Each call wraps the prayers in a fresh DownloadListener.
     */
    protected PlaybackListener downloadCallback = new PlaybackListener() {
        @Override
        public void download(Prayer[] prayers) {
            DownloadListener callback = new DownloadListener(prayers);

            // Mode 0 means no saved choice, so DestinationDialog is shown with the
            // DownloadListener as its listener. Any other mode skips the dialog.
            if (preferences.getDownloadMode().intValue() == 0) {
                DestinationDialog dialog = new DestinationDialog();

                dialog.setListener(callback);

                dialog.show(getFragmentManager(), null);
            } else {
                // The stored "downloadMode" value, default 2, is passed as an Object;
                // DownloadListener.call casts it to Integer.
                callback.call(preferences.get("downloadMode", 2));
            }
        }
    };

    /**
     * Asks whether to download the given prayers now. "Next time" only dismisses the dialog, and
     * the positive button hands the prayers to downloadCallback as an array.
     */
    private void showDownloadPrompt(final List<Prayer> prayers) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setMessage(R.string.message_want_download_now);
        dialogBuilder.setTitle(R.string.message_default);
        dialogBuilder.setNegativeButton(R.string.message_want_download_now_next_time, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        dialogBuilder.setPositiveButton(R.string.message_want_download_now_load, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                downloadCallback.download(prayers.toArray(new Prayer[0]));
            }
        });

        AlertDialog dialog = dialogBuilder.create();
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        // Buttons are coloured after show(), because that is when getButton can return them.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.BLACK);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.BLACK);
    }

    // The same message is not shown again within five seconds
    private boolean shouldShowMessage(int messageId) {
        // Example: id 7 shown at t=1000 ms, asked again at 4000 (gap 3000, at most 5000) returns
        // false and leaves lastMessageTime unchanged. At 6100 the gap is 5100, so it shows. Asking
        // for another id in between resets lastMessageId, so id 7 then shows at once.
        if (lastMessageId != messageId) {
            lastMessageId = messageId;
        } else {
            if (System.currentTimeMillis() - lastMessageTime <= 5000) {
                return false;
            }
        }

        lastMessageTime = System.currentTimeMillis();
        return true;
    }

    /**
     * Resolves both string resources, then delegates to showMessage.
     */
    public void showDialog(int titleId, int messageId, DialogInterface.OnClickListener listener) {
        showMessage(getString(titleId), getString(messageId), listener);
    }

    /**
     * Buys the whole library product; LibraryPurchaseListener marks everything as owned on
     * success.
     */
    public void purchaseInApp(final String productId) {
        checkout.b(new Checkout.c_2() {
            @Override
            public void a(org.solovyev.android.checkout.e_2 checker) {
                try {
                    // An IllegalArgumentException from this call is logged and swallowed, so the
                    // request ends with no message to the user.
                    checker.a("inapp", productId, null, checkout.a(new LibraryPurchaseListener(productId)));
                } catch (IllegalArgumentException e) {
                    Log.i("MolitvoslovActivity", "Billing already running");
                }
            }
        });
    }

    /**
     * The dialog cannot be cancelled by back or an outside touch, so the user can only leave
     * through the OK button, which runs the given listener.
     */
    public void showMessage(String title, String message, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setMessage(message);
        dialogBuilder.setTitle(title);
        dialogBuilder.setPositiveButton(R.string.message_ok, listener);
        AlertDialog dialog = dialogBuilder.create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.BLACK);
    }

    /**
     * Uses the product id of the first prayer in priceInfo, so getPrayers() must hold at least one
     * prayer.
     */
    public void purchasePrayerGroup(final PriceInfo priceInfo) {
        checkout.b(new Checkout.c_2() {
            @Override
            public void a(org.solovyev.android.checkout.e_2 checker) {
                try {
                    checker.a("inapp", priceInfo.getPrayers().get(0).getProductId(), null, checkout.a(new PrayerPurchaseListener(priceInfo)));
                } catch (IllegalArgumentException e) {
                    Log.i("MolitvoslovActivity", "Billing already running");
                }
            }
        });
    }

    /**
     * Runs only when result and its extraProductIds are non-null. prayerProductIds and
     * sectionProductIds are added without a null check, and all three lists are requested under
     * "inapp".
     */
    public void loadProductDetails(final ProductIdLoader.Result result) {
        if (result != null && result.extraProductIds != null) {
            checkout.b(new Checkout.c_2() {
                @Override
                public void a(org.solovyev.android.checkout.e_2 checker) {
                    s inventory = checkout.a();
                    s.d_2 request = s.d_2.c();
                    request.a("inapp", result.prayerProductIds);
                    request.a("inapp", result.sectionProductIds);
                    request.a("inapp", result.extraProductIds);
                    inventory.a(request, new InventoryListener(result));
                }
            });
        }
    }

    /**
     * Queries current purchases and applies them through RestorePurchasesListener. With
     * showProgress false, as when called after loading product details, no dialog appears and only
     * a refresh follows.
     */
    public void restorePurchases(final boolean showProgress) {
        checkout.b(new Checkout.c_2() {
            @Override
            public void a(org.solovyev.android.checkout.e_2 checker) {
                ProgressDialog dialog = null;

                if (showProgress) {
                    // Indeterminate progress dialog with an empty title. The listener dismisses it
                    // and shows a "restored" message once purchases are handled.
                    dialog = ProgressDialog.show(MolitvoslovActivity.this, "", getString(R.string.pay_restore_message), true);
                }

                s inventory = checkout.a();
                s.d_2 request = s.d_2.c();
                request.b();
                inventory.a(request, new RestorePurchasesListener(dialog));
            }
        });
    }

    /**
     * On success SectionPurchaseListener marks every section with this product id, and their
     * prayers, as owned.
     */
    public void purchaseSection(final String productId) {
        checkout.b(new Checkout.c_2() {
            @Override
            public void a(org.solovyev.android.checkout.e_2 checker) {
                try {
                    checker.a("inapp", productId, null, checkout.a(new SectionPurchaseListener(productId)));
                } catch (IllegalArgumentException e) {
                    Log.i("MolitvoslovActivity", "Billing already running");
                }
            }
        });
    }

    /**
     * Only one error dialog at a time; while one is showing, further calls return without doing
     * anything.
     */
    public void showErrorDialog(int messageId) {
        if (errorDialog != null && errorDialog.isShowing()) {
            return;
        }

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setMessage(messageId);
        dialogBuilder.setTitle(R.string.message_error);
        dialogBuilder.setPositiveButton(R.string.message_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialogBuilder.setNegativeButton(R.string.message_clear_memory, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // "Clear memory" opens the system internal storage settings so the user can free
                // space.
                Intent intent = new Intent(Settings.ACTION_INTERNAL_STORAGE_SETTINGS);
                startActivity(intent);
                dialog.dismiss();
            }
        });
        errorDialog = dialogBuilder.create();
        errorDialog.setCancelable(false);
        errorDialog.setCanceledOnTouchOutside(false);
        errorDialog.show();
        errorDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.BLACK);
        errorDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.BLACK);
    }

    /**
     * Repeated toasts of the same message are limited by shouldShowMessage.
     */
    public void showToast(int messageId) {
        if (shouldShowMessage(messageId)) {
            Toast.makeText(this, messageId, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * A null view is ignored; otherwise the keyboard is hidden using that view's window token.
     */
    public void hideKeyboard(View view) {
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) this.getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Activity results are passed on to checkout after the superclass has handled them.
        checkout.a(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        checkout.b();

        // The registered callback calls the superclass method first, then registers an h0 for
        // "inapp" whose two a methods record the outcome in storeLinkState.
        checkout.b(new Checkout.c_2() {
            @Override
            public void a(org.solovyev.android.checkout.e_2 checker) {
                super.a(checker);

                checker.b("inapp", new h0<Object>() {
                    @Override
                    public void a(Object o) {
                        storeLinkState = 1;
                        Log.i("MolitvoslovActivity", "Play store link success");
                    }

                    @Override
                    public void a(int response, Exception e) {
                        Log.i("MolitvoslovActivity", "Play store link failed");
                        storeLinkState = 2;
                        // Only the failure branch calls onPurchasesChanged, so subclasses are
                        // notified of this state change.
                        onPurchasesChanged();
                    }
                });
            }
        });

        // downloadManager, uiHandler and preferences are set here. Methods that use them, such as
        // downloadCallback and the listeners, depend on onCreate having run. uiHandler is bound to
        // the thread that runs onCreate.
        downloadManager = LibraryApplication.getServices();
        uiHandler = new Handler();
        preferences = new PrayerStorage(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        checkout.c();
    }

    public com.google.android.gms.analytics.Tracker getTracker() {
        return ((LibraryApplication) getApplication()).getTracker();
    }

    public AudioStatusController getDownloadManager() {
        return downloadManager;
    }

    public PlaybackListener getDownloadCallback() {
        return downloadCallback;
    }

    /**
     * Empty hook. refreshPurchases and the failure branch in onCreate call it, so a subclass that
     * overrides it is told when ownership or prices change.
     */
    protected void onPurchasesChanged() {
    }

    protected void refreshPurchases() {
        onPurchasesChanged();
    }

    /**
     * Handles the result of loadProductDetails. It copies product prices into stored prayers,
     * sections and the library, then triggers a refresh and a silent restore.
     */
    private class InventoryListener implements s.a_2 {
        private ProductIdLoader.Result skuList;

        public InventoryListener(ProductIdLoader.Result skuList) {
            this.skuList = skuList;
        }

        @Override
        public void a(s.c_2 inventory) {
            s.b_2 products = inventory.a("inapp");

            // When the b flag of the "inapp" entry is false the method returns early, so no prices
            // are written and no refresh or restore is posted.
            if (!products.b) {
                Log.e("InventoryCallback", "Products inapps not supports");
                return;
            } else {
                Log.i("InventoryCallback", "Loaded " + products.b().size() + " skus");
            }

            for (int i = 0; i < products.b().size(); ++i) {
                o0 p = products.b().get(i);
                Log.i("InventoryCallback", "Product " + p.a);
            }

            // For each prayer product id, every prayer sharing that id is marked not free and
            // given the product's price fields, then saved together. Ids with no stored prayers or
            // no matching product are skipped.
            for (int i = 0; i < skuList.prayerProductIds.size(); ++i) {
                String productId = skuList.prayerProductIds.get(i);
                List<Prayer> prayers = PrayerRepository.getPrayerForProductId(productId);

                if (prayers != null && prayers.size() > 0) {
                    o0 product = products.a(productId);

                    if (product != null) {
                        for (int j = 0; j < prayers.size(); ++j) {
                            Prayer prayer = prayers.get(j);
                            prayer.setIsFree(false);
                            prayer.setPrice(product.b);
                            prayer.setPriceCurrencyCode(product.c.b);
                            // The long from the product is narrowed by an (int) cast before
                            // storing; the same cast is used for sections and the library.
                            prayer.setPriceAmountMicros((int) product.c.a);
                        }

                        PrayerRepository.insertOrUpdate(prayers);
                    }
                }
            }

            for (int i = 0; i < skuList.sectionProductIds.size(); ++i) {
                String productId = skuList.sectionProductIds.get(i);
                List<Section> sections = SectionRepository.getSectionForProductId(productId);

                // Unlike prayers, sections are checked only for null; an empty list still reaches
                // insertOrUpdate when a product matches.
                if (sections != null) {
                    o0 product = products.a(productId);

                    if (product != null) {
                        for (int j = 0; j < sections.size(); ++j) {
                            Section section = sections.get(j);
                            section.setIsFree(false);
                            section.setPriceCurrencyCode(product.c.b);
                            section.setPrice(product.b);
                            section.setPriceAmountMicros((int) product.c.a);
                        }

                        SectionRepository.insertOrUpdate(sections);
                    }
                }
            }

            Library library = LibraryRepository.getLibraryForPackageName(getPackageName());

            if (library != null) {
                String productId = library.getProductId();

                // The library price is written only when it has a non-empty product id and is
                // still marked free.
                if (productId != null && !productId.isEmpty() && library.getIsFree()) {
                    o0 product = products.a(productId);

                    if (product != null) {
                        library.setPrice(product.b);
                        library.setPriceAmountMicros((int) product.c.a);
                        library.setPriceCurrencyCode(product.c.b);
                        LibraryRepository.insertOrUpdate(library);
                    }
                }
            }

            // Refresh and restore are posted to uiHandler so they run on the thread that created
            // it. restorePurchases(false) then brings ownership up to date without a progress
            // dialog.
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    refreshPurchases();
                    restorePurchases(false);
                }
            });
        }
    }

    /**
     * Starts downloads for a fixed set of prayers using the mode passed to call, either from
     * DestinationDialog or from the stored preference.
     */
    public class DownloadListener implements Callback {
        private Prayer[] prayers;

        public DownloadListener(Prayer[] prayers) {
            this.prayers = prayers;
        }

        @Override
        public void call(Object value) {
            Integer downloadMode = (Integer) value;

            // A null prayer array or mode is logged and ignored; nothing is downloaded.
            if (prayers == null || downloadMode == null) {
                Log.e("MolitvoslovActivity", "Prayers or downloadmode link have null value");
                return;
            }

            for(Prayer prayer : prayers) {
                getDownloadManager().download(prayer.getElementId(), false, downloadMode);

                // Playback starts only for a single prayer in mode 3. Example: one prayer, mode 3:
                // download then playById; two prayers in mode 3: both download, neither plays.
                if (prayers.length == 1) {
                    if (downloadMode.intValue() == 3) {
                        getDownloadManager().playById(prayer.getElementId());
                    }
                }
            }
        }
    }

    /**
     * After a prayer-group purchase it marks those prayers as owned, then checks whether their
     * section is now fully owned.
     */
    private class PrayerPurchaseListener extends PurchaseListener {
        private PriceInfo request;

        public PrayerPurchaseListener(PriceInfo request) {
            super();
            this.request = request;
        }

        @Override
        public void a(Purchase purchase) {
            // Ownership of the bought prayers goes through the download manager before the section
            // check reads prayer ownership back from PrayerRepository.
            getDownloadManager().markOwnedPrayers(request);

            try {
                List<Prayer> prayers = request.getPrayers();
                Section section = prayers.get(0).getSection();

                if (section != null) {
                    // The section becomes owned only if every paid prayer in it is owned. Example:
                    // A free, B paid and owned, C paid not owned: the loop breaks at C, owner is
                    // false.
                    Boolean owner = true;
                    List<Prayer> prayersInSection = PrayerRepository.getPrayersForSection(section.getGroupId());

                    for (int i = 0; i < prayersInSection.size(); ++i) {
                        Prayer sectionPrayer = prayersInSection.get(i);

                        if (!sectionPrayer.getIsFree() && !sectionPrayer.getIsOwner()) {
                            owner = false;
                            break;
                        }
                    }

                    if (owner) {
                        section.setIsOwner(true);
                    }

                    // The section is saved and refreshPurchases called even when owner stays
                    // false.
                    SectionRepository.insertOrUpdate(section);
                    refreshPurchases();
                }
            } catch (Exception e) {
                Log.e("MolitvoslovActivity", "Error update section");
            }

            AudioController.refresh();
            showDownloadPrompt(request.getPrayers());
        }
    }

    /**
     * After the library purchase it sets ownership on the library, all its sections and all its
     * prayers, then offers to download those prayers. The constructor ignores its productId
     * argument.
     */
    private class LibraryPurchaseListener extends PurchaseListener {
        public LibraryPurchaseListener(String productId) {
            super();
        }

        @Override
        public void a(Purchase purchase) {
            // Looks the library up by LibraryApplication.getAppPackage(); if none is found,
            // nothing is updated and no prompt appears.
            Library library = LibraryRepository.getLibraryForPackageName(LibraryApplication.getAppPackage());

            if (library != null) {
                library.setIsOwner(true);
                List<Section> sections = SectionRepository.getSectionsForLibrary(library.getLibraryId());

                if (sections != null) {
                    for (Section section : sections) {
                        section.setIsOwner(true);
                    }

                    SectionRepository.insertOrUpdate(sections);
                }

                List<Prayer> prayers = PrayerRepository.getPrayersForLibrary(library.getLibraryId());
                if (prayers != null) {
                    for (Prayer prayer : prayers) {
                        prayer.setIsOwner(true);
                    }

                    PrayerRepository.insertOrUpdate(prayers);
                }

                LibraryRepository.insertOrUpdate(library);
                refreshPurchases();
                AudioController.refresh();
                // The prompt receives every prayer of the library as returned by
                // getPrayersForLibrary.
                showDownloadPrompt(prayers);
            }
        }
    }

    /**
     * After a section purchase it marks every section with that product id, and each section's
     * prayers, as owned.
     */
    private class SectionPurchaseListener extends PurchaseListener {
        private final String productId;

        public SectionPurchaseListener(String productId) {
            super();
            this.productId = productId;
        }

        @Override
        public void a(Purchase purchase) {
            List<Section> sections = SectionRepository.getSectionForProductId(productId);
            List<Prayer> prayers = null;

            if (sections != null) {
                for (Section section : sections) {
                    section.setIsOwner(true);
                    // prayers is reassigned for each section, so the later download prompt gets
                    // only the last section's prayers, or null when sections is null.
                    prayers = PrayerRepository.getPrayersForSection(section.getGroupId());

                    if (prayers != null) {
                        for (Prayer prayer : prayers) {
                            prayer.setIsOwner(true);
                        }

                        PrayerRepository.insertOrUpdate(prayers);
                    }
                }

                SectionRepository.insertOrUpdate(sections);
                refreshPurchases();
            }

            AudioController.refresh();
            showDownloadPrompt(prayers);
        }
    }

    /**
     * Applies a purchase list to stored ownership. purchaseStates maps product id to whether its
     * state is PURCHASED, and logAndRecordPurchases must fill it before any other helper reads it.
     */
    private class RestorePurchasesListener implements s.a_2 {
        private ProgressDialog progressDialog;
        private HashMap<String, Boolean> purchaseStates;

        public RestorePurchasesListener(ProgressDialog dialog) {
            progressDialog = dialog;
            purchaseStates = new HashMap<>();
        }

        /**
         * Returns true only when productId is the library's product and its recorded state is
         * purchased. In that case the library, all its sections and prayers take that state; a
         * not-purchased library product clears ownership on all of them and returns false.
         */
        private boolean applyOwnershipForProduct(String productId) {
            Boolean purchased = purchaseStates.get(productId);

            // An id never recorded in purchaseStates returns false without touching the library.
            if (purchased == null) {
                return false;
            }

            Library library = LibraryRepository.getLibraryForPackageName(getPackageName());
            if (library == null || library.getProductId() == null) {
                // Any product reaching this point requires a stored library with a product id;
                // otherwise a RuntimeException is thrown.
                throw new RuntimeException("Product ID of library cant be a null value");
            }

            if (library.getProductId().equals(productId)) {
                library.setIsOwner(purchased);
                library.update();
                Log.i("RestorePurchases", "Purchased all prayers. Set owner all inapp content");
                List<Section> sections = SectionRepository.getSectionsForLibrary(library.getLibraryId());

                if (sections != null && !sections.isEmpty()) {
                    for (Section section : sections) {
                        section.setIsOwner(purchaseStates.get(productId));
                    }

                    SectionRepository.insertOrUpdate(sections);
                }

                List<Prayer> prayers = PrayerRepository.getPrayersForLibrary(library.getLibraryId());
                if (prayers != null && !prayers.isEmpty()) {
                    for (Prayer prayer : prayers) {
                        prayer.setIsOwner(purchaseStates.get(productId));
                    }

                    PrayerRepository.insertOrUpdate(prayers);
                }

                return purchased;
            }

            return false;
        }

        /**
         * Sets every prayer with this product id to the recorded state, saving each one with
         * update().
         */
        private void updatePrayersForProduct(String productId) {
            List<Prayer> prayers = PrayerRepository.getPrayerForProductId(productId);

            for (int j = 0; j < prayers.size(); ++j) {
                Prayer prayer = prayers.get(j);
                Log.i("RestorePurchases", "Purchased prayer " + prayer.getTitle());
                prayer.setIsOwner(purchaseStates.get(productId));
                prayer.update();
            }
        }

        private void logAndRecordPurchases(List<Purchase> purchases) {
            Log.i("RestorePurchases", "Loaded " + purchases.size() + " purchases");

            for (int i = 0; i < purchases.size(); ++i) {
                Purchase purchase = purchases.get(i);
                // A purchase counts as owned only in state PURCHASED; any other state is recorded
                // as false.
                boolean purchased = purchase.c == Purchase.State.PURCHASED;
                purchaseStates.put(purchase.a, purchased);
                Log.i("RestorePurchases", "Product " + purchase.a + (purchased ? " purchased" : " not purchased"));
            }
        }

        /**
         * Sets each section with this product id, and every prayer in it, to the recorded state,
         * saving each item with update().
         */
        private void updateSectionsForProduct(String productId) {
            List<Section> sections = SectionRepository.getSectionForProductId(productId);

            for (int j = 0; j < sections.size(); ++j) {
                Section section = sections.get(j);
                section.setIsOwner(purchaseStates.get(productId));
                section.update();

                Log.i("RestorePurchases", "Purchased section " + section.getTitle() + ". Set owner prayers in this section");
                List<Prayer> prayesInSection = PrayerRepository.getPrayersForSection(section.getGroupId());

                for(int i=0; i<prayesInSection.size(); ++i) {
                    prayesInSection.get(i).setIsOwner(purchaseStates.get(productId));
                    prayesInSection.get(i).update();
                }
            }
        }

        /**
         * Library ownership wins. Example: [library id PURCHASED, section id] makes success true,
         * so the section and prayer passes are skipped. If no entry is the purchased library
         * product, sections are updated first, then prayers, for every purchase id.
         */
        public void handlePurchases(List<Purchase> purchases) {
            boolean libraryOwned, success = false;

            logAndRecordPurchases(purchases);

            for (int i = 0; i < purchases.size(); ++i) {
                libraryOwned = applyOwnershipForProduct(purchases.get(i).a);
                success |= libraryOwned;
            }

            if (!success) {
                for (int i = 0; i < purchases.size(); ++i) {
                    updateSectionsForProduct(purchases.get(i).a);
                }

                for (int i = 0; i < purchases.size(); ++i) {
                    updatePrayersForProduct(purchases.get(i).a);
                }
            }

            // UI work is posted to uiHandler. With a progress dialog a "restored" message is shown
            // and the progress dialog is dismissed; either way refreshPurchases runs.
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (progressDialog != null) {
                        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(MolitvoslovActivity.this);
                        dialogBuilder.setMessage(R.string.pay_restored_message);
                        dialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        dialogBuilder.show();
                        refreshPurchases();
                        progressDialog.dismiss();
                    } else {
                        refreshPurchases();
                    }
                }
            });
        }

        @Override
        public void a(s.c_2 inventory) {
            s.b_2 purchases = inventory.a("inapp");

            // handlePurchases runs only when the b flag of the "inapp" entry is true; otherwise
            // this listener does nothing.
            if (purchases.b) {
                handlePurchases(purchases.a());
            }
        }
    }

    /**
     * Shared base of the three purchase listeners. Its two-argument a override has an empty body,
     * and the subclasses override only a(Purchase).
     */
    private class PurchaseListener extends org.solovyev.android.checkout.n<Purchase> {
        @Override
        public void a(int response, Exception e) {
        }
    }
}
