/*
 * Holds one agency contact as six strings, each filled through its setter with no checks. toString
 * joins the position, name and phone into one display line.
 */
package co.org.quadevel.app.entities;

/**
 * Contact person of an agency.
 */
public class AppContacto {

    private String i_tipage;
    private String k_sucurs;
    private String n_cargo;
    private String n_nombre;
    private String n_telef;
    private String n_telmarca;

    public String getI_tipage() {
        return i_tipage;
    }

    public void setI_tipage(String i_tipage) {
        this.i_tipage = i_tipage;
    }

    public String getK_sucurs() {
        return k_sucurs;
    }

    public void setK_sucurs(String k_sucurs) {
        this.k_sucurs = k_sucurs;
    }

    public String getN_cargo() {
        return n_cargo;
    }

    public void setN_cargo(String n_cargo) {
        this.n_cargo = n_cargo;
    }

    public String getN_nombre() {
        return n_nombre;
    }

    public void setN_nombre(String n_nombre) {
        this.n_nombre = n_nombre;
    }

    public String getN_telef() {
        return n_telef;
    }

    public void setN_telef(String n_telef) {
        this.n_telef = n_telef;
    }

    public String getN_telmarca() {
        return n_telmarca;
    }

    public void setN_telmarca(String n_telmarca) {
        this.n_telmarca = n_telmarca;
    }

    @Override
    public String toString() {
        // Unset fields print as "null": n_cargo "Jefe" and n_nombre "N" with no n_telef give
        // "Jefe: N Tel: null".
        return n_cargo + ": " + n_nombre + " Tel: " + n_telef;
    }
}
