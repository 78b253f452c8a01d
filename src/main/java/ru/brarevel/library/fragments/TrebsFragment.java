/*
 * Shows a web page in a WebView with a progress bar, keeping every link inside the WebView. After
 * each page load, the host toolbar's navigation icon becomes a back button while the WebView has
 * history, and is hidden otherwise. The toolbar is captured once in onActivityCreated through a
 * weak reference and read in onPageFinished. A share menu item sends the current address, with a
 * partner query parameter ensured, through the system chooser.
 */
package ru.brarevel.library.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ShareCompat;
import androidx.fragment.app.Fragment;

import java.lang.ref.WeakReference;

import ru.brarevel.library.ToolbarActivity;
import ru.eyescream.kanon.R;

public class TrebsFragment extends Fragment {

    private ProgressBar progressBar;
    private WebView webView;
    /**
     * A weak reference, so this fragment does not keep the toolbar reachable on its own.
     */
    private WeakReference<Toolbar> toolbarRef;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.trebs_online, container, false);
        progressBar = v.findViewById(R.id.loader);
        webView = v.findViewById(R.id.web_view);
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The bar is shown when a page starts, advanced by onProgressChanged, and hidden
                // when it finishes.
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(View.GONE);
                Toolbar toolbar = toolbarRef.get();
                if(toolbar!=null) {
                    // With history, the navigation button steps back in the WebView; without it,
                    // the host activity hides the icon.
                    if (webView.canGoBack()) {
                        toolbar.setNavigationIcon(R.mipmap.back);
                        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                webView.goBack();
                            }
                        });
                    } else {
                        // getContext() is null once the fragment is detached, so late page events
                        // skip the call.
                        if(getContext()!=null) {
                            ((ToolbarActivity) getContext()).hideNavigationIcon();
                        }
                    }
                }
            }

        });
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
            }
        });
        // The start page already carries the partner parameter.
        webView.loadUrl("https://zapiski.elitsy.ru?partner=examplepartner");
        return v;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Shown only because onCreate calls setHasOptionsMenu(true).
        inflater.inflate(R.menu.trebs, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Toolbar toolbar = null;
        // toolbar stays null when getContext() is not a ToolbarActivity, and onPageFinished then skips all
        // toolbar changes.
        if(getContext() instanceof ToolbarActivity) {
            toolbar = ((ToolbarActivity)getContext()).getToolbar();
        }
        // Read on every page finish; holds null when the host is not a ToolbarActivity.
        toolbarRef = new WeakReference<>(toolbar);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Shares the page currently shown, not the start page.
        if (item.getItemId() == R.id.action_trebs_share) {
            if(getActivity()!=null) {
                String currentUrl = webView.getUrl();
                // When the partner parameter is missing or holds another value, one is appended;
                // for example, "/notes/" becomes "/notes/?partner=examplepartner", which the next
                // step shortens.
                if(!"examplepartner".equals(Uri.parse(currentUrl).getQueryParameter("partner"))) {
                    Uri appendedUri = Uri.parse(currentUrl).buildUpon().appendQueryParameter("partner","examplepartner").build();
                    currentUrl = appendedUri.toString();
                }
                // Drops a '/' right before the query; for example, "/notes/?partner=examplepartner"
                // becomes "/notes?partner=examplepartner".
                StringBuilder sb = new StringBuilder(currentUrl.replaceFirst("/\\?", "?"));
                ShareCompat.IntentBuilder intentShare = ShareCompat.IntentBuilder.from(getActivity());
                intentShare.setType("text/plain");
                intentShare.setChooserTitle("\u041F\u043E\u0434\u0435\u043B\u0438\u0442\u044C\u0441\u044F");
                intentShare.setText(sb.toString());
                intentShare.startChooser();
            }
            // The share item counts as handled even when no activity is attached; other items
            // return false for other handlers.
            return true;
        }

        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, the share menu from onCreateOptionsMenu is never added.
        setHasOptionsMenu(true);
    }

}
