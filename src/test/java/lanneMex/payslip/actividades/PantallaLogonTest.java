/*
 * Tests the login screen against a SapStandIn server started on a free port before each test and
 * stopped after it. The tests check the spinner of a fresh database, a successful login that
 * starts PantallaNominas and fills Conexion_Seleccionada, and the demo connection's locked fields.
 * They also check the message given for each login failure, including a server that never answers.
 * Each login goes through Pruebas.login with a condition, which marks when the background work has
 * finished.
 */
package lanneMex.payslip.actividades;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.util.Base64;
import android.widget.EditText;
import android.widget.Spinner;

import java.net.ServerSocket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.ksoap2.transport.HttpTransportSE;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import lanneMex.payslip.conexiones.Conexion_Seleccionada;
import sapstub.SapStandIn;

@RunWith(RobolectricTestRunner.class)
public class PantallaLogonTest {

	private SapStandIn sap;

	@Before
	public void arrancarSap() throws Exception {
		// Port 0 lets the system choose a free port, which the tests read back with getPort.
		sap = SapStandIn.start(0, true);
	}

	@After
	public void pararSap() {
		sap.stop();
	}

	@Test
	public void arrancaConLasConexionesDeLaBaseDeDatos() {
		PantallaLogon pantalla = Robolectric.setupActivity(PantallaLogon.class);
		shadowOf(Looper.getMainLooper()).idle();

		Spinner conexiones = (Spinner) pantalla.findViewById(R.id.spnLoginConexiones);
		// A fresh database holds only DEMO, so the spinner shows it plus the connection-management
		// entry, with DEMO selected.
		assertEquals(2, conexiones.getCount());
		assertEquals("DEMO - Sistema de demostración", conexiones.getItemAtPosition(0));
		assertEquals(pantalla.getString(R.string.texto_spn_gestionConexiones), conexiones.getItemAtPosition(1));
		assertEquals(0, conexiones.getSelectedItemPosition());
		assertEquals(pantalla.getString(R.string.clave_conexionDemo_Usuario),
				((EditText) pantalla.findViewById(R.id.textoLoginUsuario)).getText().toString());
	}

	@Test
	public void elLoginCorrectoAbreLasNominas() throws Exception {
		Pruebas.conexionLocal("DES", sap.getPort());
		PantallaLogon pantalla = Pruebas.abrirLogon("DES");
		// The login has finished once the screen has queued its next activity.
		Pruebas.login(pantalla, "JPEREZ", "secreto1", () -> shadowOf(pantalla).peekNextStartedActivity() != null);

		Intent siguiente = shadowOf(pantalla).getNextStartedActivity();
		assertEquals(PantallaNominas.class.getName(), siguiente.getComponent().getClassName());
		Conexion_Seleccionada conexion = Conexion_Seleccionada.getInstance();
		assertEquals("JPEREZ", conexion.getUser());
		// The stored credential is an HTTP Basic header of "user:password" encoded in Base64
		// without line breaks.
		assertEquals("Basic " + Base64.encodeToString("JPEREZ:secreto1".getBytes(), Base64.NO_WRAP),
				conexion.getAutentificacionSAP().get(0).getValue());
		// Parsing through Integer.valueOf makes a zero-padded stored port compare equal to the
		// server's port.
		assertEquals(String.valueOf(sap.getPort()), String.valueOf(Integer.valueOf(conexion.getConexion().get_Puerto())));
	}

	@Test
	public void laDemoRellenaYBloqueaLosCamposYEntraConElUsuarioDemo() throws Exception {
		Pruebas.conexionLocal("DEMO", sap.getPort());
		PantallaLogon pantalla = Pruebas.abrirLogon("DEMO");
		EditText usuario = (EditText) pantalla.findViewById(R.id.textoLoginUsuario);
		EditText clave = (EditText) pantalla.findViewById(R.id.textoLoginPassword);
		assertEquals("demo", usuario.getText().toString());
		assertEquals("demo", clave.getText().toString());
		// Both demo fields are prefilled with "demo" and disabled.
		assertFalse(usuario.isEnabled() || clave.isEnabled());

		// Null is passed for both credentials, so the login goes ahead with the prefilled demo
		// values.
		Pruebas.login(pantalla, null, null, () -> shadowOf(pantalla).peekNextStartedActivity() != null);
		assertEquals(PantallaNominas.class.getName(),
				shadowOf(pantalla).getNextStartedActivity().getComponent().getClassName());
		assertEquals(pantalla.getString(R.string.clave_conexionDemo_User), Conexion_Seleccionada.getInstance().getUser());
	}

	@Test
	public void losErroresDelLoginDanSuMensaje() throws Exception {
		Pruebas.conexionLocal("DES", sap.getPort());
		PantallaLogon pantalla = Pruebas.abrirLogon("DES");
		// Empty fields are rejected before any request is sent, so there is nothing to wait for.
		Pruebas.login(pantalla, "", "x", () -> true);
		assertEquals(pantalla.getString(R.string.adv_login_User), ShadowToast.getTextOfLatestToast());
		Pruebas.login(pantalla, "JPEREZ", "", () -> true);
		assertEquals(pantalla.getString(R.string.adv_login_Pass), ShadowToast.getTextOfLatestToast());
		// The two warnings above and this error make three toasts, and the condition waits for the
		// third.
		Pruebas.login(pantalla, "JPEREZ", "mala", () -> ShadowToast.shownToastCount() == 3);
		assertEquals(pantalla.getString(R.string.error_Login_Login), ShadowToast.getTextOfLatestToast());

		// Un servidor que acepta la conexión y nunca contesta.
		int limite = HttpTransportSE.TIMEOUT;
		// The socket accepts connections but never answers, so the request can only end by
		// timeout. The timeout is lowered to 500 ms to keep the test short.
		try (ServerSocket mudo = new ServerSocket(0)) {
			HttpTransportSE.TIMEOUT = 500;
			Pruebas.conexionLocal("MUDO", mudo.getLocalPort());
			PantallaLogon otra = Pruebas.abrirLogon("MUDO");
			// The toast count is taken first so the wait reacts only to a new toast.
			int antes = ShadowToast.shownToastCount();
			Pruebas.login(otra, "JPEREZ", "secreto1", () -> ShadowToast.shownToastCount() > antes);
			assertEquals(otra.getString(R.string.error_login_timeout), ShadowToast.getTextOfLatestToast());
		} finally {
			// HttpTransportSE.TIMEOUT is a static field shared by every test, so it is restored
			// even when an assertion fails.
			HttpTransportSE.TIMEOUT = limite;
		}
	}
}
