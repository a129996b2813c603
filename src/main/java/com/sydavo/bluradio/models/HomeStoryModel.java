/*
 * Carries six strings and one int, each read and written only through its own getter and setter,
 * with no checks or conversion.
 */
package com.sydavo.bluradio.models;

public class HomeStoryModel {
    /**
     * With no constructor declared, every string here starts null until its setter runs.
     */
    String Nid;
    String Imagen, Seccion, Type, Postdate, Node_title;
    /**
     * An int field, so it is 0 until set; nothing in this class gives its values a meaning.
     */
    int iSplayImaeShow;

    public String getNid() {
        return Nid;
    }

    public void setNid(String nid) {
        Nid = nid;
    }

    public int getiSplayImaeShow() {
        return iSplayImaeShow;
    }

    public void setiSplayImaeShow(int iSplayImaeShow) {
        this.iSplayImaeShow = iSplayImaeShow;
    }

    public String getImagen() {
        return Imagen;
    }

    public void setImagen(String imagen) {
        Imagen = imagen;
    }

    public String getSeccion() {
        return Seccion;
    }

    public void setSeccion(String seccion) {
        Seccion = seccion;
    }

    public String getType() {
        return Type;
    }

    public void setType(String type) {
        Type = type;
    }

    public String getPostdate() {
        return Postdate;
    }

    public void setPostdate(String postdate) {
        Postdate = postdate;
    }

    public String getNode_title() {
        return Node_title;
    }

    public void setNode_title(String node_title) {
        Node_title = node_title;
    }
}
