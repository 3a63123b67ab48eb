/*
 * Bridges a Retrofit Call to coroutines. await enqueues the call and suspends until the callback
 * resumes it with the body or with an exception. Cancelling the coroutine also cancels the HTTP
 * call.
 */
package net.brisavik.android.auth.infrastructure.extension

import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Invocation
import retrofit2.Response

internal suspend fun <T> Call<T>.await(): T = suspendCancellableCoroutine {
    // Registered before enqueue, so a cancellation at any point after suspension also stops the
    // request.
    it.invokeOnCancellation { cancel() }
    enqueue(object : Callback<T> {
        override fun onResponse(call: Call<T>, response: Response<T>) {
            when {
                // A successful response with a null body fails with KotlinNullPointerException. A
                // non-2xx response fails with HttpException carrying the response.
                response.isSuccessful -> when (val body = response.body()) {
                    null -> {
                        // Retrofit tags each request made through a service interface with an
                        // Invocation, which is used here to name the method in the error; !!
                        // throws if the tag is absent.
                        val invocation = call.request().tag(Invocation::class.java)!!
                        val method = invocation.method()
                        val e = KotlinNullPointerException(
                            "Response from " +
                                    method.declaringClass.name +
                                    '.' +
                                    method.name +
                                    " was null but response" +
                                    " body type was declared as non-null"
                        )
                        it.resumeWithException(e)
                    }
                    else -> it.resume(body)
                }
                else -> it.resumeWithException(HttpException(response))
            }
        }

        override fun onFailure(call: Call<T>, t: Throwable) {
            // Network and conversion errors reach the caller unchanged.
            it.resumeWithException(t)
        }
    })
}
