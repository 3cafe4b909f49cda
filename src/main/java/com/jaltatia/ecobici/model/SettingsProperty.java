/*
 * Base for the settings entries, holding the property type plus two string-resource ids, one for
 * the label and one for the category. The fields are package-private so the subclasses in this
 * package assign them directly in their constructors, while each subclass keeps its own typed
 * value field.
 */
package com.jaltatia.ecobici.model;

import com.jaltatia.ecobici.util.SettingsPropertyType;

import java.io.Serializable;

public class SettingsProperty implements Serializable{

    SettingsPropertyType propertyType;
    int propertyStringId;
    int propertyCategoryStringId;

    public SettingsPropertyType getPropertyType() {
        return propertyType;
    }

    public void setPropertyType(SettingsPropertyType propertyType) {
        this.propertyType = propertyType;
    }

    public int getPropertyStringId() {
        return propertyStringId;
    }

    public void setPropertyStringId(int propertyStringId) {
        this.propertyStringId = propertyStringId;
    }

    public int getPropertyCategoryStringId() {
        return propertyCategoryStringId;
    }

    public void setPropertyCategoryStringId(int propertyCategoryStringId) {
        this.propertyCategoryStringId = propertyCategoryStringId;
    }
}
