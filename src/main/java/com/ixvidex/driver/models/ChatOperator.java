package com.ixvidex.driver.models;

import com.google.firebase.database.IgnoreExtraProperties;

/**
 * Chat request pushed under chat_operador, with the same driver keys as AlertOperator.
 */
@IgnoreExtraProperties
public class ChatOperator {

    private String chofer_nombre;
    private String chofer_uid;
    private String movil_id;
    private String token;

    public ChatOperator() {
    }

    public String getChofer_nombre() {
        return chofer_nombre;
    }

    public String getChofer_uid() {
        return chofer_uid;
    }

    public String getMovil_id() {
        return movil_id;
    }

    public String getToken() {
        return token;
    }

    public void setChofer_nombre(String chofer_nombre) {
        this.chofer_nombre = chofer_nombre;
    }

    public void setChofer_uid(String chofer_uid) {
        this.chofer_uid = chofer_uid;
    }

    public void setMovil_id(String movil_id) {
        this.movil_id = movil_id;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public ChatOperator(String chofer_nombre, String chofer_uid, String movil_id, String token) {
        this.chofer_nombre = chofer_nombre;
        this.chofer_uid = chofer_uid;
        this.movil_id = movil_id;
        this.token = token;
    }
}
