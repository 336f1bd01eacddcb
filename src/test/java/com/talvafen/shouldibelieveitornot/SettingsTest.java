/*
 * Robolectric tests that open Settings from the calculator's action bar menu and check that what
 * Settings stores in the default shared preferences reaches the calculator and the help pages.
 * Settings is built from the intent the calculator started. back() then presses Back in Settings
 * and runs the calculator from pause through resume, after which the new defaults, language or
 * font size must show. Each call to openSettings launches a new calculator and replaces both
 * fields, so back() returns to the most recent one. The last test checks the custom-title screen
 * on its own.
 */
package com.talvafen.shouldibelieveitornot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** Jobs 11 to 14 of shared/JOBS.md: Settings opened from the calculator's action bar, and the custom-title screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * The order must match the titles and words arrays in the Spanish test.
     */
    private static final Class<?>[] HELP_PAGES = {Explain.class, PPExplain.class, PVExplain.class, Limit.class,
            AboutUs.class, ShouldI.class};

    private SharedPreferences preferences;
    private ActivityController<? extends CalculationPageActivity> calculator;
    private Settings settings;

    @Before
    public void setUp() {
        // The app's default preferences are read directly to check the keys that Settings writes.
        preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    private void openSettings() throws Exception {
        calculator = Ui.launch();
        // The menu click must report that it was handled before the Settings it started is built.
        assertTrue(shadowOf(calculator.get()).clickMenuItem(R.id.setting_button));
        settings = (Settings) Ui.next(calculator.get());
    }

    /** Back from Settings to the calculator. */
    private CalculationPageActivity back() {
        settings.onBackPressed();
        // Ui.comeBack runs pause, stop, restart, start and resume on the calculator, as when it
        // returns to the front.
        Ui.comeBack(calculator);
        return calculator.get();
    }

    private static Activity helpPage(Class<?> page) {
        // Built directly without an intent, after the preferences have been changed.
        return Robolectric.buildActivity(page.asSubclass(Activity.class)).setup().get();
    }

    @Test
    public void theDefaultValuesAreStoredAndUsedByTheCalculatorsReset() throws Exception {
        openSettings();
        EditText pv = settings.findViewById(R.id.setting_pv_default_edittext);
        EditText pp = settings.findViewById(R.id.setting_pp_default_edittext);
        EditText pw = settings.findViewById(R.id.setting_pw_default_edittext);
        assertEquals("0.05", pv.getText().toString());
        // Settings shows the prior and power defaults as 10.0 and 80.0, where the calculator shows
        // 10 and 80.
        assertEquals("10.0", pp.getText().toString());
        assertEquals("80.0", pw.getText().toString());
        // An over-maximum entry is rewritten and stored under ppDefault2 straight away, here as
        // 99.999.
        Ui.type(pp, "150");
        assertEquals("99.999", pp.getText().toString());
        assertEquals(99.999f, preferences.getFloat("ppDefault2", 0), 0);
        // An empty entry, and later a lone point, become the minimum 0.001 when focus moves away.
        Ui.type(pp, "");
        pw.requestFocus();
        assertEquals("0.001", pp.getText().toString());
        Ui.type(pp, ".");
        pw.requestFocus();
        assertEquals("0.001", pp.getText().toString());
        // Reset in Settings writes the three original defaults back to preferences.
        settings.findViewById(R.id.setting_reset_button).performClick();
        assertEquals(0.05f, preferences.getFloat("pvDefault2", 0), 0);
        assertEquals(10f, preferences.getFloat("ppDefault2", 0), 0);
        assertEquals(80f, preferences.getFloat("pwDefault2", 0), 0);
        // A p-value default of 0.01 is stored as it is typed, so the calculator's reset then shows
        // it with 90% right and 10% wrong.
        Ui.type(pv, "0.01");
        assertEquals(0.01f, preferences.getFloat("pvDefault2", 0), 0);

        CalculationPageActivity activity = back();
        activity.findViewById(R.id.resetButton).performClick();
        assertEquals("0.01", Ui.text(activity, R.id.PVTextField));
        assertEquals("90%", Ui.text(activity, R.id.rightValueTextView));
        assertEquals("10%", Ui.text(activity, R.id.wrongValueTextView));
    }

    @Test
    @Config(qualifiers = "es-rES")
    public void aLoneCommaInADefaultCountsAsEmptyWhenFocusLeaves() throws Exception {
        openSettings();
        EditText pv = settings.findViewById(R.id.setting_pv_default_edittext);
        EditText pw = settings.findViewById(R.id.setting_pw_default_edittext);
        // Focus passes into pv and out once before the edit, so the lone comma is judged on the
        // second loss of focus.
        pv.requestFocus();
        pw.requestFocus();
        Ui.leaveOnlyTheComma(pv);
        pw.requestFocus();
        assertEquals("0", pv.getText().toString());
    }

    @Test
    public void spanishRelabelsSettingsTheCalculatorAndTheHelpPages() throws Exception {
        openSettings();
        // The Spanish button stores spa under lang and relabels Settings at once, without
        // reopening it.
        settings.findViewById(R.id.spain_button).performClick();
        assertEquals("spa", preferences.getString("lang", null));
        assertEquals("Configuración", settings.getTitle().toString());
        assertEquals("Valor p", Ui.text(settings, R.id.setting_pv_default_label));
        assertEquals("Poder", Ui.text(settings, R.id.setting_pw_default_label));
        assertEquals("Reiniciar", Ui.text(settings, R.id.setting_reset_button));

        CalculationPageActivity activity = back();
        assertEquals("¿Me Lo Creo?", activity.getTitle().toString());
        assertEquals("Valor p", Ui.text(activity, R.id.PVTextView));
        assertEquals("Cierto", Ui.text(activity, R.id.rightTextView));
        assertEquals("Falso", Ui.text(activity, R.id.wrongTextView));
        assertEquals("Sobre nosotros", Ui.text(activity, R.id.abtusPopupButton));
        assertEquals("cerrar", Ui.greyPart(activity, R.id.ppInfoText));

        String[] titles = {"¿Qué es poder?", "Probabilidad a  priori", "Valor p", "Limitaciones", "¿Me Lo Creo?",
                "¿Me Lo Creo?"};
        String[] words = {"ensayo", "priori", "El valor p", "Esta calculadora", "fue concebida", "Ilustra"};
        // Each help page, rebuilt after the change, must show its Spanish title and a phrase from
        // its Spanish HTML; About us and ShouldI share one title.
        for (int i = 0; i < HELP_PAGES.length; i++) {
            Activity page = helpPage(HELP_PAGES[i]);
            assertEquals(titles[i], page.getTitle().toString());
            assertTrue(Ui.page(page).contains(words[i]));
        }

        // A fresh Settings switches back and stores eng.
        openSettings();
        settings.findViewById(R.id.eng_button).performClick();
        assertEquals("eng", preferences.getString("lang", null));
        assertEquals("Settings", settings.getTitle().toString());
    }

    @Test
    public void theFontSizeIsStoredAndSizesEveryScreen() throws Exception {
        openSettings();
        Spinner sizes = settings.findViewById(R.id.setting_fontsize_spinner);
        // Position 7 stores 16; Ui.idle runs the main looper so that the spinner's posted
        // selection callback fires before the checks.
        sizes.setSelection(7);
        Ui.idle();
        assertEquals(16, preferences.getInt("fontsize", 0));
        // With 16 stored, these fields and labels measure 22 and the size label 19. On the
        // calculator the info text measures 18, and help pages write 16.0px into their HTML.
        assertEquals(22f, ((TextView) settings.findViewById(R.id.setting_pv_default_edittext)).getTextSize(), 0);
        assertEquals(22f, ((TextView) settings.findViewById(R.id.setting_pv_default_label)).getTextSize(), 0);
        assertEquals(19f, ((TextView) settings.findViewById(R.id.setting_fontsize_label)).getTextSize(), 0);

        CalculationPageActivity activity = back();
        assertEquals(22f, ((TextView) activity.findViewById(R.id.PVTextView)).getTextSize(), 0);
        assertEquals(22f, ((TextView) activity.findViewById(R.id.PPTextField)).getTextSize(), 0);
        assertEquals(18f, ((TextView) activity.findViewById(R.id.pwInfoText)).getTextSize(), 0);
        for (Class<?> page : HELP_PAGES) {
            assertTrue(page.getSimpleName(), Ui.page(helpPage(page)).contains("font-size: 16.0px"));
        }

        // Position 0 stores 12.
        sizes.setSelection(0);
        Ui.idle();
        assertEquals(12, preferences.getInt("fontsize", 0));
    }

    @Test
    public void theSpinnerShowsTheStoredSizeAndOneOutOfRangeAsTen() throws Exception {
        // commit writes synchronously, so Settings reads the value as soon as it opens.
        preferences.edit().putInt("fontsize", 16).commit();
        openSettings();
        Spinner sizes = settings.findViewById(R.id.setting_fontsize_spinner);
        assertEquals(7, sizes.getSelectedItemPosition());
        assertEquals("16", sizes.getSelectedItem());

        preferences.edit().putInt("fontsize", 25).commit();
        openSettings();
        sizes = settings.findViewById(R.id.setting_fontsize_spinner);
        // A stored 25 has no entry of its own; the spinner shows position 1, which holds 10.
        assertEquals(1, sizes.getSelectedItemPosition());
        assertEquals("10", sizes.getSelectedItem());
    }

    @Test
    public void aStoredLanguageOtherThanEnglishShowsSpanish() throws Exception {
        // A stored language that is neither eng nor spa, here fra, gives the Spanish texts in
        // Settings, on the calculator and on the help pages.
        preferences.edit().putString("lang", "fra").commit();
        openSettings();
        assertEquals("Reiniciar", Ui.text(settings, R.id.setting_reset_button));
        assertEquals("Falso", Ui.text(back(), R.id.wrongTextView));
        assertEquals("¿Qué es poder?", helpPage(Explain.class).getTitle().toString());
    }

    @Test
    public void theCustomTitleScreenShowsTheTitleBarLayout() {
        Activity activity = Robolectric.buildActivity(ActivityWithCustomTitle.class).setup().get();
        assertTrue(activity.getWindow().hasFeature(Window.FEATURE_CUSTOM_TITLE));
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The content view's first child is empty, so the visible title must come from the title
        // bar layout.
        assertEquals(0, ((ViewGroup) content.getChildAt(0)).getChildCount());
        // find searches the whole decor view, so the first TextView it meets lies in the title
        // bar.
        TextView title = find(activity.getWindow().getDecorView());
        assertEquals("Should I Believe It?", title.getText().toString());
        assertTrue(title.isShown());
    }

    /** The first TextView on the screen. */
    private static TextView find(View view) {
        // The search is depth-first in child order and returns the first TextView it meets. A view
        // that is not a ViewGroup ends the loop at once, and null comes back when a branch holds
        // no TextView.
        if (view instanceof TextView) return (TextView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = find(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }
}
