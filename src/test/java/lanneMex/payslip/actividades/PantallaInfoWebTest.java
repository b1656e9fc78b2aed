/*
 * Checks that the info button on the login opens PantallaInfoWeb on the company web page in the
 * Spanish locale. It also checks that the back key walks the WebView history before it closes the
 * screen. The same intent is then reused with a payslip key to check which URL that page loads.
 * ShadowWebView records the loaded URL, the history entries and the goBack calls that the test
 * asserts on.
 */
package lanneMex.payslip.actividades;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class PantallaInfoWebTest {

	/**
	 * Both key-down and key-up are dispatched, so the screen sees a full press whichever half it
	 * handles. The looper is then drained.
	 */
	static void pulsarAtras(PantallaInfoWeb pantalla) {
		pantalla.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		pantalla.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	@Config(qualifiers = "es")
	public void muestraLaWebDeLaEmpresaYRetrocedeEnElHistorial() {
		PantallaLogon logon = Robolectric.setupActivity(PantallaLogon.class);
		logon.findViewById(R.id.btnInfoProvide).performClick();
		Intent intent = shadowOf(logon).getNextStartedActivity();
		assertEquals(PantallaInfoWeb.class.getName(), intent.getComponent().getClassName());
		PantallaInfoWeb pantalla = Robolectric.buildActivity(PantallaInfoWeb.class, intent).setup().get();
		ShadowWebView web = shadowOf((WebView) pantalla.findViewById(R.id.webViewInfoProvide));
		// The "es" qualifier makes the screen pick the Spanish URL resource.
		assertEquals(pantalla.getString(R.string.web_urlProvideES), web.getLastLoadedUrl());

		// With two history entries, the first back press is expected to call goBack once and keep
		// the screen open.
		web.pushEntryToHistory(web.getLastLoadedUrl());
		web.pushEntryToHistory(pantalla.getString(R.string.web_urlInfoProvideES));
		pulsarAtras(pantalla);
		assertEquals(1, web.getGoBackInvocations());
		assertFalse(pantalla.isFinishing());
		// The second back press is expected to finish the screen.
		pulsarAtras(pantalla);
		assertTrue(pantalla.isFinishing());

		// A second screen is built with the web key set to the payslip value. Its URL is expected
		// to be the Spanish payslip address placed after the embedded viewer prefix.
		intent.putExtra(pantalla.getString(R.string.KeyIntent_Web_URL), pantalla.getResources().getInteger(R.integer.keyNum_web_Payslip));
		pantalla = Robolectric.buildActivity(PantallaInfoWeb.class, intent).setup().get();
		assertEquals("https://docs.google.com/gview?embedded=true&url=" + pantalla.getString(R.string.web_urlPayslipES),
				shadowOf((WebView) pantalla.findViewById(R.id.webViewInfoProvide)).getLastLoadedUrl());
	}
}
