/*
 * Gson model of the trip-history reply: a success flag, one page of trips, and paging metadata.
 * Fields are filled by the SerializedName keys, so Java names such as filtersList differ from JSON
 * keys such as filters_list.
 */
package com.ixvidex.driver.api;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class VehicleTripHistoryResponse {

    /**
     * A primitive field, so a reply without the key reads as false.
     */
    @SerializedName("success")
    private boolean success;

    /**
     * Stays null when the key is absent, not an empty list.
     */
    @SerializedName("data")
    private List<VehicleTrip> data;

    @SerializedName("meta")
    private Meta meta;

    public boolean isSuccess() {
        return success;
    }

    public List<VehicleTrip> getData() {
        return data;
    }

    public Meta getMeta() {
        return meta;
    }

    /**
     * Price, status and creation time are kept as strings exactly as received, with no parsing.
     * Missing keys leave them null and leave id at 0.
     */
    public static class VehicleTrip {

        @SerializedName("id")
        private long id;

        @SerializedName("clienteNombre")
        private String clienteNombre;

        @SerializedName("domicilioCalleNombre")
        private String domicilioCalleNombre;

        @SerializedName("price")
        private String price;

        @SerializedName("filters_list")
        private String filtersList;

        @SerializedName("assigned_trip_status")
        private String assignedTripStatus;

        @SerializedName("creado_local")
        private String creadoLocal;

        public long getId() {
            return id;
        }

        public String getClienteNombre() {
            return clienteNombre;
        }

        public String getDomicilioCalleNombre() {
            return domicilioCalleNombre;
        }

        public String getPrice() {
            return price;
        }

        public String getFiltersList() {
            return filtersList;
        }

        public String getAssignedTripStatus() {
            return assignedTripStatus;
        }

        public String getCreadoLocal() {
            return creadoLocal;
        }
    }

    /**
     * Paging values from the reply. Example: limit 20, offset 40 and total 50 means offset plus
     * limit passes the total, so this is the last page.
     */
    public static class Meta {

        @SerializedName("limit")
        private int limit;

        @SerializedName("offset")
        private int offset;

        @SerializedName("total")
        private int total;

        public int getLimit() {
            return limit;
        }

        public int getOffset() {
            return offset;
        }

        public int getTotal() {
            return total;
        }
    }
}
