// Stand-in for the small Vert.x HTTP wrapper (com.garterel.vertxuno), handing on to Vert.x 4.
package com.garterel.vertxuno

import io.vertx.core.Future
import io.vertx.core.Promise
import io.vertx.core.Vertx
import java.io.Closeable
import java.util.concurrent.ExecutionException

/**
 * Owns one Vertx; runs work on its event loop and waits for the outcome.
 */
class Session : Closeable {
    private val vertx = Vertx.vertx()

    /** Runs block on a Vert.x context and returns its future's result, or throws its cause. */
    fun <T> run(block: (Vertx) -> Future<T>): T {
        val promise = Promise.promise<T>()
        vertx.orCreateContext.runOnContext {
            try {
                block(vertx).onComplete(promise)
            } catch (e: Throwable) {
                promise.fail(e)
            }
        }
        try {
            return promise.future().toCompletionStage().toCompletableFuture().get()
        } catch (e: ExecutionException) {
            throw e.cause ?: e
        }
    }

    override fun close() {
        vertx.close().toCompletionStage().toCompletableFuture().get()
    }
}
