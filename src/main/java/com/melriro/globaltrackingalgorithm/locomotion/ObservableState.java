/*
 * Holds an int state and, whenever setState stores a different value, notifies every registered
 * ChangeListener synchronously in the order added.
 */
package com.melriro.globaltrackingalgorithm.locomotion;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class ObservableState {
    private final  List<ChangeListener> listeners = new ArrayList<ChangeListener>();

    private int state;

    public void addListener(ChangeListener listener) {
        // Rejects a null listener with an exception before adding it.
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(listener, "listener");
        listeners.add(listener);
    }

    public final void setState(int value) {
        // The state starts at 0, so a first setState(0), or repeating any value, notifies nobody.
        if (value != state) {
            state = value;
            Iterator<ChangeListener> iterator = listeners.iterator();

            while(iterator.hasNext()) {
                ChangeListener listener = iterator.next();
                listener.onStateChanged();
            }
        }

    }
}
