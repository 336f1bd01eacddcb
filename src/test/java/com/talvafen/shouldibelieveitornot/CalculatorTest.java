/*
 * Robolectric tests that start the app through its launcher intent and drive the calculator only
 * through its views. Ui types keys one at a time, touches the seek bar and builds whatever
 * activity was started last. Each test gets a newly launched calculator from the @Before method,
 * so typing in one test does not carry over to another. The tests cover recalculation after each
 * key, the clamping of out-of-range or empty entries, the two-way link between seek bar and
 * p-value, the help menu and pages, and the shared screenshot.
 */
package com.talvafen.shouldibelieveitornot;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileInputStream;

/** Jobs 1 to 10 of shared/JOBS.md, each driven from the launcher through the calculator's views. */
@RunWith(RobolectricTestRunner.class)
public class CalculatorTest {

    private CalculationPageActivity activity;
    private EditText pv;
    private EditText pp;
    private EditText pw;
    private SeekBar bar;

    @Before
    public void launch() throws Exception {
        // Ui.launch resolves the launcher activity from the manifest and runs it through setup, so
        // the views found below already hold their first values.
        activity = Ui.launch().get();
        pv = activity.findViewById(R.id.PVTextField);
        pp = activity.findViewById(R.id.PPTextField);
        pw = activity.findViewById(R.id.PWTextField);
        bar = activity.findViewById(R.id.seekBar);
    }

    private String text(int id) {
        return Ui.text(activity, id);
    }

    /**
     * Both percentages are checked together; in every case asserted here they add up to 100%.
     */
    private void assertResult(String right, String wrong) {
        assertEquals(right, text(R.id.rightValueTextView));
        assertEquals(wrong, text(R.id.wrongValueTextView));
    }

    @Test
    public void opensTheCalculatorFromTheDefaults() {
        assertEquals("Should I Believe It?", activity.getTitle().toString());
        assertEquals("P-value threshold", text(R.id.PVTextView));
        assertEquals("Right", text(R.id.rightTextView));
        assertEquals("0.05", pv.getText().toString());
        assertEquals("10", pp.getText().toString());
        assertEquals("80", pw.getText().toString());
        assertResult("64%", "36%");
        // The bar runs from 0 to 99 and its progress equals the wrong percentage: 36 here, and 10
        // for 10% after 0.01 is typed below.
        assertEquals(99, bar.getMax());
        assertEquals(36, bar.getProgress());
    }

    @Test
    public void typingRecalculatesAndRewritesValuesOverTheMaximum() {
        // Ui.type clears the field and appends one character at a time, so each key can
        // recalculate; 0.01 gives 90% right and moves the bar to 10.
        Ui.type(pv, "0.01");
        assertResult("90%", "10%");
        assertEquals(10, bar.getProgress());
        // A p-value of 2 is over the maximum and is rewritten to 0.9999 while focus is still in
        // the field.
        Ui.type(pv, "2");
        assertEquals("0.9999", pv.getText().toString());
        assertResult("8%", "92%");
        Ui.type(pv, "0.05");
        Ui.type(pp, "50");
        assertResult("94%", "6%");
        // Power has its own ceiling: 150 becomes 99.999.
        Ui.type(pw, "150");
        assertEquals("99.999", pw.getText().toString());
        // The result for an entry ending in a point is captured, and typing a lone point
        // afterwards must leave it unchanged.
        Ui.type(pp, "50.");
        String right = text(R.id.rightValueTextView);
        Ui.type(pp, ".");
        assertEquals(right, text(R.id.rightValueTextView));
    }

    @Test
    public void draggingTheBarBackCalculatesThePValue() {
        // Ui.drag turns progress into an x offset inside the bar's padding and sends a down and an
        // up there; position 36 gives back the default p-value exactly.
        Ui.drag(bar, 36);
        assertEquals("0.05", pv.getText().toString());
        assertResult("64%", "36%");
        // The bar does not stay at 95: the drag yields a p-value of 0.8988, and the bar settles on
        // the resulting wrong percentage, 91.
        Ui.drag(bar, 95);
        assertEquals(91, bar.getProgress());
        assertEquals("0.8988", pv.getText().toString());
        assertResult("9%", "91%");
        Ui.drag(bar, 0);
        assertEquals("0.0000", pv.getText().toString());
        assertResult("100%", "0%");
    }

    @Test
    public void aPValueWrittenByTheBarLeavesTheBarWhereItWasDragged() {
        // With a prior of 0.001, position 50 gives a p-value shown as 0.0000. The bar keeps the
        // dragged position and the result is 50/50, not the 100/0 that a typed 0 gives later.
        Ui.type(pp, "0.001");
        Ui.drag(bar, 50);
        assertEquals("0.0000", pv.getText().toString());
        assertEquals(50, bar.getProgress());
        assertResult("50%", "50%");
        // Changing the prior recalculates, and the bar leaves 50 for 0.
        Ui.type(pp, "10");
        assertEquals(0, bar.getProgress());
    }

    @Test
    public void losingFocusOrDoneClampsToTheMinimumAndHidesTheKeyboard() {
        // The keyboard is shown first so that hiding it on Done can be seen through the input
        // method shadow.
        InputMethodManager keyboard = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        Ui.type(pp, "");
        keyboard.showSoftInput(pp, 0);
        // An empty prior confirmed with Done is raised to its minimum, 0.001.
        pp.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("0.001", pp.getText().toString());
        assertFalse(shadowOf(keyboard).isSoftInputVisible());
        // The p-value's minimum is 0, applied when focus moves away, and gives 100% right.
        Ui.type(pv, "");
        pw.requestFocus();
        assertEquals("0", pv.getText().toString());
        assertResult("100%", "0%");
        // Zero is below the prior's minimum and is clamped the same way as an empty entry.
        Ui.type(pp, "0");
        pw.requestFocus();
        assertEquals("0.001", pp.getText().toString());
    }

    @Test
    @Config(qualifiers = "es-rES")
    public void aLoneCommaCountsAsEmptyWhenFocusLeaves() {
        // Ui.leaveOnlyTheComma deletes the text before and after the first comma, so the field
        // holds a lone comma when focus leaves.
        Ui.leaveOnlyTheComma(pv);
        pw.requestFocus();
        assertEquals("0", pv.getText().toString());
        // Each field is first pushed to its maximum with 150 and then cut down to its comma. Focus
        // goes to whichever field is not being edited, and the lone comma becomes the minimum
        // written with a comma, 0,001.
        for (EditText field : new EditText[] {pp, pw}) {
            Ui.type(field, "150");
            Ui.leaveOnlyTheComma(field);
            (field == pw ? pp : pw).requestFocus();
            assertEquals("0,001", field.getText().toString());
        }
    }

    @Test
    public void resetReturnsToTheStoredDefaults() {
        Ui.type(pv, "0.01");
        Ui.type(pp, "50");
        Ui.type(pw, "20");
        // The reset button brings back the stored defaults, not the values typed here.
        activity.findViewById(R.id.resetButton).performClick();
        assertEquals("0.05", pv.getText().toString());
        assertEquals("10", pp.getText().toString());
        assertEquals("80", pw.getText().toString());
        assertResult("64%", "36%");
    }

    @Test
    public void touchingAnInfoIconShowsItsTextAlone() {
        TextView pvInfo = activity.findViewById(R.id.pvInfoText);
        // Touching the prior's icon before the p-value's shows that opening one info text closes
        // the others.
        Ui.touch(activity.findViewById(R.id.ppInfoButton), MotionEvent.ACTION_DOWN, 1);
        Ui.touch(activity.findViewById(R.id.pvInfoButton), MotionEvent.ACTION_DOWN, 1);
        assertEquals(View.VISIBLE, pvInfo.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.ppInfoText).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.pwInfoText).getVisibility());
        // Ui.greyPart takes the first foreground colour span, checks that it is grey and returns
        // the text it covers.
        assertEquals("tap to close", Ui.greyPart(activity, R.id.pvInfoText));
        pvInfo.performClick();
        assertEquals(View.GONE, pvInfo.getVisibility());
    }

    private static final int[] HELP_BUTTONS = {R.id.pwPopupButton, R.id.ppPopupButton, R.id.pvPopupButton,
            R.id.limitPopupButton, R.id.shouldiPopupButton, R.id.abtusPopupButton};

    @Test
    public void theMenuButtonShowsAndHidesTheHelpButtons() {
        View menu = activity.findViewById(R.id.fab_menu);
        // The first click shows every help button with an animation attached; the second click
        // sets them all to GONE.
        menu.performClick();
        String[] labels = new String[HELP_BUTTONS.length];
        for (int i = 0; i < HELP_BUTTONS.length; i++) {
            assertEquals(View.VISIBLE, activity.findViewById(HELP_BUTTONS[i]).getVisibility());
            assertNotNull(activity.findViewById(HELP_BUTTONS[i]).getAnimation());
            labels[i] = text(HELP_BUTTONS[i]);
        }
        assertArrayEquals(new String[]{"What is Power?", "What is Prior Probability?", "What is P-Value Threshold?",
                "Limitations of the app", "Should I Believe It?", "About us"}, labels);
        menu.performClick();
        for (int id : HELP_BUTTONS) {
            assertEquals(View.GONE, activity.findViewById(id).getVisibility());
        }
    }

    @Test
    public void eachHelpButtonOpensItsPage() throws Exception {
        // Each row holds a button id, the activity it must start, that activity's title and a
        // phrase its HTML must contain.
        Object[][] pages = {
                {R.id.pwPopupButton, Explain.class, "What is power?", "Power is a statistical concept"},
                {R.id.ppPopupButton, PPExplain.class, "Prior Probability", "prior probability"},
                {R.id.pvPopupButton, PVExplain.class, "P-Value threshold", "The p-value gives the probability"},
                {R.id.limitPopupButton, Limit.class, "Limitations", "This calculator looks at the effect"},
                {R.id.shouldiPopupButton, ShouldI.class, "Should I Believe It?", "right or wrong"},
        };
        // The menu is opened once; each help page is built separately from the intent the
        // calculator started, so the calculator itself is left as it is.
        activity.findViewById(R.id.fab_menu).performClick();
        for (Object[] page : pages) {
            activity.findViewById((Integer) page[0]).performClick();
            // Ui.next consumes the calculator's most recently started intent, so each click's
            // intent is taken before the next click.
            Activity help = Ui.next(activity);
            assertEquals(page[1], help.getClass());
            assertEquals(page[2], help.getTitle().toString());
            ShadowWebView.LoadDataWithBaseURL load =
                    shadowOf((WebView) help.findViewById(R.id.popupWebView)).getLastLoadDataWithBaseURL();
            assertEquals("file:///android_asset/", load.baseUrl);
            assertTrue(load.data, load.data.contains((String) page[3]));
            // The HTML is loaded against the asset folder, and it carries the default size as
            // 12.0px in its style.
            assertTrue(load.data.contains("font-size: 12.0px"));
            help.onBackPressed();
            assertTrue(help.isFinishing());
        }
    }

    @Test
    public void aboutUsShowsTheCreditsWithThreeLogos() throws Exception {
        activity.findViewById(R.id.fab_menu).performClick();
        activity.findViewById(R.id.abtusPopupButton).performClick();
        Activity about = Ui.next(activity);
        assertEquals(AboutUs.class, about.getClass());
        String html = Ui.page(about);
        assertTrue(html.contains("was conceived by"));
        // Splitting with limit -1 keeps trailing empty pieces, so the number of pieces minus one
        // counts exactly the inline base64 PNG images: three.
        assertEquals(3, html.split("src='data:image/png;base64,", -1).length - 1);
        for (String token : new String[]{"{THINKWELL}", "{CASPE}", "{GAIRA}"}) {
            assertFalse(html.contains(token));
        }
    }

    @Test
    public void shareStoresAScreenshotAndOffersToSendIt() throws Exception {
        // Sharing requests write access to external storage and starts a chooser that wraps a send
        // intent for an image.
        activity.findViewById(R.id.fab_share).performClick();
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share Screenshot", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        File file = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertEquals(new File(activity.getExternalCacheDir(), "Screenshots"), file.getParentFile());
        // The name must be ss_, then eight digits, an underscore, nine digits and .png.
        assertTrue(file.getName(), file.getName().matches("ss_\\d{8}_\\d{9}\\.png"));
        byte[] head = new byte[4];
        try (FileInputStream in = new FileInputStream(file)) {
            assertEquals(4, in.read(head));
        }
        // The first four bytes must be the start of the PNG signature, which shows that real image
        // data was written.
        assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G'}, head);
    }
}
