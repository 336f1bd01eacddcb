/*
 * Shows the calculator's limitations text in a WebView, in English or in Spanish depending on the
 * language code from Settings. onCreate selects the text and window title, embeds the text in an
 * HTML template with an asset font and the user's font size, and loads it against the
 * android_asset base URL. The page holds no links or script of its own; back closes the activity.
 */
package com.talvafen.shouldibelieveitornot;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;

public class Limit extends AppCompatActivity {

    /**
     * Assigned once in onCreate and used only there.
     */
    private WebView webView;
    /**
     * The bold "Prior Probability" reference is plain text, not a link. The whole string is
     * inserted as HTML, so a literal '<' in new wording would need to be written as &lt;.
     */
    private String content_en = "<br />This calculator looks at the effect of random error only, that is, it tells you the number of times you will be wrong simply due to chance if you believe a positive result at a particular p-value threshold.<br /><br />However there are many other reasons a trial might conclude that a treatment works when it doesn't - it may have been designed, conducted, analysed or reported in a biased way. Empirical evidence shows that such biases tend to overestimate a treatment's effectiveness. This calculator does not take into account such biases and systematic errors. Therefore, the percentage right and percentage wrong figures shown represent the best case scenario since they assume that there is no underlying systematic error.<br /><br />Another limitation of the calculator is that you need to input a sensible estimate of the prior probability that a treatment is effective. Most doctors, allied health professionals and health researchers systematically overestimate the likelihood of a treatment working. If you put in too high a prior probability that the treatment works, you will underestimate the likelihood that you are wrong when you believe a positive result at the p-value threshold chosen. See <b>Prior Probability</b> for more information.<br /><br />";
    private String title_en = "Limitations";
    /**
     * Spanish text; it ends without the trailing <br /><br /> the English text has, so the last
     * line sits closer to the end of the page.
     */
    private String content_sp = "<br />Esta calculadora examina solamente el efecto del error aleatorio, es decir, indica el número de veces que te equivocarás simplemente por azar si te crees un resultado positivo en un determinado valor de p.<br /><br />Sin embargo, hay muchas otras razones por las que un ensayo podría concluir que un tratamiento funciona cuando no lo hace - puede haber sido diseñado, conducido, analizado o informado de manera sesgada. La evidencia empírica muestra que estos sesgos tienden a sobrestimar la efectividad del tratamiento. Esta calculadora no tiene en cuenta tales sesgos o errores sistemáticos. Por lo tanto, los porcentajes de Cierto de Falso mostrados representan el mejor escenario ya que asumen que no hay error sistemático subyacente.<br /><br />Otra limitación de la calculadora es que necesitas introducir una estimación razonable de la probabilidad previa de que un tratamiento es efectivo. La mayoría de los médicos, los profesionales de la salud y los investigadores de la salud sistemáticamente sobreestiman la probabilidad de que un tratamiento sea eficaz. Si pones una probabilidad a priori demasiado alta de que el tratamiento funciona, subestimarás la probabilidad de que estés equivocado cuando crees un resultado positivo en el valor-p elegido. Consulta <b>probabilidad a priori</b> para obtener más información.";
    private String title_sp = "Limitaciones";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popup);
        // The popup layout must contain a WebView with id popupWebView, or the cast and settings
        // calls below fail.
        webView = (WebView) findViewById(R.id.popupWebView);
        webView.getSettings().setJavaScriptEnabled(true);
        // Pinch zoom is enabled while the on-screen zoom buttons are hidden by the next line.
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        // Concatenated into the CSS as text, so 16.5 gives "font-size: 16.5px;".
        float fontsize = Settings.getCurrentFontSize(getApplicationContext());
        String content;
        // Exact match on "eng"; every other value selects the Spanish pair, so adding a language
        // needs another branch here.
        if (Settings.getCurrentLang(getApplicationContext()).equals("eng")){
            content = this.content_en;
            this.setTitle(title_en);
        }
        else{
            content = this.content_sp;
            this.setTitle(title_sp);
        }
        // content is inserted without escaping, so it must already be valid HTML inside a <p>;
        // block elements in it would close that paragraph early.
        String Html = "<html><head><style>@font-face {    font-family: 'MyFont';    src: url('fonts/LeelawUI.ttf')}body {    background-color: #fefdf4;}h1 {    color: white;    text-align: center;}p {    margin-top: 32px;    margin-right: 32px;    margin-left: 32px;    font-family: 'MyFont';    font-size: "+ fontsize +"px;}</style></head><body><p>"+content +
                "</p></body></html>";
        webView.loadDataWithBaseURL("file:///android_asset/", Html,"text/html","utf-8",null);
    }


    /**
     * Closes the screen after the default back handling.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
