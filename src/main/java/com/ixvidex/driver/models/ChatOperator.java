package com.ixvidex.driver.models;

import com.google.firebase.database.IgnoreExtraProperties;

/**
 * Chat request pushed under chat_operador: the driver's name and uid, the vehicle and the token.
 * It is only written, so it has getters alone.
 */
@IgnoreExtraProperties
public class ChatOperator {

    private final String chofer_nombre;
    private final String chofer_uid;
    private final String movil_id;
    private final String token;

    public ChatOperator(String chofer_nombre, String chofer_uid, String movil_id, String token) {
        this.chofer_nombre = chofer_nombre;
        this.chofer_uid = chofer_uid;
        this.movil_id = movil_id;
        this.token = token;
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
}
