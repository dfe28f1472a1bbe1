/*
 * Tests the savings request screen reached from Transacciones: product type, quota, term and
 * description spinners, a date taken from a picker activity, the checks run before sending, and a
 * successful request showing up as a new fourth product in the statement. The helpers open the
 * screen, make selections with a short clock advance, and run the send-confirm-accept flow before
 * reading the statement.
 */
package co.org.quadevel.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.DatePicker;
import android.widget.ExpandableListView;
import android.widget.Spinner;
import android.widget.TextView;

import co.org.quadevel.app.entities.EstadoCuenta;
import co.org.quadevel.app.front.ActivityFechaSolicitudProducto;
import co.org.quadevel.app.front.IFragmentCoordinator.Pantalla;
import co.org.quadevel.app.rest.NetworkHelper;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

public class SolicitudAhorroTest extends PruebaBase {

    /** The savings request screen, reached from Transacciones. */
    private static MainActivity solicitud() {
        // Logs in first, then opens the request screen through the overload below.
        return solicitud(ingresar("1020304050", "clave123"));
    }

    /**
     * The looper is idled after each click so the Transacciones fragment, and then the request
     * fragment, is committed before the next lookup.
     */
    private static MainActivity solicitud(MainActivity main) {
        main.clickTransacciones();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.btnSolicitudAhorro).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    private static void elegir(MainActivity main, int spinner, int posicion) {
        ((Spinner) main.findViewById(spinner)).setSelection(posicion);
        // Advances the main looper clock by 100 ms so that work the selection posts, including
        // briefly delayed work, runs before the next step.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static void esperarTipos(MainActivity main) {
        // Four entries means the product types have loaded from the server.
        esperar(() -> ((Spinner) main.findViewById(R.id.spinnerTipoProd)).getCount() == 4);
    }

    /**
     * Takes raw digits; the field shows them formatted, so "150000" becomes "$150,000".
     */
    private static void cuota(MainActivity main, String valor) {
        ((TextView) main.findViewById(R.id.txtValorCuota)).setText(valor);
    }

    /** Sends the request, accepts the confirmation and the server's message, opens the statement. */
    private static EstadoCuenta enviarYVerEstadoDeCuenta(MainActivity main, String confirmacion, String respuesta) {
        // Two dialogs follow each other, the confirmation and then the server's answer, and each
        // must be accepted in that order. The statement then has four groups, the three existing
        // products plus the new one, and group 3 is returned.
        main.findViewById(R.id.btnEnviarSolicitud).performClick();
        assertEquals(confirmacion, mensaje(dialogo()));
        aceptar();
        assertEquals(respuesta, mensaje(dialogo()));
        aceptar();
        assertEquals(Pantalla.Transacciones, estado(main).getFragmentActual());
        main.clickVerEstadoCuenta();
        shadowOf(Looper.getMainLooper()).idle();
        ExpandableListView lista = (ExpandableListView) main.findViewById(R.id.contenedorPortafolios);
        esperar(() -> lista.getExpandableListAdapter() != null);
        assertEquals(4, lista.getExpandableListAdapter().getGroupCount());
        return (EstadoCuenta) lista.getExpandableListAdapter().getGroup(3);
    }

    @Test
    public void unaSolicitudConPlazoQuedaEnElEstadoDeCuenta() {
        MainActivity main = solicitud();
        esperarTipos(main);
        // Type 3 is chosen with term position 6 and description position 1.
        elegir(main, R.id.spinnerTipoProd, 3);
        cuota(main, "150000");
        assertEquals("$150,000", ((TextView) main.findViewById(R.id.txtValorCuota)).getText().toString());
        elegir(main, R.id.spinnerPlazo, 6);
        elegir(main, R.id.spinnerDescripcion, 1);

        EstadoCuenta nuevo = enviarYVerEstadoDeCuenta(main, "Su ahorro será de $150,000 mensuales",
                "Su solicitud de ahorro número 1001 ha sido registrada con éxito.");
        assertEquals("Ahorro con propósito", nuevo.getN_produc());
        assertEquals(150000, nuevo.getV_cuota());
        // A new product starts with a saldo of 0 and keeps the requested quota.
        assertEquals(0, nuevo.getV_saldo());
    }

    @Test
    public void unTipoQuePideFechaLaTomaDelSelector() {
        MainActivity main = solicitud();
        esperarTipos(main);
        // Type 2 is a type that asks for a date.
        elegir(main, R.id.spinnerTipoProd, 2);
        cuota(main, "80000");
        // Back from the picker with no date, the chosen type and quota stay.
        main.findViewById(R.id.txtFecha).performClick();
        // The picker intent is taken but never launched, so pause and resume act as a return with
        // no date, and the type and quota must survive it.
        shadowOf(main).getNextStartedActivityForResult();
        controlador.pause().resume();
        esperar(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(2, ((Spinner) main.findViewById(R.id.spinnerTipoProd)).getSelectedItemPosition());
        assertEquals("$80,000", ((TextView) main.findViewById(R.id.txtValorCuota)).getText().toString());

        main.findViewById(R.id.txtFecha).performClick();
        ShadowActivity.IntentForResult pedido = shadowOf(main).getNextStartedActivityForResult();
        // The picker is built from the intent the screen asked a result for. updateDate's month is
        // zero-based, so 5 means June and the field reads "15/06/2027".
        ActivityFechaSolicitudProducto selector = Robolectric.buildActivity(ActivityFechaSolicitudProducto.class, pedido.intent).setup().get();
        ((DatePicker) selector.findViewById(R.id.datePicker)).updateDate(2027, 5, 15);
        selector.findViewById(R.id.btnAceptarFecha).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(selector).getResultCode());
        controlador.pause().resume();
        // After the picker returns OK, pause and resume bring the chosen date into the field.
        assertEquals("15/06/2027", ((TextView) main.findViewById(R.id.txtFecha)).getText().toString());

        EstadoCuenta nuevo = enviarYVerEstadoDeCuenta(main, "Su ahorro será de $80,000 mensuales",
                "Su solicitud de ahorro número 1001 ha sido registrada con éxito.");
        assertEquals("Ahorro vacacional", nuevo.getN_produc());
        assertEquals("15/06/2027", nuevo.getF_vencim());
    }

    @Test
    public void laPantallaRevisaTipoYCuotaAntesDeEnviar() {
        // With the server out of reach no types load.
        MainActivity main = ingresar("1020304050", "clave123");
        // Port 1 refuses connections, so the types never load; the spinner still gets an adapter,
        // and the server address is put back before the screen is reopened.
        String servidorReal = NetworkHelper.servidor;
        NetworkHelper.servidor = "http://127.0.0.1:1/";
        solicitud(main);
        esperar(() -> ((Spinner) main.findViewById(R.id.spinnerTipoProd)).getAdapter() != null);
        main.findViewById(R.id.btnEnviarSolicitud).performClick();
        assertEquals("Seleccione un tipo de ahorro", mensaje(dialogo()));
        aceptar();
        NetworkHelper.servidor = servidorReal;
        // Leaving and reopening the screen reloads the types from the working server.
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.btnSolicitudAhorro).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        esperarTipos(main);
        elegir(main, R.id.spinnerTipoProd, 3);
        main.findViewById(R.id.btnEnviarSolicitud).performClick();
        // The checks run in this order for type 3: a quota is required, then it must be at most
        // 2,000,000, then at least 30,000.
        assertEquals("Ingrese el valor de la cuota", mensaje(dialogo()));
        aceptar();
        cuota(main, "3000000");
        main.findViewById(R.id.btnEnviarSolicitud).performClick();
        assertEquals("Recuerde que la cuota máxima mensual de este ahorro es $2,000,000", mensaje(dialogo()));
        aceptar();
        cuota(main, "10000");
        main.findViewById(R.id.btnEnviarSolicitud).performClick();
        assertEquals("Recuerde que la cuota mínima mensual de este ahorro es $30,000", mensaje(dialogo()));
    }
}
