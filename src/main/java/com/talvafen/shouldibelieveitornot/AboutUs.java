/*
 * Shows a credits screen in a WebView, in English or Spanish. onCreate reads the font size and
 * language from Settings, picks the matching text and window title, and builds one HTML page whose
 * CSS carries that font size. Three bundled drawables are decoded and turned by getImageURL into
 * PNG data URIs, which replace the brace placeholders in the page before it loads, so the images
 * are embedded in the page text itself. Pressing back ends the activity.
 */
package com.talvafen.shouldibelieveitornot;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.webkit.WebView;

import java.io.ByteArrayOutputStream;

public class AboutUs extends AppCompatActivity {

    private WebView webView;
    /**
     * HTML fragment placed verbatim inside a <p>, so its tags are rendered rather than shown as
     * text.
     */
    private String content_en = "<br /><b><i>The Should I believe it?</i></b> app was conceived by Dr Jane Roe, Director of ThinkWell and Professor of Public Health, City, University of London. It was designed and tested by Dr Roe and Dr John Q.  Doe, Clinical Epidemiology Unit, Donostia University Hospital, Spain.<br /><br />";
    private String title_en = "Should I believe it?";
    private String content_sp = "<br />El app <b><i>¿Me Lo Creo?</i></b> fue concebida por la Dra. Jane Roe, Director of ThinkWell y Professor of Public Health, City, University of London. Fué diseñada y probada por la Dra Roe y el Dr John Q. Doe, Unidad de Epidemiología Clínica, Hospital Universitario Donostia, San Sebastian, España.\n<br /><br />";
    private String title_sp = "¿Me Lo Creo?";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popup);
        webView = (WebView) findViewById(R.id.popupWebView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        // The float is concatenated straight into the CSS, so a value of 18.0 becomes "font-size:
        // 18.0px;".
        float fontsize = Settings.getCurrentFontSize(getApplicationContext());
        String content;
        // Only the exact code "eng" picks English; every other language value falls through to the
        // Spanish text and title.
        if (Settings.getCurrentLang(getApplicationContext()).equals("eng")){
            content = this.content_en;
            this.setTitle(title_en);
        }
        else{
            content = this.content_sp;
            this.setTitle(title_sp);
        }

        // Here the font uses an absolute asset URL, and each image src is a placeholder token
        // filled in below.
        String customHtml = "<html><head><style>.centerImage{text-align:center;display:block;}@font-face {    font-family: MyFont;    src: url(\"file:///android_asset/fonts/LeelawUI.ttf\")}body {    background-color: #fefdf4;}h1 {    color: white;    text-align: center;}p {    margin-top: 32px;    margin-right: 32px;    margin-left: 32px;    font-family: MyFont;    font-size: "+ fontsize +"px;}</style></head><body><p>"+content+"" +
                "</p><p><a href=\"http://www.partner-one.example\"><center><img src='{THINKWELL}'style='width:55%;'></center></p><p><a href=\"http://www.partner-two.example\">" +
                "<center><img src='{CASPE}'style='width:35%;'></center></p><p><a href=\"http://www.partner-three.example/\">" +
                "<center><img src='{GAIRA}'style='width:15%;'></center></p></body></html>";

        Bitmap gaira_bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.gaira);
        Bitmap caspe_bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.logo_caspe_2);
        Bitmap thinkwell_bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.thinkwell_logo);

        String gaira_path = getImageURL(gaira_bitmap);
        String caspe_path = getImageURL(caspe_bitmap);
        String thinkwell_path = getImageURL(thinkwell_bitmap);

        // Base64 output and the data: prefix contain no braces, so one substitution cannot create
        // another placeholder and the order of the three replace calls does not matter.
        customHtml = customHtml.replace("{GAIRA}", gaira_path).replace("{CASPE}", caspe_path).replace("{THINKWELL}", thinkwell_path);

        // The asset base URL makes asset URLs in the page resolve against android_asset; "utf-8"
        // keeps the accented Spanish characters intact.
        webView.loadDataWithBaseURL("file:///android_asset/", customHtml,"text/html","utf-8",null);
    }

    /**
     * Encodes the whole bitmap as a PNG data URI; Base64 makes the text about four thirds the size
     * of the PNG bytes.
     */
    private String getImageURL(Bitmap bitmap) {
        // Convert the bitmap in a base64 encoded String:
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 has no effect on the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
        String imgageBase64 = Base64.encodeToString(byteArrayOutputStream.toByteArray(), Base64.DEFAULT);
        // Wrap it as a PNG data URI
        String image = "data:image/png;base64," + imgageBase64;

        return image;
    }

    /**
     * finish() after the default back handling closes this screen.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
