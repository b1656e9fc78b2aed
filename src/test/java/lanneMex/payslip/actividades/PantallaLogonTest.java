package lanneMex.payslip.actividades;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PantallaLogonTest {

	@Test
	public void arrancaConLasConexionesDeLaBaseDeDatos() {
		PantallaLogon pantalla = Robolectric.setupActivity(PantallaLogon.class);
		shadowOf(Looper.getMainLooper()).idle();

		Spinner conexiones = (Spinner) pantalla.findViewById(R.id.spnLoginConexiones);
		assertEquals(2, conexiones.getCount());
		assertEquals("DEMO - Sistema de demostración", conexiones.getItemAtPosition(0));
		assertEquals(pantalla.getString(R.string.texto_spn_gestionConexiones), conexiones.getItemAtPosition(1));
		assertEquals(0, conexiones.getSelectedItemPosition());
		assertEquals(pantalla.getString(R.string.clave_conexionDemo_Usuario),
				((EditText) pantalla.findViewById(R.id.textoLoginUsuario)).getText().toString());
	}
}
