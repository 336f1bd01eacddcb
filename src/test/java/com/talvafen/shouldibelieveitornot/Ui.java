package com.talvafen.shouldibelieveitornot;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Editable;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Drives the app the way a user does: from the launcher, through its views. */
final class Ui {

    private Ui() {
    }

    /** Starts the manifest's MAIN/LAUNCHER activity. */
    static ActivityController<? extends CalculationPageActivity> launch() throws ClassNotFoundException {
        Context context = RuntimeEnvironment.getApplication();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        String name = context.getPackageManager().resolveActivity(launcher, 0).activityInfo.name;
        return Robolectric.buildActivity(
                Class.forName(name).asSubclass(CalculationPageActivity.class), launcher).setup();
    }

    /** Opens the activity that {@code from} started last. */
    static Activity next(Activity from) throws ClassNotFoundException {
        Intent intent = shadowOf(from).getNextStartedActivity();
        Class<? extends Activity> type =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Leaves a screen and comes back to it, as Back from the screen it opened does. */
    static void comeBack(ActivityController<?> controller) {
        controller.pause().stop().restart().start().resume();
    }

    /** Clears the field and types the text one key at a time. */
    static void type(EditText field, String text) {
        field.requestFocus();
        field.getText().clear();
        for (char c : text.toCharArray()) {
            field.getText().append(c);
        }
    }

    /** In a comma locale a user can delete all but the decimal comma. */
    static void leaveOnlyTheComma(EditText field) {
        field.requestFocus();
        Editable text = field.getText();
        int comma = text.toString().indexOf(',');
        text.delete(comma + 1, text.length());
        text.delete(0, comma);
    }

    static void touch(View view, int action, float x) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, view.getHeight() / 2f, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Touches the bar where the given progress lies and lets go there. */
    static void drag(SeekBar bar, int progress) {
        float x = bar.getPaddingLeft()
                + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * progress / (float) bar.getMax();
        touch(bar, MotionEvent.ACTION_DOWN, x);
        touch(bar, MotionEvent.ACTION_UP, x);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The part of an info text that is shown in grey. */
    static String greyPart(Activity activity, int id) {
        Spanned info = (Spanned) ((TextView) activity.findViewById(id)).getText();
        ForegroundColorSpan span = info.getSpans(0, info.length(), ForegroundColorSpan.class)[0];
        assertEquals(Color.GRAY, span.getForegroundColor());
        return info.subSequence(info.getSpanStart(span), info.getSpanEnd(span)).toString();
    }

    /** The HTML that a help page loaded into its WebView. */
    static String page(Activity activity) {
        return shadowOf((WebView) activity.findViewById(R.id.popupWebView)).getLastLoadDataWithBaseURL().data;
    }
}
