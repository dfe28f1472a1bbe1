package co.org.quadevel.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Toast;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Base of every screen: dialogs, toasts, money format, the device id and the inactivity timer
 * that ends the session.
 */
public abstract class BaseActivity extends FragmentActivity {

    /** Inactivity allowed before the session is cleared, in milliseconds. */
    public static long DISCONNECT_TIMEOUT = 5 * 60 * 1000;

    // One timer for the whole app, so moving between screens does not start a second one.
    private static final Handler disconnectHandler = new Handler(Looper.getMainLooper());
    private static Runnable disconnectCallback;

    protected abstract void setControls();

    public GlobalState getState() {
        return (GlobalState) getApplicationContext();
    }

    public boolean validarEstado() {
        return getState().validarEstado();
    }

    public void makeDialog(String mensaje) {
        dialogo(mensaje, R.drawable.logo48);
    }

    public void makeErrorDialog(String mensaje) {
        dialogo(mensaje, android.R.drawable.ic_dialog_alert);
    }

    private void dialogo(String mensaje, int icono) {
        AlertDialog.Builder d = new AlertDialog.Builder(this);
        d.setTitle(getResources().getString(R.string.app_name));
        d.setIcon(icono);
        d.setMessage(mensaje);
        d.setCancelable(true);
        d.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogo1, int id) {
            }
        });
        d.show();
    }

    public void makeLToast(String mensaje) {
        Toast.makeText(this, mensaje, Toast.LENGTH_LONG).show();
    }

    /** "$" with thousands separators and no decimals: 1500 gives "$1,500". */
    public String getMoneda(double valor) {
        return new DecimalFormat("$#,##0", DecimalFormatSymbols.getInstance(Locale.US)).format(valor);
    }

    public String obtenerIdDispositivo() {
        return Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Restarts the inactivity timer. When it runs out an open session is cleared and the user is
     * told, so the next screen that needs the session shows the login.
     */
    public void resetDisconnectTimer() {
        if (disconnectCallback != null) {
            disconnectHandler.removeCallbacks(disconnectCallback);
        }
        final GlobalState state = getState();
        disconnectCallback = new Runnable() {
            @Override
            public void run() {
                if (state.validarEstado()) {
                    state.reiniciarEstado();
                    Toast.makeText(state, "Su sesión ha finalizado por inactividad", Toast.LENGTH_LONG).show();
                }
            }
        };
        disconnectHandler.postDelayed(disconnectCallback, DISCONNECT_TIMEOUT);
    }

    /**
     * The screens add their support fragments in code, so a fragment in a layout is a platform
     * one (the map): it goes to the platform's fragment manager, which support r7 would skip.
     */
    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        if ("fragment".equals(name)) {
            return onCreateView(null, name, context, attrs);
        }
        return super.onCreateView(name, context, attrs);
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        resetDisconnectTimer();
    }
}
