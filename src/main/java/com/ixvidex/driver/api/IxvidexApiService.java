/*
 * Declares the Retrofit call for one vehicle's trip history within a tenant, paged by limit and
 * offset, sending the bearer token as a header and the API key as a query parameter.
 */
package com.ixvidex.driver.api;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface IxvidexApiService {

    // GET — Toda la información de historial de viajes de un Móvil
    @GET("v2/tenants/{tenant_id}/vehicles/{vehicle_id}/trip-history")
    Call<VehicleTripHistoryResponse> getVehicleTripHistory(
            @Header("Authorization") String bearerToken,
            @Path("tenant_id") String tenantId,
            @Path("vehicle_id") int vehicleId,
            @Query("apiKey") String apiKey,
            @Query("limit") int limit,
            @Query("offset") int offset
    );
}
