/*
 * Application-scoped ContextWrapper that shares the byte pool, callback, list, map, load engine,
 * options and level handed to it. It defers building the registry by wrapping the l_2 loader in a
 * LazyValue that a() reads. The static j holds a default a_2 whose a field is
 * TransitionDefaults.DEFAULT.
 */
package com.bumptech.glide;

import android.content.Context;
import android.content.ContextWrapper;

import androidx.lifecycle.s_2;

import callback.IndexedCallback;

import collection.CompactMap;

import engine.LazyValue;
import engine.LoadEngine;

import java.util.List;
import java.util.Map;

import pool.BytePool;

import request.RequestSettings;

import transition.TransitionDefaults;

public final class g_2 extends ContextWrapper {
    public static final a_2 j;
    /**
     * Not set by the constructor, so it stays null until assigned.
     */
    public RequestSettings i;
    public final BytePool a;
    public final IndexedCallback c;
    public final List d;
    public final Map e;
    public final LoadEngine f;
    public final s_2 g;
    public final int h;
    public final LazyValue b;

    static {
        a_2 defaults = new a_2();
        defaults.a = TransitionDefaults.DEFAULT;
        j = defaults;
    }

    public g_2(Context context, BytePool bytePool, l_2 registryLoader, IndexedCallback callback, CompactMap map, List list, LoadEngine loadEngine, s_2 options, int level) {
        // Wrapping the application context rather than the given one keeps this object from
        // holding a shorter-lived context such as an Activity.
        super(context.getApplicationContext());
        a = bytePool;
        c = callback;
        d = list;
        e = map;
        f = loadEngine;
        g = options;
        h = level;
        b = new LazyValue(registryLoader);
    }

    public final k_2 a() {
        return (k_2) b.get();
    }
}
