/*
 * Base for Retrofit service factories. Each subclass is created once by reflection, cached by
 * class name, and fixes its base URL in its constructor. The static getters build a new OkHttp
 * client and Retrofit on every call and return a proxy for the interface named by
 * onDeclareApiInterfaceClass. The two getters differ only in whether Gson skips fields lacking
 * @Expose. Subclasses can take over client or Retrofit setup through the two boolean hooks.
 */
package beta.framework.android.api;

import beta.framework.android.constants.Constants;
import beta.framework.android.exceptions.api.ApiInterfaceCreateException;

import com.google.gson.GsonBuilder;

import java.lang.reflect.Constructor;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public abstract class Api<I>{

    /**
     * Keyed by the subclass's fully qualified name and never cleared, so a subclass's base URL,
     * including the language segment in effect at first use, stays fixed for the life of the
     * process.
     */
    private static ConcurrentHashMap<String,Api> apis = new ConcurrentHashMap<>();

    private String baseUrl;

    /**
     * The subclass needs a public no-argument constructor. If reflection throws, nothing is stored
     * and an IllegalStateException carries the cause.
     */
    private static <A extends Api> void init(Class<A> aClass){
        String key = aClass.getName();
        if(!apis.containsKey(key)) {
            synchronized (Api.class) {
                if (!apis.containsKey(key)) {
                    synchronized (Api.class) {
                        if (!apis.containsKey(key)) {
                            try {
                                Constructor<A> constructor = aClass.getConstructor();
                                // ConcurrentHashMap makes the stored instance visible to other
                                // threads that later find the key.
                                apis.put(key,constructor.newInstance());
                            } catch (Exception e) {
                                throw new IllegalStateException("Can't create " + key, e);
                            }
                        }
                    }
                }
            }
        }
    }

    public Api(){
        // domain() and end() run from this constructor before subclass field initializers, so
        // overrides must not rely on instance fields. Example: domain "D/", language segment "fr/"
        // and end "v1/" give "D/fr/v1/".
        baseUrl = createBaseUrl(domain(),end());
    }

    protected abstract Class<I> onDeclareApiInterfaceClass();

    public abstract String domain();
    public abstract String end();

    private String createBaseUrl(String domain,String end){
        return domain + ApiHelper.getMultilingualPath() + end;
    }

    protected static <A extends Api> Object getDefaultInstance(Class<A> aClass){
        String key = aClass.getName();
        if(!apis.containsKey(key)){
            init(aClass);
        }

        // Returns Object, so callers cast the result to their interface type.
        return apis.get(key).getInstance(defaultClientBuilder(apis.get(key)));
    }

    protected static <A extends Api> Object getExposeInstance(Class<A> aClass){
        String key = aClass.getName();
        if(!apis.containsKey(key)){
            init(aClass);
        }

        return apis.get(key).getExposeInstanceL(defaultClientBuilder(apis.get(key)));
    }

    protected I getInstance(OkHttpClient.Builder clientBuilder) throws ApiInterfaceCreateException {
        Class<I> aClass = onDeclareApiInterfaceClass();
        if(aClass == null){
            throw new ApiInterfaceCreateException();
        } else {
            Retrofit.Builder builder = new Retrofit.Builder();

            // When the hook returns true, the builder is built exactly as the hook left it: no
            // base URL, client or converter is added, and Retrofit needs at least a base URL to
            // build.
            if(onBuildRetrofitClient(builder)){
                return builder.build().create(aClass);
            }

            builder.baseUrl(this.baseUrl)
                    .client(clientBuilder.build())
                    .addConverterFactory(GsonConverterFactory.create(new GsonBuilder().serializeNulls().create()));

            return builder.build().create(aClass);
        }
    }

    protected I getExposeInstanceL(OkHttpClient.Builder clientBuilder) throws ApiInterfaceCreateException {
        Class<I> aClass = onDeclareApiInterfaceClass();
        if(aClass == null){
            throw new ApiInterfaceCreateException();
        } else {
            Retrofit.Builder builder = new Retrofit.Builder();
            if(onBuildRetrofitClient(builder)){
                return builder.build().create(aClass);
            }


            builder.baseUrl(this.baseUrl)
                    .client(clientBuilder.build())
                    .addConverterFactory(GsonConverterFactory.create(new GsonBuilder().serializeNulls().excludeFieldsWithoutExposeAnnotation().create()));

            return builder.build().create(aClass);
        }
    }

    protected static OkHttpClient.Builder defaultClientBuilder(Api api){
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        // Returning true from onBuildClient skips the default timeouts below.
        if(api.onBuildClient(clientBuilder)){
            return clientBuilder;
        }

        // Constants values are taken as seconds.
        clientBuilder.connectTimeout(Constants.CONNECT_TIMEOUT.intValue(), TimeUnit.SECONDS)
                .readTimeout(Constants.READ_TIMEOUT.intValue(), TimeUnit.SECONDS);

        return clientBuilder;
    }

    protected boolean onBuildClient(OkHttpClient.Builder builder){
        return false;
    }

    protected boolean onBuildRetrofitClient(Retrofit.Builder builder){
        return false;
    }


}
