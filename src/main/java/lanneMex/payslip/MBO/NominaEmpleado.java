/*
 * Holds one payslip's period start, end and payment dates, its number and type, and its PDF bytes.
 * The date setters pass text through Fecha.getFecha_String(..., true) and then call setFecha on
 * Fecha objects created with the instance, so those objects are never replaced. The formatted
 * getters render the start and end dates with FormatoAux's long format and join them.
 */
package lanneMex.payslip.MBO;

import lanneMex.payslip.auxiliares.Fecha;
import lanneMex.payslip.auxiliares.FormatoAux;

/**
 * Clase POJO para las nominas.
 */
public class NominaEmpleado {

    /**
     * Created up front so the date getters never return null and the setters can update these
     * objects in place.
     */
    private Fecha fechaIniNomina = new Fecha();
    private Fecha fechaFinNomina = new Fecha();
    private Fecha fechaPagoNomina = new Fecha();
    private String numeroNomina;
    private String tipoNomina;

    /**
     * Stored and returned by reference, with no copy in either direction.
     */
    private byte[] nominaPDF;

    public String getNumeroNomina() {
        return numeroNomina;
    }
    public String getTipoNomina() {
        return tipoNomina;
    }
    public void setNumeroNomina(String numeroNomina) {
        this.numeroNomina = numeroNomina;
    }
    public void setTipoNomina(String tipoNomina) {
        this.tipoNomina = tipoNomina;
    }

    public byte[] getNominaPDF() {
        return nominaPDF;
    }

    public void setNominaPDF(byte[] nominaPDF) {
        this.nominaPDF = nominaPDF;
    }

    public Fecha getInicioNomina(){return fechaIniNomina;}
    public Fecha getFinNomina(){return fechaFinNomina;}
    public Fecha getFechaPago(){return fechaPagoNomina;}

    /**
     * Result has the form "<formatted start> - <formatted end>".
     */
    public String get_FechasNomina(){
        return (get_FechaIniNomina() + " - " + get_FechaFinNomina());
    }
    public String get_FechaIniNomina(){
        // A new formatter is built on each call, so no formatter state is shared between calls.
        FormatoAux formatoFecha = new FormatoAux();
        return formatoFecha.formatear_Fecha( getInicioNomina().getFecha_Date(), FormatoAux.FORMATO_FECHA_COMPLETALARGA_YMDd);
    }
    public String get_FechaFinNomina(){
        FormatoAux formatoFecha = new FormatoAux();
        return formatoFecha.formatear_Fecha( getFinNomina().getFecha_Date(), FormatoAux.FORMATO_FECHA_COMPLETALARGA_YMDd);
    }
    /**
     * Keeps the same Fecha instance, so a reference obtained earlier from getInicioNomina() sees
     * the new value.
     */
    public void setInicioNomina(String inicioNomina){fechaIniNomina.setFecha(Fecha.getFecha_String(inicioNomina,true));}
    public void setFinNomina(String finNomina){fechaFinNomina.setFecha(Fecha.getFecha_String(finNomina,true));}
    public void setFechaPago(String fechaPago){fechaPagoNomina.setFecha(Fecha.getFecha_String(fechaPago,true));}
}
