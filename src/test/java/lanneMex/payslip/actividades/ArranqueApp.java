package lanneMex.payslip.actividades;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import sapstub.SapStandIn;

/**
 * Arranque de la app para el README: levanta el stand-in de SAP en el puerto 8000 (al que apunta
 * la conexión DEMO), abre PantallaLogon bajo Robolectric e imprime lo que muestra. No lleva el sufijo Test, así que la ejecución normal de las pruebas no la recoge.
 */
@RunWith(RobolectricTestRunner.class)
public class ArranqueApp {

	@Test
	public void arrancar() throws Exception {
		// Port 8000 is the one the DEMO connection uses. The true flag is the same one the other
		// tests pass when they want the PDF add-on served.
		SapStandIn sap = SapStandIn.start(8000, true);
		PantallaLogon pantalla = Robolectric.setupActivity(PantallaLogon.class);
		// Runs the pending main-looper work so the spinner and user field hold their loaded values
		// before they are printed.
		shadowOf(Looper.getMainLooper()).idle();

		Spinner conexiones = (Spinner) pantalla.findViewById(R.id.spnLoginConexiones);
		EditText usuario = (EditText) pantalla.findViewById(R.id.textoLoginUsuario);
		System.out.println("== " + pantalla.getTitle() + " ==");
		System.out.println(usuario.getHint() + ": " + usuario.getText());
		System.out.println("Conexiones:");
		for (int i = 0; i < conexiones.getCount(); i++) {
			// " * " marks the entry the spinner has selected.
			System.out.println((i == conexiones.getSelectedItemPosition() ? " * " : "   ")
					+ conexiones.getItemAtPosition(i));
		}
		System.out.println("[" + ((Button) pantalla.findViewById(R.id.btnLoginLogon)).getText() + "]");
		sap.stop();
	}
}
