/*
 * Covers three behaviours of the login screen: the WIFI offer when there is no network, and
 * switching WIFI off on exit. It also covers saving the SAP form name from the options menu, and
 * the confirmation asked before leaving. The shared helpers drain the main looper before reading
 * the latest dialog or after pressing a button, because dialogs and their handlers are posted.
 * Other test classes reuse ultimoDialogo and pulsar for the same reason.
 */
package lanneMex.payslip.actividades;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** Trabajos 2, 5 y 6 de la pantalla de login: WIFI, formulario SAP y salida. */
@RunWith(RobolectricTestRunner.class)
public class PantallaLogonOpcionesTest {

	static AlertDialog ultimoDialogo() {
		shadowOf(Looper.getMainLooper()).idle();
		// Returns only the most recently shown dialog, so callers must fetch it right after the
		// action that opens it.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static void pulsar(AlertDialog dialogo, int boton) {
		dialogo.getButton(boton).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Calls onKeyDown directly instead of dispatching the key, then returns the exit dialog it is
	 * expected to show.
	 */
	static AlertDialog pulsarAtras(PantallaLogon pantalla) {
		pantalla.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		return ultimoDialogo();
	}

	@Test
	public void sinRedOfreceLaWifiYAlSalirLaApaga() {
		Context app = RuntimeEnvironment.getApplication();
		// The WIFI network is reported as disconnected and WIFI as disabled before the login is
		// created, because the login checks this on start.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(
				ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
						ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		wifi.setWifiEnabled(false);

		PantallaLogon pantalla = Robolectric.setupActivity(PantallaLogon.class);
		AlertDialog dialogo = ultimoDialogo();
		assertEquals(pantalla.getString(R.string.adv_internet_ventana_ConexionWIFI), shadowOf(dialogo).getMessage());
		// Accepting turns WIFI on and shows the "connecting" toast.
		pulsar(dialogo, AlertDialog.BUTTON_POSITIVE);
		assertTrue(wifi.isWifiEnabled());
		assertEquals(pantalla.getString(R.string.msg_internet_ConectandoWIFI), ShadowToast.getTextOfLatestToast());

		// Confirming exit is expected to turn WIFI back off and finish the screen.
		pulsar(pulsarAtras(pantalla), AlertDialog.BUTTON_POSITIVE);
		assertFalse(wifi.isWifiEnabled());
		assertTrue(pantalla.isFinishing());
	}

	@Test
	public void guardaElFormularioSAPSoloConLaLongitudCorrecta() {
		PantallaLogon pantalla = Robolectric.setupActivity(PantallaLogon.class);
		// "ZPAYSLIP01" has 10 characters and is accepted, while "CORTO" has 5 and is rejected with
		// the format warning.
		String[] formularios = {"ZPAYSLIP01", "CORTO"};
		String[] mensajes = {pantalla.getString(R.string.msg_configuracion_Guardada),
				pantalla.getString(R.string.adv_configuracion_FormatoIncorrecto)};
		String esperado = pantalla.getString(R.string.clave_PaylistVariante);
		for (int i = 0; i < 2; i++) {
			shadowOf(pantalla).clickMenuItem(R.id.menu_configuracion);
			AlertDialog dialogo = ultimoDialogo();
			EditText formulario = (EditText) dialogo.findViewById(R.id.textoConfiguracionFormularioSAP);
			assertEquals(esperado, formulario.getText().toString());
			formulario.setText(formularios[i]);
			dialogo.findViewById(R.id.btnConfiguracionFormularioSAPGuardar).performClick();
			assertEquals(mensajes[i], ShadowToast.getTextOfLatestToast());
			// After the first pass, the field must show the saved value. The rejected "CORTO" must
			// not replace it, so the final reopen still expects "ZPAYSLIP01".
			esperado = formularios[0];
		}
		shadowOf(pantalla).clickMenuItem(R.id.menu_configuracion);
		assertEquals(esperado, ((EditText) ultimoDialogo().findViewById(R.id.textoConfiguracionFormularioSAP)).getText().toString());
	}

	@Test
	public void atrasPreguntaAntesDeSalir() {
		PantallaLogon pantalla = Robolectric.setupActivity(PantallaLogon.class);
		AlertDialog dialogo = pulsarAtras(pantalla);
		assertEquals(pantalla.getString(R.string.adv_SalirAplicacion), shadowOf(dialogo).getMessage());
		// The negative button only closes the dialog and leaves the screen open.
		pulsar(dialogo, AlertDialog.BUTTON_NEGATIVE);
		assertFalse(dialogo.isShowing());
		assertFalse(pantalla.isFinishing());
		pulsar(pulsarAtras(pantalla), AlertDialog.BUTTON_POSITIVE);
		assertTrue(pantalla.isFinishing());
	}
}
