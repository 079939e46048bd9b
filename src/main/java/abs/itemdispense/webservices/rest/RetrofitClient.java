package abs.itemdispense.webservices.rest;

import abs.itemdispense.ItemDispenseApp;
import abs.itemdispense.ItemDispenseLog;

import android.os.Handler;
import android.os.Looper;

import java.net.UnknownHostException;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * The Retrofit client of the REST web services. Its base address, (secure ? https : http)://host:port/,
 * comes from the settings; a new client is built when they change. The callbacks run on the main thread.
 */
public final class RetrofitClient {

	private static final String TAG = RetrofitClient.class.getName();

	private static String baseUrl;
	private static ApiRestService apiRestService;

	private RetrofitClient() {
	}

	/**
	 * @return the REST service for the server of the current settings
	 */
	public static synchronized ApiRestService getApiRestService() {

		String url = (ItemDispenseApp.isSecure() ? "https" : "http") + "://" + ItemDispenseApp.getHostIP() + ":"
				+ ItemDispenseApp.getPortNumber() + "/";

		if (apiRestService == null || !url.equals(baseUrl)) {

			OkHttpClient.Builder httpClient = new OkHttpClient.Builder()
					.connectTimeout(30, TimeUnit.SECONDS)
					.readTimeout(10, TimeUnit.MINUTES)
					.writeTimeout(10, TimeUnit.MINUTES);

			String retrofitBase = url;
			if (HttpUrl.parse(url) == null) {
				// Host or port not set (or not valid): every call fails as an unknown host.
				ItemDispenseLog.d(TAG, "Invalid server address " + url);
				retrofitBase = "http://localhost/";
				httpClient.addInterceptor(chain -> {
					throw new UnknownHostException("Invalid server address " + url);
				});
			}

			apiRestService = new Retrofit.Builder()
					.baseUrl(retrofitBase)
					.client(httpClient.build())
					// answers are handled on the main thread (screens, toasts, dialogs)
					.callbackExecutor(command -> new Handler(Looper.getMainLooper()).post(command))
					.addConverterFactory(ScalarsConverterFactory.create())
					.addConverterFactory(GsonConverterFactory.create())
					.build()
					.create(ApiRestService.class);
			baseUrl = url;
		}
		return apiRestService;
	}
}
