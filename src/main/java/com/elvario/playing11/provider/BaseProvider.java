/*
 * Observable base for the providers: the first notification marks it initialised, and any observer
 * added after that is updated at once instead of waiting for the next change.
 */
package com.elvario.playing11.provider;

import java.util.Observable;
import java.util.Observer;

public class BaseProvider extends Observable {
    protected boolean initialised = false;

    public boolean isInitialised() {
        return initialised;
    }

    @Override
    public void notifyObservers() {
        initialised = true;
        super.notifyObservers();
    }

    @Override
    public void addObserver(Observer o) {
        super.addObserver(o);
        if (o != null && initialised) {
            o.update(this, null);
        }
    }

}
