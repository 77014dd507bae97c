package com.ixvidex.driver.models;

import com.google.firebase.database.IgnoreExtraProperties;

/**
 * The same estado node as EstadoModel, under the name that TaxiModel uses.
 */
@IgnoreExtraProperties
public class StateModel extends EstadoModel {

    public StateModel() {
    }
}
