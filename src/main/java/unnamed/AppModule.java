package unnamed;

import android.content.Context;

import com.talrenix.rest.StreamingAuthenticator;
import com.talrenix.rest.clients.BarillianceRestClient;
import com.talrenix.rest.clients.ServicesCDLRestClient;
import com.talrenix.rest.clients.ServicesRestClient;
import com.talrenix.rest.clients.StreamingRestClient;
import com.talrenix.rest.interceptor.AuthHeaders;
import com.talrenix.rest.services.BarillianceApiRest;
import com.talrenix.rest.services.ServicesCDLEcommerceApiRest;
import com.talrenix.rest.services.ServicesReaderJsonApiRest;
import com.talrenix.rest.services.ServicesReaderXmlApiRest;
import com.talrenix.rest.services.ServicesTalrenixApiRest;
import com.talrenix.rest.services.StreamingApiRest;
import com.talrenix.rest.utils.SecurityConfigUtils;
import com.talrenix.utils.LogUtil;

import java.util.concurrent.TimeUnit;

import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.Dispatchers;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * Application-wide bindings: the HTTP stack, one Retrofit per backend and the REST clients.
 *
 * <p>Base URLs are the hosts the code names. The one setting, the JVM system property
 * {@value #SERVER_PROPERTY} (for example {@code http://127.0.0.1:8080/}), points every base URL and
 * the shop host at that one server instead; it is read each time a URL is made.
 */
public class AppModule {
  public static final String SERVER_PROPERTY = "talrenix.server";

  public static final String STREAMING_BASE_URL = "https://streaming.ebookshop.example/";
  public static final String SHOP_BASE_URL = "https://www.ebookshop.example/";
  public static final String SERVICES_TALRENIX_BASE_URL = "https://services.ebookstore.example/";
  public static final String SERVICES_READER_BASE_URL = "https://reader.ebookstore.example/";
  public static final String SERVICES_CDL_BASE_URL = "https://ecommerce.ebookshop.example/";
  public static final String BARILLIANCE_BASE_URL = "https://recommendations.ebookshop.example/";

  /** Items asked of the recommendation service per call. */
  public static final int NUMBER_OF_RESULTS = 10;

  /** The server named by the setting, ending in '/', or null when the setting is not given. */
  public static String server() {
    // Read on every call, but a Retrofit keeps the URL it was built with, so a later change
    // reaches only clients built after it.
    String server = System.getProperty(SERVER_PROPERTY);
    if (server == null || server.trim().isEmpty()) {
      return null;
    }
    server = server.trim();
    return server.endsWith("/") ? server : server + "/";
  }

  /** The given base URL of the code, or the server of the setting when it is given. */
  public static String baseUrl(String codeBaseUrl) {
    String server = server();
    // When the setting is given, every backend points to that one server, whatever base URL the
    // code passes.
    return server != null ? server : codeBaseUrl;
  }

  public static String streamingBaseUrl() {
    return baseUrl(STREAMING_BASE_URL);
  }

  public static String shopBaseUrl() {
    return baseUrl(SHOP_BASE_URL);
  }

  public HttpLoggingInterceptor provideLoggingInterceptor() {
    HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
    interceptor.setLevel(LogUtil.getOkHttpLogLevel());
    return interceptor;
  }

  public OkHttpClient provideHttpClient(HttpLoggingInterceptor loggingInterceptor) {
    // Connects must succeed within 60 seconds; reads and writes may each stall up to 120 seconds
    // between bytes.
    return new OkHttpClient.Builder()
        .connectTimeout(60, TimeUnit.SECONDS)
        .readTimeout(120, TimeUnit.SECONDS)
        .writeTimeout(120, TimeUnit.SECONDS)
        .addInterceptor(loggingInterceptor)
        .build();
  }

  /** The shared client plus the session cookie of the streaming backend. */
  public OkHttpClient provideStreamingHttpClient(OkHttpClient httpClient) {
    // newBuilder shares the connection pool and dispatcher with the shared client and keeps its
    // timeouts and logging; interceptors run in the order added, so logging sees each request
    // before AuthHeaders.
    return httpClient.newBuilder().addInterceptor(new AuthHeaders()).build();
  }

  public Retrofit retrofit(String codeBaseUrl, OkHttpClient httpClient) {
    // Converter order matters: Retrofit takes the first factory that accepts a type, and Gson
    // accepts any, so Scalars must come first for plain String and primitive bodies.
    return new Retrofit.Builder()
        .baseUrl(baseUrl(codeBaseUrl))
        .client(httpClient)
        // Callbacks on the main thread, as Retrofit does on a device (it tells Android by the Dalvik VM)
        .callbackExecutor(new android.os.Handler(android.os.Looper.getMainLooper())::post)
        .addConverterFactory(ScalarsConverterFactory.create())
        .addConverterFactory(GsonConverterFactory.create())
        .build();
  }

  public BarillianceRestClient provideBarillianceRestClient(BarillianceApiRest api) {
    return new BarillianceRestClient(NUMBER_OF_RESULTS, api);
  }

  public ServicesCDLRestClient provideServicesCDLRestClient(ServicesCDLEcommerceApiRest api) {
    return new ServicesCDLRestClient(api);
  }

  public SecurityConfigUtils provideSecurityConfigUtils(Context context) {
    return new SecurityConfigUtils(context);
  }

  public ServicesRestClient provideServicesRestClient(SecurityConfigUtils securityConfigUtils,
      ServicesTalrenixApiRest talrenixApi, ServicesReaderJsonApiRest readerJsonApi,
      ServicesReaderXmlApiRest readerXmlApi) {
    return new ServicesRestClient(securityConfigUtils, talrenixApi, readerJsonApi, readerXmlApi);
  }

  public StreamingAuthenticator provideStreamingAuthenticator() {
    return new StreamingAuthenticator();
  }

  public StreamingRestClient provideStreamingRestClient(OkHttpClient httpClient,
      StreamingAuthenticator authenticator, StreamingApiRest api) {
    return new StreamingRestClient(httpClient, authenticator, api);
  }

  public CoroutineDispatcher provideCoroutineDispatcher() {
    // Dispatchers.IO is sized for blocking calls, unlike Default, which is bound to the CPU count.
    return Dispatchers.getIO();
  }
}
