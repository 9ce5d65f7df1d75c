/*
 * Holds one image per integer location id in the RESOURCE_IMAGE table, with the picture kept as
 * raw bytes; it also implements Serializable, so an instance can be written through Java
 * serialization.
 */
package com.fenlalix.boluoyouji.database;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "RESOURCE_IMAGE")
public class OfflineResourceImage implements Serializable {

    @DatabaseField
    private int location_id;

    /**
     * ORMLite needs this data type to store the byte array as a blob column.
     */
    @DatabaseField(dataType = DataType.BYTE_ARRAY)
    private byte[] image_data;

    public void setLocation_id(int location_id) {
        this.location_id = location_id;
    }

    public void setImage_data(byte[] data) {
        this.image_data = data;
    }

    /**
     * Returns the held array itself, so changes to it alter this object's data.
     */
    public byte[] getImage_data() {
        return this.image_data;
    }

    public int getLocation_id() {
        return this.location_id;
    }
}
