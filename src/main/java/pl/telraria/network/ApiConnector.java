/*
 * Retrofit interface for the three calls. Each method blocks and returns the Gson-parsed body; on
 * failure it throws whatever ApiErrorHandler builds. The id and date fill the matching path
 * segments.
 */
package pl.telraria.network;

import java.util.List;

import pl.telraria.model.AvailabilityResponse;
import pl.telraria.model.FacilityDetails;
import pl.telraria.model.StartResponse;

import retrofit.http.GET;
import retrofit.http.Path;

public interface ApiConnector {
    @GET("/start")
    StartResponse getStart();

    @GET("/klub/{id}")
    List<FacilityDetails> getFacilityDetails(@Path("id") String id);

    @GET("/klub/{id}/rezerwacja_kortu/{date}")
    AvailabilityResponse getReservations(@Path("id") String id, @Path("date") String date);
}
