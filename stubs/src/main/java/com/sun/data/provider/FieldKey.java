package com.sun.data.provider;

import java.io.Serializable;

/**
 * Stand-in for the data provider library's field key: names a property of the row objects.
 */
public class FieldKey implements Serializable {

    private final String fieldId;

    public FieldKey(String fieldId) {
        this.fieldId = fieldId;
    }

    public String getFieldId() {
        return fieldId;
    }
}
