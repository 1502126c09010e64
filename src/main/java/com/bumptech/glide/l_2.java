/*
 * One class serves three roles, and the constructor chosen decides how the Object fields d, b and
 * c must be cast. With a DiskStore and a DiskEntry it edits one cache entry: c() returns value
 * file 0 and b() completes the edit with a false flag. With b_2, a list and d_2, a() builds the
 * registry once under a Trace section. The third constructor keeps a LazyValue and a manager
 * listener, with d holding a q_2 built on this instance. Calling a method meant for another role
 * fails with ClassCastException.
 */
package com.bumptech.glide;

import android.os.Trace;

import disk.DiskEntry;
import disk.DiskStore;

import engine.LazyValue;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import suppliers.ValueSupplier;

public final class l_2 implements ValueSupplier, com.bumptech.glide.manager.o_2 {
    public boolean a;
    public final Object d;
    public final Object b;
    public final Object c;

    public l_2(DiskStore d, DiskEntry b) {
        this.d = d;
        this.b = b;
        // A new, unreadable entry gets one written-flag per value slot in the store. An entry that
        // is already readable gets null.
        c = b.readable ? null : new boolean[d.valueCount];
    }

    @Override
    public final Object a() {
        // The flag is set before the build and never cleared, so a second call on the same
        // instance throws, even after a successful build.
        if (a) {
            throw new IllegalStateException("Recursive Registry initialization! In your AppGlideModule and LibraryGlideModules, Make sure you're using the provided Registry rather calling glide.getRegistry()!");
        }
        a = true;
        Trace.beginSection("Glide registry");
        try {
            return d_2.j((b_2) b, (List) c);
        } finally {
            Trace.endSection();
        }
    }

    public final void b() throws IOException {
        DiskStore.completeEdit((DiskStore) d, this, false);
    }

    public final File c() {
        File file;
        // Locking on the store keeps the editor check, the flag write and directory creation
        // consistent with other operations that lock the store.
        synchronized ((DiskStore) d) {
            Object entry = this.b;
            // Only the editor currently attached to the entry may fetch its file; a replaced
            // editor throws.
            if (((DiskEntry) entry).editor != this) {
                throw new IllegalStateException();
            }
            if (!((DiskEntry) entry).readable) {
                ((boolean[]) c)[0] = true;
            }
            // The directory is recreated in case it was removed, so the caller can write to the
            // returned file straight away.
            file = ((DiskEntry) entry).files[0];
            ((DiskStore) d).directory.mkdirs();
        }
        return file;
    }

    public l_2(b_2 b, ArrayList c, d_2 d) {
        this.b = b;
        this.c = c;
        this.d = d;
    }

    public l_2(LazyValue c, com.bumptech.glide.manager.n_2 b) {
        d = new com.bumptech.glide.manager.q_2(this);
        this.c = c;
        this.b = b;
    }
}
