/*
 * Holds app-wide state in the Application object: login fields, the current and previous screen,
 * lists loaded elsewhere, a selected notification and the device location. Screens read and write
 * it through getters and setters after casting the application context, as the splash screen does.
 * Location is fetched on request by obtenerUbicacion, which picks network, GPS or the last passive
 * fix. Every fix then passes through onLocationChanged, which keeps it only if LocationHelper
 * judges it better, reverse-geocodes it and notifies the single registered ILocation.
 */
package co.org.quadevel.app;

import android.app.Application;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import co.org.quadevel.app.adapters.ILocation;
import co.org.quadevel.app.entities.Agencia;
import co.org.quadevel.app.entities.AppMensajes;
import co.org.quadevel.app.entities.Notificacion;
import co.org.quadevel.app.entities.RedesSociales;
import co.org.quadevel.app.entities.TiposAhorro;
import co.org.quadevel.app.entities.Usuario;
import co.org.quadevel.app.front.IFragmentCoordinator.Pantalla;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;


public class GlobalState extends Application implements LocationListener {
	
	String fechaSeleccionada;
	String identificacion;
	String nombre_agencia_seleccionada;
	private String topeTransacciones;
	String nombreAfiliado;
	String password;
	Usuario usuario;
	
	/**
	 * setFragmentActual does not touch fragmentAnterior, so callers must set each one themselves.
	 */
	Pantalla fragmentActual;
	Pantalla fragmentAnterior;
	ArrayList<RedesSociales> redesSociales;
	ArrayList<AppMensajes> mensajes;
	ArrayList<Agencia> agencias;
	Notificacion mensajeSeleccionado;
	
	public ArrayList<TiposAhorro> getTiposAhorros() {
		return tiposAhorros;
	}

	public void setTiposAhorros(ArrayList<TiposAhorro> tiposAhorros) {
		this.tiposAhorros = tiposAhorros;
	}

	ArrayList<TiposAhorro> tiposAhorros;
	

	
	public String getNombreAfiliado() {
		return nombreAfiliado;
	}

	public void setNombreAfiliado(String nombreAfiliado) {
		this.nombreAfiliado = nombreAfiliado;
	}

	public String getIdentificacion() {
		return identificacion;
	}

	public void setIdentificacion(String identificacion) {
		this.identificacion = identificacion;
	}

	public String getTopeTransacciones() {
		return topeTransacciones;
	}

	public void setTopeTransacciones(String topeTransacciones) {
		this.topeTransacciones = topeTransacciones;
	}

	public void setFragmentActual(Pantalla actual){
		fragmentActual = actual;
		
	}
	
	public Pantalla getFragmentActual(){
		return fragmentActual;
	}

	public String getStringLatitude() {
		return stringLatitude;
	}

	public void setStringLatitude(String stringLatitude) {
		this.stringLatitude = stringLatitude;
	}

	public String getStringLongitude() {
		return stringLongitude;
	}

	public void setStringLongitude(String stringLongitude) {
		this.stringLongitude = stringLongitude;
	}

	String stringLatitude;
	String stringLongitude;
	
	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getPostalCode() {
		return postalCode;
	}

	public void setPostalCode(String postalCode) {
		this.postalCode = postalCode;
	}

	public String getAddressLine() {
		return addressLine;
	}

	public void setAddressLine(String addressLine) {
		this.addressLine = addressLine;
	}

	String country;
	String city;
	String postalCode;
	String addressLine;
	
	public Usuario getUsuario() {
		return usuario;
	}

	public void setUsuario(Usuario usuario) {
		this.usuario = usuario;
	}

	public String getFechaSeleccionada() {
		return fechaSeleccionada;
	}

	public void setFechaSeleccionada(String fechaSeleccionada) {
		this.fechaSeleccionada = fechaSeleccionada;
	}

	/**
	 * Clears the session fields; afterwards validarEstado returns false until identificacion,
	 * nombreAfiliado and password are all set again.
	 */
	public void reiniciarEstado(){
		this.usuario = null;
		this.identificacion = null;
		this.nombreAfiliado = null;
		this.password = null;
	}
	
	/**
	 * usuario is not checked, so a session with a null usuario still counts as valid.
	 */
	public boolean validarEstado(){
		boolean sw = false;
		if (identificacion!= null && nombreAfiliado != null  && password!= null){
			sw = true;
		} else {
			sw = false;
		}
		
		return sw;
	}
	
	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setFragmentAnterior(Pantalla fragmentAnterior) {
		this.fragmentAnterior = fragmentAnterior;
	}

	public Pantalla getFragmentAnterior(){
		return this.fragmentAnterior;
	}
	
	public void setMensajes(ArrayList<AppMensajes> mensajes) {
		this.mensajes = mensajes;
	}

	public ArrayList<AppMensajes> getMensajes() {
		return mensajes;
	}

	public void setRedesSociales(ArrayList<RedesSociales> redesSociales) {
		this.redesSociales = redesSociales;
	}

	public ArrayList<RedesSociales> getRedesSociales() {
		return redesSociales;
	}

	public ArrayList<Agencia> getAgencias() {
		return agencias;
	}

	public void setAgencias(ArrayList<Agencia> agencias) {
		this.agencias = agencias;
	}
	
	
	/** Location */
	public Location ubicacionActual = null;
	/**
	 * Last accepted fix as decimal strings, and its geocoded address; direccion becomes empty when
	 * geocoding fails.
	 */
	public String latitud;
	public String longitud;
	public String direccion;
	/**
	 * Both are created in obtenerUbicacion, and isGpsActive also replaces manager.
	 * obtenerUbicacionPorInternet needs manager, and onLocationChanged needs geocoder to build the
	 * address.
	 */
	Geocoder geocoder;
	LocationManager manager;
	/**
	 * Only one listener is kept; registering another replaces the previous one.
	 */
	ILocation locationListener;

	/** Obtiene la ubicación actual del usuario */
	public void obtenerUbicacion() {
		try {
			// Recreated on every request, using the device's default locale for the address text.
			geocoder = new Geocoder(this, Locale.getDefault());
			manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			// obtener por internet
			if(CheckNetworkConnection.isConnectionAvailable(this)){
				obtenerUbicacionPorInternet();
			}
			// obtener por gps
			else if (isGpsActive()) {
				manager.requestSingleUpdate(LocationManager.GPS_PROVIDER, this, null);
			}
			// obtener última ubicación conocida
			else {
				// With neither network nor GPS, the passive provider's cached fix goes straight
				// into onLocationChanged and through the same better-location check; if none is
				// cached, nothing changes.
				Location ultimaUbicacion = manager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
				if (ultimaUbicacion != null) {
					onLocationChanged(ultimaUbicacion);
				}
			}
			
			
		} catch (Exception e) {
			// Any failure here, such as a SecurityException when location permission is missing,
			// ends in a toast instead of a crash.
			Toast.makeText(this, "Error obteniendo su ubicación", Toast.LENGTH_LONG).show();
		}
	}

	/** Obtiene la ubicación actual del usuario mediante internet */
	public void obtenerUbicacionPorInternet() {
		// Requires manager to be set already, which obtenerUbicacion and isGpsActive both do.
		manager.requestSingleUpdate(LocationManager.NETWORK_PROVIDER, this, null);
	}


	@Override
	public void onLocationChanged(Location location){
		// The first fix is always accepted because ubicacionActual starts null. For example, a fix
		// 30 s newer but 150 m less accurate is accepted from the same provider and rejected from
		// another; one over two minutes newer is always accepted.
		if (LocationHelper.isBetterLocation(location, ubicacionActual)) {
			ubicacionActual = location;
			try {
				// Coordinates are stored before geocoding, so they survive a geocoder failure in
				// the catch below.
				latitud = String.valueOf(location.getLatitude());
				longitud = String.valueOf(location.getLongitude());
				
				// Asks for at most one address; an empty result makes get(0) throw, which the
				// catch turns into an empty direccion.
				List<Address> addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
				Address address = addresses.get(0);
				// The first address line is used only when getMaxAddressLineIndex exceeds zero;
				// otherwise that slot is empty, giving ", locality, country".
				direccion = String.format("%s, %s, %s",
						address.getMaxAddressLineIndex() > 0 ? address.getAddressLine(0) : "", address.getLocality(),
						address.getCountryName());
					
			} catch (Exception e) {
				direccion = "";
				Log.d("ERROR", "onLocationChanged: Error obteniendo su ubicación");
			}
			// Copies the accepted coordinates into the getter-backed fields, even when geocoding
			// failed.
			setStringLatitude(latitud);
			setStringLongitude(longitud);
			// Notified only for accepted fixes, after every field is updated.
			if (locationListener != null) {
				locationListener.onLocationChanged();
			}
		}
	}
	
	@Override
	public void onProviderDisabled(String provider) {
	}
	
	@Override
	public void onProviderEnabled(String provider) {
	}
	
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	public void registerLocationListener(ILocation listener) {
		locationListener = listener;
	}

	public boolean isGpsActive() {
		// Reassigns the shared manager field as a side effect, so a later
		// obtenerUbicacionPorInternet can use it.
		manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		if (manager != null && manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			return true;
		}
		return false;
	}
	
	public void setMensajesBuzonSeleccionado(Notificacion mensaje ){
		this.mensajeSeleccionado = mensaje;
	}
	
	public Notificacion getMensajesBuzonSeleccionado(){
		return mensajeSeleccionado;	
	}

	public void setNombre_agencia_seleccionada(String nombre_agencia_seleccionada) {
		this.nombre_agencia_seleccionada = nombre_agencia_seleccionada;
	}

	public String getNombre_agencia_seleccionada() {
		return nombre_agencia_seleccionada;
	}
}
