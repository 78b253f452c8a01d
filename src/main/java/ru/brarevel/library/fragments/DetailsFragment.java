/*
 * Shows one prayer's HTML text in a WebView, keeps it in step with audio playback and searches
 * inside it. setArguments picks the prayer by "elementId", registers highlightListener with the
 * AudioStatusController and loads the page from getPrayerTextUri. When the page finishes, injected
 * JavaScript sets margins and font size and hands the page HTML back through WebBridge;
 * processHTML parses the word timestamps and runs any queued query. Player status updates go
 * through highlightListener into handlePlayerState, which chooses the child fragment shown in the
 * actions panel and, during playback, highlights the word found by findWordIndex. Searches leave
 * as JavaScript from runContextSearch and return to onGetContextsResults, which fills the phone
 * search panel or the tablet dialog.
 */
package ru.brarevel.library.fragments;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ru.brarevel.library.LibraryApplication;
import ru.brarevel.library.adapters.SearchTextAdapter;
import ru.brarevel.library.database.Prayer;
import ru.brarevel.library.database.PrayerRepository;
import ru.brarevel.library.dialogs.AdvancedMenu;
import ru.brarevel.library.dialogs.SearchInTextDialog;
import ru.brarevel.library.dialogs.SettingsDialog;
import ru.brarevel.library.drawables.BadgeDrawable;
import ru.brarevel.library.helpers.AudioStatusController;
import ru.brarevel.library.helpers.BaseFragment;
import ru.brarevel.library.helpers.Callback;
import ru.brarevel.library.helpers.MolitvoslovActivity;
import ru.brarevel.library.helpers.OnPrayerSelectedListener;
import ru.brarevel.library.helpers.PriceInfo;
import ru.brarevel.library.helpers.PrayerStorage;
import ru.brarevel.library.helpers.Utils;
import ru.brarevel.library.helpers.AnalyticsHits.EventBuilder;
import ru.brarevel.library.http.data.SearchInTextData;
import ru.brarevel.library.widgets.BrareVelWebView;
import ru.eyescream.kanon.R;

public class DetailsFragment extends BaseFragment {
    private boolean searchMode = false; //Режим поиска в тексте молитвы

    //Фрагменты вызываемые в панельке проигрывания
    private PlayerFragment actionsPanel;
    /**
     * Each panel fragment below is created once in onCreateView and swapped into llActions by
     * handlePlayerState according to the status code.
     */
    private DownloadAudioFragment downloadFragment;
    private DownloadPaidAudioFragment paidDownloadFragment;
    private DownloadAudioInQueueFragment inQueueFragment;
    private DownloadAudioProgressFragment progressFragment;
    private PayAudioFragment purchaseFragment;
    
    /**
     * The panel is used on phones, where it is added into flSearch. The dialog is used on tablets;
     * both share searchItemClickListener.
     */
    private SearchInTextFragment searchPanelFragment = new SearchInTextFragment();
    private SearchInTextDialog searchDialog=new SearchInTextDialog();
    
    private BrareVelWebView webView;
    private EditText searchEdit;
    private TextView toolbarTitle;
    private Toolbar toolbar;
    private Boolean isTablet;
    private LinearLayout loadingPanel;
    private OnPrayerSelectedListener searchListener;
    /**
     * Set only in setArguments when the prayer lookup succeeds, and null until then;
     * registerPlayerListener does nothing while it is null.
     */
    private Long prayerId;
    private Timer hideTimer;
    /**
     * Raised while toggleSearch refills the search box with lastQuery, so the text watcher and the
     * editor action do not start a second search.
     */
    private Boolean isSearching;
    private Callback backListener;
    private Callback sizesListener;
    /**
     * Only assigned in setArguments after a successful lookup; onCreateView loads it if the
     * WebView did not exist yet when it was chosen.
     */
    private String prayerTextUri;
    /**
     * Arguments that arrived while getActivity() was null; replayed by the last step of
     * onCreateView.
     */
    private Bundle pendingArgs;
    private int fontSize;
    /**
     * Cleared when a page starts loading and in setArguments, and set by processHTML once
     * timestamps are read; word highlighting waits for it.
     */
    private Boolean pageLoaded=false;
    private MenuItem advancedMenuItem;
    private MenuItem sizesMenuItem;
    private MenuItem searchMenuItem;
    private MenuItem clearSearchMenuItem;
    private Fragment selfFragment;
    /**
     * The no-argument constructor binds this handler to the looper of the thread that creates the
     * fragment; bridge callbacks post through it to reach the views.
     */
    private Handler handler = new Handler();
    private SearchInTextData[] searchResults;
    /**
     * Start time in milliseconds of each word, indexed by word number; null until processHTML
     * finds the Array(...) literal, and cleared by setArguments.
     */
    private Long[] wordTimestamps;
    /**
     * -1 means no word is highlighted; compared against findWordIndex results so the page is told
     * only when the word changes.
     */
    private Integer highlightedWordIndex;
    /**
     * Query whose results are awaited; answers for any other query are dropped, and when set
     * before the page loads it is run by processHTML.
     */
    private String lastQuery;

    private PrayerStorage settings;
    /**
     * Together with marginCount, tracks the five bridge confirmations that finishLoading waits for
     * before revealing the text.
     */
    private Boolean fontSizeApplied;
    private Integer marginCount;
    /**
     * When true, onGetContextsResults discards results; reset to false here and each time search
     * mode is opened.
     */
    private Boolean contextsPending;
    private LinearLayout actionsShadowPanel;
    private LinearLayout topPanel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Per-view flags are reset because the fragment instance survives view recreation.
        View v = inflater.inflate(R.layout.details, container, false);
        pageLoaded=false;
        contextsPending = false;
        isSearching = false;
        selfFragment=this;

        //поддержка настроечной базы
        settings=new PrayerStorage(getActivity());

        //Проверим, какой тип устройства
        isTablet = getResources().getBoolean(R.bool.isTablet);

        toolbar = v.findViewById(R.id.toolbar);
        toolbarTitle = v.findViewById(R.id.tvToolbarTitle);
        // Tablets and phones use different toolbar menus; later lookups of search and advanced
        // items therefore happen only on phones.
        int menuResource = (LibraryApplication.isTablet())?R.menu.details_tablet_menu:R.menu.details_menu;
        topPanel=v.findViewById(R.id.topPanel);
        // Empty rather than null, so the tablet dialog and the badge have a result set before the
        // first search.
        searchResults=new SearchInTextData[]{};

        toolbar.inflateMenu(menuResource);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // Opens AdvancedMenu anchored to the toolbar; a text-size change there calls
                // applyFontSize to restyle the current page.
                if (menuItem.getItemId() == R.id.menu_advanced) {
                    SettingsDialog.setPrayerMode(false);
                    if (!isTablet) SettingsDialog.setDismissListener(null);
                    AdvancedMenu advMenu = new AdvancedMenu(getActivity(), toolbar, getChildFragmentManager());
                    advMenu.setTextSizeListener(new Callback() {
                        @Override
                        public void call(Object o) {
                            applyFontSize();
                        }
                    });
                    advMenu.setMenuListener(new AdvancedMenu.MenuListener() {
                        @Override
                        public void onMenuAction(int action) {
                        }
                    });
                    advMenu.showAlignedRight();
                    return true;
                }

                // Delegates to sizesListener from setSizesListener, then falls through to the
                // final return false.
                if (menuItem.getItemId() == R.id.menu_sizes) {
                    sizesListener.call(null);
                }

                // Tablets show the dialog with the current results and the last tapped row; phones
                // switch the toolbar into search mode instead.
                if (menuItem.getItemId() == R.id.menu_search_in_prayer) {
                    if (LibraryApplication.isTablet()) {
                        searchDialog.showResults(getActivity(),searchResults,selectedSearchIndex);
                        searchDialog.show(getChildFragmentManager(), "SearchInTextDialog");
                        return true;
                    } else {
                        toggleSearch();
                    }
                }

                if (menuItem.getItemId() == R.id.menu_clear_search) {
                    clearSearchText();
                }

                // Only the advanced item and the tablet search item report the click as handled.
                return false;
            }
        });

        sizesMenuItem = toolbar.getMenu().findItem(R.id.menu_sizes);
        clearSearchMenuItem = toolbar.getMenu().findItem(R.id.menu_clear_search);
        // On tablets searchMenuItem and advancedMenuItem stay null; searchItemClickListener relies
        // on that to tell phone from tablet.
        if (!LibraryApplication.isTablet()) {
            searchMenuItem = toolbar.getMenu().findItem(R.id.menu_search_in_prayer);
            advancedMenuItem = toolbar.getMenu().findItem(R.id.menu_advanced);
        }

        //Для телефонов добавим поддержку кнопки "Назад"
        if (!isTablet) {
            // В телефоне добавим стрелку возврата в меню.
            toolbar.setNavigationIcon(R.mipmap.ic_04);

            // toggleSearch replaces this listener while search is open and restores it on close.
            toolbar.setNavigationOnClickListener(navigationClickListener);
        }

        loadingPanel = v.findViewById(R.id.llLoading);
        webView = v.findViewById(R.id.wvPrayerText);
        webView.setToolBar(toolbar);
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.setBackgroundResource(R.drawable.bg_prayer);

        // Hardware layer from KitKat on, software layer on older versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        else
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        // Pages come from local file URIs built by getPrayerTextUri, loaded with cache-only mode.
        webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ONLY);
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        // The bridge is reachable from page scripts as window.Android; every
        // "javascript:window.Android.x(...)" URL below calls back into it.
        webView.addJavascriptInterface(new WebBridge(), "Android");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // A page can finish after the fragment is detached; nothing is touched then.
                if (!isAdded()) return;

                // Reset before the four margin scripts; each calls onChangeMargin, so marginCount
                // reaches 4, and applyFontSize leads to onChangeFontSize, after which
                // finishLoading can reveal the text.
                marginCount=0;fontSizeApplied=false;

                // The assignment's value, for example "72px", is passed as data and only logged;
                // the margins are 72 top, 19 sides and 90 bottom pixels.
                webView.loadUrl("javascript:window.Android.onChangeMargin(document.body.style.marginTop=\"" + 72 + "px\")");
                webView.loadUrl("javascript:window.Android.onChangeMargin(document.body.style.marginLeft=\"" + 19 + "px\")");
                webView.loadUrl("javascript:window.Android.onChangeMargin(document.body.style.marginRight=\"" + 19 + "px\")");
                webView.loadUrl("javascript:window.Android.onChangeMargin(document.body.style.marginBottom=\"" + 90 + "px\")");
                // The document markup goes to processHTML, which extracts the word timestamp list
                // from it.
                webView.loadUrl("javascript:window.Android.processHTML('<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');");
                applyFontSize();

            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Stops word highlighting until processHTML has parsed the new page.
                pageLoaded = false;
            }
        });

        // A tap on the text hides or shows the bottom actions panel and the top panel together
        // with slide animations.
        webView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Animation anim;
                // Visibility is changed only in onAnimationEnd, so a panel stays drawn while it
                // slides out.
                if (actionsShadowPanel.getVisibility() == View.VISIBLE) {
                    anim = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_bottom_to_down);
                    anim.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            actionsShadowPanel.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    actionsShadowPanel.startAnimation(anim);

                    // This slide-up animation is attached to topPanel after the branch, since anim
                    // is reused.
                    anim= AnimationUtils.loadAnimation(getActivity(), R.anim.slide_top_to_up);
                    anim.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            topPanel.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });

                } else {
                    anim = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_bottom_to_up);
                    anim.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            actionsShadowPanel.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    actionsShadowPanel.startAnimation(anim);
                    anim= AnimationUtils.loadAnimation(getActivity(), R.anim.slide_top_to_down);
                    anim.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            topPanel.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    // When showing, the same animation is attached to both the toolbar and
                    // topPanel.
                    toolbar.setAnimation(anim);
                }
                topPanel.setAnimation(anim);

            }
        });

        //Колбэк для перемещения проигрывания найденного слова
        webView.setOnClickPlayFromPosition(new Callback() {
            @Override
            public void call(Object obj) {
                //находим индекс слова, которое подсветилось
                webView.loadUrl("javascript:window.Android.onGetIndexFromSelection(getWordIndexByUserSelection());");
            }
        });

        // Covers a URI chosen by setArguments while the activity existed but before the WebView
        // did.
        if (prayerTextUri != null) {
            webView.loadUrl(prayerTextUri);
        }

        LinearLayout placeForPlayer = v.findViewById(R.id.llActions);
        actionsShadowPanel = v.findViewById(R.id.llActionsShadow);

        //Установим обработчики событий кнопок в плеере
        //Play/Pause
        actionsPanel = new PlayerFragment();
        actionsPanel.setPlayPauseListener(new Callback() {
            @Override
            public void call(Object obj) {
                // The play/pause button's Boolean tag selects the action: false pauses; null or
                // true resumes.
                ImageButton playPause = (ImageButton) obj;
                Boolean play = (Boolean) playPause.getTag();
                if ((play != null) && (!play)) {
                    //Нажата кнопка Паузы
                    getAudioStatusController().pauseAudio();
                    getTracker().send(new EventBuilder()
                            .setAction("PLAYER.PAUSE")
                            .setValue(prayerId)
                            .build());
                } else {
                    //Нажата кнопка воспроизведения - пытаемся продолжить воспроизведение текущего файла.
                    getAudioStatusController().play(prayerId, actionsPanel.getProgress() / 1000.0f, true);
                    getTracker().send(new EventBuilder()
                            .setAction("PLAYER.PLAY")
                            .setValue(prayerId)
                            .build());

                }
            }
        });

        actionsPanel.setPrevListener(new Callback() {
            @Override
            public void call(Object obj) {
                // -1 means there is no previous track; otherwise playback moves and setArguments
                // switches the page, so the event below carries the new id.
                Long prev = getAudioStatusController().findPreviousId(prayerId);
                if (prev != -1) {
                    getAudioStatusController().playById(prev);
                    Bundle args = new Bundle();
                    args.putLong("elementId", prev);
                    setArguments(args);
                }
                getTracker().send(new EventBuilder()
                        .setAction("PLAYER.PREV")
                        .setValue(prayerId)
                        .build());
            }
        });

        actionsPanel.setNextListener(new Callback() {
            @Override
            public void call(Object obj) {
                // Same as the previous button: -1 leaves the page unchanged, any other id plays it
                // and reloads the text.
                Long next = getAudioStatusController().findNextId(prayerId);
                if (next != -1) {
                    getAudioStatusController().playById(next);
                    Bundle args = new Bundle();
                    args.putLong("elementId", next);
                    setArguments(args);
                }
                getTracker().send(new EventBuilder()
                        .setAction("PLAYER_NEXT")
                        .setValue(prayerId)
                        .build());
            }
        });

        //Фрагмент закачки аудиофайла
        downloadFragment = new DownloadAudioFragment();
        downloadFragment.setDownloadListener(new Callback() {
            @Override
            public void call(Object obj) {
                // A one-item playlist of the current prayer goes to the hosting
                // MolitvoslovActivity's download callback.
                Prayer[] playlist = new Prayer[]{PrayerRepository.getPrayerForId(prayerId)};
                ((MolitvoslovActivity) getActivity()).getDownloadCallback().download(playlist);
            }
        });

        //Фрагмент закачки платных молитв
        paidDownloadFragment = new DownloadPaidAudioFragment();
        paidDownloadFragment.setDownloadListener(new Callback() {
            @Override
            public void call(Object obj) {
                Prayer[] playlist = new Prayer[]{PrayerRepository.getPrayerForId(prayerId)};
                ((MolitvoslovActivity) getActivity()).getDownloadCallback().download(playlist);
            }
        });

        //Информация о файлах в очереди
        inQueueFragment = new DownloadAudioInQueueFragment();

        //Прогресс закачки аудио - фрагмент
        progressFragment = new DownloadAudioProgressFragment();

        //Слушатель кликов на элемент списка результатов поиска
        //Переходит к выделенному слову и при необходимости перемещает
        //воспроизведение на позицию найденного слова
        searchPanelFragment.setOnItemClickListener(searchItemClickListener);
        // Phone panel and tablet dialog share one click handler, which tells them apart by
        // searchMenuItem.
        searchDialog.setItemClickListener(searchItemClickListener);
        searchDialog.setSearchListener(new SearchInTextDialog.SearchListener() {
            @Override
            public void onSearch(String searchText) {
                // Searches typed in the dialog show the result list rather than jumping to the
                // first hit.
                runContextSearch(searchText, false);
            }
        });

        //Панель покупки молитвы или модуля
        purchaseFragment = new PayAudioFragment();
        purchaseFragment.setPayClickListener(new Callback() {
            @Override
            public void call(Object o) {
                // When the is_pay_only_library flag is false, the price group carried in the
                // status data is bought if it is a PriceInfo; otherwise the prayer's library
                // product is bought.
                AudioStatusController.StatusInfo curInfo = getAudioStatusController().getStatusInfo(prayerId);

                if (!getActivity().getResources().getBoolean(R.bool.is_pay_only_library)) {
                    if (curInfo.getData() instanceof PriceInfo) {
                        PriceInfo price = (PriceInfo) curInfo.getData();
                        ((MolitvoslovActivity) getActivity()).purchasePrayerGroup(price);
                    }
                } else {
                    Prayer cur = PrayerRepository.getPrayerForId(prayerId);
                    ((MolitvoslovActivity) getActivity()).purchaseInApp(cur.getLibrary().getProductId());
                }
            }
        });

        // Replays arguments deferred while there was no activity; with null it only resets the
        // per-page state.
        setArguments(pendingArgs);

        return v;
    }

    private View.OnClickListener navigationClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The fragment itself is passed so the listener knows which screen asked to go back.
            if (backListener != null) backListener.call(selfFragment);
        }
    };

    /**
     * Last tapped row; restored when the phone panel is reopened and passed to the tablet dialog.
     */
    private int selectedSearchIndex;
    /**
     * Marks the row, highlights the word in the page, moves playback to that word unless status is
     * 9, then closes the panel or dialog.
     */
    private AdapterView.OnItemClickListener searchItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SearchTextAdapter adapter=(SearchTextAdapter) parent.getAdapter();
                adapter.setSelectedPosition(position);
                selectedSearchIndex=position;
                final SearchInTextData cur=adapter.getItem(position);

                //Выделяет слово в тексте молитвы
                String javaScript = String.format("javascript:selectSearchString(\"%1$s\",%2$d,%3$d);",escapeJs(cur.searchQuery),cur.index,cur.direction);

                //Перемещает воспроизведение
                try {
                    // The word's millisecond timestamp becomes seconds for seekTo; an index past
                    // the end of the timestamp table skips the seek.
                    if (getAudioStatusController().getStatusInfo(prayerId).getStatus() != 9)
                        getAudioStatusController().seekTo(prayerId, wordTimestamps[cur.index] / 1000.0f);
                } catch (ArrayIndexOutOfBoundsException e) {
                }
                webView.loadUrl(javaScript);

                // searchMenuItem exists only on phones, so phones leave search mode while tablets
                // close the dialog.
                if (searchMenuItem != null) {
                    toggleSearch();
                } else {
                    searchDialog.dismiss();
                }

        }
    };

    // Обработчик условий текста поиска.
    // Если в нем мин. 3 символа - то ищем.
    private TextWatcher searchTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String q = s.toString();
            // Each change leaving more than two characters starts a new search; responses for
            // earlier queries are then dropped because lastQuery has moved on.
            if ((q.length() > 2) && !isSearching) {
                runContextSearch(q, false);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    //Находит индекс слова, соответствующего времени воспроизведения
    private int findWordIndex(Long[] array, long toSearch) {
        // Before processHTML has parsed timestamps the first word is reported.
        if (array == null) {
            Log.d("DetailsFragment", "Binary search array is null");
            return 0;
        }

        // Binary search for the last word whose start time is at or before toSearch, and the
        // timestamps must be ascending. With [0, 500, 1200, 2000], 700 gives 1 and 0 gives 0. A
        // time below the first entry gives -1, and a time at or past the last entry (2500) gives
        // the last word, where the loop runs out.
        int min = 0;
        int max = array.length;

        while (min < max) {
            int middle = (max - min) / 2 + min;

            // Reached when the range has shrunk to the first entry: a time strictly after it gives
            // 0, otherwise -1.
            if (middle == 0) return (array[middle] < toSearch) ? middle : -1;

            // The middle word starts after the time while its predecessor starts at or before it,
            // so the predecessor is the current word.
            if ((array[middle - 1] <= toSearch) && (array[middle] > toSearch)) return middle - 1;

            if (array[middle] > toSearch) max = middle;
            else min = middle + 1;
        }
        // An empty array returns -1 without entering the loop.
        return min - 1;
    }

    /**
     * Prefers an HTML file in the app's files directory over the bundled asset, for example
     * files/prayers/text/42.html for id 42; returns null for null arguments or when neither
     * exists.
     */
    public static String getPrayerTextUri(Context c, Long id) {
        if (c == null) {
            Log.e("DetailsFragment", "getPrayerTextUri: Context can't be nullable value");
            return null;
        }

        if (id == null) {
            Log.e("DetailsFragment", "getPrayerTextUri: Prayer can't be nullable value");
            return null;
        }

        File f = new File(c.getFilesDir().getPath() + "/prayers/text/", id + ".html");
        if (f.exists()) return "file://" + f.getAbsolutePath();
        else {
            AssetManager assets = c.getAssets();
            InputStream stream = null;
            try {
                // The asset is opened only to prove it exists; the stream is closed at once and
                // the asset URI returned.
                stream = assets.open("prayers/text/" + id + ".html");
                String uri = "file:///android_asset/prayers/text/" + id + ".html";
                stream.close();
                return uri;
            } catch (IOException e1) {
                return null;
            }
        }
    }

    // Экранирует строку для вставки в строковый литерал JavaScript
    private static String escapeJs(String value) {
        // Backslashes are doubled before quotes are escaped, so the added escapes are not doubled
        // again: a"b\ becomes a\"b\\.
        if (value == null) return null;
        return value.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    /**
     * data must be a PlaybackProgress or null; null only logs, and the transaction is committed
     * even when the player was already in place.
     */
    private void showActionsPanel(Object data) {
        //Мы на молитве, перемещаемся к плееру
        FragmentTransaction fragmentTransaction = getChildFragmentManager()
                .beginTransaction();
        // actionsPanel is put into llActions only when isAdded() is false for it. The track and position
        // are updated either way.
        if (!actionsPanel.isAdded()) {
            fragmentTransaction.replace(R.id.llActions, actionsPanel);
        }
        actionsPanel.setTrackId(prayerId);
        AudioStatusController.PlaybackProgress progress = (AudioStatusController.PlaybackProgress) data;
        if (progress != null) {
            actionsPanel.setPositionAndDuration(progress.getPosition(), progress.getDuration());
        } else {
            Log.d("DetailsFragment","ERROR");
        }
        fragmentTransaction.commit();
    }

    /**
     * This and the two methods below pass the action mode from the text selection menu straight to
     * the WebView.
     */
    public void playFromSelection(ActionMode mode) {
        webView.playFromSelection(mode);
    }

    public void shareSelection(ActionMode mode) {
        webView.shareSelection(mode);
    }

    public void copySelection(ActionMode mode) {
        webView.copySelection(mode);
    }

    private void handlePlayerState(AudioStatusController.StatusInfo value, boolean autoPlay) {
        // Keep-screen-on is cleared on every status and set again only for status 11.
        webView.setKeepScreenOn(false);

        // Status 9 hides the panel with INVISIBLE and returns before any fragment is chosen.
        if (value.getStatus()==9) {
            actionsShadowPanel.setVisibility(View.INVISIBLE);
            return;
        }

        // Only INVISIBLE is restored, so a panel the user hid by tapping (GONE) stays hidden.
        if (actionsShadowPanel.getVisibility()==View.INVISIBLE) actionsShadowPanel.setVisibility(View.VISIBLE);

        BaseFragment activeFragment = null;
        // Statuses 1, 5, 6, 7, 8 and 13 pick a panel fragment; 3, 11 and 12 show the player; 14
        // may move to the next prayer; other codes change nothing.
        switch (value.getStatus()) {
            case 1: {
                // Открываем информацию о загрузке
                activeFragment = inQueueFragment;
                break;
            }

            case 6: {
                activeFragment = downloadFragment;
                break;
            }

            case 7:
            case 8: {
                //Прогресс закачки
                activeFragment = progressFragment;
                break;
            }

            case 13: {
                activeFragment = paidDownloadFragment;
                break;
            }

            case 5: {
                activeFragment = purchaseFragment;
                // For status 5 the data must be the PriceInfo shown by the purchase panel.
                PriceInfo priceInfo = (PriceInfo) value.getData();
                purchaseFragment.setPayItem(priceInfo);
                break;
            }

            case 14: {
                // The playAutoNext setting defaults to true; a Long in the data switches the page
                // to that prayer.
                if (settings.get("playAutoNext",true)) {
                    final Long next = (Long) value.getData();
                    if (next != null) {
                        Bundle args = new Bundle();
                        args.putLong("elementId", next);
                        setArguments(args);
                    }
                }
                break;
            }

            case 11: {
                actionsPanel.showPlayButton();
                showActionsPanel(value.getData());
                webView.setKeepScreenOn(true);
                break;
            }

            case 3: {
                actionsPanel.showPauseButton();
                // Status 3 removes any word highlight left from playback.
                webView.loadUrl("javascript:clearWordHighlighting();");
                showActionsPanel(value.getData());
                break;
            }

            case 12:
                actionsPanel.showPauseButton();
                showActionsPanel(value.getData());
                break;
        }


        // The transaction is skipped when isAdded() is already true for the chosen fragment.
        if ((activeFragment!=null)&& (!activeFragment.isAdded())) {
            //Показываем выбранный фрагмент в панели действий
            FragmentTransaction fragmentTransaction = getChildFragmentManager()
                    .beginTransaction();
            fragmentTransaction.replace(R.id.llActions, activeFragment);

            fragmentTransaction.commit();
        }
    }

    /**
     * Set by runContextSearch and cleared once results are parsed; while true, margin and font
     * callbacks leave revealing the page to the results handler.
     */
    private Boolean searchInProgress;
    public AudioStatusController.StatusListener highlightListener = new AudioStatusController.StatusListener() {
        @Override
        public void onStatusChanged(AudioStatusController.StatusInfo value) {
            // On phones, while searchPanelFragment.isAdded() is true, every status update is dropped,
            // including highlighting and download progress. toggleSearch replays the current state
            // through handlePlayerState when it closes the panel.
            if (!isTablet && searchPanelFragment.isAdded()) return;

            handlePlayerState(value,true);

            switch (value.getStatus()) {
                case 7:
                case 8: {
                    AudioStatusController.DownloadProgress progress=(AudioStatusController.DownloadProgress)value.getData();
                    // Percentage of bytes downloaded: total 2000 and downloaded 500 give
                    // 100/2000*500 = 25.
                    int currentProgress=Math.round(100.0f/ progress.getTotal()*progress.getDownloaded());
                    progressFragment.updateProgress(currentProgress,100);
                    break;
                }

                case 11: {
                    if (actionsPanel.isAdded()) actionsPanel.showPlayButton();
                    // Highlighting waits for processHTML and can be turned off by the
                    // trackPrayerText setting, default true.
                    if (pageLoaded) {
                        if (settings.get("trackPrayerText",true)) {
                            AudioStatusController.PlaybackProgress pProgress = (AudioStatusController.PlaybackProgress) value.getData();
                            actionsPanel.setPositionAndDuration(pProgress.getPosition(), pProgress.getDuration());
                            // Position in seconds becomes milliseconds: 1.25 becomes 1250, which
                            // with timestamps [0, 500, 1200, 2000] selects word 2.
                            int searchToken = findWordIndex(wordTimestamps,(long)(pProgress.getPosition()*1000.0));
                            // The page is told only about a new word, and -1 (before the first
                            // timestamp) is skipped.
                            if ((searchToken!=highlightedWordIndex)&&(searchToken>-1)) {
                                //Выделяем следующее слово
                                String s = "javascript:window.Android.playHighlightUpdate(selectWord(" + searchToken + ",false))";
                                webView.loadUrl(s);
                                highlightedWordIndex = searchToken;
                            }
                        }
                    }
                    break;
                }

                case 12:
                    actionsPanel.showPauseButton();
                    break;

            }
        }
    };

    private class WebBridge {
        private void finishLoading(){
            synchronized (marginCount) {
                synchronized (fontSizeApplied) {
                    // Four matches the four margin scripts sent by onPageFinished; the text is
                    // revealed one second after the last confirmation.
                    if (fontSizeApplied&&marginCount.equals(4)) webView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            webView.setVisibility(View.VISIBLE);
                            loadingPanel.setVisibility(View.GONE);
                        }
                    },1000);
                }
            }
        }

        @JavascriptInterface
        public void onChangeFontSize(String data) {
            Log.d("DetailsFragment", "Change font size successfully");
            synchronized (fontSizeApplied) {
                fontSizeApplied = true;
            }
            // While a search is running, onGetContextsResults calls finishLoading itself.
            if (!searchInProgress) finishLoading();
        }

        @JavascriptInterface
        public void onChangeMargin(String data) {
            Log.d("DetailsFragment", "Change margin successfully");
            synchronized (marginCount) {
                marginCount++;
            }
            if (!searchInProgress) finishLoading();
        }

        @JavascriptInterface
        public void onGetIndexFromSelection(final String selectionIndex) {
            // The script returns the word index as a string; playback starts from that word's
            // timestamp in seconds, negative stamps are skipped and out-of-range indexes ignored.
            final int position = Integer.parseInt(selectionIndex);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        long windex = wordTimestamps[position];
                        if (windex > -1)
                            getAudioStatusController().play(prayerId, windex / 1000.0f, true);
                    } catch (ArrayIndexOutOfBoundsException e) {
                    }
                }
            });
        }

        @JavascriptInterface
        public void playHighlightUpdate(final Integer playToken){
            //Клиент обновил состояние подсветки
        }

        @JavascriptInterface
        public void onGetContextsResults(final String searchQuery, final String serializedData,final String selectFirstString) {
            //Результат парсинга json пришел сюда.
            final Boolean selectFirst = selectFirstString.equals("true");
            synchronized (contextsPending) {
                if (contextsPending) return;
            }
            // A response for a query other than lastQuery is stale and discarded.
            if (!searchQuery.equals(lastQuery)) return;

            GsonBuilder gsonBuilder = new GsonBuilder();
            // Gson turns the JSON from the page's getContexts into result objects; query, position
            // and length are then filled in locally.
            searchResults = gsonBuilder.create().fromJson(serializedData, SearchInTextData[].class);
            for (int i = 0; i < searchResults.length; i++) {
                searchResults[i].searchQuery=searchQuery;
                // Case-insensitive offset of the query in the context, -1 if absent: context "And
                // Lord have mercy" with query "lord" gives 4.
                searchResults[i].wordIndexInContext =
                        searchResults[i].context
                                .toLowerCase()
                                .indexOf(searchQuery.toLowerCase());
                searchResults[i].wordLength = searchQuery.length();
            }

            //Закончили поиск
            synchronized (searchInProgress) {
                searchInProgress = false;
            }

            handler.post(new Runnable() {
                @Override
                public void run() {
                    // UI work runs on the handler's thread and is skipped if the fragment is
                    // detached by then.
                    if (!isAdded()) return;
                    finishLoading();
                    setSearchBadge(searchResults.length);

                    // Typed searches show the list with no row selected; queued searches after a
                    // page load only select the first match in the text, without playing.
                    if (!selectFirst) {
                        cancelHideTimer();
                        if (LibraryApplication.isTablet()) {
                            if (searchDialog.isAdded())
                                searchDialog.showResults(getActivity(),searchResults, -1);
                        }
                        else
                        {
                            if (searchPanelFragment.isAdded())
                                searchPanelFragment.showResults(getActivity(), searchResults, -1);
                        }
                    } else if (searchResults.length > 0) {
                        //Выделим первое слово в тексте, не проигрывая его.
                        String javaScript = String.format("javascript:selectSearchString(\"%1$s\",%2$d,%3$d);",escapeJs(searchResults[0].searchQuery),searchResults[0].index,searchResults[0].direction);
                        webView.loadUrl(javaScript);
                    }
                }
            });
        }

        @JavascriptInterface
        public void processHTML(String html) {
            // Every page load starts with no highlighted word.
            highlightedWordIndex = -1;
            // Greedy and single-line: captures from the first "Array(" to the last ")" on that
            // line, so "Array(0,500,1200)" yields 0, 500 and 1200; entries must be bare integers
            // for Long.parseLong.
            Pattern pattern = Pattern.compile("Array\\((.*)\\)");
            Matcher m = pattern.matcher(html);
            // Without a match wordTimestamps stays as it was, null after setArguments, and
            // findWordIndex then reports word 0.
            if (m.find()) {
                String jsObject = m.group(1);
                String[] indicies = jsObject.split(",");
                wordTimestamps = new Long[indicies.length];
                for (int i = 0; i < indicies.length; i++)
                    wordTimestamps[i] = Long.parseLong(indicies[i]);
            }
            synchronized (pageLoaded) {
                pageLoaded=true;
            }
            //Прогружена страница, можно выполнить поиск, если он в очереди
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if ((lastQuery != null) &&(lastQuery.length()>0))
                        runContextSearch(lastQuery, true);
                }
            });
        }
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops a loading-indicator timer that could otherwise post to views after destruction.
        cancelHideTimer();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    //События
    @Override
    public void onPause() {
        super.onPause();
        // Detaches the status listener for the current prayer; onResume() attaches it again.
        getAudioStatusController().removeStatus(prayerId, highlightListener);
        // The window's keep-screen-on flag is cleared; handlePlayerState controls the WebView's
        // own flag.
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-registers the listener removed in onPause and replays the current status.
        registerPlayerListener();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Inflates the phone menu into the host's options menu, separate from the toolbar menu
        // built in onCreateView.
        inflater.inflate(R.menu.details_menu, menu);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    /**
     * Switches the fragment to the prayer given by "elementId", with an optional "queryString",
     * after first resetting all per-page state. If getActivity() returns null, the args are kept in
     * pendingArgs and replayed at the end of onCreateView(...).
     */
    @Override
    public void setArguments(Bundle args) {
        // These resets happen on every call, including null arguments and calls deferred for lack
        // of an activity.
        lastQuery = null;
        wordTimestamps = null;
        pageLoaded=false;
        prayerTextUri = null;
        searchInProgress = false;

        //Меняем плеер на молитве
        if (args != null) {
            // A missing elementId yields -1, and nothing below the lookup runs if no prayer is
            // found for the id.
            Long prayerElementId = args.getLong("elementId", -1);
            String q = args.getString("queryString",null);

            //Если мы на планшете, сообщим также слушателю
            if (LibraryApplication.isTablet()) {
                // The tablet listener is notified before the getActivity() check, so it hears about the
                // selection even when loading is deferred.
                if (searchListener!=null)
                    searchListener.onPrayerSelected(prayerElementId, q);
            }

            if (getActivity() == null) {
                pendingArgs = args;
                return;
            }

            // Search mode is closed first so its toolbar and panel do not carry over to the new
            // prayer.
            if (searchMode) toggleSearch();
            searchResults=new SearchInTextData[]{};setSearchBadge(0);
            highlightedWordIndex=-1;

            // Detaches from the previous prayer's status updates before subscribing to the new
            // one.
            if (prayerId != null) {
                getAudioStatusController().removeStatus(prayerId, highlightListener);
            }
            Prayer element = PrayerRepository.getPrayerForId(prayerElementId);
            if (element != null) {
                prayerId = prayerElementId;
                getAudioStatusController().addStatus(prayerId, highlightListener, "DetailsFragment");
                prayerTextUri = getPrayerTextUri(getActivity(), prayerElementId);
                Log.d("DetailsFragment", "Current prayer text will be loaded from " + prayerTextUri);
                if (webView!=null) {
                    // Hidden until finishLoading confirms margins and font size, while
                    // loadingPanel is shown.
                    webView.setVisibility(View.INVISIBLE);
                    webView.loadUrl(prayerTextUri);
                }
                //Покажем панельку загрузки, пока не подгрузится страница.
                toolbarTitle.setText(element.getTitle());
                loadingPanel.setVisibility(View.VISIBLE);

                // When not resumed, onResume performs this registration and state replay instead.
                if (isResumed()) {
                    registerPlayerListener();
                }

                // Если страница загружена, то можно исполнить ее сразу, если нет то отложить до загрузки.
                if (pageLoaded) {
                    if (q!=null) {
                        runContextSearch(q, true);
                    }
                } else {
                    lastQuery = q;
                }
            }
        }
    }

    public boolean isSearchMode (){
        return searchMode;
    }

    protected void toggleSearch() {
        //Включает или выключает режим поиска в тексте молитвы
        if (searchMode) {
            // Восстановим toolbar
            toolbar.setBackgroundResource(R.drawable.toolbar_background);
            toolbar.setNavigationIcon(R.mipmap.ic_04);
            toolbar.setNavigationOnClickListener(navigationClickListener);
            if (advancedMenuItem!=null) advancedMenuItem.setVisible(true);
            if (sizesMenuItem!=null) sizesMenuItem.setVisible(true);
            if (clearSearchMenuItem!=null) clearSearchMenuItem.setVisible(false);
            if (searchMenuItem!=null) searchMenuItem.setVisible(true);

            //Убираем поиск
            //Убираем фокус и клавиатуру
            InputMethodManager inputManager = (InputMethodManager) getActivity()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);

            toolbarTitle.setVisibility(View.VISIBLE);
            searchEdit.setVisibility(View.GONE);

            // Phones ignored status updates while the panel was shown, so the current state is
            // replayed before it is removed.
            if (!isTablet && searchPanelFragment.isAdded())
                handlePlayerState(getAudioStatusController().getStatusInfo(prayerId),false);

            FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
            fragmentTransaction.remove(searchPanelFragment);
            fragmentTransaction.commit();

            searchMode = false;
        } else {
            //Включаем
            getTracker().send(new EventBuilder()
                    .setAction("PLAYER.SEARCH")
                    .build());

            toolbar.setBackgroundResource(R.drawable.search_in_actionbar);
            toolbar.setNavigationIcon(R.mipmap.ic_05);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleSearch();
                }
            });

            // Makes sure results from the coming search are accepted.
            contextsPending = false;
            if (advancedMenuItem!=null) advancedMenuItem.setVisible(false);
            if (sizesMenuItem!=null) sizesMenuItem.setVisible(false);
            if (searchMenuItem!=null) searchMenuItem.setVisible(false);
            if (clearSearchMenuItem!=null) clearSearchMenuItem.setVisible(true);

            toolbar.findViewById(R.id.tvToolbarTitle).setVisibility(View.GONE);
            searchEdit = toolbar.findViewById(R.id.edtSearch);

            searchEdit.setVisibility(View.VISIBLE);
            searchEdit.setHint(R.string.menu_search_in_prayer);
            // Clearing cannot start a search, since the watcher needs more than two characters.
            searchEdit.getText().clear();

            searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId,
                                              KeyEvent event) {
                    boolean handled = false;
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        // Выполняем поиск.
                        if (!isSearching && !searchEdit.getText().toString().equals(lastQuery)) {
                            runContextSearch(searchEdit.getText().toString(), false);
                        }
                        searchEdit.clearFocus();
                        hideKeyboard(searchEdit);
                        handled = true;
                    }
                    return handled;
                }
            });
            searchEdit.addTextChangedListener(searchTextWatcher);

            searchEdit.requestFocus();
            // Reopening with a previous query refills the box under the isSearching guard and
            // shows the stored results without a new search or loading timer.
            if (lastQuery!=null) {
                isSearching = true;
                searchEdit.setText(lastQuery);
                searchEdit.clearFocus();

                showSearchPanel(false);
                searchPanelFragment.showResults(getActivity(), searchResults, selectedSearchIndex);
                isSearching = false;
            } else {
                InputMethodManager inputManager = (InputMethodManager) getActivity()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                // A fresh search asks for the soft keyboard so the user can type at once.
                inputManager.showSoftInput(searchEdit, InputMethodManager.SHOW_IMPLICIT);

            }
            searchMode = true;
        }
    }

    public void showSizesIconActive() {
        MenuItem mi = toolbar.getMenu().findItem(R.id.menu_sizes);
        mi.setIcon(R.mipmap.ic_11);
    }

    public void showSizesIconInactive() {
        MenuItem mi = toolbar.getMenu().findItem(R.id.menu_sizes);
        mi.setIcon(R.mipmap.ic_10);
    }


    public  void applyFontSize(){
        // prayerTextSize defaults to 30, giving setFontsize(30); the script's result goes to
        // onChangeFontSize, which marks the font as applied.
        fontSize=settings.get("prayerTextSize",30);
        webView.loadUrl("javascript:window.Android.onChangeFontSize(setFontsize(" + fontSize + "))");
    }

    //Регистрирует слушателя аудиоплеера для текущей молитвы
    public void registerPlayerListener(){
        if (prayerId!=null) {
            // Переподключаемся к плееру, на всякий случай.
            getAudioStatusController().removeStatus(prayerId, highlightListener);
            getAudioStatusController().addStatus(prayerId, highlightListener, "DetailsFragment");

            handlePlayerState(getAudioStatusController().getStatusInfo(prayerId),false);
        }
    }

    /**
     * On tablets setArguments tells this listener about every prayer selection, deferred or not.
     */
    public void setSearchListener(OnPrayerSelectedListener searchListener) {
        this.searchListener = searchListener;
    }

    public void setBackListener(Callback backListener) {
        this.backListener = backListener;
    }

    public void setSizesListener(Callback sizesListener) {
        this.sizesListener = sizesListener;
    }

    private void showSearchPanel(boolean autoHide) {
        if (!LibraryApplication.isTablet()) {
            // executePendingTransactions makes isAdded() true at once, which highlightListener and
            // toggleSearch check; the add also goes on the back stack.
            if (!searchPanelFragment.isAdded()) {
                //Покажем панель поиска, если мы еще не на ней
                FragmentManager fm = getChildFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                ft.add(R.id.flSearch, searchPanelFragment);
                ft.addToBackStack("DetailsFragment");
                ft.commit();
                fm.executePendingTransactions();
            }
        }
        cancelHideTimer();
        // The timer fires on its own thread after 500 ms and posts showLoading to handler. A
        // progress indicator therefore appears only if results take longer than that.
        if (autoHide) {
            // The timer fires on its own thread after 500 ms and posts the loading view, so it
            // appears only when results take longer than that.
            hideTimer = new Timer();
            hideTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!LibraryApplication.isTablet()) searchPanelFragment.showLoading();
                            else searchDialog.showLoading();
                        }
                    });
                }
            }, 500);
        }
    }

    private void setSearchBadge(int count) {
        MenuItem item = toolbar.getMenu().findItem(R.id.menu_search_in_prayer);
        // A fresh badge drawable is built on each call and drawn in yellow with the count, for
        // example 0 after a reset.
        LayerDrawable icon = (LayerDrawable) getResources().getDrawable(R.drawable.ic_search_badge);
        Utils.setBadgeCount(getActivity(), icon, BadgeDrawable.BadgeColor.bcYellow, count);
        item.setIcon(icon);
        toolbar.invalidate();
    }

    private void cancelHideTimer() {
        if (hideTimer != null) {
            // A cancelled Timer cannot schedule again, so the field is cleared and showSearchPanel
            // makes a new one.
            hideTimer.cancel();
            hideTimer.purge();
            hideTimer = null;
        }
    }


    // Удаляет текст поиска в приложении.
    private void clearSearchText()
    {
        // The watcher is detached while clearing so emptying the box does not reach the search
        // logic.
        searchEdit.removeTextChangedListener(searchTextWatcher);
        searchEdit.getText().clear();
        searchEdit.addTextChangedListener(searchTextWatcher);
    }

    private void runContextSearch(String q, Boolean selectFirst) {

        // lastQuery is set first so onGetContextsResults accepts only this query's answer.
        lastQuery = q;
        searchInProgress = true;
        if (!selectFirst) showSearchPanel(true);

        //дергаем поиск. Ответ получим асинхронно.
        String javaScript = String.format("javascript:window.Android.onGetContextsResults(\"%1$s\",getContexts(\"%1$s\"),\"%2$s\");", escapeJs(q),String.valueOf(selectFirst));
        webView.loadUrl(javaScript);
    }
}
