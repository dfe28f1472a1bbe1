/*
 * Stand-in for the phone's launcher (not part of the app): starts the stub server on a free
 * loopback port, points the app at it, opens SplashActivity as the launcher icon does, follows it
 * into MainActivity under Robolectric, prints the texts on screen and saves a PNG of the screen as
 * target/pantalla-principal.png. Run it with the README's start command.
 */
package co.org.quadevel.stub;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import co.org.quadevel.app.MainActivity;
import co.org.quadevel.app.SplashActivity;
import co.org.quadevel.app.rest.NetworkHelper;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Lanzador {

    @Test
    public void abrirApp() throws Exception {
        ServidorCooperativa servidor = new ServidorCooperativa(0, ServidorCooperativa.DATOS);
        NetworkHelper.servidor = "http://127.0.0.1:" + servidor.puerto() + "/";
        try {
            Intent icono = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, icono).setup().get();
            for (int i = 0; i < 400 && !splash.isFinishing(); i++) {
                Thread.sleep(25);
                shadowOf(Looper.getMainLooper()).idle();
            }
            Intent siguiente = shadowOf(splash).getNextStartedActivity();
            MainActivity main = Robolectric.buildActivity(MainActivity.class, siguiente).setup().get();
            for (int i = 0; i < 40; i++) {
                Thread.sleep(25);
                shadowOf(Looper.getMainLooper()).idle();
            }
            View pantalla = main.getWindow().getDecorView();
            System.out.println("=== " + main.getClass().getSimpleName() + " ===");
            imprimir(pantalla);
            Bitmap imagen = Bitmap.createBitmap(pantalla.getWidth(), pantalla.getHeight(), Bitmap.Config.ARGB_8888);
            pantalla.draw(new Canvas(imagen));
            try (FileOutputStream png = new FileOutputStream("target/pantalla-principal.png")) {
                imagen.compress(Bitmap.CompressFormat.PNG, 100, png);
            }
            System.out.println("=== imagen: target/pantalla-principal.png ===");
        } finally {
            servidor.detener();
        }
    }

    /** Prints each shown text, or the description of a button without text, in screen order. */
    private static void imprimir(View vista) {
        if (vista.getVisibility() != View.VISIBLE) {
            return;
        }
        if (vista instanceof TextView) {
            TextView texto = (TextView) vista;
            String valor = texto.getText().length() > 0 ? texto.getText().toString() : String.valueOf(texto.getHint());
            if (!"null".equals(valor)) {
                System.out.println(valor);
            }
        } else if (vista.getContentDescription() != null) {
            System.out.println("[" + vista.getContentDescription() + "]");
        }
        if (vista instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) vista).getChildCount(); i++) {
                imprimir(((ViewGroup) vista).getChildAt(i));
            }
        }
    }
}
