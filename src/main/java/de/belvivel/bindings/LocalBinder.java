package de.belvivel.bindings;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;

/**
 * The subscriptions Binder keeps under one tag.
 */
final class LocalBinder {

    /**
     * A set, so each subscription is held once.
     */
    private final Set<Subscription> subscriptions = new HashSet<>();

    <T> Subscription bind(Observable<? extends T> source, Action1<? super T> target) {
        // The source can deliver to target during subscribe, before s is held here.
        Subscription s = source.subscribe(target);
        subscriptions.add(s);
        return s;
    }

    /**
     * Unsubscribes s even when it is not held here: Binder hands in its own wrappers, which reach
     * the held subscription only by unsubscribing (and so re-entering this binder).
     */
    void unbind(Subscription s) {
        subscriptions.remove(s);
        s.unsubscribe();
    }

    boolean isEmpty() {
        return subscriptions.isEmpty();
    }

    void unbind() {
        // Copied and cleared before unsubscribing, because unsubscribing can re-enter unbind(s)
        // and change the set while it is walked.
        ArrayList<Subscription> all = new ArrayList<>(subscriptions);
        subscriptions.clear();
        for (Subscription s : all) {
            s.unsubscribe();
        }
    }

}
