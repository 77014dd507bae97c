package com.ixvidex.driver.rooms;

import androidx.room.Database;
import androidx.room.RoomDatabase;

/**
 * The ride database built by TaximeterLab; Room loads its TaximeterDB_Impl by name.
 */
@Database(entities = TaximeterEntity.class, version = 1)
public abstract class TaximeterDB extends RoomDatabase {

    public abstract TaximeterDao getTaximeterDao();
}
