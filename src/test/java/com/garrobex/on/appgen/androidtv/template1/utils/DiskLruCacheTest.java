/*
 * Exercises DiskLruCache in temporary folders, with put and read writing and reading value 0 of an
 * entry through edit, commit, get and a snapshot. The fourth and fifth open arguments bound the
 * total bytes and the entry count, and the second is an app version. The tests check what survives
 * close and reopen, which entries eviction removes, and that unfinished edits never become
 * readable.
 */
package com.garrobex.on.appgen.androidtv.template1.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

public class DiskLruCacheTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static void put(DiskLruCache cache, String key, String value) throws IOException {
        DiskLruCache.Editor editor = cache.edit(key);
        try (OutputStream out = editor.newOutputStream(0)) {
            out.write(value.getBytes(StandardCharsets.UTF_8));
        }
        editor.commit();
    }

    private static String read(DiskLruCache cache, String key) throws IOException {
        DiskLruCache.Snapshot snapshot = cache.get(key);
        // An absent key gives null, which the tests check with assertNull.
        if (snapshot == null) {
            return null;
        }
        try {
            return new String(snapshot.getInputStream(0).readAllBytes(), StandardCharsets.UTF_8);
        } finally {
            snapshot.close();
        }
    }

    @Test
    public void entriesSurviveCloseAndReopenNewestWrittenFirst() throws IOException {
        File dir = folder.newFolder();
        DiskLruCache cache = DiskLruCache.open(dir, 1, 1, 1024, 10);
        put(cache, "a", "alpha");
        put(cache, "b", "beta");
        put(cache, "c", "gamma");
        assertEquals("alpha", read(cache, "a"));
        assertTrue(cache.remove("c"));
        cache.close();

        DiskLruCache reopened = DiskLruCache.open(dir, 1, 1, 1024, 10);
        // A read leaves the order.
        assertEquals(List.of("b", "a"), List.copyOf(reopened.getLinkedKeys()));
        assertEquals("beta", read(reopened, "b"));
        assertNull(read(reopened, "c"));

        // Another app version starts empty.
        reopened.close();
        assertTrue(DiskLruCache.open(dir, 2, 1, 1024, 10).getLinkedKeys().isEmpty());
    }

    @Test
    public void leastRecentlyWrittenEntriesGoBySizeAndByCount() throws IOException {
        // With 10 bytes: a and b make 8, rewriting a keeps 8 and makes a the newest, and c makes
        // 12, so b, the least recently written, goes.
        DiskLruCache bySize = DiskLruCache.open(folder.newFolder(), 1, 1, 10, 100);
        put(bySize, "a", "1234");
        put(bySize, "b", "1234");
        put(bySize, "a", "4321");
        put(bySize, "c", "1234");
        assertEquals(List.of("c", "a"), List.copyOf(bySize.getLinkedKeys()));

        // With two entries at most, c pushes out a, the oldest write.
        DiskLruCache byCount = DiskLruCache.open(folder.newFolder(), 1, 1, 1024, 2);
        put(byCount, "a", "x");
        put(byCount, "b", "x");
        put(byCount, "c", "x");
        assertEquals(List.of("c", "b"), List.copyOf(byCount.getLinkedKeys()));
    }

    @Test
    public void abortedOrOpenEditsLeaveNoEntry() throws IOException {
        File dir = folder.newFolder();
        DiskLruCache cache = DiskLruCache.open(dir, 1, 1, 1024, 10);
        DiskLruCache.Editor editor = cache.edit("a");
        try (OutputStream out = editor.newOutputStream(0)) {
            out.write(1);
        }
        // While one editor for a key is open, edit gives null, and the byte written so far is not
        // readable.
        assertNull("one edit at a time", cache.edit("a"));
        assertNull(cache.get("a"));
        editor.abort();
        assertNull(cache.get("a"));
        assertTrue(cache.getLinkedKeys().isEmpty());

        put(cache, "b", "kept");
        // Edited but neither committed nor aborted before close: the reopened cache still reads
        // the old value.
        DiskLruCache.Editor unfinished = cache.edit("b");
        unfinished.newOutputStream(0).close();
        cache.close();
        assertEquals("kept", read(DiskLruCache.open(dir, 1, 1, 1024, 10), "b"));

        // deleteContents empties the folder, so a cache reopened there no longer has b.
        DiskLruCache.deleteContents(dir);
        assertEquals(0, dir.list().length);
        assertFalse(DiskLruCache.open(dir, 1, 1, 1024, 10).getLinkedKeys().contains("b"));
    }
}
