/*
 * Drives the menu that MainActivity shows after login: each option's screen, a session ended by a
 * newer token on the server, the exit and logout dialogs, and the inactivity timeout. Each test
 * logs in through PruebaBase.ingresar, clicks rows of the options list, and reads the current
 * Pantalla from the application state.
 */
package co.org.quadevel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import co.org.quadevel.app.entities.EstadoCuenta;
import co.org.quadevel.app.entities.Movimiento;
import co.org.quadevel.app.front.FragmentLogin;
import co.org.quadevel.app.front.IFragmentCoordinator.Pantalla;
import co.org.quadevel.app.front.MapaAgencias;
import co.org.quadevel.app.rest.NetworkHelper;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class MenuConsultaTest extends PruebaBase {

    /**
     * The row's child view is passed to the click, and the looper is idled so the fragment change
     * it triggers is committed before the caller reads the state.
     */
    private static void opcion(MainActivity main, int posicion) {
        ListView opciones = (ListView) main.findViewById(R.id.listaOpciones);
        opciones.performItemClick(opciones.getChildAt(posicion), posicion, posicion);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Reads the fragment in content_frame from the support fragment manager, so a test can check
     * which screen class is actually showing.
     */
    private static Object pantallaVisible(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    @Test
    public void elMenuSaludaAlAsociadoYCadaOpcionAbreSuPantalla() {
        MainActivity main = ingresar("1020304050", "clave123");
        assertEquals("Bienvenido(a) María Fernanda Pérez", ((TextView) main.findViewById(R.id.lblBienvenido)).getText().toString());
        // Options 0 to 3 switch to these screens in this order; option 4 starts the map activity
        // instead of changing fragment.
        Pantalla[] pantallas = {Pantalla.EstadoCuenta, Pantalla.Transacciones, Pantalla.Notificaciones, Pantalla.CambioClave};
        for (int i = 0; i < pantallas.length; i++) {
            opcion(main, i);
            assertEquals(pantallas[i], estado(main).getFragmentActual());
            // Going back to the menu between options puts the options list on screen again for the
            // next click.
            main.setFragment(Pantalla.MenuConsulta);
            shadowOf(Looper.getMainLooper()).idle();
        }
        opcion(main, 4);
        assertEquals(MapaAgencias.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void elEstadoDeCuentaListaLosProductosYMovimientosDelAsociado() {
        MainActivity main = ingresar("1020304050", "clave123");
        opcion(main, 0);
        ExpandableListView lista = (ExpandableListView) main.findViewById(R.id.contenedorPortafolios);
        esperar(() -> lista.getExpandableListAdapter() != null);
        // Three product groups. Group 1 is the credit with a saldo of 5,000,000, and child 1 of
        // group 0 is a withdrawal stored as -200,000, negative for money going out.
        assertEquals(3, lista.getExpandableListAdapter().getGroupCount());
        EstadoCuenta credito = (EstadoCuenta) lista.getExpandableListAdapter().getGroup(1);
        assertEquals("Crédito de consumo", credito.getN_produc());
        assertEquals(5000000, credito.getV_saldo());
        Movimiento retiro = (Movimiento) lista.getExpandableListAdapter().getChild(0, 1);
        assertEquals("Retiro cajero", retiro.getN_tipdoc());
        assertEquals(-200000, retiro.getV_valor());
    }

    @Test
    public void unTokenVencidoTerminaEnIngreso() throws Exception {
        MainActivity main = ingresar("1020304050", "clave123");
        // Another login of the same member replaces the token this session holds.
        JSONObject otroIngreso = new JSONObject().put("cedula", "1020304050").put("password", "clave123");
        // A second login is posted straight to the server with the same credentials, so the token
        // this session holds is no longer accepted and option 0's call is refused.
        new NetworkHelper().writeService(otroIngreso, "login");
        opcion(main, 0);
        assertEquals("Su sesión ha finalizado, por favor ingrese nuevamente", mensaje(dialogo()));
        aceptar();
        assertEquals(Pantalla.Ingreso, estado(main).getFragmentActual());
        assertFalse(main.validarEstado());
    }

    @Test
    public void salirYAtrasSiguenElArbolDePantallas() {
        MainActivity main = ingresar("1020304050", "clave123");
        opcion(main, 1);
        // From Transacciones, the drawable_menu view leads back to the menu.
        main.findViewById(R.id.drawable_menu).performClick();
        assertEquals(Pantalla.MenuConsulta, estado(main).getFragmentActual());

        // Back on the menu asks whether to leave the app; accepting returns to Ingreso and leaves
        // no valid state.
        main.onBackPressed();
        assertEquals("Está seguro que desea  salir de la aplicación?", mensaje(dialogo()));
        aceptar();
        assertEquals(Pantalla.Ingreso, estado(main).getFragmentActual());
        assertFalse(main.validarEstado());

        // After a fresh login, lblSalir asks whether to close the session, and accepting clears
        // the user as well.
        main = ingresar("1020304050", "clave123");
        main.findViewById(R.id.lblSalir).performClick();
        assertEquals("Está seguro que desea cerrar sesión?", mensaje(dialogo()));
        aceptar();
        assertEquals(Pantalla.Ingreso, estado(main).getFragmentActual());
        assertNull(estado(main).getUsuario());

        // Back on the login screen, once confirmed, finishes the activity.
        main.onBackPressed();
        aceptar();
        assertTrue(main.isFinishing());
    }

    @Test
    public void laInactividadCierraLaSesion() {
        MainActivity main = ingresar("1020304050", "clave123");
        // The clock advances DISCONNECT_TIMEOUT minus 1000 ms and the session stays valid.
        // onUserInteraction restarts the count, so a second equal wait also keeps it valid even
        // though the total is now past the timeout. The final 2000 ms bring the time since the
        // interaction to DISCONNECT_TIMEOUT plus 1000 ms, and the session ends.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(BaseActivity.DISCONNECT_TIMEOUT - 1000));
        assertTrue(main.validarEstado());
        main.onUserInteraction();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(BaseActivity.DISCONNECT_TIMEOUT - 1000));
        assertTrue(main.validarEstado());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertFalse(main.validarEstado());
        assertEquals("Su sesión ha finalizado por inactividad", ShadowToast.getTextOfLatestToast());

        // Once the session has timed out, choosing an option shows the login fragment instead of
        // that option's screen.
        opcion(main, 0);
        assertTrue(pantallaVisible(main) instanceof FragmentLogin);
    }
}
