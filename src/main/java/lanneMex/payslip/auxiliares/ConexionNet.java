/*
 * Reports whether the device has a usable data connection and switches Wi-Fi on or off. Each
 * system failure becomes an Exception whose message comes from the app's string resources. The
 * constructor reads the Wi-Fi and mobile NetworkInfo once and keeps them, and isNetworkEnabled
 * reuses those readings.
 */
package lanneMex.payslip.auxiliares;

import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import lanneMex.payslip.actividades.R;

public class ConexionNet {

	private Context myContext;
	private ConnectivityManager myConnectivity;
	private NetworkInfo wifiInfo, mobileInfo;

	public ConexionNet(Context context)  throws Resources.NotFoundException, Exception {
		
		try{
			myContext = context;
			myConnectivity = (ConnectivityManager) myContext.getSystemService(Context.CONNECTIVITY_SERVICE);
			wifiInfo = myConnectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			mobileInfo = myConnectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		} catch (Exception ex) {
			throw new Exception(this.myContext.getResources().getString(R.string.error_internet_DatosConexionInternet));
		}
	}
	
	/**
	 * When Wi-Fi info exists, its state alone decides and mobile is not consulted. Otherwise
	 * mobile decides unless it is roaming, which throws the roaming message. With neither
	 * available, the result is false.
	 */
	public boolean isNetworkEnabled() throws Exception {
		boolean isNetEna = false;
			
		if (wifiInfo != null) {
			// prioridad del wifi
			isNetEna = wifiInfo.isConnectedOrConnecting();
		} else {
			if (mobileInfo != null && !mobileInfo.isRoaming()) {
				isNetEna = mobileInfo.isConnectedOrConnecting();
			} else if (mobileInfo != null && mobileInfo.isRoaming()) {
				throw new Exception(this.myContext.getResources().getString(R.string.adv_internet_DatosRoamming));
			}
		}
			
		return isNetEna;
	}
	
	/**
	 * Every path ends in an exception: the activation-error message if the system call fails,
	 * otherwise the connecting message. Callers therefore learn the outcome from the message, not
	 * from a return value.
	 */
	public void conectarWIFI()  throws Exception {		
		
		try{
			WifiManager wifi = (WifiManager) myContext.getSystemService(Context.WIFI_SERVICE);
		
			if (wifi != null && !wifi.isWifiEnabled()) {
				wifi.setWifiEnabled(true);
			}
		} catch (Exception ex) {
			throw new Exception(this.myContext.getResources().getString(R.string.error_internet_activarConexionWIFI));
		}	
		
		throw new Exception(this.myContext.getResources().getString(R.string.msg_internet_ConectandoWIFI));
	}

	/**
	 * Same contract as conectarWIFI: it always throws, with either the deactivation-error message
	 * or the disconnecting message.
	 */
	public void desconectarWIFI()  throws Exception {
		
		try{
			WifiManager wifi = (WifiManager) myContext.getSystemService(Context.WIFI_SERVICE);
		
			if (wifi != null && wifi.isWifiEnabled()) {
				wifi.setWifiEnabled(false);
			}
		} catch (Exception ex) {
			throw new Exception(this.myContext.getResources().getString(R.string.error_internet_desactivarConexionWIFI));
		}
		
		throw new Exception(this.myContext.getResources().getString(R.string.msg_internet_DesconectandoWIFI));
	}
	
}
