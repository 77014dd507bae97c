/*
 * Maps a Firestore record with a display name, a photo URL string and an unseen count; it can be
 * built empty and filled by setters or built whole by the three-argument constructor, and unknown
 * fields are ignored.
 */
package com.ixvidex.driver.models;

import com.google.firebase.firestore.IgnoreExtraProperties;

@IgnoreExtraProperties
public class ConversationDataModel {
    private String displayName, photoUrl;
    /**
     * A long, matching the 64-bit integer type Firestore returns for whole numbers; stays 0 when
     * the field is absent.
     */
    private long unseenCount;

    public ConversationDataModel() {
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public long getUnseenCount() {
        return unseenCount;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public void setUnseenCount(long unseenCount) {
        this.unseenCount = unseenCount;
    }

    public ConversationDataModel(String displayName, String photoUrl, long unseenCount) {
        this.displayName = displayName;
        this.photoUrl = photoUrl;
        this.unseenCount = unseenCount;
    }
}
