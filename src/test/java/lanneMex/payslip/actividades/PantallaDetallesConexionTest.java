/*
 * Exercises the connection detail screen as reached from the login's connection manager. It
 * creates a connection, reopens it for editing, saves a change and deletes it, then checks that
 * each invalid field is rejected in turn. The helpers from PantallaGestionConexionesTest open each
 * screen from the intent that the previous screen started, and devolver hands the result back.
 * Every step therefore follows the same order: open, act, return. guardar fills fields by their
 * position in CAMPOS, so values must be passed in that order.
 */
package lanneMex.payslip.actividades;

import static lanneMex.payslip.actividades.PantallaGestionConexionesTest.abrir;
import static lanneMex.payslip.actividades.PantallaGestionConexionesTest.abrirGestor;
import static lanneMex.payslip.actividades.PantallaGestionConexionesTest.confirmarEliminar;
import static lanneMex.payslip.actividades.PantallaGestionConexionesTest.devolver;
import static lanneMex.payslip.actividades.PantallaGestionConexionesTest.elegir;
import static lanneMex.payslip.actividades.PantallaGestionConexionesTest.filas;
import static lanneMex.payslip.actividades.PantallaGestionConexionesTest.tocar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PantallaDetallesConexionTest {

	/**
	 * Field order is ID, description, mandante, port, host, and both tests index their value
	 * arrays by this position.
	 */
	static final int[] CAMPOS = {R.id.textoConexionEditarID, R.id.textoConexionEditarDescripcion,
			R.id.textoConexionEditarMandante, R.id.textoConexionEditarPuerto, R.id.textoConexionEditarHost};

	static PantallaDetallesConexion abrirCrear(PantallaGestionConexiones gestor) {
		assertTrue(gestor.findViewById(R.id.btnConexionesNueva).isEnabled());
		gestor.findViewById(R.id.btnConexionesNueva).performClick();
		return abrir(gestor, PantallaDetallesConexion.class);
	}

	/**
	 * Only the first valores.length fields are overwritten and the rest keep their text. The
	 * looper is drained after the click so the toast and any finish are visible to the caller.
	 */
	static void guardar(PantallaDetallesConexion detalles, String... valores) {
		for (int i = 0; i < valores.length; i++)
			((EditText) detalles.findViewById(CAMPOS[i])).setText(valores[i]);
		detalles.findViewById(R.id.btnConexionEditarGuardar).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void creaEditaYEliminaUnaConexion() throws Exception {
		// Otra conexión, para que al eliminar la favorita no quede solo DEMO
		PantallaGestionConexionesTest.guardar("OTR");
		// The login screen must be created after the extra connection is stored, because it reads
		// the database when it starts.
		PantallaLogon logon = Robolectric.setupActivity(PantallaLogon.class);
		PantallaGestionConexiones gestor = abrirGestor(logon);
		PantallaDetallesConexion detalles = abrirCrear(gestor);
		guardar(detalles, "nue", "Nueva", "001", "8000", "sapNUE");
		assertEquals(gestor.getString(R.string.msg_conexion_Guardada), ShadowToast.getTextOfLatestToast());
		devolver(detalles, gestor);
		// The lowercase "nue" is expected back as "NUE". DEMO keeps the favourite star, and the
		// other rows follow it ordered by ID.
		assertEquals("[DEMO demo *, NUE sapNUE, OTR sapOTR]", filas(gestor).toString());

		// Row 1 is NUE. Menu option 0 marks it favourite, as the later list shows, and option 1
		// starts the detail screen for it.
		elegir(tocar(gestor, 1), 0);
		elegir(tocar(gestor, 1), 1);
		detalles = abrir(gestor, PantallaDetallesConexion.class);
		// When editing an existing connection, the ID field stays disabled.
		assertFalse(detalles.findViewById(CAMPOS[0]).isEnabled());
		// The port was entered as "8000" but is expected to read back as "08000".
		String[] guardados = {"NUE", "Nueva", "001", "08000", "sapNUE"};
		for (int i = 0; i < CAMPOS.length; i++)
			assertEquals(guardados[i], ((EditText) detalles.findViewById(CAMPOS[i])).getText().toString());
		// Only the host changes in this save, so the favourite star stays on NUE.
		guardar(detalles, "NUE", "Nueva", "001", "8000", "sap2");
		devolver(detalles, gestor);
		assertEquals("[DEMO demo, NUE sap2 *, OTR sapOTR]", filas(gestor).toString());

		elegir(tocar(gestor, 1), 1);
		detalles = abrir(gestor, PantallaDetallesConexion.class);
		detalles.findViewById(R.id.btnConexionEditarEliminar).performClick();
		confirmarEliminar();
		devolver(detalles, gestor);
		// Deleting the favourite NUE moves the star back to DEMO.
		assertEquals("[DEMO demo *, OTR sapOTR]", filas(gestor).toString());
	}

	@Test
	public void rechazaCadaCampoIncorrecto() {
		PantallaDetallesConexion detalles = abrirCrear(abrirGestor(Robolectric.setupActivity(PantallaLogon.class)));
		String[] validos = {"NUE", "Nueva", "001", "8000", "sapNUE"};
		String[] incorrectos = {"AB", "", "01", "", ""};
		int[] mensajes = {R.string.adv_conexion_FormatoID, R.string.adv_conexion_FaltanDatos,
				R.string.adv_conexion_FormatoMandante, R.string.adv_conexion_FaltanDatos, R.string.adv_conexion_FaltanDatos};
		// valores is a fresh clone each pass, so exactly one field is wrong at a time. For
		// example, at i = 2 the mandante "01" must give adv_conexion_FormatoMandante, and the
		// screen must stay open.
		for (int i = 0; i < CAMPOS.length; i++) {
			String[] valores = validos.clone();
			valores[i] = incorrectos[i];
			guardar(detalles, valores);
			assertEquals(detalles.getString(mensajes[i]), ShadowToast.getTextOfLatestToast());
			assertFalse(detalles.isFinishing());
		}
	}
}
