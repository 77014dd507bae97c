/*
 * Declares the write, lookup and listing operations on rides_taximeter, which TaximeterDao_Impl
 * carries out against TaximeterEntity rows.
 */
package com.ixvidex.driver.rooms;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

/**
 * Data access for the rides_taximeter table; TaximeterDao_Impl implements it.
 */
@Dao
public interface TaximeterDao {

    /**
     * Uses the default conflict strategy, so inserting a ride whose id already exists aborts with
     * an exception.
     */
    @Insert
    void addRide(TaximeterEntity rides);

    @Delete
    void deleteRide(TaximeterEntity rides);

    /**
     * LIKE matches exactly only when the id holds no % or _ characters. Returns null when no row
     * matches.
     */
    @Query("SELECT * FROM rides_taximeter WHERE id LIKE :id")
    TaximeterEntity getRide(String id);

    @Query("SELECT * FROM rides_taximeter")
    List<TaximeterEntity> getRides();

    @Update
    void updateRide(TaximeterEntity rides);
}
