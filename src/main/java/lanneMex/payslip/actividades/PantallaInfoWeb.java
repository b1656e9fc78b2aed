/*
 * Shows a company web page or a PDF in a WebView, chosen by an integer intent extra and the
 * device's display language. PDF addresses are prefixed with the Google Docs viewer so the WebView
 * can render them, and links open inside the same view. The back key steps through the WebView
 * history before leaving the screen.
 */
package lanneMex.payslip.actividades;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Locale;

public class PantallaInfoWeb extends Activity {
	
    
	private WebView vistaWeb; 
	/**
	 * Stays 0 if the intent carries no extra, because the field's own default is passed as the
	 * fallback.
	 */
	private int urlConexion; 
	
	private String texto_web_AbrirPDFWeb = "https://docs.google.com/gview?embedded=true&url=";
	
	
	/** Called when the activity is first created. */
@Override
 public void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		setContentView( R.layout.vistaweb ); 
		
		get_DatosIntent();
		
		get_vistas();
		inicializar_variables();
		
		set_Web();
 } 


private void get_DatosIntent  ( ) { 
	Intent intent = getIntent();
	
	urlConexion = intent.getIntExtra( getResources().getString(R.string.KeyIntent_Web_URL) , 
																urlConexion );
}

private void get_vistas ( ) { 
	vistaWeb =  (WebView) findViewById(R.id.webViewInfoProvide); 
}

private void inicializar_variables ( ) {
	// JavaScript is enabled for the embedded PDF viewer.
	vistaWeb.getSettings().setJavaScriptEnabled(true); 
	vistaWeb.setWebViewClient(new webViewClient());
}

// 0: web de la empresa, 1: PDF de informacion, 2: PDF de payslip
private void set_Web ( ) {   
	String myURL = ""; 
	
	// Only an English display language picks the EN addresses; every other language gets the ES
	// ones. A value other than 0, 1 or 2 leaves myURL empty.
	if ( Locale.getDefault().getDisplayLanguage().equals( Locale.ENGLISH.getDisplayLanguage() ) ) {
		switch ( urlConexion ) {
			case 0:
				myURL = getResources().getString( R.string.web_urlProvideEN );
				break;
				
			case 1:	
				myURL = texto_web_AbrirPDFWeb + getResources().getString( R.string.web_urlInfoProvideEN );
				break;
				
			case 2: 
				myURL = texto_web_AbrirPDFWeb + getResources().getString( R.string.web_urlPayslipEN );
				break;
		} 
	}
	else {
		switch ( urlConexion ) {
			case 0:
				myURL = getResources().getString( R.string.web_urlProvideES );
				break;
				
			case 1:
				myURL = texto_web_AbrirPDFWeb + getResources().getString( R.string.web_urlInfoProvideES );
				break;
					
			case 2: 
				myURL = texto_web_AbrirPDFWeb + getResources().getString( R.string.web_urlPayslipES );
				break;
		}
	}	
	vistaWeb.loadUrl( myURL );
 }
	
@Override
public boolean onKeyDown( int keyCode, KeyEvent event ) {
		boolean resultado; 
		
		// The key is handled here only while the WebView has history; otherwise the default
		// handling closes the screen.
		if ( (keyCode == KeyEvent.KEYCODE_BACK) && vistaWeb.canGoBack() ) {
			vistaWeb.goBack();
			resultado = true;
		}
		else resultado = super.onKeyDown( keyCode, event );
		
		return resultado;
}

private class webViewClient extends WebViewClient {
  
	@Override
	public boolean shouldOverrideUrlLoading( WebView view, String url ) {
	        // Loading the URL here and returning true keeps followed links inside this WebView
	        // instead of an external browser.
	        view.loadUrl( url ); 
		    return true;
	}
}

 
  
 }
