/*
 * Builds the Retrofit client that the app uses for every backend call, and declares the endpoints
 * in RestInterface. getClient combines three parts: a Gson that reads and writes only @Expose
 * fields and formats Date values through ColonCompatibleDateTypeAdapter, an OkHttp client from
 * getOkHttpClient limited to HTTP/1.1 with logging off, and a base URL chosen by serverUrl. Each
 * call to getClient builds all of these anew, so every caller gets a fresh client with its own
 * connection pool. Responses and failures are delivered on the main thread.
 */
package main.vamsystem.in.vamsystem.restclient;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.FieldPosition;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import main.vamsystem.in.vamsystem.Modal.AttandanceFingermodal;
import main.vamsystem.in.vamsystem.Modal.AttandanceModel;
import main.vamsystem.in.vamsystem.Modal.Clubdata;
import main.vamsystem.in.vamsystem.Modal.VisitorExit;
import main.vamsystem.in.vamsystem.Modal.Visitordetails;
import main.vamsystem.in.vamsystem.Modal.checkid.Checkidnew;
import main.vamsystem.in.vamsystem.Modal.visitor.VisitorModel;

import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.RequestBody;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

public class RestClient {

    /**
     * Retrofit requires a base URL that ends in "/", so that relative paths such as "check/?"
     * resolve under it; a value supplied through serverUrl must end the same way.
     */
    private static String baseUrl = "https://backend.example/";
    private final static long CONNECTTIMEOUT = 60;
    private final static long READTIMEOUT = 60;
    private final static long WRITETIMEOUT = 60;

    public static RestInterface getClient() {

        Gson gson = new GsonBuilder()
                .registerTypeAdapter(Date.class, new ColonCompatibleDateTypeAdapter())
                .excludeFieldsWithoutExposeAnnotation()
                .create();

        Retrofit restAdapter = new Retrofit.Builder()
                .baseUrl(serverUrl(baseUrl))
                .addConverterFactory(GsonConverterFactory.create(gson))
                .client(getOkHttpClient().build())
                // Callbacks run on the main thread, as Retrofit does on Android, also on a host
                // where Retrofit can't tell that it runs on Android.
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .build();

        // Create an instance of the REST API interface.
        return restAdapter.create(RestInterface.class);
    }

    /**
     * The backend's base URL: the "vamsystem.server" system property when it is set, otherwise the
     * given address.
     */
    public static String serverUrl(String defaultUrl) {
        return System.getProperty("vamsystem.server", defaultUrl);
    }

    /**
     * Returns the unbuilt builder so that a caller can add more settings before build(); getClient
     * builds it unchanged.
     */
    public static OkHttpClient.Builder getOkHttpClient() {
        // Certificate and hostname checks are left to the platform defaults
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        // Nothing is logged: bodies and query strings carry visitors' personal data.
        logging.setLevel(HttpLoggingInterceptor.Level.NONE);
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.addInterceptor(logging);
        // Only HTTP/1.1 is offered, so HTTP/2 is never negotiated with the server.
        builder.protocols(Collections.singletonList(Protocol.HTTP_1_1));

        return builder;
    }

    public interface RestInterface {

        /**
         * Sends the device id as a form field in the request body, not in the query.
         */
        @FormUrlEncoded
        @POST("listuploadcomer")
        Call<VisitorExit> getExitVisitorData(@Field("id") String deviceUuid);

        @POST("allupdate/?")
        Call<List<AttandanceFingermodal>> updateAttandanceFinger(@QueryMap Map<String, String> map);


        @GET("check/?")
        Call<Checkidnew> getvisistorData(@QueryMap Map<String, Object> map);

        @POST("comerupload/?")
        Call<VisitorModel> uploadPhoto(@Body RequestBody body, @QueryMap Map<String, String> map);



        @POST("perdayatt/?")
        Call<AttandanceModel> attandanceEntry(@QueryMap Map<String, String> map);




        @POST("perdayattcode/?")
        Call<Visitordetails> attandanceCam(@Body RequestBody body, @QueryMap Map<String, String> map);

        @GET("tempdata/?")
        Call<ArrayList<Clubdata>> clubData(@QueryMap Map<String, String> map);




        /**
         * employeeupdate and attanregister post to the same path; attanregister also sends a
         * request body.
         */
        @POST("empupload/?")
        Call<AttandanceModel> employeeupdate(@QueryMap Map<String, String> map);

        @POST("emergency/?")
        Call<AttandanceModel> emergency(@QueryMap Map<String, String> map);

        @POST("empupload/?")
        Call<AttandanceModel> attanregister(@Body RequestBody body,@QueryMap Map<String, String> map);

        @POST("dgcm/?")
        Call<AttandanceModel> registerGCM(@QueryMap Map<String, String> map);

        @POST("exitcomer/?")
        Call<Visitordetails> exitVisitor(@Body RequestBody body, @QueryMap Map<String, String> map);
    }

    /**
     * Formats dates with a colon inserted before the last two characters,
     * and removes that colon again before parsing.
     */
    public static class ColonCompatibleDateTypeAdapter implements JsonSerializer<Date>, JsonDeserializer<Date> {
        /**
         * The 'Z' marks UTC, so times are formatted and parsed in UTC whatever the device's zone. A
         * formatted "...05.678Z" becomes "...05.67:8Z" because the colon goes before the last two
         * characters of the whole buffer.
         */
        private final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US) {
            {
                setTimeZone(TimeZone.getTimeZone("UTC"));
            }
            @Override
            public StringBuffer format(Date date, StringBuffer toAppendTo, FieldPosition fieldPosition) {
                StringBuffer result = super.format(date, toAppendTo, fieldPosition);
                return result.insert(result.length() - 2, ":");
            }
            @Override
            public Date parse(String string, ParsePosition position) {
                // Drops the third character from the end, which is the colon that format inserted.
                // A 25-character value loses index 22 and returns to the 24 characters of the
                // pattern. A string of three characters or fewer is parsed unchanged.
                return super.parse((string.length() > 3) ? (string.substring(0, string.length() - 3) + string.substring(string.length() - 2)) : string, position);
            }
        };

        /**
         * synchronized because SimpleDateFormat keeps parse and format state, and one adapter
         * instance serves every date this Gson converts.
         */
        @Override
        public synchronized JsonElement serialize(Date date, Type type, JsonSerializationContext jsonSerializationContext) {
            return new JsonPrimitive(dateFormat.format(date));
        }

        @Override
        public synchronized Date deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) {
            try {
                // DateFormat.parse(String) calls the overridden parse(String, ParsePosition) and
                // throws ParseException when nothing could be parsed.
                return dateFormat.parse(jsonElement.getAsString());
            } catch (ParseException e) {
                // An unparseable date becomes null in the model instead of failing the whole
                // response.
                return null;
            }
        }
    }
}
