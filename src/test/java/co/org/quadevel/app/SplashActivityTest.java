/*
 * Checks that the splash screen loads the agencies and messages into the application state,
 * finishes, and starts MainActivity.
 */
package co.org.quadevel.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class SplashActivityTest extends PruebaBase {

    @Test
    public void laEntradaCargaAgenciasYMensajesYAbreLaPantallaPrincipal() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The splash finishes only after its loads complete, so waiting on isFinishing also covers
        // the data asserted below.
        esperar(splash::isFinishing);

        Intent siguiente = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), siguiente.getComponent().getClassName());
        GlobalState estado = (GlobalState) RuntimeEnvironment.getApplication();
        assertEquals(3, estado.getAgencias().size());
        assertEquals("Sede principal", estado.getAgencias().get(0).getN_sucurs());
        assertEquals("Nunca comparta su contraseña con nadie.", estado.getMensajes().get(1).getN_mensaje());
    }
}
