/*
 * Explains the p-value in a WebView, in English or Spanish according to the language stored in
 * Settings. onCreate picks the matching text and title, inserts the text into a fixed HTML
 * template that sets an asset font and the stored font size, and loads the page with the asset
 * folder as base URL. Back finishes the activity.
 */
package com.talvafen.shouldibelieveitornot;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;

public class PVExplain extends AppCompatActivity {

    private WebView webView;
    /**
     * '<' is written as &lt; so that "p<0.05" is not parsed as the start of an HTML tag. Keep this
     * escape in any edit.
     */
    private String content_en = "<br />The p-value gives the probability of obtaining the observed, or an even bigger, treatment effect by chance when a treatment is ineffective.<br /><br />Probability is expressed as a number between 0 and 1, where 0 means absolutely impossible and 1 means absolutely certain. A probability of 0.5 means that it will happen half the time, such as tossing a coin and it coming up tails. A probability of 0.05 means that it will happen 1 in every 20 times.<br /><br />Findings of a study are often said to be \"statistically significant\" when p&lt;0.05.<br /><br />p&lt;0.05 is often, incorrectly, interpreted as implying that there is a less than 5% chance of it being wrong. This app is designed to show you how often you would be right and how often you would be misled in believing a result where p&lt;0.05.<br /><br />";
    /**
     * Set as the window title through setTitle, so it is plain text and needs no escaping.
     */
    private String title_en = "P-Value threshold";
    /**
     * The same &lt; escaping applies here. The curly quotes and accents rely on the "utf-8"
     * encoding passed to loadDataWithBaseURL.
     */
    private String content_sp = "<br />El valor p se define como la probabilidad de obtener un resultado igual o “más extremo” que el observado cuando, realmente, no hay razón para ello (es decir, cuando la hipótesis nula es cierta)<br /><br />La probabilidad se expresa como un número entre 0 y 1, donde 0 significa que es imposible que ocurra y 1 significa que ocurrirá con total certeza. Una probabilidad de 0,5 significa que ocurrirá la mitad de las veces, como si tiráramos una moneda al aire. Una probabilidad de 0,05 significa que ocurrirá una vez de cada 20.<br /><br />Se dice que los resultados de un estudio son \"estadísticamente significativos\" cuando p&lt;0,05.<br /><br />Un valor p&lt;0,05 es interpretado a menudo erróneamente como una probabilidad menor del 5% de estar equivocado. Hemos diseñado este app para mostrarte cuántas veces aciertas y cuántas veces te equivocas cuando concluyes que hay eficacia por el hecho de tener una p&lt;0,05.<br /><br />";
    private String title_sp = "Valor p";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popup);
        // Requires a WebView with id popupWebView in the popup layout set just above.
        webView = (WebView) findViewById(R.id.popupWebView);
        webView.getSettings().setJavaScriptEnabled(true);
        // Built-in pinch zoom on, on-screen buttons hidden by the next line.
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        // Its float form goes into the CSS, e.g. 20.0 becomes "font-size: 20.0px;".
        float fontsize = Settings.getCurrentFontSize(getApplicationContext());
        String content;
        // Only "eng" selects English; any other stored value gets the Spanish text and title.
        if (Settings.getCurrentLang(getApplicationContext()).equals("eng")){
            content = this.content_en;
            this.setTitle(title_en);
        }
        else{
            content = this.content_sp;
            this.setTitle(title_sp);
        }
        // content and the font size are the only parts that vary; content is wrapped in one <p> so
        // the 32px side margins apply to all of it.
        String Html = "<html><head><style>@font-face {    font-family: 'MyFont';    src: url('fonts/LeelawUI.ttf')}body {    background-color: #fefdf4;}h1 {    color: white;    text-align: center;}p {    margin-top: 32px;    margin-right: 32px;    margin-left: 32px;    font-family: 'MyFont';    font-size: "+ fontsize +"px;}</style></head><body><p>"+content +
                "</p></body></html>";
        // The asset base URL makes the relative font path load from the app's assets.
        webView.loadDataWithBaseURL("file:///android_asset/", Html,"text/html","utf-8",null);
    }


    /**
     * Runs the default back handling, then finish() closes the screen.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
