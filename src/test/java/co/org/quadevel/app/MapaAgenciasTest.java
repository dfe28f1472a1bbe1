/*
 * Exercises the agencies map activity and the main activity's social-network links against the
 * server that PruebaBase starts for each test. The map fragment's view is read as a ListView: row
 * 0 describes the camera (center and zoom) and each later row is a marker. The helpers wait for
 * markers to arrive, click a row, and build the detail activity from the intent that click
 * started. The tests cover marker contents and dialing a contact, the zoom change from the
 * distance spinner, a redraw from the last known location with no network or GPS, and social links
 * that fail to load or open.
 */
package co.org.quadevel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import co.org.quadevel.app.front.FragmentPuntoAtencion;
import co.org.quadevel.app.front.MapaAgencias;
import co.org.quadevel.app.rest.NetworkHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class MapaAgenciasTest extends PruebaBase {

    /** The stand-in map's rows: the camera, then one per marker. */
    private static ListView mapa(MapaAgencias actividad) {
        // The fragment with id map is found through the activity's fragment manager, and its root
        // view is cast to ListView; every row asserted in this class is read from that view's
        // adapter.
        ListView mapa = (ListView) actividad.getFragmentManager().findFragmentById(R.id.map).getView();
        // More than one row means at least one marker past the camera row; without this wait the
        // counts below could be read before the markers are added.
        esperar(() -> mapa.getAdapter() != null && mapa.getAdapter().getCount() > 1);
        return mapa;
    }

    /**
     * The click's started intent is consumed here and used to build and set up the detail
     * activity, so its views can be checked like a running screen.
     */
    private static FragmentPuntoAtencion tocar(MapaAgencias actividad, int fila) {
        mapa(actividad).performItemClick(null, fila, fila);
        Intent detalle = shadowOf(actividad).getNextStartedActivity();
        return Robolectric.buildActivity(FragmentPuntoAtencion.class, detalle).setup().get();
    }

    @Test
    public void elMapaMuestraLasAgenciasYUnaMarcaAbreSusContactos() {
        // The position is set on the application before the activity is built, so the first draw
        // already includes a position marker.
        GlobalState estado = (GlobalState) RuntimeEnvironment.getApplication();
        estado.setStringLatitude("6.20");
        estado.setStringLongitude("-75.57");
        MapaAgencias actividad = Robolectric.buildActivity(MapaAgencias.class).setup().get();
        ListView mapa = mapa(actividad);
        // Five rows: the camera row, the three agency markers in rows 1 to 3, and the user's
        // position in row 4; the other tests set no position and see four.
        assertEquals(5, mapa.getAdapter().getCount());
        assertEquals("Agencia Envigado", mapa.getAdapter().getItem(2));
        assertEquals("Mi posición", mapa.getAdapter().getItem(4));

        FragmentPuntoAtencion sede = tocar(actividad, 1);
        assertEquals("Sede principal", ((TextView) sede.findViewById(R.id.lblNombreAgencia)).getText().toString());
        ListView contactos = (ListView) sede.findViewById(R.id.listaContactos);
        assertEquals(2, contactos.getAdapter().getCount());
        // Contact row 0 starts a dial intent for its number; row 1 starts no activity, as the
        // assertNull below checks.
        contactos.performItemClick(null, 0, 0);
        Intent llamada = shadowOf(sede).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, llamada.getAction());
        assertEquals("tel:3004445566", llamada.getDataString());
        contactos.performItemClick(null, 1, 1);
        assertNull(shadowOf(sede).getNextStartedActivity());

        // The position row has no agency behind it, so its detail screen finishes at once and
        // shows a toast instead.
        FragmentPuntoAtencion miPosicion = tocar(actividad, 4);
        assertTrue(miPosicion.isFinishing());
        assertEquals("No hay información de este punto de atención", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void elegirUnaDistanciaRedibujaConSuZoom() {
        MapaAgencias actividad = Robolectric.buildActivity(MapaAgencias.class).setup().get();
        ListView mapa = mapa(actividad);
        // With no position on the application, the camera row uses a fixed center at zoom 13.0.
        assertEquals("Mapa en 6.254976,-75.563453, zoom 13.0", mapa.getAdapter().getItem(0));
        ((Spinner) actividad.findViewById(R.id.spinnerDistancia)).setSelection(2);
        // Selecting spinner position 2 redraws asynchronously: the center stays the same and the
        // zoom goes from 13.0 to 11.0.
        esperar(() -> mapa.getAdapter().getItem(0).equals("Mapa en 6.254976,-75.563453, zoom 11.0"));
        // The redraw keeps the three agency markers and adds no position marker, so there are
        // still four rows.
        assertEquals(4, mapa.getAdapter().getCount());
    }

    @Test
    public void laUltimaUbicacionSinRedNiGpsRedibujaElMapaAbiertoYNoElCerrado() {
        GlobalState estado = (GlobalState) RuntimeEnvironment.getApplication();
        ActivityController<MapaAgencias> actividad = Robolectric.buildActivity(MapaAgencias.class).setup();
        ListView mapa = mapa(actividad.get());
        assertEquals(4, mapa.getAdapter().getCount());
        // With no active network and GPS disabled, the passive provider's last known location is
        // the only source left for obtenerUbicacion.
        shadowOf((ConnectivityManager) estado.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        LocationManager ubicacion = (LocationManager) estado.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(ubicacion).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        Location ultima = new Location(LocationManager.PASSIVE_PROVIDER);
        ultima.setLatitude(6.2);
        ultima.setLongitude(-75.6);
        shadowOf(ubicacion).setLastKnownLocation(LocationManager.PASSIVE_PROVIDER, ultima);
        // The location request goes through the application, yet it must reach the map that is
        // already open: the rows go from 4 to 5 and the camera recenters on 6.2,-75.6.
        estado.obtenerUbicacion();
        esperar(() -> mapa.getAdapter().getCount() == 5);
        assertEquals("Mapa en 6.2,-75.6, zoom 13.0", mapa.getAdapter().getItem(0));

        // Once the activity is destroyed, a new fix delivered to the application must not reach
        // it; an equal toast count before and after shows that.
        actividad.pause().stop().destroy();
        int avisos = ShadowToast.shownToastCount();
        Location nueva = new Location(LocationManager.GPS_PROVIDER);
        nueva.setTime(System.currentTimeMillis());
        estado.onLocationChanged(nueva);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(avisos, ShadowToast.shownToastCount());
    }

    @Test
    public void unaCargaFallidaDeRedesSocialesSeReporta() {
        // Port 1 on the loopback address refuses the connection, so opening the app reports the
        // time-out string and leaves the social links null.
        NetworkHelper.servidor = "http://127.0.0.1:1/";
        MainActivity main = abrirApp();
        assertEquals(main.getString(R.string.time_out), mensaje(dialogo()));
        assertNull(main.getRedesSociales());
    }

    @Test
    public void elBotonDeFacebookAbreElEnlaceDeRedesSociales() {
        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(facebook);
        MainActivity main = abrirApp();
        // The click waits until the links have loaded, so the started intent carries the profile
        // URI asserted below.
        esperar(() -> main.getRedesSociales() != null);
        main.findViewById(R.id.btnFacebook).performClick();
        assertEquals("fb://profile/100000000000001", shadowOf(main).getNextStartedActivity().getDataString());
    }
}
