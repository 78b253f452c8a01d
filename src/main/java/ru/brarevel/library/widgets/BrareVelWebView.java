/*
 * Lets the reader copy or share selected prayer text, or start playback from it, through the
 * selection menu. Playback calls the listener at once. Copy and share inject a javascript: URL
 * that reads window.getSelection() and passes the string to SelectionBridge under the name
 * BrareVel. The bridge posts the clipboard or share work back to the view and labels it with the
 * toolbar's title. Before setToolBar the label is empty, and before setOnClickPlayFromPosition the
 * play action does nothing.
 */
package ru.brarevel.library.widgets;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import ru.brarevel.library.helpers.Callback;
import ru.eyescream.kanon.R;

/**
 * The prayer text view. Its selection menu copies or shares the selected text, or plays the
 * prayer from the selected word through the play-from-position callback. The page hands the
 * selected text back through the "BrareVel" JavaScript interface.
 */
public class BrareVelWebView extends WebView {
    /**
     * Read on each copy or share, so a toolbar set later still applies; while it is null the label
     * is empty.
     */
    private Toolbar toolbar;
    private Callback playFromPositionListener;

    public BrareVelWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Registered in the constructor so that pages loaded later expose window.BrareVel to the
        // scripts that copySelection and shareSelection inject.
        addJavascriptInterface(new SelectionBridge(), "BrareVel");
    }

    /**
     * The toolbar whose title names the prayer in shared text.
     */
    public void setToolBar(Toolbar toolbar) {
        this.toolbar = toolbar;
    }

    public void setOnClickPlayFromPosition(Callback listener) {
        playFromPositionListener = listener;
    }

    public void playFromSelection(ActionMode mode) {
        if (playFromPositionListener != null) {
            // The callback gets null; nothing about the selection is passed along.
            playFromPositionListener.call(null);
        }
        // The menu closes whether or not a listener is set.
        mode.finish();
    }

    public void copySelection(ActionMode mode) {
        // Only the page can read its selection, so the script reads it and calls back into
        // SelectionBridge.copy, which then runs after this method returns.
        loadUrl("javascript:window.BrareVel.copy(window.getSelection().toString());");
        mode.finish();
    }

    public void shareSelection(ActionMode mode) {
        loadUrl("javascript:window.BrareVel.share(window.getSelection().toString());");
        mode.finish();
    }

    private String prayerTitle() {
        // The title is looked up inside the toolbar each time; without a toolbar or without that
        // view the result is "".
        TextView title = toolbar == null ? null : toolbar.findViewById(R.id.tvToolbarTitle);
        return title == null ? "" : title.getText().toString();
    }

    /**
     * WebView calls JavascriptInterface methods on its own background thread, not the UI thread,
     * so each method posts its work to the view.
     */
    private class SelectionBridge {
        @JavascriptInterface
        public void copy(final String text) {
            post(new Runnable() {
                @Override
                public void run() {
                    ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                    // The prayer title is only the clip's label; the clip's text is the selection
                    // alone.
                    clipboard.setPrimaryClip(ClipData.newPlainText(prayerTitle(), text));
                }
            });
        }

        @JavascriptInterface
        public void share(final String text) {
            post(new Runnable() {
                @Override
                public void run() {
                    Intent share = new Intent(Intent.ACTION_SEND);
                    share.setType("text/plain");
                    share.putExtra(Intent.EXTRA_SUBJECT, prayerTitle());
                    // The body repeats the title above the selection with a blank line between
                    // them, while the subject holds the title alone.
                    share.putExtra(Intent.EXTRA_TEXT, prayerTitle() + "\n\n" + text);
                    getContext().startActivity(Intent.createChooser(share,
                            getContext().getString(R.string.message_share_to)));
                }
            });
        }
    }
}
