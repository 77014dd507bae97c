/*
 * Gives one shared access point to the taximeter database: get builds the instance on first call
 * from the application context, and the other methods pass straight through to TaximeterDao.
 */
package com.ixvidex.driver.rooms;

import android.content.Context;

import androidx.room.Room;

import java.util.List;

public class TaximeterLab {

    /**
     * Created lazily by get and kept for the life of the process.
     */
    private static TaximeterLab sTaximeterLab;
    private TaximeterDao mTaximeterDao;

    public TaximeterLab(Context context) {
        // The application context keeps the long-lived database from holding on to an Activity.
        Context mContext = context.getApplicationContext();
        TaximeterDB mTaximeterDB = Room.databaseBuilder(mContext,TaximeterDB.class, "taximeter_db")
                .allowMainThreadQueries().fallbackToDestructiveMigration()
                .build();
        mTaximeterDao = mTaximeterDB.getTaximeterDao();
    }

    /**
     * The context is used only on the first call. Later calls return the existing instance.
     */
    public static TaximeterLab get(Context context) {
        if (sTaximeterLab == null) {
            sTaximeterLab = new TaximeterLab(context);
        }
        return sTaximeterLab;
    }

    public void addRide(TaximeterEntity ride) {
        mTaximeterDao.addRide(ride);
    }

    public void deleteRide(TaximeterEntity ride) {
        mTaximeterDao.deleteRide(ride);
    }

    public TaximeterEntity getRide(String id) { return mTaximeterDao.getRide(id); }

    public List<TaximeterEntity> getRides() {return mTaximeterDao.getRides();}

    public void updateRide(TaximeterEntity ride) {
        mTaximeterDao.updateRide(ride);
    }
}
