/*
 * Tests SpecialSearchActivity's link field. Paste copies the clipboard text into the field, and
 * search either starts the link viewer with that link or shows a snackbar. Screens are started,
 * settled and followed through the LinkScreensKit helpers, and next returns null when nothing was
 * started.
 */
package com.DaldaNex.V.X.MiniSocial.MainCore.MainPackage.Activities;

import static com.DaldaNex.V.X.MiniSocial.LinkScreensKit.*;
import static org.junit.Assert.*;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.DaldaNex.V.X.MiniSocial.MainCore.MiniExternal.FacebookUrlHandler;
import com.DaldaNex.V.X.MiniSocial.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SpecialSearchActivityTest {

    private static SpecialSearchActivity open() {
        // FacebookUrlHandler.started is static and so keeps its value between tests. It is cleared
        // before each open.
        FacebookUrlHandler.started = false;
        // As the chat drawer and the quick panel send it
        return start(SpecialSearchActivity.class, new Intent().putExtra("", ""));
    }

    private static String snackbar(SpecialSearchActivity a) {
        // The snackbar appears through posted work, so settle runs first. A null result means no
        // snackbar text view is present.
        settle(300);
        TextView text = a.findViewById(com.google.android.material.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    /** A pasted link fills the field and opens in the link viewer. */
    @Test
    public void pastedLinkOpensInLinkViewer() {
        SpecialSearchActivity a = open();
        String link = "https://m.facebook.com/groups/7";
        ((ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("l", link));
        a.findViewById(R.id.main_btn_paste).performClick();
        assertEquals(link, a.mUrlEditText.getText().toString());
        a.findViewById(R.id.main_btn_search).performClick();
        assertEquals(link, next(a).getStringExtra("FacebookUrlHandler_URL"));
    }

    /** An empty field and a link off the site each show their message and open nothing. */
    @Test
    public void emptyOrWrongLinkShowsMessage() {
        SpecialSearchActivity a = open();
        a.findViewById(R.id.main_btn_search).performClick();
        assertEquals(a.getString(R.string.no_clipboard_url), snackbar(a));
        // A link off the site shows no_correct_url and also empties the field. Neither case starts
        // any screen.
        a.mUrlEditText.setText("https://example.org/groups/7");
        a.findViewById(R.id.main_btn_search).performClick();
        assertEquals(a.getString(R.string.no_correct_url), snackbar(a));
        assertEquals("", a.mUrlEditText.getText().toString());
        assertNull(next(a));
    }
}
