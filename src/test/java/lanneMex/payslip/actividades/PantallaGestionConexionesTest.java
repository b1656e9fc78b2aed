/*
 * Tests the connection manager that the login opens from its spinner, and provides the helpers
 * that the detail-screen tests reuse. Connections are written straight into Datos_BD before any
 * screen is created. abrir builds each screen from the intent its origin started, and devolver
 * returns its result code and data. filas renders every adapter row to compare ID, host and
 * favourite icon as text. tocar, elegir and confirmarEliminar drive the row menu and the delete
 * confirmation, each draining the main looper so dialogs and toasts are visible.
 */
package lanneMex.payslip.actividades;

import static lanneMex.payslip.actividades.PantallaLogonOpcionesTest.pulsar;
import static lanneMex.payslip.actividades.PantallaLogonOpcionesTest.ultimoDialogo;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import lanneMex.payslip.basededatos.Datos_BD;
import lanneMex.payslip.conexiones.ConexionBD_SAP;

@RunWith(RobolectricTestRunner.class)
public class PantallaGestionConexionesTest {

	static void guardar(String id) throws Exception {
		guardar(id, false);
	}

	/**
	 * Saves through Datos_BD with the application context, so a screen built later sees the row.
	 * Each connection gets host "sap" + id and description "Sistema " + id.
	 */
	static void guardar(String id, boolean favorita) throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		ConexionBD_SAP conexion = new ConexionBD_SAP(app);
		conexion.setEsFavorita(favorita);
		conexion.setID(id);
		conexion.setDescripcion("Sistema " + id);
		conexion.setMandante("001");
		conexion.setPuerto("8000");
		conexion.setHost("sap" + id);
		Datos_BD.getInstance().guardar_ConexionSAP(app, conexion);
	}

	/** Elige la última entrada del spinner del login y abre la pantalla que arranca. */
	static PantallaGestionConexiones abrirGestor(PantallaLogon logon) {
		Spinner conexiones = (Spinner) logon.findViewById(R.id.spnLoginConexiones);
		// The last spinner entry is the connection-management item, and selecting it makes the
		// login start the manager for a result.
		conexiones.setSelection(conexiones.getCount() - 1);
		return abrir(logon, PantallaGestionConexiones.class);
	}

	/** Arranca la pantalla que la de origen ha pedido con startActivityForResult. */
	static <T extends Activity> T abrir(Activity origen, Class<T> pantalla) {
		// The looper is drained first so that a queued startActivityForResult has run before the
		// next started intent is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent = shadowOf(origen).getNextStartedActivityForResult().intent;
		assertEquals(pantalla.getName(), intent.getComponent().getClassName());
		// The screen is built from the same intent, so any extras the origin put in it reach the
		// new screen.
		return Robolectric.buildActivity(pantalla, intent).setup().get();
	}

	/** La pantalla se cierra y su resultado llega a la que la arrancó. */
	static void devolver(Activity pantalla, Activity origen) {
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(pantalla.isFinishing());
		// The result is delivered by hand, and the looper is drained again so the origin's
		// reaction to the result has run.
		shadowOf(origen).receiveResult(pantalla.getIntent(), shadowOf(pantalla).getResultCode(), shadowOf(pantalla).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** "ID host", con " *" si la fila lleva el icono de favorita. */
	static List<String> filas(PantallaGestionConexiones gestor) {
		ListView lista = (ListView) gestor.findViewById(R.id.listaConexiones);
		List<String> filas = new ArrayList<String>();
		for (int i = 0; i < lista.getAdapter().getCount(); i++) {
			// A null convertView makes the adapter build a fresh row instead of reusing one.
			View fila = lista.getAdapter().getView(i, null, lista);
			// The drawable's source resource id tells the favourite icon apart from the normal
			// one.
			int icono = shadowOf(((ImageView) fila.findViewById(R.id.imagenListaConexiones)).getDrawable()).getCreatedFromResId();
			filas.add(((TextView) fila.findViewById(R.id.textoListaConexionID)).getText() + " "
					+ ((TextView) fila.findViewById(R.id.textoListaConexionHost)).getText()
					+ (icono == R.drawable.imagen_listaconexiones_favorito ? " *" : ""));
		}
		return filas;
	}

	/** Toca una fila y devuelve el menú de opciones que se abre. */
	static AlertDialog tocar(PantallaGestionConexiones gestor, int posicion) {
		((ListView) gestor.findViewById(R.id.listaConexiones)).performItemClick(null, posicion, 0);
		// The row menu is posted, so ultimoDialogo drains the looper before fetching it.
		return ultimoDialogo();
	}

	static void elegir(AlertDialog dialogo, int opcion) {
		// Clicking an item also runs its handler only after the looper is drained.
		shadowOf(dialogo).clickOnItem(opcion);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Pide confirmación antes de eliminar y se pulsa Sí. */
	static void confirmarEliminar() {
		AlertDialog confirmar = ultimoDialogo();
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.adv_conexion_ConfirmarEliminar),
				shadowOf(confirmar).getMessage());
		pulsar(confirmar, AlertDialog.BUTTON_POSITIVE);
	}

	@Test
	public void gestionaLasConexionesDesdeElLogin() throws Exception {
		// Together with DEMO this makes 11 rows, and the "new" button is expected to be disabled
		// at that count.
		for (int i = 9; i >= 0; i--) // tantas como keyNum_maxConexiones
			guardar("C0" + i);
		PantallaLogon logon = Robolectric.setupActivity(PantallaLogon.class);
		PantallaGestionConexiones gestor = abrirGestor(logon);
		assertFalse(gestor.findViewById(R.id.btnConexionesNueva).isEnabled());
		// The connections were saved from C09 down to C00, but they are listed by ID after DEMO.
		assertEquals("[DEMO demo *, C00 sapC00, C01 sapC01]", filas(gestor).subList(0, 3).toString());
		// The DEMO row offers a different set of menu options from ordinary rows.
		assertArrayEquals(gestor.getResources().getStringArray(R.array.opciones_conexionesDemo), shadowOf(tocar(gestor, 0)).getItems());

		// Row 6 is C05, since rows 1 to 5 hold C00 to C04. Option 0 makes it favourite and moves
		// it straight after DEMO.
		AlertDialog opciones = tocar(gestor, 6);
		assertArrayEquals(gestor.getResources().getStringArray(R.array.opciones_conexiones), shadowOf(opciones).getItems());
		elegir(opciones, 0);
		assertEquals("[DEMO demo, C05 sapC05 *, C00 sapC00]", filas(gestor).subList(0, 3).toString());
		// Reloading from the database checks that the favourite was stored, not only shown by the
		// adapter.
		Datos_BD.getInstance().cargar_Datos_BaseDeDatos(gestor);
		assertEquals("C05", Datos_BD.getInstance().getConexionFavorita().getID());

		// Row 1 is now C05, and option 2 deletes it. That leaves 10 rows, so the "new" button
		// becomes enabled and the star returns to DEMO.
		elegir(tocar(gestor, 1), 2);
		confirmarEliminar();
		assertEquals(gestor.getString(R.string.msg_conexion_Eliminada), ShadowToast.getTextOfLatestToast());
		assertTrue(gestor.findViewById(R.id.btnConexionesNueva).isEnabled());
		assertEquals("[DEMO demo *, C00 sapC00, C01 sapC01, C02 sapC02, C03 sapC03, C04 sapC04, C06 sapC06, "
				+ "C07 sapC07, C08 sapC08, C09 sapC09]", filas(gestor).toString());

		gestor.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		devolver(gestor, logon);
		Spinner conexiones = (Spinner) logon.findViewById(R.id.spnLoginConexiones);
		// After the back key, the login rebuilds its spinner: 10 connections plus the management
		// entry make 11, and the selection returns to DEMO.
		assertEquals(11, conexiones.getCount());
		assertEquals("DEMO - Sistema de demostración", conexiones.getSelectedItem());
	}

	@Test
	public void lasFavoritasVanTrasDemoYEntreEllasPorID() throws Exception {
		// C01 and C02 are saved as favourites and C03 is not, all in descending order, so the sort
		// cannot rely on insertion order.
		for (String id : new String[] {"C03", "C02", "C01"})
			guardar(id, !id.equals("C03"));
		PantallaGestionConexiones gestor = abrirGestor(Robolectric.setupActivity(PantallaLogon.class));
		assertEquals("[DEMO demo *, C01 sapC01 *, C02 sapC02 *, C03 sapC03]", filas(gestor).toString());
	}
}
