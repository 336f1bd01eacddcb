/*
 * Drives a calculator screen that turns a p-value threshold, a prior probability and a test power
 * into the chance that a significant result is right or wrong, shown on a seek bar and two
 * percentage labels. Edits in any of the three fields reach moveSeekBar through valueTextWatcher,
 * which computes right() and positions the bar. Dragging the bar runs the inverse pv() and writes
 * a new p-value back, tagging the field so the watcher does not recompute the bar. Focus loss
 * clamps and reformats each field, applySetting redraws labels in the chosen language and font
 * size, and the share button saves a screenshot and hands it to a chooser.
 */
package com.talvafen.shouldibelieveitornot;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Holds the input fields, result bar, labels, menu and info views as fields that initiation()
 * looks up once; every listener below reads them directly, so initiation() must run before any
 * listener is attached.
 */
public class CalculationPageActivity extends AppCompatActivity {

    /**
     * P-value bounds as a fraction; getPV() and the focus listener clamp to both ends, while
     * moveSeekBar() only caps values above pvMax.
     */
    public static final Float pvMin = 0.0000001f;
    public static final Float pvMax = 0.9999f;

    /**
     * Prior probability bounds in percent, so 99.999 becomes 0.99999 after division by 100;
     * staying below 100 keeps 1 - pp above zero in right() and pv().
     */
    public static final Float ppMin = 0.001f;
    public static final Float ppMax = 99.999f;

    /**
     * Power bounds, also in percent and divided by 100 before use.
     */
    public static final Float pwMin = 0.001f;
    public static final Float pwMax = 99.999f;

    EditText pvTextField;
    EditText ppTextField;
    EditText pwTextField;
    SeekBar  seekBar;
    SharedPreferences preferences;
    TextView wrongValueTextView;
    TextView rightValueTextView;
    TextView pvTextView;
    TextView ppTextView;
    TextView pwTextView;
    TextView rightTextView;
    TextView wrongTextView;
    TextView ppPopupButton;
    TextView pvPopupButton;
    TextView pwPopupButton;
    TextView limitPopupButton;
    TextView abtusPopupButton;
    TextView shouldiPopupButton;
    ImageView pvInfoButton;
    ImageView ppInfoButton;
    ImageView pwInfoButton;
    FloatingActionButton fab_menu;
    FloatingActionButton fab_share;
    TextView pvInfoText;
    TextView ppInfoText;
    TextView pwInfoText;
    Button resetButton;
    Animation showbutton;
    Animation hidebutton;
    Animation hide_pv_info;
    Animation hide_pp_info;
    Animation hide_pw_info;

    /**
     * Screen titles picked by applySetting(): the English one for the language value "eng", the
     * other for any other value.
     */
    private String title_en = "Should I Believe It?";
    private String title_sp = "¿Me Lo Creo?";
    /**
     * Put on pvTextField while the seek bar writes a p-value, so valueTextWatcher can tell that
     * write apart from typing.
     */
    private final String SEEKBAR_USERCHANGE_TAGNAME = "user change seekbar";
    private final String NUMBER_USERCHANGE_TAGNAME = "user change number";

    /**
     * Reads PP as a percentage clamped to [ppMin, ppMax], and treats "" and a lone "." or "," as
     * ppMin. Writing the clamped value back fires valueTextWatcher, so the bar follows. Any other
     * text that fails to parse throws NumberFormatException.
     */
    protected Float getPP() {
        String ppText = ppTextField.getText().toString();
        Float pp;
        if (ppText.isEmpty() || ppText.replace(',', '.').equals("."))
            pp = ppMin;
        else {
            pp = Float.parseFloat(ppText.replace(',', '.'));
        }
        if (pp < ppMin) {
            pp = ppMin;
        }
        if (pp > ppMax) {
            pp = ppMax;
        }
        // The write-back uses Float.toString, so a typed 150 becomes 99.999; ppCheckLimit then
        // reformats it through setPP().
        ppTextField.setText(Float.toString(pp));
        return pp;
    }

    /**
     * Reads and clamps the p-value the same way getPP() does, bounded by pvMin and pvMax as a
     * fraction. A parse failure is rethrown with the offending text between bars in the message,
     * and the Float.toString write-back fires valueTextWatcher before the value is returned.
     */
    protected Float getPV() {
        String pvText = pvTextField.getText().toString();
        Float pv;
        if (pvText.isEmpty() || pvText.replace(',', '.').equals("."))
            pv = pvMin;
        else {
            try {
                pv = Float.parseFloat(pvText.replace(',', '.'));
            } catch (NumberFormatException e) {
                throw new NumberFormatException("pvText : |" + pvText + "| exception : " + e.getMessage());
            }
        }
        if (pv < pvMin) {
            pv = pvMin;
        }
        if (pv > pvMax) {
            pv = pvMax;
        }
        pvTextField.setText(Float.toString(pv));
        return pv;
    }

    /**
     * Same reading and clamping as getPP() for the power percentage, bounded by pwMin and pwMax;
     * unparsable text throws NumberFormatException.
     */
    protected Float getPW() {
        String pwText = pwTextField.getText().toString();
        Float pw;
        if (pwText.isEmpty() || pwText.replace(',', '.').equals("."))
            pw = pwMin;
        else {
            pw = Float.parseFloat(pwText.replace(',', '.'));
        }
        if (pw < pwMin) {
            pw = pwMin;
        }
        if (pw > pwMax) {
            pw = pwMax;
        }
        pwTextField.setText(Float.toString(pw));
        return pw;
    }

    /**
     * Formats with the default locale's DecimalFormat pattern and no trailing separator, so 10.0
     * shows as 10. In a comma locale the text uses a comma, which every parse site in this class
     * turns back into a dot.
     */
    protected void setPP(float pp) {
        DecimalFormat myFormat = new DecimalFormat();
        myFormat.setDecimalSeparatorAlwaysShown(false);
        ppTextField.setText(myFormat.format(pp));
    }

    /**
     * Same as setPP() but capped at four fraction digits, so 0.123456 shows as 0.1235.
     */
    protected void setPV(float pv) {
        DecimalFormat myFormat = new DecimalFormat();
        myFormat.setMaximumFractionDigits(4);
        myFormat.setDecimalSeparatorAlwaysShown(false);
        pvTextField.setText(myFormat.format(pv));
    }

    protected void setPW(float pw) {
        DecimalFormat myFormat = new DecimalFormat();
        myFormat.setDecimalSeparatorAlwaysShown(false);
        pwTextField.setText(myFormat.format(pw));
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.calculation_page);
        initiation();
        // Preferences must be loaded before setDefault(), which reads the stored defaults from
        // them.
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // setDefault() runs before the watchers are attached, so its writes do not move the bar;
        // the moveSeekBar() call at the end of onCreate does that once.
        setDefault();
        pvTextField.addTextChangedListener(valueTextWatcher);
        ppTextField.addTextChangedListener(valueTextWatcher);
        pwTextField.addTextChangedListener(valueTextWatcher);
        // Pressing Done clears focus, which fires the matching CheckLimit listener below to clamp
        // and reformat the field.
        pvTextField.setOnEditorActionListener(doneThenLostFocus);
        ppTextField.setOnEditorActionListener(doneThenLostFocus);
        pwTextField.setOnEditorActionListener(doneThenLostFocus);
        pvTextField.setOnFocusChangeListener(pvCheckLimit);
        ppTextField.setOnFocusChangeListener(ppCheckLimit);
        pwTextField.setOnFocusChangeListener(pwCheckLimit);
        seekBar.setOnSeekBarChangeListener(seekBarListener);
        fab_menu.setOnClickListener(fabClickListener);
        fab_share.setOnClickListener(shareClickListener);
        ppPopupButton.setOnClickListener(pppopupClickListener);
        pvPopupButton.setOnClickListener(pvpopupClickListener);
        pwPopupButton.setOnClickListener(pwpopupClickListener);
        limitPopupButton.setOnClickListener(limitPopupClickListener);
        abtusPopupButton.setOnClickListener(abtusPopupClickListener);
        shouldiPopupButton.setOnClickListener(shouldiPopupClickListener);
        pvInfoButton.setOnTouchListener(pvInfoTouchListener);
        ppInfoButton.setOnTouchListener(ppInfoTouchListener);
        pwInfoButton.setOnTouchListener(pwInfoTouchListener);
        // Tapping an open info text hides it with GONE; applySetting() hides all three with
        // INVISIBLE instead.
        pvInfoText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pvInfoText.setVisibility(View.GONE);
            }
        });
        ppInfoText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ppInfoText.setVisibility(View.GONE);
            }
        });
        pwInfoText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pwInfoText.setVisibility(View.GONE);
            }
        });
        resetButton.setOnClickListener(resetClickListener);

        // Ensure bars are in sync with the EditText values
        moveSeekBar();


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.setting, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean returnValue;


        // Only the settings item is handled here; when the user comes back, onRestart() reapplies
        // language and font size.
        switch (item.getItemId()) {
            case R.id.setting_button:
                Log.d("NotA", "setting pressed!");
                Intent intent = new Intent(this, Settings.class);
                startActivity(intent);
                returnValue = true;
                break;
            default:
                returnValue = super.onOptionsItemSelected(item);
        }

        return returnValue;
    }

    /**
     * Looks up every view and loads the menu animations once. applySetting() at the end uses the
     * text views found here, so it has to stay last.
     */
    protected void initiation() {
        pvTextField = (EditText) findViewById(R.id.PVTextField);
        ppTextField = (EditText) findViewById(R.id.PPTextField);
        pwTextField = (EditText) findViewById(R.id.PWTextField);
        seekBar = (SeekBar) findViewById(R.id.seekBar);
        fab_menu = (FloatingActionButton) findViewById(R.id.fab_menu);
        fab_share = (FloatingActionButton) findViewById(R.id.fab_share);
        showbutton = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.showbutton);
        hidebutton = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.hidebutton);
        hide_pv_info = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.hide_pv_info);
        hide_pp_info = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.hide_pp_info);
        hide_pw_info = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.hide_pw_info);
        ppPopupButton = (TextView) findViewById(R.id.ppPopupButton);
        pvPopupButton = (TextView) findViewById(R.id.pvPopupButton);
        pwPopupButton = (TextView) findViewById(R.id.pwPopupButton);
        limitPopupButton = (TextView) findViewById(R.id.limitPopupButton);
        abtusPopupButton = (TextView) findViewById(R.id.abtusPopupButton);
        shouldiPopupButton = (TextView) findViewById(R.id.shouldiPopupButton);
        pvInfoButton = (ImageView) findViewById(R.id.pvInfoButton);
        ppInfoButton = (ImageView) findViewById(R.id.ppInfoButton);
        pwInfoButton = (ImageView) findViewById(R.id.pwInfoButton);
        pvInfoText = (TextView) findViewById(R.id.pvInfoText);
        ppInfoText = (TextView) findViewById(R.id.ppInfoText);
        pwInfoText = (TextView) findViewById(R.id.pwInfoText);
        pvTextView = (TextView) findViewById(R.id.PVTextView);
        ppTextView = (TextView) findViewById(R.id.PPTextView);
        pwTextView = (TextView) findViewById(R.id.PWtextView);
        rightTextView = (TextView) findViewById(R.id.rightTextView);
        wrongTextView = (TextView) findViewById(R.id.wrongTextView);
        rightValueTextView = (TextView) findViewById(R.id.rightValueTextView);
        wrongValueTextView = (TextView) findViewById(R.id.wrongValueTextView);
        resetButton = (Button) findViewById(R.id.resetButton);
        // Both typefaces are loaded from assets: the first for fields, labels and results, the
        // second for info texts and menu buttons.
        Typeface supermarket = Typeface.createFromAsset(getAssets(), "fonts/supermarket.ttf");
        Typeface leelaw = Typeface.createFromAsset(getAssets(), "fonts/LeelawUI.ttf");

        pvTextView.setTypeface(supermarket);
        ppTextView.setTypeface(supermarket);
        pwTextView.setTypeface(supermarket);
        pvTextField.setTypeface(supermarket);
        ppTextField.setTypeface(supermarket);
        pwTextField.setTypeface(supermarket);
        rightTextView.setTypeface(supermarket);
        wrongTextView.setTypeface(supermarket);
        rightValueTextView.setTypeface(supermarket);
        wrongValueTextView.setTypeface(supermarket);
        resetButton.setTypeface(supermarket);

        pvInfoText.setTypeface(leelaw);
        ppInfoText.setTypeface(leelaw);
        pwInfoText.setTypeface(leelaw);
        ppPopupButton.setTypeface(leelaw);
        pvPopupButton.setTypeface(leelaw);
        pwPopupButton.setTypeface(leelaw);
        limitPopupButton.setTypeface(leelaw);
        abtusPopupButton.setTypeface(leelaw);
        shouldiPopupButton.setTypeface(leelaw);

        applySetting();

    }

    /**
     * Returns true when Float.parseFloat accepts the text after commas become dots. An empty
     * string, a lone dot or any other parse failure gives false, so moveSeekBar() leaves the bar
     * alone while a field is half typed.
     */
    private boolean isNumber(String string) {


        boolean result = false;

        try {
            Float.parseFloat(string.replace(',', '.'));
            result = true;

        } catch (Exception e) {
        }

        return result;
    }

    /**
     * Watcher to ensure that the seek bar value matches that of the edit text boxes
     */
    TextWatcher valueTextWatcher = new TextWatcher() {

        // Runs for all three fields, but only pvTextField is checked for the tag, because the seek
        // bar listener writes to no other field.
        @Override
        public void afterTextChanged(Editable s) {
            // skip changes made by the seek bar itself
            if (!SEEKBAR_USERCHANGE_TAGNAME.equals(pvTextField.getTag())) {
                moveSeekBar();
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) { /* nop */
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) { /* nop */
        }
    };

    /**
     * This function:
     * <ol>
     * <li>Reads the PV, PP, PW values from their respective text boxes
     * <li>Converts the PP and PW readings from percentages to fractions
     * <li>Calls the right() function to get the probability of something being right
     * <li>Sets the seek bar value
     * </ol>
     */
    public void moveSeekBar() {

        // values are strings from the text boxes. Need to be converted into numeric values
        String pvString;
        String ppString;
        String pwString;
        pvString = pvTextField.getText().toString();
        ppString = ppTextField.getText().toString();
        pwString = pwTextField.getText().toString();

        Log.i("isNumber(pvString)",""+isNumber(pvString));
        Log.i("isNumber(ppString)",""+isNumber(ppString));
        Log.i("isNumber(pwString)",""+isNumber(pwString));

        // Nothing is updated unless all three fields parse; an empty field leaves the bar and
        // labels as they were.
        if (isNumber(pvString.replace(',', '.'))
                && isNumber(ppString.replace(',', '.'))
                && isNumber(pwString.replace(',', '.'))
                ) {


            Float pv = Float.parseFloat(pvString.replace(',', '.'));
            Float pp = Float.parseFloat(ppString.replace(',', '.'));
            Float pw = Float.parseFloat(pwString.replace(',', '.'));
            // clamp the input values to their maximum
            if (pv > pvMax) {
                // Writing the cap back fires valueTextWatcher and a nested moveSeekBar() with the
                // capped text. Values below a minimum are not raised here, only when a field loses
                // focus.
                DecimalFormat myFormat = new DecimalFormat();
                myFormat.setMaximumFractionDigits(4);
                myFormat.setDecimalSeparatorAlwaysShown(false);
                pvTextField.setText(myFormat.format(pvMax));
                pv = pvMax;
            }

            if (pp > ppMax) {

                DecimalFormat myFormat = new DecimalFormat();
                myFormat.setDecimalSeparatorAlwaysShown(false);
                ppTextField.setText(myFormat.format(ppMax));
                pp = ppMax;
            }

            if (pw > pwMax) {
                DecimalFormat myFormat = new DecimalFormat();
                myFormat.setDecimalSeparatorAlwaysShown(false);
                pwTextField.setText(myFormat.format(pwMax));
                pw = pwMax;
            }
            // PP and PW are entered in percent, but right() takes fractions. For example, pv 0.05,
            // pp 10 and pw 80 give right = 0.08 / (0.08 + 0.9 × 0.05) = 0.64 and wrong = 0.36.
            pp = pp / 100;
            pw = pw / 100;
            Double newRight = right(pv, pp, pw);
            Double newWrong = 1 - newRight;

            // The bar measures wrong in whole percent from 0 to 99, so the example above sets
            // progress 36; a wrong above 0.99 rounds to 100, which SeekBar clamps to its max.
            seekBar.setMax(99);

            // When the progress changes, setProgress() reaches seekBarListener with fromUser
            // false, which only relabels from the rounded progress. setSeekBarLabel() then
            // overwrites the labels with the unrounded result, so it has to come after.
            seekBar.setProgress((int) Math.round(newWrong * 100));

            setSeekBarLabel(newRight);
        }

    }//moveSeekBar

    /**
     * Calculates the probability that something is right given this supposedly significant p-value (pv)
     * <p>
     * right = PW * PP / (PW * PP + (1 - PP) * PV)
     *
     * @param pv - A p-value the user wants to evaluate
     * @param pp - The prior probability that something is right, as a decimal fraction
     * @param pw - The power of the hypothesis test, as a decimal fraction
     * @return the probability of being right, as a decimal fraction
     */
    public double right(double pv, double pp, double pw) {

        // Example with pp 0.5, pw 0.8 and pv 0.05: 0.4 / (0.4 + 0.025) ≈ 0.941, so the labels
        // would show 94% right.
        double right = (pw * pp) / ((pw * pp) + (1 - pp) * pv);
        Log.d("calculate right", "pv:" + pv + " pp:" + pp + " pw:" + pw + " = " + right);
        return right;

    }

    /**
     * Complement of right(); moveSeekBar() works out the same 1 - right inline for the bar
     * position.
     */
    public double wrong(double pv, double pp, double pw) {

        return 1 - right(pv, pp, pw);
    }

    /**
     * Solves right() for pv given a target right: pv = pw·pp·(1 - right) / ((1 - pp)·right). For
     * example, pp 0.1, pw 0.8 and right 0.64 give 0.0288 / 0.576 = 0.05, undoing the right()
     * example. A right of 0 would divide by zero, but the seek bar never asks for it because its
     * progress stops at 99, which gives right 0.01.
     */
    public double pv(double pp, double pw, double right) {

        double pv = (pw * pp - pw * pp * right) / ((1 - pp) * right);
        return pv;

    }

    /**
     * Sets the right and wrong percentage labels
     *
     * @param probability Value between 0 and 1 representing the probability of the hypothesis being true. The wrong label shows 1 minus this value
     */
    public void setSeekBarLabel(double probability) {
        // Each label rounds on its own to a whole percent, so 0.641 shows 64% right and 36% wrong.
        double wrong = 1 - probability;

        rightValueTextView.setText((int) Math.round(probability * 100) + "%");
        wrongValueTextView.setText((int) Math.round(wrong * 100) + "%");

    }

    /**
     * Restores the three fields from the saved defaults, falling back to the Settings constants
     * when nothing is stored. After onCreate each write fires valueTextWatcher, so the reset
     * button also moves the bar. The cloned format adds the four-digit cap for the p-value without
     * changing the pattern used for the percentages.
     */
    public void setDefault() {

        float pvDfValue = preferences.getFloat(Settings.PV_DEFAULT_PREF_NAME, Settings.pvVeryDefault);
        float pwDfValue = preferences.getFloat(Settings.PW_DEFAULT_PREF_NAME, Settings.pwVeryDefault);
        float ppDfValue = preferences.getFloat(Settings.PP_DEFAULT_PREF_NAME, Settings.ppVeryDefault);
        DecimalFormat myFormat = new DecimalFormat();
        myFormat.setDecimalSeparatorAlwaysShown(false);
        DecimalFormat format4 = (DecimalFormat) myFormat.clone();
        format4.setMaximumFractionDigits(4);
        pvTextField.setText(format4.format(pvDfValue));
        ppTextField.setText(myFormat.format(ppDfValue));
        pwTextField.setText(myFormat.format(pwDfValue));

        // applySetting() also re-hides the info texts, so a reset closes any that are open.
        applySetting();


    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Returning from Settings or any screen started here reapplies language and font size; the
        // field values stay as they were.
        applySetting();
    }


    /**
     * Tracks whether the six menu buttons are showing; only fabClickListener reads and flips it.
     */
    boolean isMenuOpened = false;

    /**
     * Turns a bar position back into a p-value. The bar shows wrong, so the target right is (100 -
     * progress) / 100.
     */
    SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {



        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            String ppText = ppTextField.getText().toString();
            String pwText = pwTextField.getText().toString();
            Float pp;
            Float pw;

            // PP and PW are read raw, without the getters' clamping or write-back; unparsable text
            // falls back to the minimum.
            try {
                pp = Float.parseFloat(ppText.replace(',', '.'));
            } catch (Exception e) {
                pp = ppMin;
            }
            try {
                pw = Float.parseFloat(pwText.replace(',', '.'));
            } catch (Exception e) {
                pw = pwMin;
            }
            pp = pp / 100;
            pw = pw / 100;
            if (fromUser) {
                Double newpv;
                // For example, pp 10%, pw 80% and progress 90 give right 0.1 and pv = 0.072 / 0.09
                // = 0.8.
                newpv = pv(pp, pw, (100-progress)/100.0);
                // step the seek bar back until the p-value is at most 1
                while (newpv > 1) {

                    // Each step back raises right by 0.01 and lowers pv. With pp 10% and pw 80%,
                    // progress 95 gives pv ≈ 1.69, and the loop walks through 1.39, 1.18 and 1.02
                    // to stop at progress 91 with pv ≈ 0.90. At progress 0 right is 1 and pv works
                    // out to 0, so the walk ends there at the latest. Each setProgress() here
                    // re-enters this listener with fromUser false, which only relabels.
                    progress--;
                    seekBar.setProgress(progress);
                    newpv = pv(pp, pw, (100-progress)/100.0);

                }


                // round to four decimal places
                newpv = Math.round(newpv * 10000) / 10000.0;

                // The tag makes valueTextWatcher skip moveSeekBar() for this write; without it,
                // the rounded p-value would be turned back into a progress and could pull the bar
                // away from the finger. It is cleared right after, so later typing is handled
                // normally.
                pvTextField.setTag(SEEKBAR_USERCHANGE_TAGNAME);

                DecimalFormat myFormat = new DecimalFormat();
                myFormat.setMaximumFractionDigits(4);
                myFormat.setDecimalSeparatorAlwaysShown(false);
                String newpvStr = myFormat.format(newpv);
                // A p-value below 0.00005 rounds to zero and is shown as 0.0000 rather than 0.
                if(newpvStr.equals("0")){
                    newpvStr = "0.0000";
                }
                pvTextField.setText(newpvStr);

                pvTextField.setTag(null);
            }
            // The labels follow the bar position for both drags and programmatic moves; after a
            // text edit, moveSeekBar() then overwrites them with its exact value.
            setSeekBarLabel((100-progress)/ 100.0 );


        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };
    /**
     * Toggles the six menu buttons. Each one starts its show or hide animation before its
     * visibility changes, and isMenuOpened records which way the next tap goes.
     */
    View.OnClickListener fabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (!isMenuOpened) {
                Log.d("NotA", "menu show!");

                ppPopupButton.startAnimation(showbutton);
                pvPopupButton.startAnimation(showbutton);
                pwPopupButton.startAnimation(showbutton);
                limitPopupButton.startAnimation(showbutton);
                abtusPopupButton.startAnimation(showbutton);
                shouldiPopupButton.startAnimation(showbutton);
                ppPopupButton.setVisibility(View.VISIBLE);
                pvPopupButton.setVisibility(View.VISIBLE);
                pwPopupButton.setVisibility(View.VISIBLE);
                limitPopupButton.setVisibility(View.VISIBLE);
                abtusPopupButton.setVisibility(View.VISIBLE);
                shouldiPopupButton.setVisibility(View.VISIBLE);


                isMenuOpened = true;
            } else {
                Log.d("NotA", "menu hide!");
                ppPopupButton.startAnimation(hidebutton);
                pvPopupButton.startAnimation(hidebutton);
                pwPopupButton.startAnimation(hidebutton);
                limitPopupButton.startAnimation(hidebutton);
                abtusPopupButton.startAnimation(hidebutton);
                shouldiPopupButton.startAnimation(hidebutton);
                ppPopupButton.setVisibility(View.GONE);
                pvPopupButton.setVisibility(View.GONE);
                pwPopupButton.setVisibility(View.GONE);
                limitPopupButton.setVisibility(View.GONE);
                abtusPopupButton.setVisibility(View.GONE);
                shouldiPopupButton.setVisibility(View.GONE);


                isMenuOpened = false;
            }
        }
    };
    /**
     * Captures the screen under the activity_main view, saves it as a timestamped PNG and offers
     * it to other apps. Any exception on the way is caught and only logged as a stack trace, so a
     * failed share leaves the screen unchanged.
     */
    View.OnClickListener shareClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.d("share", "go");
            try {

                View rootView = getWindow().getDecorView().findViewById(R.id.activity_main);
                Bitmap bitmap = getScreenShot(rootView);
                // The pattern goes down to milliseconds, so taps in different milliseconds get
                // different file names.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmssSSS");
                File image = store(bitmap, "ss_" + sdf.format(new Date()) + ".png");
                shareImage(image);
            } catch (Exception e) {
                StringWriter sw = new StringWriter();
                PrintWriter pw = new PrintWriter(sw);
                e.printStackTrace(pw);
                String sStackTrace = sw.toString(); // stack trace as a string


                Log.d("share", sStackTrace);

            }

        }
    };
    /**
     * Each menu button opens its own explanation screen; coming back here runs onRestart().
     */
    View.OnClickListener pwpopupClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.d("NotA", "popup click!");
            Intent intent = new Intent(CalculationPageActivity.this, Explain.class);
            startActivity(intent);
        }
    };
    View.OnClickListener pppopupClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.d("NotA", "pppopup click!");
            Intent intent = new Intent(CalculationPageActivity.this, PPExplain.class);
            startActivity(intent);
        }
    };

    View.OnClickListener pvpopupClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.d("NotA", "pvpopup click!");
            Intent intent = new Intent(CalculationPageActivity.this, PVExplain.class);
            startActivity(intent);
        }
    };
    View.OnClickListener limitPopupClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(CalculationPageActivity.this, Limit.class);
            startActivity(intent);
        }
    };
    View.OnClickListener abtusPopupClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(CalculationPageActivity.this, AboutUs.class);
            startActivity(intent);
        }
    };
    View.OnClickListener shouldiPopupClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(CalculationPageActivity.this, ShouldI.class);
            startActivity(intent);
        }
    };
    /**
     * Puts the fields back to the saved defaults through setDefault().
     */
    View.OnClickListener resetClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            setDefault();
        }
    };
    /**
     * Pressing an info icon shows its text and hides the other two, so only one is open at a time.
     * Returning true on ACTION_DOWN claims the gesture; every other event returns false. The pp
     * and pw listeners below work the same way for their own text.
     */
    View.OnTouchListener pvInfoTouchListener = new View.OnTouchListener() {
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                pvInfoText.setVisibility(View.VISIBLE);
                ppInfoText.setVisibility(View.GONE);
                pwInfoText.setVisibility(View.GONE);
                return true;
            }
            return false;
        }
    };
    View.OnTouchListener ppInfoTouchListener = new View.OnTouchListener() {
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                ppInfoText.setVisibility(View.VISIBLE);
                pvInfoText.setVisibility(View.GONE);
                pwInfoText.setVisibility(View.GONE);
                return true;
            }
            return false;
        }
    };
    View.OnTouchListener pwInfoTouchListener = new View.OnTouchListener() {
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                pwInfoText.setVisibility(View.VISIBLE);
                pvInfoText.setVisibility(View.GONE);
                ppInfoText.setVisibility(View.GONE);
                return true;
            }
            return false;
        }
    };

    /**
     * On focus loss, hides the keyboard; getPV() then clamps and writes Float.toString text, and
     * setPV() replaces it with the four-digit format. Both writes fire valueTextWatcher.
     */
    View.OnFocusChangeListener pvCheckLimit = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus == false) {
                hideKeyboard(v);
                setPV(getPV());
            }

        }

    };

    /**
     * Same clamp-and-reformat on focus loss for the prior probability, through getPP() and
     * setPP().
     */
    View.OnFocusChangeListener ppCheckLimit = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus == false) {
                hideKeyboard(v);
                setPP(getPP());
            }
        }

    };
    /**
     * Same clamp-and-reformat on focus loss for the power, through getPW() and setPW().
     */
    View.OnFocusChangeListener pwCheckLimit = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus == false) {
                hideKeyboard(v);
                setPW(getPW());
            }
        }

    };

    /**
     * Done drops focus to trigger the CheckLimit listeners; returning false lets the editor's
     * default handling of the action run as well.
     */
    TextView.OnEditorActionListener doneThenLostFocus = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                v.clearFocus();
            }
            return false;
        }
    };

    /**
     * Sizes text from the Settings font size: +6 for labels and fields, +2 for info texts, and a
     * fixed 20 for the two result percentages. It fills every label in English when the language
     * is "eng" and in Spanish otherwise.
     */
    private void applySetting() {
        float font_size = Settings.getCurrentFontSize(getApplicationContext());
        String lang = Settings.getCurrentLang(getApplicationContext());

        pvTextView.setTextSize(font_size + 6);
        ppTextView.setTextSize(font_size + 6);
        pwTextView.setTextSize(font_size + 6);
        pvTextField.setTextSize(font_size + 6);
        ppTextField.setTextSize(font_size + 6);
        pwTextField.setTextSize(font_size + 6);
        rightTextView.setTextSize(font_size + 6);
        wrongTextView.setTextSize(font_size + 6);
        rightValueTextView.setTextSize(20);
        wrongValueTextView.setTextSize(20);
        pvInfoText.setTextSize(font_size + 2);
        ppInfoText.setTextSize(font_size + 2);
        pwInfoText.setTextSize(font_size + 2);


        Log.d("applySetting", "set invi! : " + lang);

        if (lang.equals("eng")) {
            setTitle(title_en);
            pvTextView.setText("P-value threshold");
            ppTextView.setText("Prior probability (%)");
            pwTextView.setText("Power (%)");
            rightTextView.setText("Right");
            wrongTextView.setText("Wrong");
            ppPopupButton.setText("What is Prior Probability?");
            pvPopupButton.setText("What is P-Value Threshold?");
            pwPopupButton.setText("What is Power?");
            limitPopupButton.setText("Limitations of the app");
            abtusPopupButton.setText("About us");
            shouldiPopupButton.setText("Should I Believe It?");
            resetButton.setText("RESET");
            // Each English info string must contain "tap to close", because the grey span runs
            // from its first occurrence. When the phrase is missing, indexOf returns -1, which
            // setSpan rejects with an exception.
            String pv_info_string = getResources().getString(R.string.pv_info_string);
            Spannable pvtoSpan = new SpannableString(pv_info_string);
            pvtoSpan.setSpan(new ForegroundColorSpan(Color.GRAY), pv_info_string.indexOf("tap to close"), pv_info_string.indexOf("tap to close") + "tap to close".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            String pp_info_string = getResources().getString(R.string.pp_info_string);
            Spannable pptoSpan = new SpannableString(pp_info_string);
            pptoSpan.setSpan(new ForegroundColorSpan(Color.GRAY), pp_info_string.indexOf("tap to close"), pp_info_string.indexOf("tap to close") + "tap to close".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            String pw_info_string = getResources().getString(R.string.pw_info_string);
            Spannable pwtoSpan = new SpannableString(pw_info_string);
            pwtoSpan.setSpan(new ForegroundColorSpan(Color.GRAY), pw_info_string.indexOf("tap to close"), pw_info_string.indexOf("tap to close") + "tap to close".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            pvInfoText.setText(pvtoSpan);
            ppInfoText.setText(pptoSpan);
            pwInfoText.setText(pwtoSpan);
        } else {
            setTitle(title_sp);
            pvTextView.setText("Valor p");
            ppTextView.setText("Probabilidad a priori (%)");
            pwTextView.setText("Poder (%)");
            rightTextView.setText("Cierto");
            wrongTextView.setText("Falso");
            ppPopupButton.setText("Probabilidad a  priori");
            pvPopupButton.setText("Valor p");
            pwPopupButton.setText("¿Qué es poder?");
            limitPopupButton.setText("Limitaciones");
            abtusPopupButton.setText("Sobre nosotros");
            shouldiPopupButton.setText("¿Me Lo Creo?");
            resetButton.setText("Reiniciar");

            // The Spanish strings grey out their first "cerrar" the same way and need that word
            // present for the same reason.
            String pv_info_string = getResources().getString(R.string.pv_info_string_spn);
            Spannable pvtoSpan = new SpannableString(pv_info_string);
            pvtoSpan.setSpan(new ForegroundColorSpan(Color.GRAY), pv_info_string.indexOf("cerrar"), pv_info_string.indexOf("cerrar") + "cerrar".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


            String pp_info_string = getResources().getString(R.string.pp_info_string_spn);
            Spannable pptoSpan = new SpannableString(pp_info_string);
            pptoSpan.setSpan(new ForegroundColorSpan(Color.GRAY), pp_info_string.indexOf("cerrar"), pp_info_string.indexOf("cerrar") + "cerrar".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            String pw_info_string = getResources().getString(R.string.pw_info_string_spn);
            Spannable pwtoSpan = new SpannableString(pw_info_string);
            pwtoSpan.setSpan(new ForegroundColorSpan(Color.GRAY), pw_info_string.indexOf("cerrar"), pw_info_string.indexOf("cerrar") + "cerrar".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            pvInfoText.setText(pvtoSpan);
            ppInfoText.setText(pptoSpan);
            pwInfoText.setText(pwtoSpan);
        }


        // Info texts start hidden with INVISIBLE, which keeps their layout space, whereas a tap on
        // one hides it with GONE.
        pvInfoText.setVisibility(View.INVISIBLE);
        ppInfoText.setVisibility(View.INVISIBLE);
        pwInfoText.setVisibility(View.INVISIBLE);

    }


    public void hideKeyboard(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Captures getRootView(), so the whole window rather than only the passed view. The drawing
     * cache is copied with createBitmap before the cache is switched off, because switching it off
     * releases the cached bitmap the copy is made from.
     */
    public Bitmap getScreenShot(View view) {
        View screenView = view.getRootView();
        screenView.setDrawingCacheEnabled(true);
        Bitmap bitmap = Bitmap.createBitmap(screenView.getDrawingCache());
        screenView.setDrawingCacheEnabled(false);
        return bitmap;
    }

    /**
     * Writes the bitmap as a PNG under a Screenshots folder in the app's external cache. The
     * permission request made first does not wait for an answer, and the check after it is only
     * logged. Returns null when the folder cannot be made; the file is still returned when a write
     * exception is caught and printed.
     */
    public File store(Bitmap bm, String fileName) {
        showWriteExternalStoragePermission();
        int hasWriteExternalStoragePermission = ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Log.d("share", "" + hasWriteExternalStoragePermission);

        File dir = new File(getApplicationContext().getExternalCacheDir(), "Screenshots");

        if (!dir.exists()) {
            if (!dir.mkdirs()) {
                Toast.makeText(getApplicationContext(), "cannot create directory" + dir.getAbsolutePath(), Toast.LENGTH_SHORT).show();
                return null;
            }
        }
        File file = new File(dir, fileName);
        try {
            FileOutputStream fOut = new FileOutputStream(file);
            // PNG is lossless, so compress() ignores the quality value 85.
            bm.compress(Bitmap.CompressFormat.PNG, 85, fOut);
            fOut.flush();
            fOut.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return file;
    }

    /**
     * When WRITE_EXTERNAL_STORAGE is not granted, asks for it with request code 1. If the system
     * says a rationale should be shown, an explanation dialog comes first, and its OK button makes
     * the request.
     */
    private void showWriteExternalStoragePermission() {
        int permissionCheck = ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            Log.d("share", "permission didn't granted");
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                showExplanation("Permission Needed", "Rationale",
                        Manifest.permission.WRITE_EXTERNAL_STORAGE, 1);

            } else {

                requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, 1);

            }

        } else {
            Log.d("share", "Permission (already) Granted!");
        }
    }

    private void showExplanation(String title, String message,
                                 final String permission, final int permissionRequestCode) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        requestPermission(permission, permissionRequestCode);
                    }
                });
        builder.create().show();
    }

    private void requestPermission(String permissionName, int permissionRequestCode) {
        ActivityCompat.requestPermissions(this,
                new String[]{permissionName}, permissionRequestCode);
    }

    /**
     * Shares through ACTION_SEND with a file Uri, an empty subject and empty text, inside a
     * chooser; if no app can handle it, a toast says so.
     */
    private void shareImage(File file) {
        Uri uri = Uri.fromFile(file);
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_SUBJECT, "");
        intent.putExtra(Intent.EXTRA_TEXT, "");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        try {
            startActivity(Intent.createChooser(intent, "Share Screenshot"));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getApplicationContext(), "No App Available", Toast.LENGTH_SHORT).show();
        }
    }

}
