package lanneMex.payslip.auxiliares;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.time.LocalDate;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;

/** Los límites del año de Fecha y las horas fuera de rango, nulas e iguales de Hora. */
public class FechaHoraTest {

	private static String diaMesAnyo(Fecha fecha) {
		return fecha.getDay() + "/" + fecha.getMonth() + "/" + fecha.getYear();
	}

	@Test
	public void elAnyoVaDelUnoDeEneroAlTreintaYUnoDeDiciembre() {
		int anyo = LocalDate.now().getYear();
		assertEquals("1/1/" + anyo, diaMesAnyo(Fecha.getFecha_InicioAnyo()));
		assertEquals("31/12/" + anyo, diaMesAnyo(Fecha.getFecha_FinAnyo()));
	}

	@Test
	public void unaHoraFueraDeRangoNoSeGuardaLaNulaNoSeMuestraYLasIgualesSeEncuentran() {
		assertEquals(0, new Hora(25, 0, 0).getHoras());
		assertEquals("", new Hora((String) null).mostrarHora());
		assertTrue(new HashSet<Hora>(List.of(new Hora(8, 30, 0))).contains(new Hora("08:30:00")));
	}
}
