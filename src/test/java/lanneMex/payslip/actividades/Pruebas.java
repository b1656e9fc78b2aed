package lanneMex.payslip.actividades;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import lanneMex.payslip.basededatos.Datos_BD;
import lanneMex.payslip.conexiones.ConexionBD_SAP;

/** Ayudas comunes de las pruebas: conexiones a un puerto local, login y espera del hilo de SAP. */
final class Pruebas {

	private Pruebas() {}

	/** Guarda (o cambia, si ya existe) la conexión ID a localhost:puerto con la capa de datos de la app. */
	static void conexionLocal(String id, int puerto) throws Exception {
		Context contexto = RuntimeEnvironment.getApplication();
		Datos_BD datos = Datos_BD.getInstance();
		datos.cargar_Datos_BaseDeDatos(contexto);
		ConexionBD_SAP conexion = datos.get_ConexionSAP_byID(id);
		boolean existe = conexion != null;
		if (!existe) {
			conexion = new ConexionBD_SAP(contexto);
			conexion.setID(id);
			conexion.setDescripcion("Local " + id);
			conexion.setMandante("001");
			conexion.setHost("localhost");
		}
		conexion.setPuerto(String.valueOf(puerto));
		if (existe) datos.editar_ConexionSAP(contexto, conexion);
		else datos.guardar_ConexionSAP(contexto, conexion);
	}

	/** Abre PantallaLogon y elige en el spinner la conexión ID. */
	static PantallaLogon abrirLogon(String id) {
		PantallaLogon pantalla = Robolectric.setupActivity(PantallaLogon.class);
		Spinner conexiones = (Spinner) pantalla.findViewById(R.id.spnLoginConexiones);
		for (int i = 0; i < conexiones.getCount(); i++) {
			if (conexiones.getItemAtPosition(i).toString().startsWith(id + " - ")) conexiones.setSelection(i);
		}
		shadowOf(Looper.getMainLooper()).idle();
		return pantalla;
	}

	/** Escribe usuario y clave (si no son null), pulsa Entrar y espera a que llegue la respuesta. */
	static void login(PantallaLogon pantalla, String usuario, String clave, BooleanSupplier respuesta) {
		if (usuario != null) ((EditText) pantalla.findViewById(R.id.textoLoginUsuario)).setText(usuario);
		if (clave != null) ((EditText) pantalla.findViewById(R.id.textoLoginPassword)).setText(clave);
		pantalla.findViewById(R.id.btnLoginLogon).performClick();
		esperar(respuesta);
	}

	/** Procesa el looper principal hasta que se cumple la condición (como mucho 15 s). */
	static void esperar(BooleanSupplier condicion) {
		long fin = System.currentTimeMillis() + 15000;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			if (condicion.getAsBoolean()) return;
			try { Thread.sleep(50); } catch (InterruptedException e) { return; }
		} while (System.currentTimeMillis() < fin);
	}
}
