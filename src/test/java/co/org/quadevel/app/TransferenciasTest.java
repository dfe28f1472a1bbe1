/*
 * Tests transfers between members' accounts: enrolling a target account, a transfer that moves
 * both members' balances, the limit and available checks, the identification checks, an expired
 * token, and deleting an enrollment. Its static helpers are package-visible and
 * PagoObligacionesTest reuses them.
 */
package co.org.quadevel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.Spinner;
import android.widget.TextView;

import co.org.quadevel.app.entities.EstadoCuenta;
import co.org.quadevel.app.entities.Movimiento;
import co.org.quadevel.app.front.IFragmentCoordinator.Pantalla;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class TransferenciasTest extends PruebaBase {

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Spinner spinner(MainActivity main, int id) {
        return (Spinner) main.findViewById(id);
    }

    /** Transferencias with its origins and enrolled accounts loaded. */
    static void transferencias(MainActivity main, int destinos) {
        // Waiting for an adapter as well as the exact count tells an empty list of enrolled
        // accounts apart from one that has not loaded yet.
        main.setFragment(Pantalla.Transferencias);
        idle();
        esperar(() -> spinner(main, R.id.spinnerCuentaOrigen).getCount() > 0
                && spinner(main, R.id.spinnerCuentaDestino).getAdapter() != null
                && spinner(main, R.id.spinnerCuentaDestino).getCount() == destinos);
    }

    static void inscribir(MainActivity main, String cedula) {
        // Expects no account enrolled yet, so it can only run once per member in a test.
        transferencias(main, 0);
        main.findViewById(R.id.btnInscribirCuenta).performClick();
        idle();
        escribir(main.findViewById(R.id.content_frame), R.id.txtIdentificacion, cedula);
        main.findViewById(R.id.btnBuscar).performClick();
        // A search by identification must find exactly one account, which is then enrolled.
        esperar(() -> spinner(main, R.id.spinnerCuentas).getCount() == 1);
        main.findViewById(R.id.btnInscribir).performClick();
        assertTrue(mensaje(dialogo()).startsWith("La cuenta"));
        aceptar();
        assertEquals(Pantalla.Transferencias, estado(main).getFragmentActual());
    }

    /** The first product of the statement. */
    static EstadoCuenta primerProducto(MainActivity main) {
        // Reads group 0 of the statement after waiting for its asynchronous load.
        main.clickVerEstadoCuenta();
        idle();
        ExpandableListView lista = (ExpandableListView) main.findViewById(R.id.contenedorPortafolios);
        esperar(() -> lista.getExpandableListAdapter() != null);
        return (EstadoCuenta) lista.getExpandableListAdapter().getGroup(0);
    }

    static Movimiento ultimo(EstadoCuenta producto) {
        // Reads the last movement; an empty list makes get(-1) throw.
        return producto.getMovimientos().get(producto.getMovimientos().size() - 1);
    }

    /**
     * Returns and accepts the first dialog's text; for a valid amount that is the confirmation, so
     * the caller still has the success dialog to handle.
     */
    private static String transferir(MainActivity main, String valor) {
        escribir(main.findViewById(R.id.content_frame), R.id.txtValor, valor);
        main.findViewById(R.id.btnTransferir).performClick();
        String respuesta = mensaje(dialogo());
        aceptar();
        return respuesta;
    }

    @Test
    public void unaTransferenciaAUnaCuentaInscritaMueveLosSaldos() {
        MainActivity main = ingresar("1020304050", "clave123");
        inscribir(main, "80123456");
        transferencias(main, 1);
        assertEquals("100002 - Juan Carlos Gómez", spinner(main, R.id.spinnerCuentaDestino).getSelectedItem().toString());
        assertEquals("Desea transferir $100,000 de Ahorro a la vista (100001) a 100002 - Juan Carlos Gómez?", transferir(main, "100000"));
        assertTrue(mensaje(dialogo()).startsWith("Transferencia realizada con éxito"));
        aceptar();

        EstadoCuenta origen = primerProducto(main);
        // The origin goes from 3,500,000 to 3,400,000, and its last movement is -100,000.
        assertEquals(3400000, origen.getV_saldo());
        assertEquals(-100000, ultimo(origen).getV_valor());

        // Logs out and back in as the receiving member to read the other side of the transfer.
        main.findViewById(R.id.lblSalir).performClick();
        aceptar();
        EstadoCuenta destino = primerProducto(ingresar("80123456", "juan1234"));
        // The receiver's saldo is now 900,000, and its last movement is a received transfer of
        // 100,000.
        assertEquals(900000, destino.getV_saldo());
        assertEquals("Transferencia recibida", ultimo(destino).getN_tipdoc());
        assertEquals(100000, ultimo(destino).getV_valor());
    }

    @Test
    public void unValorSobreElTopeOElDisponibleSeRechaza() {
        MainActivity main = ingresar("80123456", "juan1234");
        inscribir(main, "1020304050");
        transferencias(main, 1);
        assertEquals("Tope por transacción: $1,000,000", ((TextView) main.findViewById(R.id.lblTope)).getText().toString());
        // The checks run in this order: an empty amount, then 1,200,000 over the 1,000,000 limit,
        // then 800,000, which is under the limit but over the available 750,000.
        assertEquals("Ingrese el valor", transferir(main, ""));
        assertEquals("El valor supera su tope por transacción de $1,000,000", transferir(main, "1200000"));
        assertEquals("El valor supera el disponible de la cuenta origen: $750,000", transferir(main, "800000"));
    }

    @Test
    public void laInscripcionPideUnaIdentificacionValida() {
        MainActivity main = ingresar("1020304050", "clave123");
        main.clickInscripcionCuentas();
        idle();
        EditText cedula = (EditText) main.findViewById(R.id.txtIdentificacion);
        main.findViewById(R.id.btnBuscar).performClick();
        // An empty field and the malformed "80-123" are rejected on the field itself; "99999"
        // passes that check but the server does not know it.
        assertEquals("Ingrese la identificación del titular", String.valueOf(cedula.getError()));
        cedula.setText("80-123");
        main.findViewById(R.id.btnBuscar).performClick();
        assertEquals("Verifique la identificación", String.valueOf(cedula.getError()));
        cedula.setText("99999");
        main.findViewById(R.id.btnBuscar).performClick();
        assertEquals("La identificación no se encuentra registrada", mensaje(dialogo()));
        aceptar();
        // Trying to enroll with no account found is refused with a dialog.
        main.findViewById(R.id.btnInscribir).performClick();
        assertEquals("Busque y seleccione la cuenta a inscribir", mensaje(dialogo()));
    }

    @Test
    public void unTokenVencidoTerminaEnIngreso() throws Exception {
        MainActivity main = ingresar("1020304050", "clave123");
        // A local token the server does not accept makes both of the screen's calls fail.
        estado(main).getUsuario().token = "vencido";
        main.clickTransferencias();
        // Both of the screen's calls are refused; one dialog tells the user.
        esperar(() -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
        assertEquals("Su sesión ha finalizado, por favor ingrese nuevamente", mensaje(dialogo()));
        aceptar();
        assertEquals(Pantalla.Ingreso, estado(main).getFragmentActual());
        assertFalse(main.validarEstado());
        // After accepting, no dialog is left showing, so the second refusal did not stack a dialog
        // of its own.
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
    }

    @Test
    public void borrarLaInscripcionLaQuitaDeLaLista() {
        MainActivity main = ingresar("1020304050", "clave123");
        inscribir(main, "80123456");
        // The delete screen lists the single enrolled account.
        main.findViewById(R.id.btnBorrarCuenta).performClick();
        idle();
        esperar(() -> spinner(main, R.id.spinnerCuentas).getCount() == 1);
        main.findViewById(R.id.btnBorrar).performClick();
        assertEquals("Desea borrar la cuenta inscrita 100002 - Juan Carlos Gómez?", mensaje(dialogo()));
        aceptar();
        assertEquals("La cuenta inscrita ha sido eliminada.", mensaje(dialogo()));
        aceptar();
        // Expects zero destinations again once the enrollment is deleted.
        transferencias(main, 0);
    }
}
