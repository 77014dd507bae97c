package com.ixvidex.driver.utils;

/**
 * Fixed texts shared by the screens and the service.
 */
public class ConstantUtil {

    /**
     * Month names indexed like Calendar.MONTH (0 is January).
     */
    public static final String[] MONTH_NAMES = {
            "Enero", "Febrero", "Marzo", "Abril", "Mayo", "Junio",
            "Julio", "Agosto", "Septiembre", "Octubre", "Noviembre", "Diciembre"
    };

    /**
     * Text of an activity type received by the service's activity receiver, for its log. Type 3
     * is texting; -1 means the broadcast carried no type.
     */
    public static String getStringActivity(int type) {
        switch (type) {
            case -1:
                return "Sin actividad";
            case 3:
                return "Escribiendo mensajes";
            default:
                return "Actividad " + type;
        }
    }
}
