/*
 * Fans out change notices to registered ContentObservers. Callers register and unregister, and
 * notifyChange sends the given URI to each observer with selfChange false.
 */
package org.belrito.iris.managers;

import android.database.ContentObserver;
import android.net.Uri;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's own change notices ("observer:callsettingsCompleted", vCard and room-list updates):
 * every registered observer gets each notice with its URI.
 */
public class ContactRepository {
    private static final ContactRepository INSTANCE = new ContactRepository();

    /**
     * Copy-on-write lets notifyChange iterate while observers register or unregister on other
     * threads.
     */
    private final CopyOnWriteArrayList<ContentObserver> observers = new CopyOnWriteArrayList<>();

    public static ContactRepository getInstance() {
        return INSTANCE;
    }

    public void registerObserver(ContentObserver observer) {
        // addIfAbsent keeps an observer that registers twice from getting each notice twice.
        observers.addIfAbsent(observer);
    }

    public void unregisterObserver(ContentObserver observer) {
        observers.remove(observer);
    }

    /** Each observer gets the notice on its own handler, if it has one. */
    public void notifyChange(Uri uri) {
        for (ContentObserver observer : observers) {
            observer.dispatchChange(false, uri);
        }
    }
}
