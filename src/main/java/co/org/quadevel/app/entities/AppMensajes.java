/*
 * Carries one banner message as an integer id and its text; the login screen shows the texts one
 * per line.
 */
package co.org.quadevel.app.entities;

/**
 * Banner message shown on the login screen.
 */
public class AppMensajes {

    private int k_idmens;
    private String n_mensaje;

    public int getK_idmens() {
        return k_idmens;
    }

    public void setK_idmens(int k_idmens) {
        this.k_idmens = k_idmens;
    }

    public String getN_mensaje() {
        return n_mensaje;
    }

    public void setN_mensaje(String n_mensaje) {
        this.n_mensaje = n_mensaje;
    }
}
