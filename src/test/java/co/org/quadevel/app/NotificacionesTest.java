/*
 * Checks the message inbox: how it lists a member's messages, how opening an unread message gets
 * it marked read on the server, and the dialog shown to a member with no messages.
 */
package co.org.quadevel.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import co.org.quadevel.app.front.IFragmentCoordinator.Pantalla;

import org.junit.Test;

public class NotificacionesTest extends PruebaBase {

    /**
     * Opens the inbox and waits for its list adapter, which is set only after the messages load.
     */
    private static ListView bandeja(MainActivity main) {
        main.clickNotificaciones();
        shadowOf(Looper.getMainLooper()).idle();
        ListView lista = (ListView) main.findViewById(R.id.listaMensajes);
        esperar(() -> lista.getAdapter() != null);
        return lista;
    }

    @Test
    public void laBandejaListaLosMensajesDelAsociado() {
        ListView lista = bandeja(ingresar("1020304050", "clave123"));
        assertEquals(2, lista.getAdapter().getCount());
        assertEquals("Bienvenida", lista.getAdapter().getItem(0));
        // An unread message carries the "(Nuevo) " prefix; here that is row 1.
        assertEquals("(Nuevo) Asamblea de asociados", lista.getAdapter().getItem(1));
    }

    @Test
    public void leerUnMensajeNuevoLoMarcaLeidoEnElServidor() {
        MainActivity main = ingresar("1020304050", "clave123");
        ListView lista = bandeja(main);
        // Opening row 1 shows LeerMensaje with the title without its prefix; the wait then polls
        // until the selected message's leido flag becomes "Y".
        lista.performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Pantalla.LeerMensaje, estado(main).getFragmentActual());
        assertEquals("Asamblea de asociados", ((TextView) main.findViewById(R.id.lblTitulo)).getText().toString());
        esperar(() -> "Y".equals(estado(main).getMensajesBuzonSeleccionado().getLeido()));

        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // The list is built again after going back, and row 1 has lost its "(Nuevo) " prefix.
        ListView otraVez = (ListView) main.findViewById(R.id.listaMensajes);
        esperar(() -> otraVez.getAdapter() != null);
        assertEquals("Asamblea de asociados", otraVez.getAdapter().getItem(1));
    }

    @Test
    public void sinMensajesUnDialogoLoDice() {
        // This member has no messages, so a dialog says so instead of a list.
        MainActivity main = ingresar("80123456", "juan1234");
        main.clickNotificaciones();
        assertEquals("No tiene mensajes.", mensaje(dialogo()));
    }
}
