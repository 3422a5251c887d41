/*
 * Runs a Callable on a given Executor and reports its value or thrown Exception to one of two
 * Action1 listeners, directly on the executor thread or, when a Handler is set, by posting to it.
 * The nested Builder supplies the four references, and they are cleared when the work ends or on
 * cancel(), so each Task is dispatched once.
 */
package de.cydafen.app.model;

import android.os.Handler;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

import rx.functions.Action1;

public class Task<T> {
    private Action1<T> resultListener;
    private Action1<Exception> errorListener;
    private Handler handler;
    private Callable<T> callable;

    /**
     * Does not interrupt running work; it only clears the references, so a listener check made
     * after this sees null and drops the outcome.
     */
    public void cancel() {
        destroy();
    }

    public Task(Builder<T> builder) {
        resultListener = builder.resultListener;
        errorListener = builder.errorListener;
        handler = builder.handler;
        callable = builder.callable;
    }

    private void destroy() {
        resultListener = null;
        errorListener = null;
        handler = null;
        callable = null;
    }

    public void dispatch(Executor executor) {
        executor.execute(() -> {
            try {
                T result = callable.call();
                if (resultListener != null) {
                    if (handler != null) {
                        // The listener is posted to the handler's thread; listener and result are
                        // captured here because destroy() runs before the post executes.
                        Action1<T> listener = resultListener;
                        handler.post(() -> listener.call(result));
                    } else {
                        resultListener.call(result);
                    }
                }
            } catch (Exception e) {
                // With no handler set, an exception thrown by the result listener itself is also
                // caught here and passed to the error listener.
                if (errorListener != null) {
                    if (handler != null) {
                        Action1<Exception> listener = errorListener;
                        handler.post(() -> listener.call(e));
                    } else {
                        errorListener.call(e);
                    }
                }
            }
            // Runs after success or failure; posted lambdas hold their own listener copies.
            destroy();
        });
    }

    /**
     * Chainable setters; anything left unset stays null, and no handler means listeners run on the
     * executor thread.
     */
    public static final class Builder<T> {
        private Action1<T> resultListener;
        private Action1<Exception> errorListener;
        private Handler handler;
        private Callable<T> callable;

        public Builder<T> setResultListener(Action1<T> resultListener) {
            this.resultListener = resultListener;
            return this;
        }

        public Builder<T> setErrorListener(Action1<Exception> errorListener) {
            this.errorListener = errorListener;
            return this;
        }

        public Builder<T> setHandler(Handler handler) {
            this.handler = handler;
            return this;
        }

        public Builder<T> setCallable(Callable<T> callable) {
            this.callable = callable;
            return this;
        }
        public Task<T> build(){
            return new Task<T>(this);
        }
    }
}
