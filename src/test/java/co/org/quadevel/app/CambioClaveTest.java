/*
 * Tests the password change screen through MainActivity. A change the server confirms updates the
 * stored password, so only the new one logs in afterwards. Each bad combination of fields stops
 * with a field error, and a change whose reply fails leaves the stored password as it was.
 */
package co.org.quadevel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import co.org.quadevel.app.front.IFragmentCoordinator.Pantalla;

import org.junit.Test;

public class CambioClaveTest extends PruebaBase {

    private static View cambioClave(MainActivity main) {
        main.clickCambiarClave();
        // Runs the pending main-thread work so the fragment is attached before content_frame is
        // searched.
        shadowOf(Looper.getMainLooper()).idle();
        return main.findViewById(R.id.content_frame);
    }

    /** Fills the three fields, presses the button and gives the error shown, if any. */
    private static String probar(View raiz, String actual, String nueva, String confirmacion) {
        escribir(raiz, R.id.txtPassword1, actual);
        escribir(raiz, R.id.txtPassword2, nueva);
        escribir(raiz, R.id.txtPassword3, confirmacion);
        raiz.findViewById(R.id.btnCambiarClave).performClick();
        // Fields are checked in order, so when several show an error the first one is returned.
        for (int id : new int[]{R.id.txtPassword1, R.id.txtPassword2, R.id.txtPassword3}) {
            CharSequence error = ((EditText) raiz.findViewById(id)).getError();
            if (error != null) {
                return error.toString();
            }
        }
        // null means no field error, so the form went on to the server and its answer comes as a
        // dialog.
        return null;
    }

    @Test
    public void laNuevaClaveSirveParaIngresarYLaAnteriorNo() {
        MainActivity main = ingresar("1020304050", "clave123");
        assertNull(probar(cambioClave(main), "clave123", "nueva456", "nueva456"));
        assertEquals("Su contraseña ha sido modificada con éxito.", mensaje(dialogo()));
        aceptar();
        // Accepting the server's message returns to the menu.
        assertEquals(Pantalla.MenuConsulta, estado(main).getFragmentActual());
        assertEquals("nueva456", estado(main).getPassword());

        main.findViewById(R.id.lblSalir).performClick();
        aceptar();
        // After logging out, a fresh launch to try the old password.
        main = abrirApp();
        View raiz = main.findViewById(R.id.content_frame);
        escribir(raiz, R.id.txtCedula, "1020304050");
        escribir(raiz, R.id.txtPassword, "clave123");
        raiz.findViewById(R.id.btnIngresar).performClick();
        assertEquals("Identificación o contraseña incorrecta", mensaje(dialogo()));
        aceptar();

        ingresar("1020304050", "nueva456");
    }

    @Test
    public void losCamposSeValidanAntesDeEnviar() {
        MainActivity main = ingresar("1020304050", "clave123");
        View raiz = cambioClave(main);
        // The same screen is reused; each probar call rewrites all three fields.
        assertEquals("Ingrese su contraseña.", probar(raiz, "", "nueva456", "nueva456"));
        assertEquals("Ingrese su nueva contraseña.", probar(raiz, "clave123", "", "nueva456"));
        assertEquals("Confirme su nueva contraseña.", probar(raiz, "clave123", "nueva456", ""));
        assertEquals("Las contraseñas no coinciden", probar(raiz, "clave123", "nueva456", "nueva457"));
        // A wrong current password comes back as a field error, not as a server dialog.
        assertEquals("Su contraseña es incorrecta", probar(raiz, "clave124", "nueva456", "nueva456"));
        // Five characters are refused here, while the six of "abc123" below pass; twenty-one
        // characters are refused by the next check.
        assertEquals("Su nueva contraseña debe poseer más de seis caracteres.", probar(raiz, "clave123", "ab123", "ab123"));
        assertEquals("Su nueva contraseña debe poseer menos de veinte caracteres.",
                probar(raiz, "clave123", "abcdefghij0123456789x", "abcdefghij0123456789x"));
        assertEquals("Su nueva contraseña debe ser diferente a su contraseña actual.", probar(raiz, "clave123", "clave123", "clave123"));
        // A change the server does not confirm keeps the old password.
        servidor.detener();
        // The field checks pass, so the failure only shows as the dialog asserted next.
        assertNull(probar(raiz, "clave123", "abc123", "abc123"));
        assertEquals("Respuesta inválida desde el servidor", mensaje(dialogo()));
        assertEquals("clave123", estado(main).getPassword());
    }
}
