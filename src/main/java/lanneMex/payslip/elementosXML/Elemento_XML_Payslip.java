/*
 * Maps one payslip line from a SOAP response onto a ksoap2 serializable object with two string
 * properties, LTYPE at index 0 and LINDA at index 1. ksoap2 reads the property count and property
 * info to name and type each field, then calls setProperty to fill it, and getProperty reads the
 * values back by index.
 */
package lanneMex.payslip.elementosXML;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

public class Elemento_XML_Payslip implements KvmSerializable {

    private String LTYPE;
    private String LINDA;
    private final String columnaLTYPE = "LTYPE";
    private final String columnaLINDA = "LINDA";
    private final int indexFormatCol = 0;
    private final int indexTextCol = 1;
    private final String campoNoValido = "anyType{}";
    private final String campoNoValido2 = "NEW-PAGE";

    public Elemento_XML_Payslip() {
    }

    /**
     * Sets both columns directly, so the filtering that setProperty applies to LINDA is skipped
     * here.
     */
    public Elemento_XML_Payslip(String LType, String Linda) {
        this.LTYPE = LType;
        this.LINDA = Linda;
    }

    @Override
    public Object getProperty(int index) {
        String datoEncontrado = null;
        // Indices other than the two columns return null rather than throwing.
        switch (index) {
            case indexFormatCol:
                datoEncontrado = LTYPE;
                break;
            case indexTextCol:
                datoEncontrado = LINDA;
                break;
        }
        return datoEncontrado;
    }

    @Override
    public int getPropertyCount() {
        // Must match the indices handled in getProperty, getPropertyInfo and setProperty.
        return 2;
    }

    @Override
    public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {

        switch (index) {
            // The index constants are final and initialized with constants, which lets them serve
            // as case labels; unknown indices leave info untouched.
            case indexFormatCol:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = columnaLTYPE;
                break;

            case indexTextCol:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = columnaLINDA;
                break;

            default:
                break;
        }

    }

    @Override
    public void setProperty(int index, Object value) {
        switch (index) {
            case indexFormatCol:
                // The value is converted with toString, so a null value throws
                // NullPointerException.
                LTYPE = value.toString();
                break;

            case indexTextCol:
                // Empty SOAP values and page-break markers are stored as empty text
                String textSave = value.toString();
                // compareTo returns 0 only for equal strings, so anyType{} or NEW-PAGE yields an
                // empty LINDA, while any other text, such as Salary 100, is stored unchanged.
                if ((0 != textSave.compareTo(campoNoValido)) && (0 != textSave.compareTo(campoNoValido2))) {
                    LINDA = textSave;
                } else {
                    LINDA = "";
                }
                break;

            default:
                break;
        }
    }

    /**
     * The property indices of the two columns, as the switches above use them.
     */
    public int getIndexFormatCol() {
        return indexFormatCol;
    }

    public int getIndexTextCol() {
        return indexTextCol;
    }
}
