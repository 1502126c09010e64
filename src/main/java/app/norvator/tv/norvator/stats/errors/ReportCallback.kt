/*
 * Receives the outcome of an error-report upload and only logs the response body or the failure
 * message; nothing is retried.
 */
package app.norvator.tv.norvator.stats.errors

import android.util.Log
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ReportCallback : Callback<String> {

    override fun onResponse(call: Call<String>, response: Response<String>) {
        Log.d("ErrorReporter", "Response " + response.body())
    }

    override fun onFailure(call: Call<String>, t: Throwable) {
        Log.d("ErrorReporter", "onFailure " + t.message)
    }
}
