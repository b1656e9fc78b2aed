package lanneMex.payslip.MBO;

import java.net.URL;
import java.util.List;

import lanneMex.payslip.auxiliares.Fecha;

/**
 * Clase POJO del empleado.
 */
public class Empleado {

    /**
     * Holds the user only in upper case, because the setter converts it before storing.
     */
    private String user;
    private String userCompanyName;
    private String userName;
    private String userPosition;
    private String numeroEmpleado;
    private URL foto;
    private List<NominaEmpleado> listaNominas;

    //Fechas del intervalo de las nóminas del empleado que se va a usar.
    private Fecha fechaDatosDesde  = new Fecha(true);
    /**
     * The date objects are created once and never replaced. The setters copy into them, so a Fecha
     * obtained from a getter stays linked to this employee.
     */
    private Fecha fechaDatosHasta = new Fecha();

    /**
     * Devuelve la nómina de la posición pasada por parámetro. Si no hay elemento de esta posición, genera una excepción.
     * @param posicion Posición de la nómina en la lista.
     */
    public NominaEmpleado getNominaEmpleado(int posicion) {
        // Throws if the list was never set (null) or the position is outside 0..size()-1. Nothing
        // is returned for a missing payslip.
        return listaNominas.get(posicion);
    }

    public String getUser() {
        return user;
    }
    public String getNumEmpleado() {
        return numeroEmpleado;
    }
    public URL getFotoEmpleado() {
        return foto;
    }

    public List<NominaEmpleado> getListaNominas() {
        return listaNominas;
    }

    public void setUser(String user) {
        // Stores the upper-case form, so "abc" becomes "ABC" and later comparisons see only upper
        // case. A null user throws NullPointerException here.
        this.user = user.toUpperCase();
    }
    public void setNumEmpleado(String numEmpleado) {
        this.numeroEmpleado = numEmpleado;
    }
    public void setListaNominas(List<NominaEmpleado> listaNominas) {
        this.listaNominas = listaNominas;
    }
    public void setFotoEmpleado(URL foto) {
        this.foto = foto;
    }

    public String getUserCompanyName() {
        return userCompanyName;
    }
    public void setUserCompanyName(String userCompanyName) {
        this.userCompanyName = userCompanyName;
    }

    public String getUserName() {
        return userName;
    }
    public void setUserName(String userName) {
        this.userName = userName;
    }

    public Fecha getFechaDatosHasta() {
        return fechaDatosHasta;
    }
    public Fecha getFechaDatosDesde() {
        return fechaDatosDesde;
    }
    public void setFechaDatosHasta(Fecha fechaDatosHasta) {
        // Copies the value into the existing date instead of keeping the argument. Later changes
        // to the argument do not reach this employee.
        this.fechaDatosHasta.setFecha(fechaDatosHasta);
    }
    public void setFechaDatosDesde(Fecha fechaDatosDesde) {
        // Same copy rule as the end date: the object held here is never swapped for the argument.
        this.fechaDatosDesde.setFecha(fechaDatosDesde);
    }
    public String getUserPosition() {
        return userPosition;
    }
    public void setUserPosition(String userWork) {
        this.userPosition = userWork;
    }


}
