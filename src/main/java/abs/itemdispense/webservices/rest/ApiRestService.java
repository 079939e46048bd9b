package abs.itemdispense.webservices.rest;

import abs.itemdispense.db.WebUserDTO;
import abs.itemdispense.db.rest.ItemDispenseSynchronizeRequestDTO;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * The REST methods of the server; {@code path} is {@code ItemDispenseApp.getWSPath()}.
 */
public interface ApiRestService {

	/** The interface version of the server as text (or an error code). */
	@GET("{path}/testConnection")
	Call<String> testConnection(@Path(value = "path", encoded = true) String path);

	/** Uploads what the device created and answers with the user's data (WEC = OK or an error code). */
	@POST("{path}/synchronizeData")
	Call<WebUserDTO> synchronizeData(@Path(value = "path", encoded = true) String path,
			@Body ItemDispenseSynchronizeRequestDTO request);
}
