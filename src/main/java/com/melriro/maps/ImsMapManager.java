/*
 * Lazily created singleton that collects the map providers; each provider is an Initializable.
 */
package com.melriro.maps;

import com.melriro.utility.android.Initializable;

import java.util.ArrayList;
import java.util.List;

public class ImsMapManager {

    private static ImsMapManager instance;
    protected final List<ImsMapProvider> providers = new ArrayList<>();

    private ImsMapManager() {
    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public synchronized static ImsMapManager getInstance() {
        if (instance == null) {
            instance = new ImsMapManager();
        }
        return instance;
    }

    /**
     * Appends without checking for duplicates, so adding the same provider twice lists it twice.
     */
    public void addProvider(ImsMapProvider provider) {
        providers.add(provider);
    }

    public interface ImsMapProvider extends Initializable {
    }

}
