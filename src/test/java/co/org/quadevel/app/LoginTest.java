/*
 * Tests the login screen and the flows reached from it: a successful login and the state it fills,
 * a refused password, field checks, registration after accepting the terms, cancelling the terms,
 * and the forgot-password activity with its server messages and a session error. registrar drives
 * the terms activity by hand and returns the activity after sending the form, so each registration
 * test only checks the dialog that follows.
 */
package co.org.quadevel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import co.org.quadevel.app.front.IFragmentCoordinator.Pantalla;
import co.org.quadevel.app.front.OlvidoPassword;
import co.org.quadevel.app.front.TerminosUsoActivity;
import co.org.quadevel.app.rest.NetworkHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

public class LoginTest extends PruebaBase {

    @Test
    public void unIngresoLlegaAlMenuConElAsociadoEnElEstado() {
        MainActivity main = ingresar("1020304050", "clave123");
        GlobalState estado = estado(main);
        assertEquals("María Fernanda Pérez", estado.getNombreAfiliado());
        assertEquals("1020304050", estado.getUsuario().cedula);
        assertNotNull(estado.getUsuario().token);
        // The limit per transaction is kept as text, which is what validarValor parses.
        assertEquals("2000000", estado.getTopeTransacciones());
    }

    @Test
    public void unaClaveErradaMuestraElMensajeDelServidorYSigueEnIngreso() {
        MainActivity main = abrirApp();
        View raiz = main.findViewById(R.id.content_frame);
        escribir(raiz, R.id.txtCedula, "1020304050");
        escribir(raiz, R.id.txtPassword, "otra");
        raiz.findViewById(R.id.btnIngresar).performClick();
        assertEquals("Identificación o contraseña incorrecta", mensaje(dialogo()));
        assertEquals(Pantalla.Ingreso, estado(main).getFragmentActual());
        // A refused login leaves no valid session.
        assertFalse(main.validarEstado());
    }

    @Test
    public void losCamposDeIngresoSeValidanSinConsultarAlServidor() {
        MainActivity main = abrirApp();
        View raiz = main.findViewById(R.id.content_frame);
        EditText cedula = (EditText) raiz.findViewById(R.id.txtCedula);
        EditText clave = (EditText) raiz.findViewById(R.id.txtPassword);

        raiz.findViewById(R.id.btnIngresar).performClick();
        assertEquals("Ingrese su identificación", String.valueOf(cedula.getError()));

        cedula.setText("10a20");
        clave.setText("clave123");
        raiz.findViewById(R.id.btnIngresar).performClick();
        // Non-digit input gives a different error than empty input.
        assertEquals("Verifique su identificación", String.valueOf(cedula.getError()));

        cedula.setText("1020304050");
        clave.setText("");
        raiz.findViewById(R.id.btnIngresar).performClick();
        // Once the identification is valid, its error is cleared and the password field gets one.
        assertNull(cedula.getError());
        assertNotNull(clave.getError());
        // No dialog at all was shown, neither a progress dialog nor a server message.
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
    }

    /** Usuario nuevo, the terms accepted, the registration form sent with the given data. */
    private MainActivity registrar(String celular) {
        MainActivity main = abrirApp();
        main.findViewById(R.id.lblUsuarioNuevo).performClick();
        // Usuario nuevo opens the terms for a result before the registration form.
        ShadowActivity.IntentForResult terminos = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(TerminosUsoActivity.class.getName(), terminos.intent.getComponent().getClassName());
        TerminosUsoActivity actividad = Robolectric.buildActivity(TerminosUsoActivity.class, terminos.intent).setup().get();
        actividad.findViewById(R.id.btnAceptarTerminosUso).performClick();
        assertTrue(actividad.isFinishing());
        // Hands the terms activity's result code back to MainActivity as if the system had
        // delivered it.
        shadowOf(main).receiveResult(terminos.intent, shadowOf(actividad).getResultCode(), null);
        // The form appears only after the result is processed, so the test waits until the
        // register button is visible.
        esperar(() -> main.findViewById(R.id.btnRegistrar) != null && main.findViewById(R.id.btnRegistrar).isShown());
        assertFalse(main.findViewById(R.id.btnIngresar).isShown());

        View raiz = main.findViewById(R.id.content_frame);
        escribir(raiz, R.id.txtCedula, "43111222");
        escribir(raiz, R.id.txtCelular, celular);
        escribir(raiz, R.id.txtEmail, "ana.restrepo@example.com");
        escribir(raiz, R.id.txtFechaExpedicion, "20/08/2010");
        raiz.findViewById(R.id.btnRegistrar).performClick();
        return main;
    }

    @Test
    public void elRegistroTrasLosTerminosTerminaEnElAgradecimiento() {
        MainActivity main = registrar("3109876543");
        // Only the beginning of the thanks is checked.
        assertTrue(mensaje(dialogo()).startsWith("Gracias por registrarse"));
        aceptar();
        esperar(() -> estado(main).getFragmentActual() == Pantalla.Ingreso);
    }

    @Test
    public void unRegistroConDatosQueNoCoincidenMuestraElError() {
        // A phone number that does not match the records gives the server's mismatch message.
        registrar("3000000000");
        assertEquals("Los datos ingresados no coinciden con los registrados en la cooperativa", mensaje(dialogo()));
    }

    @Test
    public void cancelarLosTerminosVuelveAIngreso() {
        MainActivity main = abrirApp();
        main.findViewById(R.id.lblTerminosUso).performClick();
        Intent terminos = shadowOf(main).getNextStartedActivityForResult().intent;
        TerminosUsoActivity actividad = Robolectric.buildActivity(TerminosUsoActivity.class, terminos).setup().get();
        actividad.findViewById(R.id.btnCancelarTerminosUso).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(actividad).getResultCode());
        // A cancelled result keeps the login screen.
        shadowOf(main).receiveResult(terminos, Activity.RESULT_CANCELED, null);
        assertEquals(Pantalla.Ingreso, estado(main).getFragmentActual());
    }

    @Test
    public void olvidoDeClaveMuestraElMensajeDelServidorOErrorDeCampo() {
        MainActivity main = abrirApp();
        main.findViewById(R.id.lblOlvidoPassword).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        OlvidoPassword olvido = Robolectric.buildActivity(OlvidoPassword.class, intent).setup().get();
        EditText cedula = (EditText) olvido.findViewById(R.id.txtIdentificacion);

        olvido.findViewById(R.id.btnEnviarRegistro).performClick();
        // An empty identification is caught in the form before any call.
        assertEquals("Ingrese su identificación", String.valueOf(cedula.getError()));

        cedula.setText("99999");
        olvido.findViewById(R.id.btnEnviarRegistro).performClick();
        // An unknown identification is answered by the server.
        assertEquals("La identificación no se encuentra registrada", mensaje(dialogo()));
        aceptar();

        // A session service answers with a token error; closing it leaves no progress dialog.
        String servidorReal = NetworkHelper.servidor;
        // NetworkHelper appends the service name to servidor, so this prefix turns the
        // forgot-password call into a request to estadoCuenta that carries the name as its
        // servicio parameter.
        NetworkHelper.servidor = servidorReal + "estadoCuenta?servicio=";
        cedula.setText("1020304050");
        olvido.findViewById(R.id.btnEnviarRegistro).performClick();
        assertEquals("Su sesión ha finalizado, por favor ingrese nuevamente", mensaje(dialogo()));
        aceptar();
        // Checks that the progress dialog was dismissed and that the session dialog was closed by
        // aceptar.
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
        // servidor is static and shared, so it is restored before the next request in this and
        // later tests.
        NetworkHelper.servidor = servidorReal;

        olvido.findViewById(R.id.btnEnviarRegistro).performClick();
        assertEquals("Su nueva contraseña ha sido enviada a su correo electrónico registrado.", mensaje(dialogo()));
        aceptar();
        // The success message, once accepted, closes the activity.
        assertTrue(olvido.isFinishing());
    }
}
