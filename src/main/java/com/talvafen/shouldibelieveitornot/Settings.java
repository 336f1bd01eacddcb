/*
 * Lets the user edit the stored default P-value threshold, prior probability and power, and pick
 * the display language and font size. All of these live in the app's default SharedPreferences.
 * onCreate loads the stored values into the views before it attaches any listener, so filling the
 * screen writes nothing back. One TextWatcher saves all three numbers on every edit and caps each
 * at its maximum, while a focus-loss listener per field also enforces the minimum and reformats
 * the text. The language and font size controls save at once and call applySetting, which reads
 * the preferences back through static getters that ShouldI also uses.
 */
package com.talvafen.shouldibelieveitornot;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import java.text.DecimalFormat;

public class Settings extends AppCompatActivity {

    // default values
    public static final float pvVeryDefault = 0.05f;
    public static final float pwVeryDefault = 80.0f;
    public static final float ppVeryDefault = 10.0f;
    public static final int fontSizeVeryDefault = 12;

    // persistence variable
    public static final String langVeryDefault = "eng";
    /**
     * Preference keys for the three numeric defaults; language and font size use the literal keys
     * lang and fontsize, which onCreate, the listeners and the static getters must all spell the
     * same way.
     */
    public static final String PW_DEFAULT_PREF_NAME = "pwDefault2";
    public static final String PV_DEFAULT_PREF_NAME = "pvDefault2";
    public static final String PP_DEFAULT_PREF_NAME = "ppDefault2";

    // For globalization activities
    private String title_en = "Settings";
    /**
     * Set as the activity title by applySetting whenever the stored language is anything other
     * than eng.
     */
    private String title_sp = "Configuración";

    // EditText fields
    EditText setting_pv_default_edittext;
    /**
     * Numeric inputs read by getPV/getPW/getPP and the shared TextWatcher; a comma is accepted as
     * the decimal separator.
     */
    EditText setting_pw_default_edittext;
    EditText setting_pp_default_edittext;

    // TextView labels
    TextView setting_main_topic;
    TextView setting_pv_default_label;
    TextView setting_pw_default_label;
    TextView setting_pp_default_label;
    TextView setting_fonts_topic;
    TextView setting_lang_topic;
    TextView setting_fontsize_label;

    // other UI components
    RadioGroup setting_lang_radiogroup;
    RadioButton eng_button;
    RadioButton spain_button;
    Spinner setting_fontsize_spinner;
    Button setting_reset_button;

    // persistence data store
    SharedPreferences preferences;

    // focus change listener
    View.OnFocusChangeListener pvCheckLimit;
    /**
     * Built in onCreate; each one normalizes its field when focus leaves it.
     */
    View.OnFocusChangeListener pwCheckLimit;
    View.OnFocusChangeListener ppCheckLimit;

    // check validity of number for P value field
    protected Float getPV() {

        // Reads the raw text, maps an empty field or a lone dot or comma to pvMin, and replaces a
        // comma with a dot before parsing. It then clamps into [pvMin, pvMax], so "0,03" becomes
        // 0.03 when that lies in range.
        String pv_string = setting_pv_default_edittext.getText().toString();
        Float pv;

        if (pv_string.isEmpty() || pv_string.replace(',', '.').equals(".")) {
            pv = CalculationPageActivity.pvMin;
        } else {
            pv = Float.parseFloat(pv_string.replace(',', '.'));
        }

        if (pv < CalculationPageActivity.pvMin) pv = CalculationPageActivity.pvMin;
        if (pv > CalculationPageActivity.pvMax) pv = CalculationPageActivity.pvMax;

        // Writing the clamped value back fires the shared TextWatcher, which saves it to
        // preferences.
        setting_pv_default_edittext.setText("" + pv);

        return pv;
    }

    /**
     * Same steps as getPV with the power limits: an empty or lone-separator entry becomes pwMin
     * and the result is clamped to [pwMin, pwMax].
     */
    protected Float getPW() {

        String pw_string = setting_pw_default_edittext.getText().toString();

        Float pw;

        if (pw_string.isEmpty() || pw_string.replace(',', '.').equals(".")) {
            pw = CalculationPageActivity.pwMin;
        } else {
            pw = Float.parseFloat(pw_string.replace(',', '.'));
        }

        if (pw < CalculationPageActivity.pwMin) pw = CalculationPageActivity.pwMin;
        if (pw > CalculationPageActivity.pwMax) pw = CalculationPageActivity.pwMax;

        setting_pw_default_edittext.setText("" + pw);

        return pw;
    }

    /**
     * Same steps as getPV with the prior-probability limits ppMin and ppMax.
     */
    protected Float getPP() {

        String pp_string = setting_pp_default_edittext.getText().toString();
        Float pp;

        if (pp_string.isEmpty() || pp_string.replace(',', '.').equals(".")) {
            pp = CalculationPageActivity.ppMin;
        } else {
            pp = Float.parseFloat(pp_string.replace(',', '.'));
        }

        if (pp < CalculationPageActivity.ppMin) pp = CalculationPageActivity.ppMin;
        if (pp > CalculationPageActivity.ppMax) pp = CalculationPageActivity.ppMax;

        setting_pp_default_edittext.setText("" + pp);

        return pp;
    }

    /**
     * Formats with the default locale's DecimalFormat, which keeps at most three fraction digits
     * and drops a trailing separator, so 10.0 shows as 10. The locale may use a comma, which the
     * parsing code turns back into a dot.
     */
    protected void setPP(float pp) {

        DecimalFormat dFormat = new DecimalFormat();
        dFormat.setDecimalSeparatorAlwaysShown(false);
        setting_pp_default_edittext.setText(dFormat.format(pp));
    }

    /**
     * Allows four fraction digits instead of the default three, so 0.0005 shows as 0.0005 rather
     * than rounding to 0.
     */
    protected void setPV(float pv) {

        DecimalFormat dFormat = new DecimalFormat();
        dFormat.setMaximumFractionDigits(4);
        dFormat.setDecimalSeparatorAlwaysShown(false);
        setting_pv_default_edittext.setText(dFormat.format(pv));
    }

    /**
     * Same format as setPP, so a power of 80.0 is shown as 80.
     */
    protected void setPW(float pw) {

        DecimalFormat dFormat = new DecimalFormat();
        dFormat.setDecimalSeparatorAlwaysShown(false);
        setting_pw_default_edittext.setText(dFormat.format(pw));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // render activity by its own layout
        setContentView(R.layout.setting);

        // view reference
        setting_pv_default_edittext = (EditText) findViewById(R.id.setting_pv_default_edittext);
        setting_pw_default_edittext = (EditText) findViewById(R.id.setting_pw_default_edittext);
        setting_pp_default_edittext = (EditText) findViewById(R.id.setting_pp_default_edittext);

        setting_main_topic = (TextView) findViewById(R.id.setting_main_topic);
        setting_lang_topic = (TextView) findViewById(R.id.setting_lang_topic);
        setting_fonts_topic = (TextView) findViewById(R.id.setting_fonts_topic);

        setting_pv_default_label = (TextView) findViewById(R.id.setting_pv_default_label);
        setting_pw_default_label = (TextView) findViewById(R.id.setting_pw_default_label);
        setting_pp_default_label = (TextView) findViewById(R.id.setting_pp_default_label);

        setting_fontsize_label = (TextView) findViewById(R.id.setting_fontsize_label);
        setting_lang_radiogroup = (RadioGroup) findViewById(R.id.setting_lang_radiogroup);

        eng_button = (RadioButton) findViewById(R.id.eng_button);
        spain_button = (RadioButton) findViewById(R.id.spain_button);

        setting_fontsize_spinner = (Spinner) findViewById(R.id.setting_fontsize_spinner);
        setting_reset_button = (Button) findViewById(R.id.setting_reset_button);

        // persistence conf.
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        // retrieve the saved pref
        float pvDfValue = preferences.getFloat(PV_DEFAULT_PREF_NAME, pvVeryDefault);
        // Stored values, or the constant defaults when a key was never written.
        float pwDfValue = preferences.getFloat(PW_DEFAULT_PREF_NAME, pwVeryDefault);
        float ppDfValue = preferences.getFloat(PP_DEFAULT_PREF_NAME, ppVeryDefault);

        // A missing lang falls back to eng and a missing fontsize to 12.
        String langDfValue = preferences.getString("lang", langVeryDefault);
        int fontSizeValue = preferences.getInt("fontsize", fontSizeVeryDefault);

        // update UI after getting saved settings
        setting_pv_default_edittext.setText("" + pvDfValue);
        // The TextWatcher is only added further down, so these setText calls do not save anything.
        setting_pw_default_edittext.setText("" + pwDfValue);
        setting_pp_default_edittext.setText("" + ppDfValue);

        // Any stored code other than eng or spa selects English. The radio group gets its listener
        // only later, so this check writes no preference.
        switch (langDfValue) {
            case "eng":
                setting_lang_radiogroup.check(R.id.eng_button);
                break;
            case "spa":
                setting_lang_radiogroup.check(R.id.spain_button);
                break;
            default: // same case as eng for safety
                setting_lang_radiogroup.check(R.id.eng_button);
        }

        // Spinner position is font size minus 9, e.g. 14 selects position 5, and an unknown size
        // selects position 1, i.e. 10. Passing false skips the selection animation.
        switch (fontSizeValue) {
            case 10: setting_fontsize_spinner.setSelection(1, false); break;
            case 11: setting_fontsize_spinner.setSelection(2, false); break;
            case 12: setting_fontsize_spinner.setSelection(3, false); break;
            case 13: setting_fontsize_spinner.setSelection(4, false); break;
            case 14: setting_fontsize_spinner.setSelection(5, false); break;
            case 15: setting_fontsize_spinner.setSelection(6, false); break;
            case 16: setting_fontsize_spinner.setSelection(7, false); break;
            case 17: setting_fontsize_spinner.setSelection(8, false); break;
            case 18: setting_fontsize_spinner.setSelection(9, false); break;
            case 19: setting_fontsize_spinner.setSelection(10, false); break;
            case 20: setting_fontsize_spinner.setSelection(11, false); break;

            default: setting_fontsize_spinner.setSelection(1, false); // same case as 10 for safety
        }

        // Both typefaces load from the app's assets folder; LeelawUI is used here only for the
        // font size label.
        Typeface myFont = Typeface.createFromAsset(getAssets(),"fonts/supermarket.ttf");
        Typeface leelawUI = Typeface.createFromAsset(getAssets(),"fonts/LeelawUI.ttf");
        setting_pv_default_edittext.setTypeface(myFont);
        setting_pw_default_edittext.setTypeface(myFont);
        setting_pp_default_edittext.setTypeface(myFont);

        setting_main_topic.setTypeface(myFont);
        setting_lang_topic.setTypeface(myFont);
        setting_fonts_topic.setTypeface(myFont);

        setting_pv_default_label.setTypeface(myFont);
        setting_pw_default_label.setTypeface(myFont);
        setting_pp_default_label.setTypeface(myFont);

        setting_fontsize_label.setTypeface(leelawUI);

        eng_button.setTypeface(myFont);
        spain_button.setTypeface(myFont);

        // apply the saved settings
        applySetting();

        // when switching font size
        setting_fontsize_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                int fontsize;

                // Inverse of the mapping above: position p stores p + 9, so position 5 stores 14,
                // while position 0 stores the default 12.
                if (position == 0) { fontsize = fontSizeVeryDefault; }
                else { fontsize = position + 9; }

                SharedPreferences.Editor editor = preferences.edit();
                editor.putInt("fontsize", fontsize);
                // commit writes synchronously, so the applySetting call right after reads the new
                // size.
                editor.commit();

                applySetting();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // when switching language
        setting_lang_radiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                SharedPreferences.Editor editor = preferences.edit();

                // Only the two known buttons put a value; any other id commits an unchanged
                // editor.
                if (checkedId == R.id.eng_button) {
                    editor.putString("lang", "eng");
                } else if (checkedId == R.id.spain_button) {
                    editor.putString("lang", "spa");
                }

                editor.commit();

                applySetting();
            }
        });

        // One watcher serves all three fields, so every change rereads and resaves all three
        // values, not only the edited one.
        TextWatcher valueTextWatcher = new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {

                if (s.length() == 0 || s.equals(".")) return;

                // new PV, PP and PW values
                String new_pv_str = setting_pv_default_edittext.getText().toString();
                String new_pp_str = setting_pp_default_edittext.getText().toString();
                String new_pw_str = setting_pw_default_edittext.getText().toString();

                // Skip while any field is empty or just "." or "," so a half-typed value is neither
                // parsed nor saved.
                if (new_pv_str == null || new_pv_str.isEmpty() || new_pv_str.replace(',', '.').equals(".")) return;
                if (new_pp_str == null || new_pp_str.isEmpty() || new_pp_str.replace(',', '.').equals(".")) return;
                if (new_pw_str == null || new_pw_str.isEmpty() || new_pw_str.replace(',', '.').equals(".")) return;

                // if new PW/PV/PP value exceeds its limit, auto adjust the value
                Float new_pv_value = Float.parseFloat(new_pv_str.replace(',', '.'));
                Float new_pp_value = Float.parseFloat(new_pp_str.replace(',', '.'));
                Float new_pw_value = Float.parseFloat(new_pw_str.replace(',', '.'));

                // Only the upper limit is enforced while typing, since a partly typed number may
                // still sit below the minimum; minimums are applied on focus loss. Replacing the
                // text re-enters this watcher, which then sees the capped value and saves it.
                if (new_pv_value > CalculationPageActivity.pvMax) {
                    setting_pv_default_edittext.setText("" + CalculationPageActivity.pvMax);
                    new_pv_value = CalculationPageActivity.pvMax;
                }

                if (new_pp_value > CalculationPageActivity.ppMax) {
                    setting_pp_default_edittext.setText("" + CalculationPageActivity.ppMax);
                    new_pp_value = CalculationPageActivity.ppMax;
                }

                if (new_pw_value > CalculationPageActivity.pwMax) {
                    setting_pw_default_edittext.setText("" + CalculationPageActivity.pwMax);
                    new_pw_value = CalculationPageActivity.pwMax;
                }

                // Each save writes all three keys together in one synchronous commit.
                SharedPreferences.Editor editor = preferences.edit();
                editor.putFloat(PV_DEFAULT_PREF_NAME, new_pv_value);
                editor.putFloat(PW_DEFAULT_PREF_NAME, new_pw_value);
                editor.putFloat(PP_DEFAULT_PREF_NAME, new_pp_value);
                editor.commit();

                return;
            }
        };

        setting_pv_default_edittext.addTextChangedListener(valueTextWatcher);
        setting_pp_default_edittext.addTextChangedListener(valueTextWatcher);
        setting_pw_default_edittext.addTextChangedListener(valueTextWatcher);

        // Pressing Done on the power field drops its focus so pwCheckLimit runs. Returning false
        // lets the default Done handling continue.
        setting_pw_default_edittext.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    setting_pw_default_edittext.clearFocus();
                }
                return false;
            }
        });

        // for p-value threshold
        pvCheckLimit = new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                // On losing focus the keyboard is hidden, then getPV clamps and writes the value
                // and setPV reformats it. Both writes pass through the TextWatcher and are saved.
                if (!hasFocus) {

                    hideKeyboard(v);   // hide the keyboard
                    setPV(getPV());
                }
            }
        };

        // for p-prior value
        ppCheckLimit = new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                // Same sequence as pvCheckLimit, using the prior-probability limits and
                // formatting.
                if (!hasFocus) {

                    hideKeyboard(v);   // hide the keyboard
                    // validate the value and also apply default
                    setPP(getPP());
                }
            }
        };

        // for power
        pwCheckLimit = new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                // Same sequence as pvCheckLimit, using the power limits and formatting.
                if (!hasFocus) {

                    hideKeyboard(v);   // hide the keyboard
                    setPW(getPW());
                }
            }
        };

        // Each field gets its own focus listener, so only the field being left is normalized.
        setting_pv_default_edittext.setOnFocusChangeListener(pvCheckLimit);
        setting_pp_default_edittext.setOnFocusChangeListener(ppCheckLimit);
        setting_pw_default_edittext.setOnFocusChangeListener(pwCheckLimit);

        setting_reset_button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Literal defaults matching the VeryDefault constants; each setText fires the
                // TextWatcher, so the reset is saved one field at a time.
                setting_pv_default_edittext.setText("0.05");
                setting_pp_default_edittext.setText("10.0");
                setting_pw_default_edittext.setText("80.0");
            }
        });
    }

    // return current fontsize
    public static float getCurrentFontSize(Context c) {

        // Stored as an int and widened to float, as setTextSize and the HTML font size in ShouldI
        // take it.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(c);
        return preferences.getInt("fontsize", fontSizeVeryDefault);
    }

    // return current language
    public static String getCurrentLang(Context c) {

        // Returns eng when unset; both applySetting and ShouldI treat any value other than eng as
        // Spanish.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(c);
        return preferences.getString("lang", langVeryDefault);
    }

    // control what happens when the user press a 'back' button
    @Override
    public void onBackPressed() {

        // Runs the base back handling, then calls finish explicitly.
        super.onBackPressed();
        this.finish();

        return;
    }

    // apply saved setting in preference
    public void applySetting() {

        // Reads back from preferences rather than taking arguments, so a caller only has to commit
        // before calling.
        float fontSize = getCurrentFontSize(getApplicationContext());
        String lang = getCurrentLang(getApplicationContext());

        // apply font size
        setting_pv_default_edittext.setTextSize(fontSize + 6);
        setting_pw_default_edittext.setTextSize(fontSize + 6);
        setting_pp_default_edittext.setTextSize(fontSize + 6);

        setting_main_topic.setTextSize(fontSize + 6);
        setting_lang_topic.setTextSize(fontSize + 6);
        setting_fonts_topic.setTextSize(fontSize + 6);

        setting_pv_default_label.setTextSize(fontSize + 6);
        setting_pw_default_label.setTextSize(fontSize + 6);
        setting_pp_default_label.setTextSize(fontSize + 6);
        setting_fontsize_label.setTextSize(fontSize + 3);

        eng_button.setTextSize(fontSize + 6);
        spain_button.setTextSize(fontSize + 6);

        // apply language
        if (lang.equals("eng")) {

            // Texts are set in code, not taken from resources; any language other than eng takes
            // the Spanish branch.
            setTitle(title_en);
            setting_main_topic.setText("Default Values");
            setting_lang_topic.setText("Language");
            setting_fonts_topic.setText("Fonts");
            setting_pv_default_label.setText("P-value threshold");
            setting_pp_default_label.setText("Prior probability");
            setting_pw_default_label.setText("Power");
            setting_fontsize_label.setText("Font Size");
            setting_reset_button.setText("RESET");

        } else {

            setTitle(title_sp);
            setting_main_topic.setText("Valor por Defecto");
            setting_lang_topic.setText("Idioma");
            setting_fonts_topic.setText("Fuente");
            setting_pv_default_label.setText("Valor p");
            setting_pp_default_label.setText("Probabilidad a priori");
            setting_pw_default_label.setText("Poder");
            setting_fontsize_label.setText("Tamaño");
            setting_reset_button.setText("Reiniciar");
        }
    }

    public void hideKeyboard(View view) {

        // Uses the given view's window token to hide the soft keyboard with no extra flags.
        InputMethodManager inputMethodManager =(InputMethodManager)
                getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
