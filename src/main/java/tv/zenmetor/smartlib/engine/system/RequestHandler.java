/*
 * Bridges HTTP calls from the JS engine to Java. createJSObject exposes the handler's get and post
 * methods as JS functions. Each one turns the JS header object into a string map, builds a call
 * through createGetRequest or createPostRequest, runs it at once on the calling thread and passes
 * the RequestResult, converted by toJSObject, to the JS callback. getClient keeps one x_2 per
 * timeout in clientCache, all sharing the static connectionPool, and adds applyUserAgent to each
 * one so the handler's userAgent field is read when each request is sent. Because getClient
 * rewrites userAgent on every call, a value given to setUserAgent lasts only until the next call
 * is created.
 */
package tv.zenmetor.smartlib.engine.system;

import android.content.Context;

import com.hippo.quickjs.android.JSFunction;
import com.hippo.quickjs.android.JSObject;
import com.hippo.quickjs.android.JSValue;
import com.hippo.quickjs.android.Method;

import g4.k_2;

import h5.a0_2;
import h5.c0_2;
import h5.d_2;
import h5.e0_2;
import h5.h_2;
import h5.p_2;
import h5.q_2;
import h5.s_2;
import h5.t_2;
import h5.u_2;
import h5.v_2;
import h5.w_2;
import h5.x_2;
import h5.z_2;

import i5.c;

import java.nio.charset.Charset;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import l5.i_2;

import m5.f_2;

import o2.r_2;

import p5.m_2;

import tv.zenmetor.motorjs.JSContext;
import tv.zenmetor.motorjs.QuickJSUtils;
import tv.zenmetor.smartlib.SmartLib;
import tv.zenmetor.smartlib.engine.executor.CoreWorker;
import tv.zenmetor.smartlib.engine.manager.LoggerManager;

import w4.a_2;

/**
 * This class performs HTTP requests for the JS engine.
 * It exposes two functions: "get(url, requestHeaders, timeout, callback)" and
 * "post(url, requestHeaders, body, timeout, callback)".
 * "callback" is a function that receives an object with the fields "body", "headers", "statusCode",
 * "message" and "responseURL", where "headers" is a map of headers, "statusCode" a number,
 * "message" a string and "responseURL" a string.
 */
final public class RequestHandler {

    /**
     * The JSContext of the VM where this handler has been instantiated.
     */
    public final JSContext jsContext;

    /**
     * The clients used by this handler, one per timeout in milliseconds.
     */

    public final HashMap<Integer, x_2> clientCache;

    /**
     * The HTTP user agent that will be used in the HTTP requests.
     */
    public String userAgent;

    /**
     * Single shared Companion instance; it holds no state.
     */
    public static final Companion Companion = new Companion(null);

    /**
     * Created once when the class loads and handed to every x_2 that getClient builds in any
     * RequestHandler, so all handlers and all timeouts share it.
     */
    public final static h_2 connectionPool = new h_2(15, TimeUnit.MINUTES);

    public static final class Companion {
        /**
         * The marker argument is ignored; this constructor only delegates to the private
         * no-argument one.
         */
        public Companion(q4.f_2 marker) {
            this();
        }

        private Companion() {
        }

    }

    /**
     * Returns the x_2 for this timeout and builds and caches it on first use. A get and then a
     * post with timeout 5000 share one instance, while a timeout of 10000 builds a second one.
     * Each call also recomputes userAgent before the cache lookup.
     */
    public final x_2 getClient(int timeout) throws KeyManagementException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException {
        String str;
        // When the system property is absent the prefix is a single space, so the agent starts
        // with " SmartLib/". When it is present, the property value plus one space is prefixed.
        String userAgent = System.getProperty("http.agent");
        if (userAgent != null) {
            String temp = System.getProperty("http.agent");
            str = temp != null ? temp.concat(" ") : null;
        } else {
            str = " ";
        }
        // This overwrites any value stored by setUserAgent or the constructor. Cached x_2
        // instances still see the new value, because applyUserAgent reads the field for each
        // request.
        this.userAgent = str + "SmartLib" + '/' + SmartLib.getInstance().getVersion() + " OkHttp" + '/' + "4.9.3";
        x_2 client = (x_2) this.clientCache.get(Integer.valueOf(timeout));
        if (client == null) {
            // Start from a copy of the default client's configuration
            x_2 baseClient = new x_2(new w_2());
            // The fields of the freshly built baseClient are copied one by one into a new builder.
            // The builder's x to C take baseClient's A to F, and that pairing must be kept if
            // either type changes.
            w_2 builder = new w_2();
            builder.a=baseClient.a;
            builder.b=baseClient.b;
            k_2.l0(baseClient.c_2, builder.c_2);
            k_2.l0(baseClient.d, builder.d);
            builder.e=baseClient.e;
            builder.f=baseClient.f;
            builder.g=baseClient.g;
            builder.h=baseClient.h;
            builder.i=baseClient.i;
            builder.j=baseClient.j;
            builder.k=baseClient.k;
            builder.l=baseClient.l;
            builder.m=baseClient.m;
            builder.n=baseClient.n;
            builder.o=baseClient.o;
            builder.p=baseClient.p;
            builder.q=baseClient.q;
            builder.r=baseClient.r;
            builder.s=baseClient.s;
            builder.t=baseClient.t;
            builder.u=baseClient.u;
            builder.v=baseClient.v;
            builder.w=baseClient.w;
            builder.x=baseClient.A;
            builder.y=baseClient.B;
            builder.z=baseClient.C;
            builder.A=baseClient.D;
            builder.B=baseClient.E;
            builder.C=baseClient.F;
            TimeUnit timeUnit = TimeUnit.MILLISECONDS;
            r_2.m(timeUnit, "unit");
            // The same millisecond timeout is put into builder.x, builder.z and builder.y. It
            // replaces the values copied from baseClient above, so these assignments must stay
            // after the copy.
            builder.x = c.b((long) timeout, timeUnit);
            builder.z = c.b((long) timeout, timeUnit);
            builder.y = c.b((long) timeout, timeUnit);
            // Replacing builder.b with the static pool makes clients of every timeout and every
            // handler use one pool instead of the one copied from baseClient.
            r_2.m(connectionPool, "connectionPool");
            builder.b = connectionPool;
            // The lambda captures the handler rather than the current string, so each request gets
            // whatever userAgent holds when it is sent.
            builder.c_2.add((u_2) (chain -> applyUserAgent(RequestHandler.this, chain)));
            client = new x_2(builder);
            // The client is stored only after it has been built, so an exception during the build
            // leaves clientCache without an entry for this timeout.
            this.clientCache.put(Integer.valueOf(timeout), client);
        }
        return client;
    }

    /**
     * Interceptor that sets the current user agent on every outgoing request.
     */
    public static final c0_2 applyUserAgent(RequestHandler this$0, t_2 chain) {
        r_2.m(this$0, "this$0");
        r_2.m(chain, "chain");
        // The chain's request in field f is turned into a builder with g(). The User-Agent header
        // is set on it, and the rebuilt request is given to the chain's b, whose c0_2 is returned.
        z_2 requestBuilder=((f_2) chain).f.g();
        requestBuilder.b("User-Agent", this$0.userAgent);
        return ((f_2) chain).b(requestBuilder.a());
   }

    /**
     * Only prepares the call: no method or body is set and nothing is sent until
     * GetRequest.execute runs it.
     */
    public final GetRequest createGetRequest(String url, Map<String, String> requestHeaders, int timeout) throws KeyManagementException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException {
        r_2.m(url, "url");
        r_2.m(requestHeaders, "requestHeaders");
        z_2 requestBuilder = new z_2();
        requestBuilder.d(url);
        // Entries of requestHeaders are added in the map's iteration order. An empty map yields a
        // request that carries only the URL.
        p_2 headersBuilder = new p_2();
        Iterator<Map.Entry<String, String>> it = requestHeaders.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            headersBuilder.a((String) entry.getKey(), (String) entry.getValue());
        }
        // Assigning c_2 replaces whatever the builder held there, so any other header setup on
        // requestBuilder must come before this line.
        requestBuilder.c_2 = headersBuilder.c().i();
        j.w_2 request =  requestBuilder.a();
        x_2 client = getClient(timeout);
        return new GetRequest(new i_2(client, request, false));
    }

    /**
     * Works like createGetRequest, but adds a POST body made from the string body, encoded with a
     * charset taken from the text/plain media type.
     */
    public final PostRequest createPostRequest(String url, Map<String, String> requestHeaders, String body, int timeout) throws KeyManagementException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException {
        Charset charset;
        r_2.m(url, "url");
        r_2.m(requestHeaders, "requestHeaders");
        r_2.m(body, "body");
        z_2 requestBuilder = new z_2();
        requestBuilder.d(url);
        // mediaTypeTmp stays null unless the charset-qualified parse succeeds, so a failed second
        // parse leaves the body with a null media type.
        v_2 mediaType = null;
        v_2 mediaTypeTmp = null;
        try {
            mediaType = m_2.g("text/plain");
        } catch (IllegalArgumentException e) {
            // Not a valid media type
        }
        // When a(null) yields no charset, a_2.a is used for encoding and the media type is parsed
        // again with "; charset=utf-8" appended, so "text/plain" becomes "text/plain;
        // charset=utf-8". Otherwise the parsed type and its own charset are kept.
        if (mediaType != null) {
            charset = mediaType.a(null);
            if (charset == null) {
                charset = a_2.a;
                String mediaTypeString = mediaType + "; charset=utf-8";
                r_2.m(mediaTypeString, "$this$toMediaTypeOrNull");
                try {
                    mediaTypeTmp = m_2.g(mediaTypeString);
                } catch (IllegalArgumentException e2) {
                    // Not a valid media type
                }
                mediaType = mediaTypeTmp;
            }
        } else {
            // If "text/plain" itself fails to parse, the charset falls back to a_2.a and the media type
            // stays null.
            charset = a_2.a;
        }
        // The body is encoded before the request is built, so an empty body gives a zero-length
        // array and a length of 0.
        byte[] bytes = body.getBytes(charset);
        r_2.l(bytes, "(this as java.lang.String).getBytes(charset)");
        int length = bytes.length;
        // The length and offset 0 passed here are the same ones given to a0_2 below, so the two
        // calls must stay in step.
        c.c((long) bytes.length, 0, length);
        requestBuilder.c("POST", new a0_2(bytes, mediaType, length, 0));
        p_2 headersBuilder = new p_2();
        Iterator<Map.Entry<String, String>> it = requestHeaders.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            headersBuilder.a((String) entry.getKey(), (String) entry.getValue());
        }
        // Headers are applied after the POST body, and assigning c_2 replaces any headers the
        // builder held at this point.
        requestBuilder.c_2 = headersBuilder.c().i();
        j.w_2 request = requestBuilder.a();
        x_2 client = getClient(timeout);
        return new PostRequest(new i_2(client, request, false));
    }

    /**
     * A value set here is overwritten the next time createGetRequest or createPostRequest calls
     * getClient, which recomputes userAgent.
     */
    public final void setUserAgent(String userAgent) {
        r_2.m(userAgent, "userAgent");
        this.userAgent = userAgent;
    }

    /**
     * Wraps one prepared call; execute and cancel both cast call to i_2 and act on that same
     * object.
     */
    public static final class GetRequest implements CoreWorker.WorkerTask {
        public final d_2 call;

        public GetRequest(d_2 call) {
            r_2.m(call, "call");
            this.call = call;
        }

        /**
         * Runs the call. On failure the error is logged and the values read so far are returned.
         */
        public final RequestResult execute() {
            // These are the values returned when the call fails before reaching them: empty body
            // and message, status 0, empty responseUrl, and whatever headers had already been
            // read.
            HashMap<String, String> headers = new HashMap<>();

            String responseMessage = "";
            String body = "";
            String responseUrl;
            int statusCode = 0;
            c0_2 response = null;
            e0_2 responseBody = null;

            try {
                // The response comes from d(); a failure there or anywhere later in this block
                // goes to the catch below.
                response = ((i_2) this.call).d();
                q_2 mResponseHeaders = response.f;
                // Names are lowercased with the default locale and only the first value of each
                // name is kept. Two names that differ only in case collapse to one key, and the
                // one later in h()'s order wins.
                for (String value : (Set<String>) mResponseHeaders.h()) {
                    Locale locale = Locale.getDefault();
                    r_2.l(locale, "getDefault()");
                    String lowerCase = value.toLowerCase(locale);
                    r_2.l(lowerCase, "this as java.lang.String).toLowerCase(locale)");
                    headers.put(lowerCase, mResponseHeaders.k(value).get(0));
                }
                // Values assigned before an exception survive into the result. A failure while
                // reading the body still returns the real status code and headers, with an empty
                // body.
                statusCode = response.d;
                responseMessage = response.c;
                responseBody = response.g;
                body = responseBody != null ? responseBody.c() : "";
                responseUrl = ((s_2) response.a.c_2).i;
            } catch (Exception e) {
                // Only non-null messages are logged, but the stack trace is printed in every case.
                String message = e.getMessage();
                if (message != null) LoggerManager.Companion.getInstance().printErrorLogs("BpkRequestHandler", message);
                e.printStackTrace();
                responseUrl = "";
            }
            // The body is closed before the response. Each close has its own catch, so a failure
            // in one still lets the other run and the result still be returned.
            if (responseBody!= null) {
                try {
                    responseBody.close();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
            if (response!= null) {
                try {
                    response.close();
                } catch (Exception e3) {
                    e3.printStackTrace();
                }
            }
            // Request failures caught above do not propagate; callers see them only as statusCode
            // 0 and empty fields.
            return new RequestResult(body, headers, statusCode, responseMessage, responseUrl);
        }

        /**
         * Exceptions from c() are printed and not rethrown.
         */
        @Override
        public void cancel() {
            try {
                ((i_2) this.call).c();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Mirrors GetRequest step for step and differs only in the prepared call, so a change to
     * result handling has to be made in both classes.
     */
    public static final class PostRequest implements CoreWorker.WorkerTask {
        public final d_2 call;

        public PostRequest(d_2 call) {
            r_2.m(call, "call");
            this.call = call;
        }

        /**
         * Runs the call. On failure the error is logged and the values read so far are returned.
         */
        public final RequestResult execute() {
            HashMap<String, String> headers = new HashMap<>();

            String body = "";
            String responseMessage = "";
            String responseUrl;
            int statusCode = 0;

            c0_2 response = null;
            e0_2 responseBody = null;
            try {
                response = ((i_2) this.call).d();

                q_2 mResponseHeaders = response.f;
                for (String value : (Set<String>) mResponseHeaders.h()) {
                    Locale locale = Locale.getDefault();
                    r_2.l(locale, "getDefault()");
                    String lowerCase = value.toLowerCase(locale);
                    r_2.l(lowerCase, "this as java.lang.String).toLowerCase(locale)");
                    headers.put(lowerCase, mResponseHeaders.k(value).get(0));
                }
                statusCode = response.d;
                responseMessage = response.c;
                responseBody = response.g;
                body = responseBody != null ? responseBody.c() : "";
                responseUrl = ((s_2) response.a.c_2).i;
            } catch (Exception e) {
                String message = e.getMessage();
                if (message != null)
                    LoggerManager.Companion.getInstance().printErrorLogs("BpkRequestHandler", message);
                e.printStackTrace();
                responseUrl = "";
            }
            // Same close order and separate catches as in GetRequest.execute.
            if (responseBody != null) {
                try {
                    responseBody.close();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
            if (response != null) {
                try {
                    response.close();
                } catch (Exception e3) {
                    e3.printStackTrace();
                }
            }
            return new RequestResult(body,headers,statusCode, responseMessage, responseUrl);
        }

        @Override
        public void cancel() {
            try {
                ((i_2) this.call).c();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Holds one response, produced by either execute method and turned into the callback argument
     * by toJSObject.
     */
    public static final class RequestResult implements CoreWorker.WorkerResult {
        public final String body;
        public final String message;
        public final Map<String, String> headers;
        public final String responseURL;
        public final int statusCode;

        /**
         * Only message and responseURL are checked by r_2.m; body and headers are stored as given.
         */
        public RequestResult(String mBody, Map<String, String> mHeaders, int mStatusCode, String mMessage, String mResponseURL) {
            r_2.m(mMessage, "message");
            r_2.m(mResponseURL, "responseURL");
            body=mBody;
            headers=mHeaders;
            statusCode=mStatusCode;
            message=mMessage;
            responseURL=mResponseURL;
        }

        @Override
        public JSObject toJSObject(JSContext context) {
            r_2.m(context, "context");
            JSObject jsData = context.createJSObject();
            JSObject jsHeaders = context.createJSObject();
            // A null headers map still yields an empty headers object rather than a missing
            // property.
            Map<String, String> hashMap = this.headers;
            if (hashMap != null) {
                for (Map.Entry<String, String> next : hashMap.entrySet()) {
                    jsHeaders.setProperty(next.getKey(), context.createJSString(next.getValue()));
                }
            }
            // body goes through QuickJSUtils.toJS while the other strings use createJSString;
            // statusCode becomes a JS number.
            jsData.setProperty("body", QuickJSUtils.toJS(context, this.body));
            jsData.setProperty("headers", (JSValue) jsHeaders);
            jsData.setProperty("statusCode", context.createJSNumber(this.statusCode));
            jsData.setProperty("message", context.createJSString(this.message));
            jsData.setProperty("responseURL", context.createJSString(this.responseURL));
            return jsData;
        }

        /**
         * Debug text only; the header map is printed with its own toString.
         */
        @Override
        public String toString() {
            return "RequestResult{mBody='" + this.body + "', mHeaders=" + this.headers + ", mStatusCode=" + this.statusCode + ", mMessage='" + this.message + "', mResponseURL='" + this.responseURL + "'}";
        }
    }

    /**
     * clientCache starts empty, so the first request for each timeout builds its x_2. The
     * userAgent set here is replaced by getClient before any request is created.
     */
    public RequestHandler(Context context, JSContext mJSContext) {
        r_2.m(context, "context");
        r_2.m(mJSContext, "mJSContext");
        this.jsContext = mJSContext;
        this.clientCache = new HashMap<>();
        this.userAgent = System.getProperty("http.agent") + " OkHttp/4.9.3";
    }

    /**
     * Finds get and post by reflection using their exact parameter types, so changing either
     * signature without changing these lookups makes getMethod throw. The exception is printed and
     * the object is returned without that function; if only the post lookup fails, get is still
     * present.
     */
    public final JSObject createJSObject() {
        JSObject jsObject = this.jsContext.createJSObject();
        try {
            jsObject.setProperty("get", this.jsContext.createJSFunction(this, Method.create(Void.class, RequestHandler.class.getMethod("get", String.class, JSValue.class, Integer.TYPE, JSValue.class))));
            jsObject.setProperty("post", this.jsContext.createJSFunction(this, Method.create(Void.class, RequestHandler.class.getMethod("post", String.class, JSValue.class, String.class, Integer.TYPE, JSValue.class))));
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        r_2.l(jsObject, "jsHandler");
        return jsObject;
    }

    /**
     * Runs synchronously: the request is built, executed and its result passed to callback before
     * this method returns, with null as the callback's this value.
     */
    public final void get(String url, JSValue jsRequestHeaders, int timeout, JSValue callback) throws KeyManagementException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException {
        r_2.m(url, "url");
        r_2.m(jsRequestHeaders, "jsRequestHeaders");
        r_2.m(callback, "callback");
        JSValue cast = jsRequestHeaders.cast(JSObject.class);
        r_2.l(cast, "jsRequestHeaders.cast(\n \u2026:class.java\n            )");
        // A value that toMap does not return as a String is dropped, so that header is silently
        // not sent.
        Map<String, Object> map = QuickJSUtils.toMap(this.jsContext, (JSObject) cast);
        // Only string values are sent as headers
        HashMap<String, String> requestHeaders = new HashMap<>();
        for (String key : map.keySet()) {
            Object value = map.get(key);
            if (value instanceof String) {
                requestHeaders.put(key, (String) value);
            }
        }
        // Exceptions from getClient propagate to the caller and the callback is then not invoked.
        // Failures during the request itself reach the callback as a result with statusCode 0.
        JSObject result = createGetRequest(url, requestHeaders, timeout).execute().toJSObject(this.jsContext);
        ((JSFunction) callback.cast(JSFunction.class)).invoke((JSValue) null, new JSValue[]{result});
    }

    /**
     * Same flow as get, with the body string passed on to createPostRequest.
     */
    public final void post(String url, JSValue jsRequestHeaders, String body, int timeout, JSValue callback) throws KeyManagementException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException {
        r_2.m(url, "url");
        r_2.m(jsRequestHeaders, "jsRequestHeaders");
        r_2.m(body, "body");
        r_2.m(callback, "callback");
        JSValue cast = jsRequestHeaders.cast(JSObject.class);
        r_2.l(cast, "jsRequestHeaders.cast(\n \u2026:class.java\n            )");
        Map<String, Object> map = QuickJSUtils.toMap(this.jsContext, (JSObject) cast);
        // Only string values are sent as headers
        HashMap<String, String> requestHeaders = new HashMap<>();
        for (String key : map.keySet()) {
            Object value = map.get(key);
            if (value instanceof String) {
                requestHeaders.put(key, (String) value);
            }
        }
        // As in get, only getClient's exceptions skip the callback; request failures arrive as
        // statusCode 0.
        JSObject result = createPostRequest(url, requestHeaders, body, timeout).execute().toJSObject(this.jsContext);
        ((JSFunction) callback.cast(JSFunction.class)).invoke((JSValue) null, new JSValue[]{result});
    }

}
