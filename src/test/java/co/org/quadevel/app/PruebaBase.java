package co.org.quadevel.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import co.org.quadevel.app.front.IFragmentCoordinator.Pantalla;
import co.org.quadevel.app.rest.NetworkHelper;
import co.org.quadevel.stub.ServidorCooperativa;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Starts the stub server for each test and drives the app's screens. */
@RunWith(RobolectricTestRunner.class)
public abstract class PruebaBase {

    protected ServidorCooperativa servidor;
    protected static ActivityController<MainActivity> controlador;

    @Before
    public void iniciarServidor() throws Exception {
        servidor = new ServidorCooperativa(0, ServidorCooperativa.DATOS);
        NetworkHelper.servidor = "http://127.0.0.1:" + servidor.puerto() + "/";
    }

    @After
    public void detenerServidor() {
        servidor.detener();
    }

    /** Lets background tasks finish and the main looper run until the condition holds. */
    protected static void esperar(BooleanSupplier condicion) {
        for (int i = 0; i < 200 && !condicion.getAsBoolean(); i++) {
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("la condición no se cumplió a tiempo", condicion.getAsBoolean());
    }

    /** The latest message dialog still showing, progress dialogs aside, or null. */
    private static AlertDialog abierto() {
        AlertDialog ultimo = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof AlertDialog && !(d instanceof ProgressDialog) && d.isShowing()) {
                ultimo = (AlertDialog) d;
            }
        }
        return ultimo;
    }

    /** The latest message dialog once one shows; waits for tasks behind it. */
    protected static AlertDialog dialogo() {
        esperar(() -> abierto() != null);
        return abierto();
    }

    protected static String mensaje(AlertDialog d) {
        return String.valueOf(shadowOf(d).getMessage());
    }

    /** Accepts the showing dialog and forgets it. */
    protected static void aceptar() {
        dialogo().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void escribir(View raiz, int id, String texto) {
        ((EditText) raiz.findViewById(id)).setText(texto);
    }

    protected static GlobalState estado(MainActivity main) {
        return (GlobalState) main.getApplicationContext();
    }

    /** MainActivity on the login screen; controlador drives its life cycle. */
    protected static MainActivity abrirApp() {
        controlador = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controlador.get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** Logs in through the login screen and waits for the menu. */
    protected static MainActivity ingresar(String cedula, String password) {
        MainActivity main = abrirApp();
        View raiz = main.findViewById(R.id.content_frame);
        escribir(raiz, R.id.txtCedula, cedula);
        escribir(raiz, R.id.txtPassword, password);
        raiz.findViewById(R.id.btnIngresar).performClick();
        esperar(() -> main.validarEstado() && estado(main).getFragmentActual() == Pantalla.MenuConsulta);
        return main;
    }
}
