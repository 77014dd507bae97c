/*
 * Packages one suggestion entry. The constructor takes its type, comment text, sender name, uid
 * and version and records the creation time itself, so created holds the moment of construction
 * unless setCreated replaces it.
 */
package com.ixvidex.driver.models;

public class Sugerencias {
    private long created;
    private String tipo;
    private String comentario;
    private String nombre;
    private String uid;
    private String version;

    public Sugerencias(String tipo, String comentario, String nombre, String uid, String version) {
        this.tipo = tipo;
        this.comentario = comentario;
        this.nombre = nombre;
        this.uid = uid;
        this.version = version;
        // java.lang.System is named in full because the package's own System class would shadow
        // it. The value is epoch milliseconds, not negated as in Mensaje and Room.
        this.created = java.lang.System.currentTimeMillis();
    }

    public String getComentario() {
        return comentario;
    }

    public long getCreated() {
        return created;
    }

    public String getNombre() {
        return nombre;
    }

    public String getTipo() {
        return tipo;
    }

    public String getUid() {
        return uid;
    }

    public String getVersion() {
        return version;
    }

    public void setComentario(String comentario) {
        this.comentario = comentario;
    }

    public void setCreated(long created) {
        this.created = created;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public void setTipo(String tipo) {
        this.tipo = tipo;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
