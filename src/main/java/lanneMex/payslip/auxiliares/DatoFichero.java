/*
 * Writes downloaded payslip data into a chosen directory and hands back file Uris for it.
 * crearDirectorio must run first, because it records the directory that getFileNominaMes builds
 * paths under. That File is then passed to a getUriFile overload, which writes text or bytes and
 * returns the file's Uri. Each failure is rethrown as an Exception with a localized message,
 * dropping the original cause.
 */
package lanneMex.payslip.auxiliares;

import android.content.Context;
import android.net.Uri;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;

import lanneMex.payslip.actividades.R;

public class DatoFichero {

	private Context myContext;
	private File directorioSave;
	private String directorio = "";

	public DatoFichero(Context context) {
		myContext = context;
	}

	/**
	 * mkdir creates only the last path element, so the parent must already exist. The path is
	 * stored before creation is tried.
	 */
	public void crearDirectorio(String nomDirectorio) throws Exception {

		try {
			directorio = nomDirectorio;

			this.directorioSave = new File(this.directorio);
			if (!this.directorioSave.isDirectory()) {
				this.directorioSave.mkdir();
			}
			
		} catch (Exception e) {
			throw new Exception(myContext.getResources().getString(R.string.error_CrearDirectorio));
		}
	}

	/**
	 * The name is the month key followed by the resource suffix; the file itself is not created
	 * here.
	 */
	public File getFileNominaMes(String mesNominaDownload) throws Exception {
		
		try {
			File fileAux = new File(directorio, mesNominaDownload + myContext.getResources().getString(R.string.clave_fichero_PDF) );
			return fileAux;
		} catch (Exception e) {
			throw new Exception(myContext.getResources().getString(R.string.error_CrearDirectorio));
		}
	}

	public Uri getUriFile(File fileSave, String datosSave) throws Exception {

		try {
		    Uri fileNomina = Uri.fromFile(fileSave);
		    
            // FileWriter truncates any existing file and encodes with the platform default
            // charset.
            FileWriter filewriter = new FileWriter(fileSave); 
            BufferedWriter outfile = new BufferedWriter (filewriter);
            // Closed however the write ends.
            try (outfile) {
                outfile.write(datosSave);
                outfile.flush();
            }
			
			return fileNomina;
			
		} catch (Exception e) {
			throw new Exception(myContext.getResources().getString(R.string.error_abrir_PDF));
		}
	}
	
	public Uri getUriFile(File fileSave, byte[] datosSave) throws Exception {

		try {
		    Uri fileNomina = Uri.fromFile(fileSave);
		    
		    // Opens in overwrite mode, so earlier contents are replaced by the byte array.
		    FileOutputStream filewriter = new FileOutputStream(fileSave); 
		    // Closed however the write ends.
		    try (filewriter) {
                filewriter.write(datosSave);
                filewriter.flush();
		    }
			
			return fileNomina;
			
		} catch (Exception e) {
			throw new Exception(myContext.getResources().getString(R.string.error_abrir_PDF));			
		}
	}
	
	public Uri getUriDir(File fileSave) throws Exception {

		try {
		    Uri uriDir = Uri.fromFile(fileSave);
			
			return uriDir;
			
		} catch (Exception e) {	
			throw new Exception(myContext.getResources().getString(R.string.error_abrir_PDF));
		}
	}
	

}
