/*
 * Holds two strings, k_idred and v_link. They are filled either through the two-argument
 * constructor or through the no-argument constructor followed by setters, which leaves them null
 * until set.
 */
package co.org.quadevel.app.entities;

public class RedesSociales {

    private String k_idred;
    private String v_link;

    public RedesSociales(){};

    public String getK_idred(){
        return k_idred;
    }

    public String getV_link(){
        return v_link;
    }

    public void setK_idred(String k_idred){
        this.k_idred = k_idred;
    }

    public void setV_link(String v_link){
        this.v_link = v_link;
    }

    public RedesSociales(String k_idred, String v_link){
        this.k_idred = k_idred;
        this.v_link = v_link;
    }
}
