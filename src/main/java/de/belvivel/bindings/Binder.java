/*
 * Keeps one LocalBinder per tag object in a singleton map, creating it on first use; bind returns
 * a SubscriptionWrapper carrying the tag, so unsubscribing goes back through unbind and drops the
 * tag's entry once its binder is empty.
 */
package de.belvivel.bindings;

import de.belvivel.bindings.properties.IReadableProperty;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;

public final class Binder {

    public static final Binder i = new Binder();

    /**
     * Plain HashMap keyed by tag, so tags match by equals and hashCode and a null tag is accepted.
     */
    private final Map<Object, LocalBinder> binderMap = new HashMap<>();

    private Binder() {
        // SINGLETON
    }

    public <T> Subscription bind(Object tag, Observable<? extends T> source, Action1<? super T> target) {
        return new SubscriptionWrapper(getBinder(tag).bind(source, target), tag);
    }

    public <T> Subscription bind(Object tag, IReadableProperty<? extends T> source, Action1<? super T> target) {
        return new SubscriptionWrapper(bind(tag, source.observe(), target), tag);
    }

    private LocalBinder getBinder(Object key) {
        LocalBinder b = binderMap.get(key);
        if (b == null) {
            b = new LocalBinder();
            binderMap.put(key, b);
        }
        return b;
    }

    public void unbind(Object tag, Subscription subscription) {
        LocalBinder b = getBinder(tag);
        b.unbind(subscription);
        if (b.isEmpty()) {
            binderMap.remove(tag);
        }
    }

    /**
     * Unbinds every subscription under the tag and always removes its entry, even one getBinder
     * has only just created.
     */
    public void unbind(Object tag) {
        getBinder(tag).unbind();
        binderMap.remove(tag);
    }

}
