/*
 * Reads a one-off device position through Android's LocationManager and copies it into
 * Localization's static fields. getLocalization drives the sequence: it fetches the manager,
 * registers this object for network updates and logs every provider. It then requires both the GPS
 * and network providers to be enabled, otherwise showing a dialog that leads to the location
 * settings. When the provider picked by empty criteria is enabled, its last known fix supplies
 * latitude, longitude and accuracy. The listener callbacks are empty, so updates delivered to this
 * object are ignored; the finally step re-registers on GPS, and stopUsingGPS removes the
 * registration.
 */
package br.com.calnovan;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import br.com.cyvevan.Localization;

import java.util.List;

/**
 * Classe responsável pela localização via GPS
 */

public final class GPSTracker implements LocationListener {
	 
    private final Context mContext;
    /**
     * Set by locationEnable and public, so callers can read whether GPS was on at the last check.
     */
    public boolean isGPSEnabled = false;
    boolean isNetworkEnabled = false;
    /**
     * True only when both GPS and network were enabled at the last locationEnable call.
     */
    boolean canGetLocation = false;
    /**
     * Last fix returned by a get...Location method; null when the asked provider has no last known
     * location.
     */
    Location location; 
    /**
     * Minimum movement in meters and minimum interval in milliseconds (10000 ms = 10 s), passed to
     * every requestLocationUpdates call here.
     */
    private static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 10L; // 10 meters
    private static final long MIN_TIME_BW_UPDATES = 10000; // 10 segundos
 
    /**
     * Null until locationEnable or getLocalization fetches it, so the methods that register
     * updates need one of them to run first.
     */
    protected LocationManager locationManager;
    
    public GPSTracker(Context context) {
        this.mContext = context;
    }
    
    /**
     * Registers on the network provider, then logs the name of every known provider, disabled ones
     * included, since getProviders is called with false.
     */
    public void getAllLocationProviders() {
    	// Estamos obrigados a verificar por qual provedor queremos ouvir
    	locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
    	List<String> listProviders = locationManager.getProviders(false);
    	for(String provider : listProviders) {
    		Log.d("GPS:", "Provider " + provider + " available");
    	}
    }

    /**
     * Re-fetches the manager and logs the count and names of the enabled providers before storing
     * both provider states.
     */
    public boolean locationEnable() {
    	
    	locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
    	List<String> qualifiedProviders = locationManager.getProviders(true);
    	Log.i("GPS: ", "Nº Provedores: " + qualifiedProviders.size());
    	for(String provider : qualifiedProviders) {
    		Log.d("GPS:", "Provider " + provider + " Qualifield");
    	}
    	
    	// Conferindo se o GPS esta habilitado
        isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        
        // Conferindo se a rede esta habilitada
        isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        
        // Se GPS e Rede estiverem habilitados 
        if(isGPSEnabled && isNetworkEnabled) {
        	this.canGetLocation = true;
        } else {
        	canGetLocation = false;
        }
        return canGetLocation;
    }
    
    /** Captura de um provedor especificado **/
    public Location getProviderLocation(String provider) {
    	// Estamos obrigados a verificar por qual provedor queremos ouvir
    	locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, MIN_TIME_BW_UPDATES ,MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
    	    	
    	// Whatever provider is asked for, updates are registered on the network provider; the
    	// returned fix is the asked provider's last known one.
    	if(locationManager != null) {
	    	location = locationManager.getLastKnownLocation(provider);
    	}
    	return location;	
    }
    
    /** Captura do provedor de rede de celular **/
    public Location getNetworkLocation() {
    	// Estamos obrigados a verificar por qual provedor queremos ouvir
    	locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, MIN_TIME_BW_UPDATES ,MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
    	Log.d("GPS:", "Network");
    	
    	if(locationManager != null) {
	    	location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
    	}
    	return location;
    }
    
    /** Captura do provedor de GPS **/
    public Location getGpsLocation() {
    	// Unlike the other getters, this one registers on the GPS provider itself.
    	locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
    	Log.d("GPS:", "GPS Enabled");
    	if(locationManager != null) {
	    	location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
    	}
    	return location;
    }
    
    /** Captura o melhor provedor **/
    public String getBestProvider() {
    	// An empty Criteria sets no requirements, and false lets a disabled provider be picked,
    	// which is why getLocalization checks isProviderEnabled on the result.
    	Criteria criteria = new Criteria(); 
    	String provider = locationManager.getBestProvider(criteria, false);
    	Log.d("GPS:", "Best Provider is: " + provider);
    	return provider;
    }
    
    public void getLocalization() {
    	
    	try {
    		// Fetched before getAllLocationProviders, which registers on this manager without a
    		// null check.
    		locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
    		
    		// Conferindo os provedores disponiveis
            getAllLocationProviders();
            
            // Testa se o provedor esta habilitado
            if (!locationEnable()) {
            	// When either provider is off, only the dialog is shown and no position is read.
            	showSettingsAlert();
            } else {
            	// Testa se o provedor especificado esta habilitado
            	if(locationManager.isProviderEnabled(getBestProvider())) {
            		// getBestProvider is evaluated a second time here; a null fix throws on the
            		// next line, lands in the catch and leaves Localization's earlier values.
            		location = getProviderLocation(getBestProvider());
            		Localization.lat = location.getLatitude();
			 	 	Localization.lon = location.getLongitude();
			 	 	Localization.accuracy = location.getAccuracy();
            	}
            	else {
            		Log.d("GPS:", "Houve um erro na busca da localizacao!");
            	}
            }
    	} catch (Exception e) {
    		Log.d("GPS:", "Houve um erro na busca da localizacao!");
    		e.printStackTrace();
    	} finally {
    		// Removendo updates do Provedor
	    	locationManager.removeUpdates(this);
	    	// After the removal just above, the listener is registered again on GPS, so updates
	    	// continue until stopUsingGPS is called.
	    	Log.d("GPS:", "Removendo Updates de localizacao");
	    	// Reativando as atualizacoes
	    	locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
    	}
    }
  
    /**
     * Positions are read only through getLastKnownLocation, so pushed fixes and provider changes
     * need no handling.
     */
    public void onLocationChanged(Location location) {
    }
     
    public void onProviderDisabled(String provider) {
    }
 
    public void onProviderEnabled(String provider) {
    }
     
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }
    
 
    /**
     * Para a aplicacao de usar o GPS
     * */
    public void stopUsingGPS(){
        // The null check allows calling this before any method has fetched the manager.
        if(locationManager != null){
            locationManager.removeUpdates(this);
        }       
    }
     
    public void showSettingsAlert(){
    	// mContext must be an Activity, since both buttons cast it to call finish().
    	AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
          
        // Configurando o titulo
        alertDialog.setTitle("localizacao");
      
        // Configurando a mensagem
        alertDialog.setMessage("Suas configuracoes de localizacao estao desativadas!");
      
        // Configurando o botao de confirmacao
        alertDialog.setPositiveButton("Configurar", new DialogInterface.OnClickListener() {
        	public void onClick(DialogInterface dialog,int which) {
        		
        		// The calling activity is finished before the location settings screen is started.
        		Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        		((Activity) mContext).finish(); 
          		mContext.startActivity(intent);
        	}
        });
      
          // Configurando cancelar
          alertDialog.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
          		// Cancelling also closes the calling activity, then dismisses the dialog.
          		public void onClick(DialogInterface dialog, int which) {
          			((Activity) mContext).finish();
          			dialog.cancel();
              	}
          });
          
        AlertDialog alert = alertDialog.create();
        alert.show();
    }
}
