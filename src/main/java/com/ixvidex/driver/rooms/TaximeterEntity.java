/*
 * Holds one ride's fare-meter state as a Room row and recomputes the fare from accumulated
 * distance and waiting time as location fixes arrive. The two-argument constructor copies the
 * tariff from a FareModel into persisted columns, so calculate works after a reload without the
 * FareModel, which is not stored. Both location paths, update and updateFromFilteredResult, seed
 * the first point, then add meters and/or waiting seconds and call calculate. calculate reports
 * whether the amount moved by at least 0.01. The entity does not save itself; its fields are
 * written and read by TaximeterDao_Impl.
 */
package com.ixvidex.driver.rooms;

import android.annotation.SuppressLint;
import android.location.Location;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.SphericalUtil;
import com.ixvidex.driver.models.FareModel;
import com.ixvidex.driver.taximeter.GpsLocationFilter;

import java.util.concurrent.TimeUnit;

@Entity(tableName="rides_taximeter")
public class TaximeterEntity {

    private static final String TAG = "TaximeterEntity";

    /**
     * In update, a fix closer than this to the stored point counts only as waiting time, and the
     * stored point does not move.
     */
    private static final double MIN_MOVEMENT_METERS = 3.0;
    /**
     * In update, a move of at least MIN_MOVEMENT_METERS but below this adds both distance and
     * waiting time.
     */
    private static final double WAIT_THRESHOLD_METERS = 20.0;
    /**
     * In update, fixes with an accuracy radius at or above 100 m are dropped.
     */
    private static final float MAX_ACCURACY_METERS = 100f;
    /**
     * 50 m/s is 180 km/h. In update, a faster implied jump is dropped.
     */
    private static final double MAX_SPEED_MS = 50.0;

    /**
     * Set only by the two-argument constructor. It is null for entities read from the database, so
     * no method after the constructors uses it.
     */
    @Ignore
    private FareModel fare;

    @NonNull
    @PrimaryKey
    public String id;
    public double amount;
    public double meters;
    public long seconds;
    public double lat;
    public double lng;
    public long timestamp;
    public long created;
    public double speed;

    public int discount;

    @ColumnInfo(name = "min_discount_price")
    public int minDiscountPrice;

    @ColumnInfo(name = "initial_amount")
    public double initialAmount;

    @ColumnInfo(name = "initial_distance")
    public int initialDistance;

    @ColumnInfo(name = "distance_unit")
    public int distanceUnit;

    @ColumnInfo(name = "distance_unit_price")
    public double distanceUnitPrice;

    @ColumnInfo(name = "wait_time_unit")
    public int waitTimeUnit;

    @ColumnInfo(name = "wait_time_unit_price")
    public double waitTimeUnitPrice;

    /**
     * This is the constructor the DAO uses when reading rows. The tariff fields start at 0, so
     * calculate leaves the amount untouched until distanceUnit and waitTimeUnit are assigned.
     */
    public TaximeterEntity(@NonNull String id) {
        this.id = id;
        this.amount = 0.0;
        this.meters = 0;
        this.seconds = 0;
        this.lat = 0.0;
        this.lng = 0.0;
        this.timestamp = System.currentTimeMillis();
        this.created = System.currentTimeMillis();
        this.speed = 0.0;
    }

    public TaximeterEntity(@NonNull String id, FareModel fare) {
        this.id = id;
        this.fare = fare;
        // fare must not be null, because its getters are called directly.
        this.amount = this.fare.getInitialAmount();
        this.meters = 0.0;
        this.seconds = 0;
        this.lat = 0.0;
        this.lng = 0.0;
        this.timestamp = System.currentTimeMillis();
        this.created = System.currentTimeMillis();
        this.speed = 0.0;

        this.initialAmount = this.fare.getInitialAmount();
        this.initialDistance = this.fare.getInitialDistance();

        this.discount = this.fare.getDiscountRate();
        // The floor is always 0 here; calculateDiscountedAmount takes its floor as an argument.
        this.minDiscountPrice = 0;

        this.distanceUnit = this.fare.getDistanceUnit();
        this.distanceUnitPrice = this.fare.getDistanceUnitPrice();

        this.waitTimeUnit = this.fare.getWaitTimeUnit();
        this.waitTimeUnitPrice = this.fare.getWaitTimeUnitPrice();
    }

    /**
     * Charges distance beyond initialDistance in whole distanceUnit steps and waiting time in
     * whole waitTimeUnit steps, then adds initialAmount. For example, with initialDistance 1000,
     * distanceUnit 100 at 5.0, meters 1350, waitTimeUnit 60 at 2.0, seconds 130 and initialAmount
     * 30: (350/100 = 3) × 5 + (130/60 = 2) × 2 + 30 = 49.
     */
    private boolean calculate() {
        boolean changed = false;
        // Both units must be positive to avoid dividing by zero. Otherwise the amount is left as
        // is and the method returns false.
        if (this.distanceUnit > 0 && this.waitTimeUnit > 0) {
            long meters = 0;
            if (this.meters > this.initialDistance)
                meters = (long) ((this.meters - this.initialDistance) / this.distanceUnit);

            long seconds = this.seconds / this.waitTimeUnit;
            double newAmount = (meters * this.distanceUnitPrice) + (seconds * this.waitTimeUnitPrice) + this.initialAmount;
            // The new amount is always stored, but it reports a change only when it differs by at
            // least 0.01.
            if (Math.abs(this.amount - newAmount) >= 0.01) {
                changed = true;
            }
            this.amount = newAmount;
        }
        return changed;
    }

    /**
     * Applies discountRate as a percentage with minDiscountPrice as a floor, and only when the
     * rate is positive. For example, 200 at 10% gives 180, while 200 at 30% gives 140, which is
     * raised to a floor of 150.
     */
    public static double calculateDiscountedAmount(double amount, int discountRate, double minDiscountPrice) {
        if (discountRate <= 0) return amount;

        double discountAmount = (amount * discountRate) / 100;
        return Math.max(amount - discountAmount, minDiscountPrice);
    }

    @SuppressLint("DefaultLocale")
    @NonNull
    @Override
    public String toString() {
        // Kilometres are meters / 1000. Minutes use integer division, so 119 seconds shows as 1.
        return String.format("Viaje: %s Importe: $%.2f Kilometros: %.2f km Espera: %s min",
                this.id,
                this.amount,
                (float) meters / 1000,
                (seconds/60));
    }

    /**
     * Actualiza el estado con una nueva ubicación.
     * Incluye validaciones de accuracy, velocidad máxima y micro-movimientos.
     *
     * @deprecated Usar {@link #updateFromFilteredResult} con {@link GpsLocationFilter}
     */
    @Deprecated
    public boolean update(Location location) {
        // PRIMER PUNTO: solo guardar coordenada inicial.
        if (this.lat == 0 || this.lng == 0) {
            // A latitude or longitude exactly 0 is taken to mean no point yet. This point is
            // seeded before the accuracy check, so the first fix is kept whatever its accuracy.
            this.lat = location.getLatitude();
            this.lng = location.getLongitude();
            this.amount = this.initialAmount;
            return false;
        }

        // RECHAZAR si accuracy es pobre.
        if (location.getAccuracy() >= MAX_ACCURACY_METERS) {
            return false;
        }

        LatLng p1 = new LatLng(this.lat, this.lng);
        LatLng p2 = new LatLng(location.getLatitude(), location.getLongitude());

        double distanceDelta = SphericalUtil.computeDistanceBetween(p1, p2);
        long currentTimestamp = System.currentTimeMillis();
        // The time since the last accepted point uses the wall clock, not the fix's own time. For
        // the first move after seeding, it counts from the creation time.
        long timeDeltaMs = currentTimestamp - this.timestamp;

        // FILTRO DE VELOCIDAD MÁXIMA: rechazar saltos imposibles.
        if (timeDeltaMs > 0) {
            // For example, 600 m in 10 s gives 60 m/s and the fix is rejected. The timestamp is
            // not advanced, so the rejected time is added to the next accepted fix's delta.
            double impliedSpeed = distanceDelta / (timeDeltaMs / 1000.0);
            if (impliedSpeed > MAX_SPEED_MS) {
                return false;
            }
        }

        // MICRO-VIBRACIÓN: movimiento < 3m → sumar tiempo de espera.
        if (distanceDelta < MIN_MOVEMENT_METERS) {
            // The stored coordinates stay put, so repeated small drifts are always measured from
            // the same point. Once they add up past 3 m, they count as movement.
            this.seconds += TimeUnit.MILLISECONDS.toSeconds(timeDeltaMs);
            this.timestamp = currentTimestamp;
            return calculate();
        }

        // Movimiento real detectado.
        this.meters += distanceDelta;

        // Si la distancia fue < 20m, también se suma tiempo de espera.
        if (distanceDelta < WAIT_THRESHOLD_METERS) {
            // For example, a 15 m move over 12 s adds both 15 m and 12 s.
            this.seconds += TimeUnit.MILLISECONDS.toSeconds(timeDeltaMs);
        }

        this.lat = p2.latitude;
        this.lng = p2.longitude;
        this.timestamp = currentTimestamp;

        // Keeps the highest speed the device reported, not one derived from distance.
        if (this.speed < location.getSpeed())
            this.speed = location.getSpeed();

        return calculate();
    }

    /**
     * Actualiza el estado con un punto ya filtrado por {@link GpsLocationFilter}.<br>
     * Usa los valores filtrados (distancia, tiempo, coordenadas) para actualizar
     * este objeto persistido del viaje activo.
     *
     * @param result El resultado del filtro GPS para el punto actual.
     * @return {@code true} si hubo cambios en el importe.
     */
    public boolean updateFromFilteredResult(GpsLocationFilter.FilterResult result) {
        // Null or rejected results change nothing and report no fare change.
        if (result == null) {
            return false;
        }

        // Punto rechazado por el filtro — no actualizar.
        if (!result.accepted) {
            return false;
        }

        // Primer punto — solo sembrar coordenadas.
        if (result.isFirstFix) {
            this.lat = result.filteredLat;
            this.lng = result.filteredLng;
            this.amount = this.initialAmount;
            return false;
        }

        // Si estamos detenidos (stationary), solo sumar tiempo de espera.
        if (result.stationary) {
            // Integer division drops the remainder on each call, so 1999 ms adds only 1 s.
            this.seconds += result.timeDeltaMs / 1000L;
            this.timestamp = result.gpsTimestampMs;
            return calculate();
        }

        // Movimiento real — actualizar distancia, coordenadas y tiempo.
        this.meters += result.distanceMeters;
        this.lat = result.filteredLat;
        this.lng = result.filteredLng;
        this.timestamp = result.gpsTimestampMs;

        // Actualizar velocidad máxima observada.
        if (result.timeDeltaMs > 0) {
            // Unlike update, speed here is derived from the filtered distance and time. For
            // example, 100 m in 5000 ms gives 20 m/s. No waiting time is added for slow moves on
            // this path.
            double impliedSpeed = result.distanceMeters / (result.timeDeltaMs / 1000.0);
            if (impliedSpeed > this.speed) {
                this.speed = impliedSpeed;
            }
        }

        return calculate();
    }
}
