/*
 * Displays an explanation of statistical power in a WebView, choosing English or Spanish text and
 * title from the language stored in Settings. onCreate wraps the chosen fragment in a fixed HTML
 * page whose paragraph style takes the user's font size, then loads it with the app's asset folder
 * as base URL; pressing back closes the screen.
 */
package com.talvafen.shouldibelieveitornot;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;

public class Explain extends AppCompatActivity {

    private WebView webView;
    /**
     * Escaped double quotes end up as plain quotes in the HTML; the only markup here is <br />
     * line breaks.
     */
    private String content_en = "<br />Power is a statistical concept. For the question \"Is this intervention effective for treating this condition?\",  the power is the probability that the trial will correctly identify a treatment that works. The higher the power the less likely we are to miss effective treatments.<br /><br />In statistical parlance, power is the probability that a trial will correctly reject the null hypothesis (H0) when the alternative hypothesis (H1) is true.<br /><br />The best way to find out if a treatment works is to use a randomized controlled trial as this helps minimise bias. A randomized controlled trial can therefore be conceived of as a diagnostic test of whether a treatment truly works or not. The power is the sensitivity of the trial - the ability to detect an effective treatment. Power is the probability that when a treatment is effective the trial will obtain a positive result.<br /><br />";
    private String title_en = "What is power?";
    /**
     * Unlike the English text this one has no leading <br />, so it starts flush with the top
     * paragraph margin.
     */
    private String content_sp = "Poder es la probabilidad de que el estudio detecte una relación verdadera.<br /><br />Poder es un concepto estadístico. En la pregunta \"¿Es esta intervención eficaz para tratar esta enfermedad?\" (donde la respuesta es Sí, No o No sé), poder es la probabilidad de que el ensayo concluya que el tratamiento sí es eficaz cuando el tratamiento lo es realmente.<br /><br />En términos estadísticos, poder es la probabilidad de que el ensayo rechace correctamente la hipótesis nula (H 0 ) cuando la hipótesis alternativa (H 1 ) es la cierta.<br /><br />La mejor forma de evaluar si un tratamiento funciona es diseñar un ensayo clínico aleatorizado porque ayuda a minimizar los sesgos. Un ensayo clínico puede ser visto como una prueba diagnóstica de si el tratamiento funciona o no. El poder es la sensibilidad del ensayo, es decir la capacidad de detectar tratamientos eficaces. Es la probabilidad de que el ensayo muestre un resultado positivo cuando el tratamiento es eficaz.";
    private String title_sp = "¿Qué es poder?";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popup);
        webView = (WebView) findViewById(R.id.popupWebView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        // Read on every creation, so a changed setting shows the next time this screen opens.
        float fontsize = Settings.getCurrentFontSize(getApplicationContext());
        String content;
        // Any language value other than "eng" shows the Spanish text.
        if (Settings.getCurrentLang(getApplicationContext()).equals("eng")){
            content = this.content_en;
            this.setTitle(title_en);
        }
        else{
            content = this.content_sp;
            this.setTitle(title_sp);
        }
        // The relative font path only resolves because of the base URL passed below; the 32px
        // margins apply to the single wrapping <p>.
        String Html = "<html><head><style>@font-face {    font-family: 'MyFont';    src: url('fonts/LeelawUI.ttf')}body {    background-color: #fefdf4;}h1 {    color: white;    text-align: center;}p {    margin-top: 32px;    margin-right: 32px;    margin-left: 32px;    font-family: 'MyFont';    font-size: "+ fontsize +"px;}</style></head><body><p>"+content +
                "</p></body></html>";
        // "utf-8" is needed for the accented Spanish characters to display correctly.
        webView.loadDataWithBaseURL("file:///android_asset/", Html,"text/html","utf-8",null);
    }

    /**
     * Closes this activity after the default back handling.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
