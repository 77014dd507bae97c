/*
 * Holds a contact's name and phone; Firestore fills these fields by property name through the
 * getters and setters when it maps a document.
 */
package com.ixvidex.driver.models;

import com.google.firebase.firestore.IgnoreExtraProperties;

/**
 * Contact document of the tenant's contacts collection in Firestore.
 */
@IgnoreExtraProperties
public class ContactModel {

    private String name;
    private String phone;

    /**
     * Firestore needs this public no-argument constructor to build the object before it calls the
     * setters.
     */
    public ContactModel() {
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
