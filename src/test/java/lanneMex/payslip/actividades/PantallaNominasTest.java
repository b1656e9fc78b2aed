/*
 * Tests the payslip screen reached through a real login against a fresh SapStandIn server in each
 * test. It checks the employee header, the default monthly list, searching by dates and date
 * validation. It also checks tapping a payslip to save and open its PDF, the old PDF path and the
 * error messages. abrirNominas logs in, builds PantallaNominas from the intent the login started,
 * and waits for the progress dialog to close. Lists are read as rendered rows through fila and
 * fin. Work that runs off the main thread is awaited with Pruebas.esperar on a condition, not by
 * sleeping.
 */
package lanneMex.payslip.actividades;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.Locale;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import lanneMex.payslip.MBO.NominaEmpleado;
import lanneMex.payslip.basededatos.Datos_Configuracion;
import lanneMex.payslip.conexiones.Conexion_SOAP;
import lanneMex.payslip.conexiones.Conexion_Seleccionada;
import sapstub.SapStandIn;

@RunWith(RobolectricTestRunner.class)
public class PantallaNominasTest {

	private SapStandIn sap;

	@Before
	public void arrancarSap() throws Exception {
		sap = SapStandIn.start(0, true);
	}

	@After
	public void pararSap() {
		sap.stop();
	}

	@Test
	public void muestraElEmpleadoYSusNominasDesdeElUnoDeEneroDelAnyoPasado() throws Exception {
		PantallaNominas pantalla = abrirNominas("JPEREZ", "secreto1").get();
		// Long values are expected cut to their first 25 characters followed by "...". For
		// example, the name keeps "Juan Carlos Pérez de la F".
		assertEquals("Juan Carlos Pérez de la F...", texto(pantalla, R.id.textoDatosEmpleadoNombre));
		assertEquals("Jefe de Departamento de A...", texto(pantalla, R.id.textoDatosEmpleadoPuesto));
		assertEquals("Compañía Industrial de Ma...", texto(pantalla, R.id.textoDatosEmpleadoEmpresa));
		assertEquals("4711", texto(pantalla, R.id.textoDatosEmpleadoNum));
		// La foto del stand-in mide 48 px; la de por defecto, 64.
		assertEquals(48, ((ImageView) pantalla.findViewById(R.id.imagenFotoEmpleado)).getDrawable().getIntrinsicWidth());

		// Nóminas mensuales: la más reciente es la del último fin de mes hasta hoy, la más antigua la de enero del año pasado.
		LocalDate hoy = LocalDate.now();
		// On the 15th of a month this gives the last day of the previous month. On a month's last
		// day, plusDays(1) crosses into the next month, so the result is today.
		LocalDate ultimoFin = hoy.plusDays(1).withDayOfMonth(1).minusDays(1);
		ListView lista = lista(pantalla);
		// The count is 12 months of last year plus the months of this year up to ultimoFin. In
		// January, before the 31st, ultimoFin falls in last December, so the first term becomes 0
		// and the result is 12. Otherwise, with ultimoFin in month 2, it is 12 + 2 = 14.
		assertEquals((ultimoFin.getYear() - hoy.getYear() + 1) * 12 + ultimoFin.getMonthValue(), lista.getCount());
		// The list is newest first, so row 0 is ultimoFin and the last row is January 31 of last
		// year.
		assertEquals(fin(ultimoFin) + " | Nómina mensual", fila(lista, 0));
		assertEquals(fin(LocalDate.of(hoy.getYear() - 1, 1, 31)) + " | Nómina mensual", fila(lista, lista.getCount() - 1));

		pantalla.findViewById(R.id.btnInfoAppsProvide).performClick();
		Intent info = shadowOf(pantalla).getNextStartedActivity();
		assertEquals(PantallaInfoWeb.class.getName(), info.getComponent().getClassName());
		// The info button passes the payslip web key, which PantallaInfoWeb turns into the payslip
		// document URL.
		assertEquals(pantalla.getResources().getInteger(R.integer.keyNum_web_Payslip),
				info.getIntExtra(pantalla.getString(R.string.KeyIntent_Web_URL), -1));
	}

	@Test
	public void buscarRecargaLaListaConLasFechasElegidas() throws Exception {
		PantallaNominas pantalla = abrirNominas("JPEREZ", "secreto1").get();
		pantalla.findViewById(R.id.btn_BuscarNomina).performClick();
		AlertDialog buscar = ShadowAlertDialog.getLatestAlertDialog();
		int anyo = LocalDate.now().getYear();
		// The search dialog opens with January 1 of last year and today, in yyyy/MM/dd.
		assertEquals(anyo - 1 + "/01/01", ((TextView) buscar.findViewById(R.id.textoBuscarNominaFechaIni)).getText().toString());
		assertEquals(LocalDate.now().format(DateTimeFormatter.ofPattern("yyyy/MM/dd")),
				((TextView) buscar.findViewById(R.id.textoBuscarNominaFechaFin)).getText().toString());

		elegirFecha(buscar, R.id.textoBuscarNominaFechaIni, LocalDate.of(anyo - 2, 3, 1));
		elegirFecha(buscar, R.id.textoBuscarNominaFechaFin, LocalDate.of(anyo - 2, 5, 31));
		// Searching March to May of two years back is expected to give three monthly rows, with
		// May first.
		buscar.findViewById(R.id.btnBuscarNomina).performClick();
		esperarSap();

		ListView lista = lista(pantalla);
		assertEquals(3, lista.getCount());
		assertEquals(fin(LocalDate.of(anyo - 2, 5, 31)) + " | Nómina mensual", fila(lista, 0));
		assertEquals(fin(LocalDate.of(anyo - 2, 3, 31)) + " | Nómina mensual", fila(lista, 2));
	}

	@Test
	public void tocarUnaNominaGuardaSuPdfYLoAbre() throws Exception {
		ActivityController<PantallaNominas> controlador = abrirNominas("JPEREZ", "secreto1");
		PantallaNominas pantalla = controlador.get();
		ListView lista = lista(pantalla);
		Date finNomina = ((NominaEmpleado) lista.getItemAtPosition(0)).getFinNomina().getFecha_Date();
		// The expected path is the app's payslip directory plus year/month name/day_weekday.pdf in
		// the default locale. It has to match the path the screen writes, because the view
		// intent's Uri is compared with it.
		File archivo = new File(pantalla.getString(R.string.texto_directorio_aplicacion_Nominas)
				+ new SimpleDateFormat("yyyy/MMMM/dd_EEEE'.pdf'", Locale.getDefault()).format(finNomina));
		// Any file left by an earlier run is removed, since an existing PDF is opened without
		// asking.
		archivo.delete();

		// No: el PDF de esa nómina se abre y se borra al volver a la pantalla.
		tocarYContestar(lista, DialogInterface.BUTTON_NEGATIVE);
		Intent ver = shadowOf(pantalla).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, ver.getAction());
		assertEquals(Uri.fromFile(archivo), ver.getData());
		assertEquals("application/pdf", ver.getType());
		try (PDDocument pdf = Loader.loadPDF(archivo)) {
			// The PDF text must contain " - " followed by the payslip's end date as yyyy-MM-dd.
			assertTrue(new PDFTextStripper().getText(pdf).contains(" - " + new SimpleDateFormat("yyyy-MM-dd").format(finNomina)));
		}
		// Pausing and resuming brings the screen back, and a PDF the user chose not to keep is
		// expected to be gone then.
		controlador.pause().resume();
		assertFalse(archivo.exists());

		// Sí: se queda, y la vez siguiente se abre sin preguntar.
		tocarYContestar(lista, DialogInterface.BUTTON_POSITIVE);
		assertTrue(archivo.exists());
		assertEquals(Uri.fromFile(archivo), shadowOf(pantalla).getNextStartedActivity().getData());
		// With the file kept, a tap opens it directly. The test waits only for the started
		// activity, because no question is asked.
		lista.performItemClick(null, 0, 0);
		Pruebas.esperar(() -> shadowOf(pantalla).peekNextStartedActivity() != null);
		assertEquals(Uri.fromFile(archivo), shadowOf(pantalla).getNextStartedActivity().getData());
		archivo.delete();
	}

	@Test
	public void laViaAntiguaHaceElPdfConElFormularioGuardado() throws Exception {
		// Logging in fills Conexion_Seleccionada, which the direct Conexion_SOAP call below needs.
		// No payslip screen is opened.
		entrar("DEMOUSER", "demo1234");
		Context contexto = RuntimeEnvironment.getApplication();
		// The stored form name is expected to appear in the PDF header produced by the old path.
		new Datos_Configuracion(contexto).set_PreferenciasSAPForm("ZNOMINA_EN");
		byte[] pdf = new Conexion_SOAP(contexto, Conexion_Seleccionada.getInstance()).getNominaEmpleadoOLD("00001234", "00001");
		try (PDDocument documento = Loader.loadPDF(pdf)) {
			String texto = new PDFTextStripper().getText(documento);
			assertTrue(texto.contains("PAYSLIP  ZNOMINA_EN"));
			assertTrue(texto.contains("Period: 2020-01-01 - 2020-01-31  Nómina mensual  00001"));
		}
	}

	@Test
	public void losErroresDeLasNominasDanSuMensaje() throws Exception {
		PantallaNominas pantalla = abrirNominas("LGARCIA", "nueva2026").get();
		// This user has no payslips, so the screen is expected to say so as soon as it loads.
		assertEquals(pantalla.getString(R.string.adv_nominas_NoExistenNominas), ShadowToast.getTextOfLatestToast());

		pantalla.findViewById(R.id.btn_BuscarNomina).performClick();
		AlertDialog buscar = ShadowAlertDialog.getLatestAlertDialog();
		int anyo = LocalDate.now().getYear();
		// A start date after today is rejected. The start therefore stays January 1 of last year,
		// and the end of December two years back is rejected as earlier than it.
		elegirFecha(buscar, R.id.textoBuscarNominaFechaIni, LocalDate.now().plusDays(1));
		assertEquals(pantalla.getString(R.string.adv_fecha_FechaIncorrecta), ShadowToast.getTextOfLatestToast());
		elegirFecha(buscar, R.id.textoBuscarNominaFechaFin, LocalDate.of(anyo - 2, 12, 31));
		assertEquals(pantalla.getString(R.string.adv_fecha_FinPosteriorIni), ShadowToast.getTextOfLatestToast());
		// With the end set to February 1 of last year, a start of March 1 is later than the end
		// and gets its own warning.
		elegirFecha(buscar, R.id.textoBuscarNominaFechaFin, LocalDate.of(anyo - 1, 2, 1));
		elegirFecha(buscar, R.id.textoBuscarNominaFechaIni, LocalDate.of(anyo - 1, 3, 1));
		assertEquals(pantalla.getString(R.string.adv_fecha_IniAnteriorFin), ShadowToast.getTextOfLatestToast());

		// Un SAP sin el add-on del PDF; luego caído.
		sap.stop();
		sap = SapStandIn.start(0, false);
		// abrirNominas logs in again, so the connection is aimed at the restarted server's new
		// port.
		PantallaNominas otra = abrirNominas("DEMOUSER", "demo1234").get();
		assertEquals(otra.getString(R.string.error_addon_missing), tocarYLeerMensaje(otra));
		sap.stop();
		// The same tap with the server stopped gives a different message from the missing PDF
		// case.
		assertEquals(otra.getString(R.string.error_nominas_NominasNoAbrir), tocarYLeerMensaje(otra));
		// Una búsqueda que falla da su mensaje, vacía la lista y deja la pantalla abierta.
		otra.findViewById(R.id.btn_BuscarNomina).performClick();
		// The search runs with the default dates against the stopped server.
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btnBuscarNomina).performClick();
		esperarSap();
		// showedToast checks that the message appeared at any point, not that it was the latest
		// toast.
		assertTrue(ShadowToast.showedToast(otra.getString(R.string.error_nominas_NominasNoExisten)));
		assertEquals(0, lista(otra).getCount());
		assertFalse(otra.isFinishing());

		// Con SAP caído el hilo falla al momento: da el mensaje y cierra la pantalla, sin quedarse tras el
		// diálogo de progreso. Se repite porque el fallo dependía de quién llegaba antes, el hilo o el diálogo.
		for (int i = 0; i < 10; i++) {
			// Each screen is built from the intent of the screen already open, so it asks the
			// stopped server for the same user.
			PantallaNominas sinSap = Robolectric.buildActivity(PantallaNominas.class, otra.getIntent()).setup().get();
			Pruebas.esperar(sinSap::isFinishing);
			assertTrue(sinSap.isFinishing());
		}
		// After the loop, the latest toast is expected to be the employee or user not found
		// message.
		assertEquals(otra.getString(R.string.error_login_EmpleadoUsuarioNoEncontrado), ShadowToast.getTextOfLatestToast());
	}

	private PantallaLogon entrar(String usuario, String clave) throws Exception {
		Pruebas.conexionLocal("DES", sap.getPort());
		PantallaLogon logon = Pruebas.abrirLogon("DES");
		Pruebas.login(logon, usuario, clave, () -> shadowOf(logon).peekNextStartedActivity() != null);
		return logon;
	}

	/** Entra en PantallaLogon y abre la pantalla de nóminas que lanza, ya cargada. */
	private ActivityController<PantallaNominas> abrirNominas(String usuario, String clave) throws Exception {
		PantallaLogon logon = entrar(usuario, clave);
		ActivityController<PantallaNominas> controlador =
				Robolectric.buildActivity(PantallaNominas.class, shadowOf(logon).getNextStartedActivity()).setup();
		esperarSap();
		return controlador;
	}

	/** Espera a que se cierre el diálogo de progreso abierto. */
	private static void esperarSap() {
		// The latest dialog is taken right after the action that opens the progress dialog, and
		// the test waits until it is hidden.
		AlertDialog progreso = ShadowAlertDialog.getLatestAlertDialog();
		Pruebas.esperar(() -> !progreso.isShowing());
	}

	private static String texto(PantallaNominas pantalla, int id) {
		return ((TextView) pantalla.findViewById(id)).getText().toString();
	}

	private static ListView lista(PantallaNominas pantalla) {
		return (ListView) pantalla.findViewById(R.id.listaNominasEmpleado);
	}

	/** Una fecha de fin como la muestra la fila. */
	private static String fin(LocalDate fecha) {
		// The pattern and default locale must match how the row prints its end date, because rows
		// are compared as text.
		return fecha.format(DateTimeFormatter.ofPattern("yyyy MMMM, EEEE dd", Locale.getDefault()));
	}

	/** La fecha de fin y el tipo que muestra la fila. */
	private static String fila(ListView lista, int posicion) {
		View fila = lista.getAdapter().getView(posicion, null, lista);
		return ((TextView) fila.findViewById(R.id.textoListaNominasFechasIni)).getText() + " | "
				+ ((TextView) fila.findViewById(R.id.textoListaNominasDescripcion)).getText();
	}

	/** Toca el campo de fecha del buscador y acepta esa fecha en el selector que abre. */
	private static void elegirFecha(AlertDialog buscar, int campo, LocalDate fecha) {
		// The date fields open their picker on a touch down event, not on a click, so a raw
		// ACTION_DOWN is dispatched.
		buscar.findViewById(campo).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		DatePickerDialog selector = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePickerDialog months are zero-based, so March is passed as 2.
		selector.updateDate(fecha.getYear(), fecha.getMonthValue() - 1, fecha.getDayOfMonth());
		selector.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Toca la primera nómina, espera la pregunta de guardarla y la contesta con el botón. */
	private static void tocarYContestar(ListView lista, int boton) {
		String pregunta = lista.getContext().getString(R.string.msg_nominas_Guardar);
		lista.performItemClick(null, 0, 0);
		// String.valueOf turns a missing message into "null", so the wait keeps polling until the
		// save question is showing.
		Pruebas.esperar(() -> pregunta.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		ShadowAlertDialog.getLatestAlertDialog().getButton(boton).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Toca la primera nómina y devuelve el mensaje que sale. */
	private static String tocarYLeerMensaje(PantallaNominas pantalla) {
		// The count is taken first, so the wait ends only when the tap has produced a new toast.
		int antes = ShadowToast.shownToastCount();
		lista(pantalla).performItemClick(null, 0, 0);
		Pruebas.esperar(() -> ShadowToast.shownToastCount() > antes);
		return ShadowToast.getTextOfLatestToast();
	}
}
