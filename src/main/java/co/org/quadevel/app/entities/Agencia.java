/*
 * Holds an office's coordinates as strings, its city, department and identifying fields, and its
 * contacts. setContactos stores the list and reorders it in place: contacts whose n_cargo is
 * exactly "Administrador de Agencia" come first, then "Coordinador zonal", then all others, each
 * group keeping its original order. toString writes d_sucurs and then each contact, each followed
 * by "!".
 */
package co.org.quadevel.app.entities;

import java.util.ArrayList;

public class Agencia {

    //Ubicación oficina
    private String n_latitu;
    private String n_longit;
    private String n_ciudad;
    private String n_depart;

    //Datos oficina
    private String n_sucurs;
    private String i_tipage;
    private String k_sucurs;
    private String d_sucurs;
    private String t_sucurs;

    //Contactos de la agencia
    private ArrayList<AppContacto> contactos;

    public Agencia(){}

    /**
     * Leaves n_ciudad, n_depart, t_sucurs and contactos null; toString iterates contactos, so
     * setContactos must be called before it.
     */
    public Agencia(String n_latitu, String n_longit, String n_sucurs, String i_tipage, String k_sucurs, String d_sucurs) {
        this.n_latitu = n_latitu;
        this.n_longit = n_longit;
        this.n_sucurs = n_sucurs;
        this.i_tipage = i_tipage;
        this.k_sucurs = k_sucurs;
        this.d_sucurs = d_sucurs;
    }

    public String getN_latitu() {
        return n_latitu;
    }

    public String getN_longit() {
        return n_longit;
    }

    public String getN_sucurs() {
        return n_sucurs;
    }

    public String getI_tipage() {
        return i_tipage;
    }

    public String getK_sucurs() {
        return k_sucurs;
    }

    public String getD_sucurs() {
        return d_sucurs;
    }

    public String getN_ciudad() {
        return n_ciudad;
    }

    public String getN_depart() {
        return n_depart;
    }

    public String getT_sucurs() {
        return t_sucurs;
    }

    public void setN_latitu(String n_latitu) {
        this.n_latitu = n_latitu;
    }

    public void setN_longit(String n_longit) {
        this.n_longit = n_longit;
    }

    public void setN_sucurs(String n_sucurs) {
        this.n_sucurs = n_sucurs;
    }

    public void setI_tipage(String i_tipage) {
        this.i_tipage = i_tipage;
    }

    public void setK_sucurs(String k_sucurs) {
        this.k_sucurs = k_sucurs;
    }

    public void setD_sucurs(String d_sucurs) {
        this.d_sucurs = d_sucurs;
    }

    public void setN_ciudad(String n_ciudad) {
        this.n_ciudad = n_ciudad;
    }

    public void setN_depart(String n_depart) {
        this.n_depart = n_depart;
    }

    public void setT_sucurs(String t_sucurs) {
        this.t_sucurs = t_sucurs;
    }

    public void setContactos(ArrayList<AppContacto> contactos) {
        this.contactos = contactos;

        // Sorting works on the same list object that was passed in, so the caller's list is
        // reordered too.
        ordenarContactos();
    }

    public ArrayList<AppContacto> getContactos() {
        return contactos;
    }

    // Administradores primero, luego coordinadores zonales y al final el resto
    private void ordenarContactos(){


        // Every contact needs a non-null n_cargo, since equals is called on it in each of the
        // three passes; matching is exact and case-sensitive.
        ArrayList<AppContacto> primeros = new ArrayList<>();
        ArrayList<AppContacto> resto = new ArrayList<>();

        for(AppContacto contacto: contactos){

            if(contacto.getN_cargo().equals("Administrador de Agencia")){

                primeros.add(contacto);
            }
        }

        for(AppContacto contacto: contactos){

            if(contacto.getN_cargo().equals("Coordinador zonal")){

                primeros.add(contacto);
            }
        }

        for(AppContacto contacto: contactos){

            if(!contacto.getN_cargo().equals("Administrador de Agencia") && !contacto.getN_cargo().equals("Coordinador zonal")){

                resto.add(contacto);
            }
        }

        // Clearing is safe because primeros and resto are separate lists; for example [Asesor A,
        // Coordinador zonal B, Administrador de Agencia C] becomes [C, B, A].
        contactos.clear();

        contactos.addAll(primeros);
        contactos.addAll(resto);
    }

    @Override
    public String toString() {

        StringBuilder result = new StringBuilder();

        // For two contacts the result is d_sucurs + "!" + c1 + "!" + c2 + "!", with a trailing
        // "!".
        result.append(d_sucurs).append("!");

        for(AppContacto contacto: contactos){

            result.append(contacto.toString()).append("!");

        }

        return result.toString();
    }
}
