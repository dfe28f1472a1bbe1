/*
 * Shows the organisation's branch offices (Agencia) as markers on a Google map, centres the camera
 * on the device's location, and links to its social pages. onResume, location updates and spinner
 * selections all go through pintarPuntos. pintarPuntos uses the agencies cached in GlobalState. If
 * none are cached and the network is up, it starts AgenciasTask, which fetches them, caches them
 * in state and draws them. Drawing is mostrarAgencias: it clears the map, adds one marker per
 * agency through mostrarMarcador, then moves the camera with zoomCamera. setControls must run
 * before any of these, because it sets state, pd and mMap.
 */
package co.org.quadevel.app.front;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;

import co.org.quadevel.app.BaseActivity;
import co.org.quadevel.app.CheckNetworkConnection;
import co.org.quadevel.app.GlobalState;
import co.org.quadevel.app.R;
import co.org.quadevel.app.adapters.ILocation;
import co.org.quadevel.app.entities.Agencia;
import co.org.quadevel.app.entities.RedesSociales;
import co.org.quadevel.app.rest.NetworkHelper;
import co.org.quadevel.app.rest.SincroHelper;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONObject;

public class MapaAgencias extends BaseActivity implements IFragmentCoordinator,
		View.OnClickListener, AdapterView.OnItemSelectedListener,
		GoogleMap.OnMarkerClickListener, ILocation {
	/**
	 * Fragment with id R.id.map in the layout; mMap is the map it returns, and may be null.
	 */
	private MapFragment mapContainer;
	private GoogleMap mMap;
	GlobalState state;
	ImageButton btnFacebook, btnTwiter, btnYoutube;
	ImageView drawable_menu;
	private ProgressDialog pd;

	/**
	 * Configures the map once the layout exists; it runs again from the menu_cargar_mapa menu
	 * item. A SecurityException from setMyLocationEnabled (no location permission) is swallowed.
	 * The map type and marker listener set before it stay in effect.
	 */
	void configurarMapa() {
		mapContainer = ((MapFragment) getFragmentManager().findFragmentById(
				R.id.map));
		mMap = mapContainer.getMap();
		if (mMap != null) {
			try {
				mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
				mMap.setOnMarkerClickListener(this);
				mMap.setMyLocationEnabled(true);
			} catch (SecurityException secEx) {
			}
		}
	}

	/**
	 * Centres the camera on the position stored in GlobalState as strings, with a marker there, or
	 * on a fixed fallback point with a toast when no position is known. A string that fails to
	 * parse, or a null mMap, ends in the error dialog.
	 */
	private void zoomCamera(float zoomCamera) {
		LatLng actual;
		try {
			if (state.getStringLatitude() != null
					&& state.getStringLongitude() != null) {
				// A zero in either coordinate counts as no fix. For example, latitude "6.25" with
				// longitude "0" goes to the fallback point.
				if (Double.parseDouble(state.getStringLongitude()) != 0
						&& Double.parseDouble(state.getStringLatitude()) != 0) {
					actual = new LatLng(
							Double.valueOf(state.getStringLatitude()),
							Double.valueOf(state.getStringLongitude()));
					// This marker is removed by mMap.clear() on the next mostrarAgencias, so
					// repeated redraws never stack "Mi posición" markers.
					mMap.addMarker(
							new MarkerOptions()
									.position(actual)
									.title("Mi posición")
									.icon(BitmapDescriptorFactory
											.fromResource(R.drawable.pb)))
							.setVisible(true);
				} else {
					actual = new LatLng(6.254976, -75.563453);
					makeLToast("Por favor habilite sus servicios de ubicación y GPS. Ha sido direccionado a la sede principal en Villanueva - Medellín");
				}
			} else {
				actual = new LatLng(6.254976, -75.563453);
				makeLToast("Por favor habilite sus servicios de ubicación y GPS. Ha sido direccionado a la sede principal en Villanueva - Medellín");
			}
			if (actual != null) {
				CameraPosition camPos = new CameraPosition.Builder()
						.target(actual)
						.zoom(zoomCamera)
						.bearing(45)
						.build();
				CameraUpdate camUpd = CameraUpdateFactory
						.newCameraPosition(camPos);
				mMap.animateCamera(camUpd);
				// Set after every camera move, so it is in place once agencies have been drawn.
				// Each marker's snippet is agencia.toString().
				mMap.setInfoWindowAdapter(new PopUpWindow(getLayoutInflater()));
			}

		} catch (Exception e) {
			makeErrorDialog("Ha ocurrido un error obteniendo su ubicación, por favor intente nuevamente");
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_mapa);
		// setControls must complete here, before onResume calls pintarPuntos.
		setControls();
	}

	@Override
	protected void setControls() {
		try {
			state = (GlobalState) getApplicationContext();
			// Registers this activity as the ILocation listener; its onLocationChanged redraws the
			// points at the 1 km zoom.
			state.registerLocationListener(this);
			pd = new ProgressDialog(this);
			btnFacebook = (ImageButton) findViewById(R.id.btnFacebook);
			btnTwiter = (ImageButton) findViewById(R.id.btnTwiter);
			btnYoutube = (ImageButton) findViewById(R.id.btnYoutube);
			drawable_menu = (ImageView) findViewById(R.id.drawable_menu);
			btnFacebook.setOnClickListener(this);
			btnYoutube.setOnClickListener(this);
			btnTwiter.setOnClickListener(this);
			drawable_menu.setOnClickListener(this);
			((Spinner) findViewById(R.id.spinnerDistancia)).setOnItemSelectedListener(this);
			configurarMapa();
		} catch (Exception e) {
			makeErrorDialog(e.getMessage());
		}
	}

	@Override
	protected void onResume() {
		// Every return to the screen redraws with position 0, which is the 1 km zoom of 13.
		resetDisconnectTimer();
		pintarPuntos(0);
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// A closed map no longer redraws on location changes.
		state.registerLocationListener(null);
		super.onDestroy();
	}

	private void mostrarMarcador(Agencia agencia) {
		// Only the exact string "0" skips an agency. Values are trimmed before parsing, and an
		// agency whose coordinates fail to parse is dropped without notice.
		if (!agencia.getN_latitu().equals("0")
				&& !agencia.getN_longit().equals("0")) {
			try {
				mMap.addMarker(
						new MarkerOptions()
								.position(
										new LatLng(Double.valueOf(agencia
												.getN_latitu().trim()), Double
												.valueOf(agencia.getN_longit()
														.trim())))
								.title(agencia.getN_sucurs())
								.icon(BitmapDescriptorFactory
										.fromResource(R.drawable.logo48))
								.snippet(agencia.toString())).setVisible(true);
			} catch (Exception e) {
			}

		}
	}

	/**
	 * Clears every marker first, so a redraw replaces the old set. A null list leaves the map
	 * empty with no toast and no camera move.
	 */
	private void mostrarAgencias(ArrayList<Agencia> listado, float zoomCamera) {
		if (mMap != null) {
			mMap.clear();
		}
		if (listado != null) {
			for (Agencia agencia : listado) {
				mostrarMarcador(agencia);
			}
			makeLToast("Presione cualquier punto de atención para conocer información detallada");
			if (state != null ) {
				zoomCamera(zoomCamera);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.drawable_menu:
			finish();
			break;
		case R.id.btnFacebook:
			clickFacebook();
			break;
		case R.id.btnTwiter:
			clickTwitter();
			break;
		case R.id.btnYoutube:
			clickYoutube();
			break;
		case R.id.btnSalirHeader:
			finish();
			break;
		default:
			break;
		}

	}

	@Override
	public void clickUsuarioNuevo() {

	}

	@Override
	public void clickIngresar() {

	}

	@Override
	public void clickPtosAtencion() {

	}

	@Override
	public void setFragment(Pantalla pantalla) {

	}

	@Override
	public void clickVerEstadoCuenta() {

	}

	@Override
	public void clickCambiarClave() {

	}

	@Override
	public void clickNotificaciones() {

	}

	@Override
	public void clickFacebook() {
		// Uses the link of the first social entry whose id is "FACEBOOK". If no entry matches, an
		// empty url is passed on; the fixed page is used only when the list is null or empty.
		if (state != null && state.getRedesSociales() != null
				&& state.getRedesSociales().size() > 0) {
			String url = "";
			for (RedesSociales r : state.getRedesSociales()) {
				if (r.getK_idred().equals("FACEBOOK")) {
					url = r.getV_link();
					break;
				}
			}
			openFacebook(url);
		} else {
			openFacebook("https://es-la.facebook.com/pages/Example-Page/100000000000000");
		}
	}

	@Override
	public void clickYoutube() {
		// Same lookup as clickFacebook, keyed on "YOUTUBE_V1".
		if (state != null && state.getRedesSociales() != null
				&& state.getRedesSociales().size() > 0) {
			String url = "";
			for (RedesSociales r : state.getRedesSociales()) {
				if (r.getK_idred().equals("YOUTUBE_V1")) {
					url = r.getV_link();
					break;
				}
			}
			openYoutube(url);
		} else {
			openYoutube("https://www.youtube.com/watch?v=exampleVid0&list=PLexampleList");
		}
	}

	@Override
	public void clickTwitter() {
		// Same lookup as clickFacebook, keyed on "TWITER".
		if (state != null && state.getRedesSociales() != null
				&& state.getRedesSociales().size() > 0) {
			String url = "";
			for (RedesSociales r : state.getRedesSociales()) {
				if (r.getK_idred().equals("TWITER")) {
					url = r.getV_link();
					break;
				}
			}
			openTwitter(url);
		} else {
			openTwitter("https://twitter.com/ExampleOrg");
		}
	}

	@Override
	public void clickTerminosUso() {

	}

	@Override
	public void procesarRespuestaRegistro(String respuesta, String cedula) {

	}

	/**
	 * getPackageInfo throws when the Twitter app is not installed, and the catch then opens the
	 * web profile in the browser. When the app is installed, a fixed user-id URI is opened; url is
	 * only checked for null.
	 */
	public void openTwitter(String url) {
		try {
			if (url != null) {
				getPackageManager().getPackageInfo("com.twitter.android", 0);
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri
						.parse("twitter://user?user_id=1000000000"));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			} else {
				makeErrorDialog("Error iniciando Twitter, por favor intente más tarde");
			}

		} catch (Exception e) {
			Intent intent = new Intent(Intent.ACTION_VIEW,
					Uri.parse("https://twitter.com/ExampleOrg"));
			startActivity(intent);
		}
	}

	/**
	 * With the Facebook app installed, the profile id comes from the USER_ID field that
	 * SincroHelper.descomponerFacebookURL extracts from url, or a fixed id if that field is
	 * missing. Any exception, including the app not being installed, falls back to the web page.
	 * startActivity sits outside the try, so it runs in both cases.
	 */
	public void openFacebook(String url) {
		Intent i;
		try {
			getPackageManager().getPackageInfo("com.facebook.katana", 0);
			JSONObject facebook_id = SincroHelper.descomponerFacebookURL(url);
			String user_id;
			if (facebook_id != null && facebook_id.has("USER_ID")
					&& !facebook_id.isNull("USER_ID")) {
				user_id = facebook_id.getString("USER_ID");
			} else {
				user_id = "100000000000000";
			}
			i = new Intent(Intent.ACTION_VIEW, Uri
					.parse("fb://profile/" + user_id));
		} catch (Exception e) {
			i = new Intent(
					Intent.ACTION_VIEW,
					Uri.parse("https://es-la.facebook.com/pages/Example-Page/100000000000000"));
		}
		startActivity(i);
	}

	/**
	 * Opens the video id that descomponerYoutubeURL extracts, through the vnd.youtube: scheme. Any
	 * failure, including no app handling that scheme, shows the same error dialog as a null url.
	 */
	public void openYoutube(String url) {
		try {
			if (url != null) {
				String video_id = SincroHelper.descomponerYoutubeURL(url);
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:"+video_id));
				startActivity(i);
			} else {
				makeErrorDialog("Error iniciando Youtube, por favor intente más tarde");
			}
		} catch (Exception e) {
			makeErrorDialog("Error iniciando Youtube, por favor intente más tarde");
		}
	}
	
	/**
	 * Loads the agency list off the UI thread behind the non-cancelable pd dialog. The result
	 * string is "OK" or a message to show, and listado carries the data to onPostExecute.
	 */
	class AgenciasTask extends AsyncTask<String, String, String> {
		ArrayList<Agencia> listado;
		Context context;

		public AgenciasTask(Context context) {
			this.context = context;
		}

		@Override
		protected void onPreExecute() {
			pd.setTitle(context.getResources().getString(R.string.app_name));
			pd.setIcon(R.drawable.logo48);
			pd.setMessage("Obteniendo sucursales...");
			pd.setCancelable(false);
			pd.show();
		}

		@Override
		protected String doInBackground(String... params) {
			String s = "Error obteniendo las sucursales";
			try {
				// The cache in state is checked again here, so agencies already loaded never cause
				// a network call.
				if (state != null && state.getAgencias() != null
						&& state.getAgencias().size() > 0) {
					listado = state.getAgencias();
					s = "OK";
				} else if (CheckNetworkConnection.isConnectionAvailable(context)) {
					NetworkHelper networkHelper = new NetworkHelper();
					String jsonString = networkHelper.readService(SincroHelper.AGENCIAS);
					// An exception in reading or parsing leaves s at its default error text, which
					// onPostExecute shows.
					listado = SincroHelper.procesarJsonAgencias(jsonString);
					s = "OK";
				} else {
					s = "Para poder acceder a las sucursales de Ejemplo, debe habilitar los servicios de Internet y GPS";
				}
			} catch (Exception e) {

			}
			return s;
		}

		@Override
		protected void onProgressUpdate(String... values) {
			pd.setMessage(values[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			pd.dismiss();
			// "OK" is the only success value; any other string is shown verbatim as the error
			// dialog message.
			if (result.equals("OK")) {
				// Caching here lets later pintarPuntos calls draw without starting another task.
				state.setAgencias(listado);
				// Always drawn at the 1 km zoom, whatever spinner position started the load.
				mostrarAgencias(listado, getZoomDesiredByKilometros(1));
			} else {
				makeErrorDialog(result);
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_mapa, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_cargar_mapa:
			// Re-reads the application state and reconfigures the map, but does not redraw the
			// points.
			state = (GlobalState) getApplicationContext();
			configurarMapa();
			break;
		case R.id.menu_atras:
			finish();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	// Haversine distance in km between both points, compared against kmDesired
	public boolean CalculationByDistance(LatLng StartP, LatLng EndP,
			int kmDesired) {
		// Mean Earth radius in kilometres, so km comes out in kilometres.
		int Radius = 6371;
		double lat1 = StartP.latitude;
		double lat2 = EndP.latitude;
		double lon1 = StartP.longitude;
		double lon2 = EndP.longitude;
		double dLat = Math.toRadians(lat2 - lat1);
		double dLon = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
				* Math.sin(dLon / 2) * Math.sin(dLon / 2);
		double c = 2 * Math.asin(Math.sqrt(a));
		double km = Radius * c;
		// "####" rounds km to a whole number (half-even) before the comparison. For example, 1.4
		// km becomes 1 and passes kmDesired 1, while 1.6 km becomes 2 and fails it.
		DecimalFormat newFormat = new DecimalFormat("####");
		int kmInDec = Integer.valueOf(newFormat.format(km));
		boolean sw;
		if (kmInDec <= kmDesired) {
			sw = true;
		} else {
			sw = false;
		}
		return sw;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos,
			long id) {
		// Spinner positions 0–4 mean 1, 3, 5, 7 and 10 km; pintarPuntos turns each into a zoom
		// level.
		pintarPuntos(pos);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		// Fires for every marker, including "Mi posición". It stores "title|lat|lng" (for example
		// "Centro|6.25|-75.56") in state and opens FragmentPuntoAtencion. Returning true consumes
		// the tap, so the map's default info window and centering do not happen.
		String sucursal = marker.getTitle();
		double latitud = marker.getPosition().latitude;
		double longitud = marker.getPosition().longitude;
		if (state != null) {
			state.setNombre_agencia_seleccionada(sucursal + "|" + latitud
					+ "|" + longitud);
			Intent intent = new Intent(this, FragmentPuntoAtencion.class);
			startActivity(intent);
		}
		return true;
	}
	
	/**
	 * Maps 1→13, 3→12, 5→11, and both 7 and 10→10. Any other distance keeps the default 13.
	 */
	private float getZoomDesiredByKilometros(int desiredKm) {
		float zoomCamera = 13;
		switch (desiredKm) {
		case 1:
			zoomCamera = 13;
			break;
		case 3:
			zoomCamera = 12;
			break;
		case 5:
			zoomCamera = 11;
			break;
		case 7:
			zoomCamera = 10;
			break;
		case 10:
			zoomCamera = 10;
			break;
		default:
			break;
		}
		return zoomCamera;
	}
	
	public boolean canGetLocation() {
		// && binds tighter than ||, so this is true with a network connection alone, even when
		// state is null.
		return (state != null && state.isGpsActive() || CheckNetworkConnection
				.isConnectionAvailable(MapaAgencias.this));
	}
	
	@Override
	public void onLocationChanged() {
		pintarPuntos(0);
	}

	/**
	 * Draws the cached agencies at the zoom chosen by pos. With no cache it either starts
	 * AgenciasTask and returns early (the task draws later), or, offline, shows a non-cancelable
	 * dialog whose Aceptar closes the screen.
	 */
	private void pintarPuntos(int pos) {
		ArrayList<Agencia> listado = null;
		if (state != null && state.getAgencias() != null
				&& state.getAgencias().size() > 0) {
			listado = state.getAgencias();
		} else {
			if (CheckNetworkConnection.isConnectionAvailable(this)) {
				new AgenciasTask(this).execute();
				return;
			} else {
				AlertDialog.Builder d = new AlertDialog.Builder(this);
				d.setTitle(getResources().getString(R.string.app_name));
				d.setIcon(R.drawable.logo48);
				d.setMessage("Para poder acceder a las sucursales de Ejemplo, debe habilitar los servicios de Internet y GPS");
				d.setCancelable(false);
				d.setPositiveButton("Aceptar",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(
									DialogInterface dialogo1, int id) {
								finish();
							}
						});
				d.show();
			}
		}
		if (listado != null && listado.size() > 0) {
			// Positions beyond 4 fall back to the 1 km zoom, the same as position 0.
			switch (pos) {
			case 0:
				mostrarAgencias(listado, getZoomDesiredByKilometros(1));
				break;
			case 1:
				mostrarAgencias(listado, getZoomDesiredByKilometros(3));
				break;
			case 2:
				mostrarAgencias(listado, getZoomDesiredByKilometros(5));
				break;
			case 3:
				mostrarAgencias(listado, getZoomDesiredByKilometros(7));
				break;
			case 4:
				mostrarAgencias(listado, getZoomDesiredByKilometros(10));
				break;
			default:
				mostrarAgencias(listado, getZoomDesiredByKilometros(1));
				break;
			}
		}
	}

	@Override
	public void clickInscripcionCuentas() {
		
	}

	@Override
	public void clickPagoObligaciones() {
		
	}

	@Override
	public void clickSolicitudAhorro() {
		
	}

	@Override
	public void clickTransacciones() {
		
	}

	@Override
	public void clickTransferencias() {
		
	}

	@Override
	public void clickBorrarCuentas() {
		
	}
}
