/*
 * Wraps a mutable java.util.Date as a day-month-year value and parses and prints it in the order
 * the device language or the SOAP service expects. Year and month stay in Date's own encoding and
 * are converted at every boundary with corregirAnyo and corregirMes, so callers see four-digit
 * years and months 1 to 12. Arithmetic goes through GregorianCalendar and returns a new Fecha. The
 * setFecha overloads change the instance in place. Formatting is delegated to a FormatoAux held by
 * each instance.
 */
package lanneMex.payslip.auxiliares;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class Fecha implements Comparable<Fecha>{

	/**
	 * Date stores years as offsets from 1900 and months from 0, and these two values undo that.
	 * For example, a Date holding year 124 gives getYear 2024.
	 */
	public  static  int corregirAnyo = 1900;
	public  static  int corregirMes = 1;
	/**
	 * Fallback when a string cannot be parsed. With Date's offsets this is 1 January 1901, and it
	 * is cloned where used.
	 */
	public  static  Date dateNull = new Date(1, 0, 1);
	public  static  String separadorFechas = "/";
	/**
	 * Number of years the Fecha(boolean) constructor goes back.
	 */
	private int corregirAnyoInicial = 1;
	
	private String separadorFechasBD = "-";
	
	private FormatoAux formateadorFechas;
	private Date myFecha;
	
	public static Fecha getFecha_Actual(){
		Fecha fechaAux = new Fecha();
		
		return fechaAux;
	}	
	
	/**
	 * Returns 1 January of the current year, keeping the current time of day.
	 */
	public static Fecha getFecha_InicioAnyo(){
		GregorianCalendar calendario = new GregorianCalendar();
		calendario.set(Calendar.MONTH, calendario.getMinimum(Calendar.MONTH) );
		calendario.set(Calendar.DAY_OF_MONTH, calendario.getMinimum(Calendar.DAY_OF_MONTH) );
		
		Fecha fechaAux = new Fecha();
		fechaAux.setFecha( calendario.getTime() );
		
		return fechaAux;
	}	
	
	/**
	 * getMaximum gives December and 31, so the result is 31 December of the current year at the
	 * current time of day.
	 */
	public static Fecha getFecha_FinAnyo(){
		GregorianCalendar calendario = new GregorianCalendar();
		calendario.set(Calendar.MONTH, calendario.getMaximum(Calendar.MONTH) );
		calendario.set(Calendar.DAY_OF_MONTH, calendario.getMaximum(Calendar.DAY_OF_MONTH) );
		
		Fecha fechaAux = new Fecha();
		fechaAux.setFecha( calendario.getTime() );
		
		return fechaAux;
	}
	
	/**
	 * With an English default language and a non-SOAP string, the screen form yyyy/MM/dd is read,
	 * matching what mostrarFecha prints. Otherwise SOAP strings split on '-' as year-month-day and
	 * others on '/' as day-month-year. A failure in the English branch is swallowed and leaves
	 * today's date; the other branch falls back to dateNull.
	 */
	public static Fecha getFecha_String(String fecha, boolean esfechaInversaSOAP){
		Fecha fechaAux = new Fecha();
		
		try{			
			if(Locale.ENGLISH.getDisplayLanguage().compareTo(Locale.getDefault().getDisplayLanguage()) ==0
					&& !esfechaInversaSOAP){
				fechaAux.setFecha( fechaAux.getFecha_DeStringPantalla_Inverso(fecha) );
			} else {
				fechaAux.setFecha(fecha, esfechaInversaSOAP);
			}
			
		}catch(Exception e){}
		
		return fechaAux;
	}
	
	public Fecha() {
		myFecha = new Date();
		formateadorFechas = new FormatoAux();
	}
	
	public Fecha(Date fecha) {
		myFecha = fecha;
		formateadorFechas = new FormatoAux();
	}
	
	public Fecha(int day, int month, int year) {
		myFecha = new Date();
		setFecha(day, month, year);
		formateadorFechas = new FormatoAux();
	}
	
	public Fecha(String day, String month, String year) {
		myFecha = new Date();
		setFecha(day, month, year);
		formateadorFechas = new FormatoAux();
	}
	
	public Fecha(Fecha fecha) {		
		// Clones the Date so the copy and the source share no mutable state. Fecha(Date) and
		// setFecha(Fecha) keep the same reference instead.
		myFecha = (Date) fecha.getFecha_Date().clone();
		formateadorFechas = new FormatoAux();
	}
	
	/**
	 * Produces 1 January of the year before the current one; any day in 2024 gives 1 January 2023.
	 */
	public Fecha(boolean esFechaInicial) {		
		GregorianCalendar calendario = new GregorianCalendar();
		calendario.add(Calendar.YEAR, -corregirAnyoInicial);
		calendario.set(Calendar.MONTH, calendario.getMinimum(Calendar.MONTH) );
		calendario.set(Calendar.DAY_OF_MONTH, calendario.getMinimum(Calendar.DAY_OF_MONTH) );
		
		myFecha = calendario.getTime();
		
		formateadorFechas = new FormatoAux();
	}
	
	/**
	 * Any parse failure, such as a missing part or a non-numeric field, leaves a clone of dateNull
	 * instead of propagating.
	 */
	private void setFecha(String fecha, boolean esfechaInversa) {
		try {
			if(esfechaInversa){
				setFecha( getFecha_DeString_Inverso(fecha) );
			} else {
				setFecha( getFecha_DeString_Normal(fecha) );
			}
			
		} catch (Exception e){
				myFecha = (Date) dateNull.clone();
		}
	}

	/**
	 * Database order: "2024-03-15" gives year 2024, month 3, day 15.
	 */
	private Fecha getFecha_DeString_Inverso(String fechaString) {
		String[] fechas = fechaString.split(separadorFechasBD);
		
		Fecha fechaAux = new Fecha(fechas[2], fechas[1], fechas[0]);
		
		return fechaAux;
	}
	
	private Fecha getFecha_DeStringPantalla_Inverso(String fechaString) {
		String[] fechas = fechaString.split(separadorFechas);
		
		Fecha fechaAux = new Fecha(fechas[2], fechas[1], fechas[0]);
		
		return fechaAux;
	}
	
	private Fecha getFecha_DeString_Normal(String fechaString) {
		String[] fechas = fechaString.split(separadorFechas);
		
		Fecha fechaAux = new Fecha(fechas[0], fechas[1], fechas[2]);
		
		return fechaAux;
	}
	
	public String mostrarDia() {
		return formateadorFechas.formatear_Fecha(getFecha_Date(), FormatoAux.FORMATO_FECHA_DIA );
	}	
	
	public String mostrarMes() {
		return formateadorFechas.formatear_Fecha(getFecha_Date(), FormatoAux.FORMATO_FECHA_MES );
	}	
	
	public String mostrarYear() {
		return formateadorFechas.formatear_Fecha(getFecha_Date(), FormatoAux.FORMATO_FECHA_ANYO );
	}
	
	/**
	 * An English device language prints yyyy/MM/dd and any other language prints dd/MM/yyyy;
	 * getFecha_String reads the same forms back.
	 */
	public String mostrarFecha() {
		String fechaFormato = "";
		
		if(Locale.getDefault().getDisplayLanguage().equals(Locale.ENGLISH.getDisplayLanguage())){
			fechaFormato = formateadorFechas.formatear_Fecha(getFecha_Date(), FormatoAux.FORMATO_FECHA_INVERTIDA  );
		} else {
			fechaFormato = formateadorFechas.formatear_Fecha(getFecha_Date(), FormatoAux.FORMATO_FECHA_NORMAL  );
		}
		
		return fechaFormato;
	}
	
	public String mostrarFecha_FormatoEspecial(String formato){
		return formateadorFechas.formatear_Fecha(getFecha_Date(), formato  );
	}
	
	public Fecha addDias(int numDias) {	
		Calendar calendario = new GregorianCalendar();
		calendario.setTime(getFecha_Date());

		calendario.add(Calendar.DATE, numDias);
		
		// Calendar months are 0-based, hence corregirMes. The new Fecha starts from new Date(), so
		// it carries the current time of day, not this one's.
		Fecha nuevaFecha = new Fecha(calendario.get(Calendar.DATE), calendario.get(Calendar.MONTH) + corregirMes, calendario.get(Calendar.YEAR) );
		
		return nuevaFecha;
	}
	
	public Fecha restarDias(int numDias) {	
		Calendar calendario = new GregorianCalendar();
		calendario.setTime(getFecha_Date());

		calendario.add(Calendar.DATE, -numDias);
		
		Fecha nuevaFecha = new Fecha(calendario.get(Calendar.DATE), calendario.get(Calendar.MONTH) + corregirMes, calendario.get(Calendar.YEAR) );
		
		return nuevaFecha;
	}
	
	public Fecha addMeses(int numMeses) {	
		
		Calendar calendario = new GregorianCalendar();
		calendario.setTime(getFecha_Date());
		
		// Calendar clamps the day to the target month, so 31 January plus one month gives 28 or 29
		// February.
		calendario.add(Calendar.MONTH, numMeses);
		
		Fecha nuevaFecha = new Fecha(calendario.get(Calendar.DATE), calendario.get(Calendar.MONTH) + corregirMes, calendario.get(Calendar.YEAR) );
		
		return nuevaFecha;
	}
	
	public Fecha restarMeses(int numMeses) {	
		
		Calendar calendario = new GregorianCalendar();
		calendario.setTime(getFecha_Date());
		
		calendario.add(Calendar.MONTH, -numMeses);
		
		Fecha nuevaFecha = new Fecha(calendario.get(Calendar.DATE), calendario.get(Calendar.MONTH) + corregirMes, calendario.get(Calendar.YEAR) );
		
		return nuevaFecha;
	}
	
	public Fecha addAnyos(int numAnyos) {	
		Calendar calendario = new GregorianCalendar();
		calendario.setTime(getFecha_Date());
		
		calendario.add(Calendar.YEAR, numAnyos);
		
		Fecha nuevaFecha = new Fecha(calendario.get(Calendar.DATE), calendario.get(Calendar.MONTH) + corregirMes, calendario.get(Calendar.YEAR) );
		
		return nuevaFecha;
	}
	
	public Fecha restarAnyos(int numAnyos) {	
		Calendar calendario = new GregorianCalendar();
		calendario.setTime(getFecha_Date());
		
		calendario.add(Calendar.YEAR, -numAnyos);
		
		Fecha nuevaFecha = new Fecha(calendario.get(Calendar.DATE), calendario.get(Calendar.MONTH) + corregirMes, calendario.get(Calendar.YEAR) );
		
		return nuevaFecha;
	}
	
	/**
	 * Steps one day at a time toward the other date, so cost grows with the gap. Both ends are
	 * counted: the 10th against the 8th gives 3 in either direction, while the same date gives 0.
	 */
	public int getNumDias_DesdeHasta(Fecha anotherFecha) {
        Fecha fechaAux = new Fecha( getFecha_Date() );

        int numDia=0;
        // Estamos por encima de la fecha a comparar, vamos restando por sia caso encontramos la fecha
        if (fechaAux.compareTo(anotherFecha) > 0) {
            numDia++;
            while (fechaAux.compareTo(anotherFecha) > 0) {
                fechaAux = fechaAux.restarDias(1);
                numDia++;
            }

            return numDia;
        } else if (fechaAux.compareTo(anotherFecha) < 0) {
            numDia++;
            while (fechaAux.compareTo(anotherFecha) < 0) {
                fechaAux = fechaAux.addDias(1);
                numDia++;
            }
        } else {
            numDia=0;
        }

        return numDia;
    }
	
	public Fecha getFecha() {
		return this;
	}
	
	public Date getFecha_Date() {		
		return this.myFecha;
	}
	
	/**
	 * Space-separated year, month and day, e.g. "2024 03 15".
	 */
	public String getFecha_Invertida() {
		return formateadorFechas.formatear_Fecha(getFecha_Date(), FormatoAux.FORMATO_FECHA_INVERTIDASOAP  );
	}
		
	public void setFecha(Date fecha) {
		myFecha = fecha;
	}
	
	/**
	 * Shares the other Fecha's Date, so a later in-place setFecha on either one changes both.
	 */
	public void setFecha(Fecha fecha) {
		myFecha = fecha.getFecha_Date();
	}
	
	/**
	 * Date is lenient, so out-of-range values roll over; day 32 with month 1 gives 1 February.
	 */
	public void setFecha(int day, int month, int year) {
        // dia 1 primero para que el cambio de mes no desborde (p.ej. 31 -> febrero)
        myFecha.setDate(1);
        myFecha.setYear(year - corregirAnyo);
        myFecha.setMonth(month - corregirMes);
        myFecha.setDate(day);
	}
	
	/**
	 * Integer.valueOf throws NumberFormatException on non-numeric parts; the private string setter
	 * turns that into dateNull.
	 */
	public void setFecha(String day, String month, String year) {
        // dia 1 primero para que el cambio de mes no desborde (p.ej. 31 -> febrero)
        myFecha.setDate(1);
	    myFecha.setYear(Integer.valueOf(year) - corregirAnyo);
        myFecha.setMonth(Integer.valueOf(month) - corregirMes);
        myFecha.setDate(Integer.valueOf(day));
	}

	public int getYear() {
		return myFecha.getYear() + corregirAnyo; 
	}
	
	public int getMonth() {
		return myFecha.getMonth() + corregirMes;
	}
	
	public int getDay() {
		return myFecha.getDate();
	}
	
	@Override
	public String toString(){
		return mostrarFecha();
	}

	/**
	 * Only year, month and day count and the time of day is ignored, so two Fecha on the same day
	 * compare as 0.
	 */
	@Override
	public int compareTo(Fecha anotherFecha) {
		//compara primero el año, luego el mes y despues el dia
		if(this.getYear() == anotherFecha.getYear()){
            if(this.getMonth() == anotherFecha.getMonth()){
                if(this.getDay() == anotherFecha.getDay()){
                    return 0;
                } else if(this.getDay() < anotherFecha.getDay()){
                    return -1;
                }
            } else if(this.getMonth() < anotherFecha.getMonth()) {
                return -1;
            }
        } else if(this.getYear() < anotherFecha.getYear()) {
            return -1;
        }

        return 1;
	}
}
