/*
 * Tests paying a credit obligation from a savings account: the confirmation and success dialogs,
 * the new balances in the statement, and the amount checks. It reuses idle and spinner from
 * TransferenciasTest.
 */
package co.org.quadevel.app;

import static co.org.quadevel.app.TransferenciasTest.idle;
import static co.org.quadevel.app.TransferenciasTest.spinner;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ExpandableListView;

import co.org.quadevel.app.entities.EstadoCuenta;
import co.org.quadevel.app.front.IFragmentCoordinator.Pantalla;

import org.junit.Test;

public class PagoObligacionesTest extends PruebaBase {

    private static MainActivity pagoObligaciones() {
        MainActivity main = ingresar("1020304050", "clave123");
        main.clickPagoObligaciones();
        idle();
        // Ready once there are two obligations to pay and one origin account.
        esperar(() -> spinner(main, R.id.spinnerObligacion).getCount() == 2
                && spinner(main, R.id.spinnerCuentaOrigen).getCount() == 1);
        return main;
    }

    private static EditText valor(MainActivity main) {
        return (EditText) main.findViewById(R.id.txtValor);
    }

    @Test
    public void unPagoBajaElSaldoDeLaObligacion() {
        MainActivity main = pagoObligaciones();
        // For the first obligation the amount is filled in as 250000.
        esperar(() -> valor(main).getText().toString().equals("250000"));
        main.findViewById(R.id.btnPagar).performClick();
        assertEquals("Desea pagar $250,000 a Crédito de consumo (200001) desde Ahorro a la vista (100001)?", mensaje(dialogo()));
        aceptar();
        assertTrue(mensaje(dialogo()).startsWith("Pago realizado con éxito"));
        aceptar();
        assertEquals(Pantalla.Transacciones, estado(main).getFragmentActual());

        main.clickVerEstadoCuenta();
        idle();
        ExpandableListView lista = (ExpandableListView) main.findViewById(R.id.contenedorPortafolios);
        esperar(() -> lista.getExpandableListAdapter() != null);
        EstadoCuenta credito = (EstadoCuenta) lista.getExpandableListAdapter().getGroup(1);
        // The credit drops from 5,000,000 to 4,750,000 and its overdue amount clears; the origin
        // drops from 3,500,000 to 3,250,000.
        assertEquals(4750000, credito.getV_saldo());
        assertEquals(0, credito.getV_vencid());
        assertEquals(3250000, ((EstadoCuenta) lista.getExpandableListAdapter().getGroup(0)).getV_saldo());
    }

    @Test
    public void soloLaCuotaSinPagoSuperiorYNadaSobreElDisponible() {
        MainActivity main = pagoObligaciones();
        esperar(() -> valor(main).isEnabled());
        // 1,900,000 is over the origin's available 1,800,000, which is lower than its saldo, so
        // the payment is refused before any confirmation.
        valor(main).setText("1900000");
        main.findViewById(R.id.btnPagar).performClick();
        assertEquals("El valor supera el disponible de la cuenta origen: $1,800,000", mensaje(dialogo()));
        aceptar();

        // The second obligation only takes its fixed installment of 100000, so the field is filled
        // in and disabled.
        spinner(main, R.id.spinnerObligacion).setSelection(1);
        esperar(() -> valor(main).getText().toString().equals("100000"));
        assertFalse(valor(main).isEnabled());
    }
}
