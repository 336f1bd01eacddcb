/*
 * Shows an explanatory page about the app in a WebView, in the language and font size stored by
 * Settings. onCreate picks the English or Spanish HTML body and title. It wraps the body in a page
 * whose style embeds the stored font size and a font from the app assets. It then loads the page
 * with the assets folder as base URL so the relative font path resolves.
 */
package com.talvafen.shouldibelieveitornot;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;

public class ShouldI extends AppCompatActivity {

    private WebView webView;

    /**
     * Inserted into HTML unescaped, so markup stays valid only with entities such as &lt;.
     */
    private String content_en = "<br /><b><i>Should I Believe It?</i></b> is an app that shows you how often you will be right" +
            " or wrong if you decide to believe a treatment works based on the results of a trial that shows a statistically" +
            " significant treatment effect. It illustrates how our error rate varies with different cut off points for statistical" +
            " significance (p-value threshold) and different prior probabilities about how likely the treatment is to be effective." +
            "<br /><br />The app also lets you back calculate the p-value threshold you would need to be able to" +
            " conclude, with a specific degree of confidence, that a treatment is effective. The purpose of the app is to" +
            " help users draw sensible conclusions from the results of studies." +
            "<br /><br />Example of interpreting the results of a single randomized controlled trial (RCT):<br /><br />" +
            "You want to know whether an herbal treatment for insomnia works. You find only one trial that has tested this" +
            " treatment. It is of high quality and had a power of 0.80. From trials of other herbal treatments you estimate" +
            " that only about 1 in 20 are effective. This single RCT shows the herb is both clinically and statistically" +
            " significantly better than placebo (P&lt;0.05). What would you conclude? If you conclude the treatment works," +
            " you would be wrong more often than you are right! (Put the figures into the app to find out just how often you" +
            " would be wrong!)<br /><br /><br />";
    /**
     * Chosen whenever the stored language is not exactly eng; accented letters are written as Java
     * Unicode escapes and reach the WebView as UTF-8.
     */
    private String content_sp = "<br /><b><i>\u00bfMe Lo Creo?</i></b> es un app que muestra" +
            " cu\u00e1n a menudo est\u00e1s en lo cierto si crees en la eficacia de una intervenci\u00f3n bas\u00e1ndote" +
            " en un estudio cuyo resultado estad\u00edsticamente significativo sugiere eficacia. Ilustra c\u00f3mo" +
            " var\u00eda el error que cometemos al creer que existe eficacia con diferentes valores de p (valor-p)" +
            " y diferentes probabilidades a priori.<br /><br />El app permite tambi\u00e9n calcular qu\u00e9 valor de p" +
            " (valor-p) necesitar\u00edas establecer para ser capaz de concluir con un grado espec\u00edfico de confianza," +
            " que existe eficacia.<br /><br />El prop\u00f3sito de este app es que los usuarios saquen conclusiones" +
            " sensatas a partir de los resultados de los estudios.<br /><br />Ejemplo de c\u00f3mo interpretar los" +
            " resultados de un ensayo cl\u00ednico aleatorizado (ECA):<br /><br />Quieres saber si un tratamiento" +
            " con hierbas funciona para mejorar tu insomnio. Encuentras un ECA que ha evaluado este tratamiento." +
            " Es un ECA de calidad y tiene un poder estad\u00edstico de 0.80 (80%). Como t\u00fa has le\u00eddo muchos ensayos" +
            " con tratamientos con hierbas, sabes que en general s\u00f3lo uno de cada 20 tratamientos funciona." +
            " Este ECA muestra que esta hierba es tanto cl\u00ednicamente como estad\u00edsticamente superior al placebo" +
            " (p&lt;0,05). \u00bfQu\u00e9 concluir\u00edas t\u00fa? Si concluyeras que el tratamiento funciona, \u00a1estar\u00edas equivocado" +
            " muchas m\u00e1s veces que acertado! (Introduce los n\u00fameros en el app para saber cu\u00e1n a menudo te equivocas)" +
            "<br /><br /><br />";

    // For globalization activities
    private String title_en = "Should I Believe It?";
    /**
     * Set together with the Spanish body; the English pair is used only when the language is
     * exactly eng.
     */
    private String title_sp = "\u00bfMe Lo Creo?";


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.popup);

        webView = (WebView) findViewById(R.id.popupWebView);
        webView.getSettings().setJavaScriptEnabled(true);
        // Pinch zoom is enabled while the on-screen zoom buttons stay hidden.
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);

        // The stored size goes into the CSS as a float in px, so the default 12 becomes 12.0px.
        float fontsize = Settings.getCurrentFontSize(getApplicationContext());
        String lang = Settings.getCurrentLang(getApplicationContext());
        String content;

        if (lang.equals("eng")) {
            content = content_en;
            setTitle(title_en);
        } else {
            content = content_sp;
            setTitle(title_sp);
        }

        // The @font-face url is relative and resolves only against the base URL passed to
        // loadDataWithBaseURL. The font-family and font-size rules style the single paragraph that
        // wraps the content.
        String customHtml = "<html><head><style>@font-face {" +
                "    font-family: 'MyFont';" +
                "    src: url('fonts/LeelawUI.ttf')}" +
                "body {" +
                "    background-color: #fefdf4;" +
                "}" +
                "h1 {" +
                "    color: white;" +
                "    text-align: center;" +
                "}" +
                "p {" +
                "    margin-top: 32px;" +
                "    margin-right: 32px;" +
                "    margin-left: 32px;" +
                "    font-family: 'MyFont';" +
                "    font-size: " + fontsize + "px;" +
                "}" +
                "</style></head><body><p>" + content + "</p></body></html>";


        webView.loadDataWithBaseURL("file:///android_asset/", customHtml, "text/html", "utf-8", null);
    }

    @Override
    public void onBackPressed() {

        // Runs the base back handling, then calls finish explicitly, as Settings does.
        super.onBackPressed();

        this.finish();

        return;
    }

}
