/*
 * Lets unrelated components share observable values by key. Whoever sets a value and whoever
 * observes it meet on the same MutableLiveData, as long as they use the same key string.
 */
package com.prinerio.protecteye.util.cache;

import android.arch.lifecycle.MutableLiveData;

import java.util.HashMap;

/**
 * Process-wide map from key to a MutableLiveData created on first request. The map has no
 * synchronization.
 */
public class LiveDataCache {
    private static final LiveDataCache instance = new LiveDataCache();
    HashMap<String, MutableLiveData<Object>> liveDataMap = new HashMap<>();

    private LiveDataCache() {

    }

    public static LiveDataCache getInstance() {
        return instance;
    }

    public MutableLiveData<Object> getLiveData(String key) {
        return getLiveData(key, Object.class);
    }

    public <T> MutableLiveData<T> getLiveData(String key, Class<T> clazz) {
        // The first request for a key creates its holder. Later requests with that key return the
        // same object, whatever class is passed.
        if (!liveDataMap.containsKey(key)) {
            liveDataMap.put(key, new MutableLiveData<Object>());
        }
        // The cast is unchecked, so a mismatched value type only shows up as a ClassCastException
        // where an observer reads it.
        return (MutableLiveData<T>) liveDataMap.get(key);
    }
}
