package com.quaberex.libraries.models;

import android.content.ContentValues;

/**
 * A model held as key/value pairs.
 */
public class GenericModel {
    private ContentValues contentValues;

    public GenericModel(ContentValues contentValues) {
        this.contentValues = contentValues;
    }

    /**
     * The value as a string, or null when the key is absent.
     */
    public String getContentValue(String key) {
        return contentValues.getAsString(key);
    }

    public void addContentValue(String key, String value) {
        contentValues.put(key, value);
    }

    public ContentValues getContentValues() {
        return contentValues;
    }
}
