/*
 * Parses the JSON error body of a Retrofit HttpException into an ErrorParser with Gson.
 */
package app.norvator.tv.norvator.ds.models.stats.errors

import com.google.gson.Gson

import retrofit2.HttpException

object UHttpError {

    @JvmStatic
    fun getHttpError(throwable: HttpException): ErrorParser  {
        val response = throwable.response()
        val json = response?.errorBody()
        // string() consumes the body, so it can be read only once.
        val string = json?.string()
        val adapter = Gson().getAdapter(ErrorParser::class.java)
        return adapter.fromJson(string)
    }
}
