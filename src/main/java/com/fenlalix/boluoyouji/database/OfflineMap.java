/*
 * ORMLite mapping of the "tiles" table, where each row holds a zoom level, a tile column, a tile
 * row and the raw image bytes for that tile.
 */
package com.fenlalix.boluoyouji.database;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "tiles")
public class OfflineMap implements Serializable{

    @DatabaseField
    private int zoom_level;

    @DatabaseField
    private int tile_column;

    @DatabaseField
    private int tile_row;

    /**
     * Stored as a blob. The getter and setter hand over the array itself, so changing it outside
     * this class changes this object's data.
     */
    @DatabaseField(dataType = DataType.BYTE_ARRAY)
    private byte[] tile_data;

    /**
     * ORMLite needs a no-argument constructor to create an object for each row it reads.
     */
    public OfflineMap(){

    }

    public int getZoom_level(){
        return this.zoom_level;
    }

    public int getTile_column(){
        return this.tile_column;
    }

    public int getTile_row(){
        return this.tile_row;
    }

    public byte[] getTile_data(){
        return this.tile_data;
    }

    public void setZoom_level(int zoom_level){
        this.zoom_level = zoom_level;
    }

    public void setTile_column(int tile_column){
        this.tile_column = tile_column;
    }

    public void setTile_row(int tile_row){
        this.tile_row = tile_row;
    }

    public void setTile_data(byte[] tile_data){
        this.tile_data = tile_data;
    }

}
