/*
 * Maps a user record from Firebase Realtime Database and pins each property to an explicit key
 * with @PropertyName, so Java names such as apiKey and tenantId read and write the keys apikey and
 * tenant_id. The same key is repeated on the field, getter and setter of each property, so all
 * three must be changed together.
 */
package com.ixvidex.driver.models;

import com.google.firebase.database.IgnoreExtraProperties;
import com.google.firebase.database.PropertyName;

import java.util.Map;

@IgnoreExtraProperties
public class UserModel {

    @PropertyName("apikey")
    private String apiKey;
    @PropertyName("tenant_id")
    private String tenantId;
    /**
     * Tags arrive as a map of string keys to string values; when no tags are stored, the field
     * stays null.
     */
    @PropertyName("tags")
    private Map<String, String> tags;
    @PropertyName("female")
    private boolean female;
    @PropertyName("userType")
    private String userType;

    @PropertyName("apikey")
    public String getApiKey() {
        return apiKey;
    }

    @PropertyName("tags")
    public Map<String, String> getTags() {
        return tags;
    }

    @PropertyName("tenant_id")
    public String getTenantId() {
        return tenantId;
    }

    @PropertyName("userType")
    public String getUserType() {
        return userType;
    }

    @PropertyName("female")
    public boolean isFemale() {
        return female;
    }

    @PropertyName("apikey")
    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    @PropertyName("female")
    public void setFemale(boolean female) {
        this.female = female;
    }

    @PropertyName("tags")
    public void setTags(Map<String, String> tags) {
        this.tags = tags;
    }

    @PropertyName("tenant_id")
    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    @PropertyName("userType")
    public void setUserType(String userType) {
        this.userType = userType;
    }
}
