/*
 * Mutable holder that gathers the engine, pools, memory store, executors, disk store factory and
 * component factories in public fields. Only a, b, l and m are set on construction; every other
 * field is null until assigned.
 */
package com.bumptech.glide;

import androidx.lifecycle.s_2;

import cache.CacheSizeCalculator;
import cache.DiskStoreFactory;
import cache.MemoryStore;

import callback.IndexedCallback;

import collection.CompactMap;

import engine.LoadEngine;

import executor.TaskExecutor;

import factories.ComponentFactory;

import java.util.List;

import pool.BytePool;
import pool.ImagePool;

public final class f_2 {
    public LoadEngine c;
    public ImagePool d;
    public BytePool e;
    public MemoryStore f;
    public TaskExecutor g;
    public TaskExecutor h;
    public DiskStoreFactory i;
    public CacheSizeCalculator j;
    public ComponentFactory k;
    public ComponentFactory n;
    public TaskExecutor o;
    public List p;
    public final CompactMap a = new CompactMap();
    public final s_2 b = new s_2(1);
    public final int l;
    public final IndexedCallback m;

    public f_2() {
        l = 4;
        m = new IndexedCallback(17, this);
    }
}
