/*
 * Resolves a contact address to an XsiUser on the io scheduler and delivers it through a fresh
 * LiveData on each call. The subscriptions are collected, so they all end when the ViewModel is
 * cleared.
 */
package org.belrito.iris.viewmodels;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.belrito.android.xsilibrary.model.XsiUser;

import org.belrito.iris.datamodel.db.ContactBean;
import org.belrito.iris.managers.ContactStore;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

/** The directory user (with presence and call details) behind a contact address. */
public class PresenceViewModel extends ViewModel {

    private final CompositeDisposable disposables = new CompositeDisposable();

    /** Looks the address up in the background; an unknown address gets a user of its own. */
    public LiveData<XsiUser> getPresence(String contactAddress) {
        // A new LiveData is made on each call, so two calls for one address run two lookups, and
        // observers of the first call do not see the second result.
        MutableLiveData<XsiUser> data = new MutableLiveData<>();
        disposables.add(Observable.fromCallable(() -> lookUp(contactAddress))
                .subscribeOn(Schedulers.io())
                .subscribe(data::postValue, error -> data.postValue(null)));
        return data;
    }

    private static XsiUser lookUp(String contactAddress) {
        ContactStore store = ContactStore.getInstance();
        // Lookup order is the store's main match, then its fallback match, then a bare
        // placeholder.
        ContactBean contact = store.findContact(contactAddress);
        if (contact == null) {
            contact = store.findContactFallback(contactAddress);
        }
        if (contact == null) {
            // The placeholder uses the address as both its id and its address, so the user built
            // from it still carries the address that was asked for.
            contact = new ContactBean();
            contact.setContactId(contactAddress);
            contact.setAddress(contactAddress);
        }
        return store.toXsiUser(contact);
    }

    @Override
    protected void onCleared() {
        // Disposing stops lookups that are still running, so no value is posted after the
        // ViewModel is gone.
        disposables.dispose();
    }
}
