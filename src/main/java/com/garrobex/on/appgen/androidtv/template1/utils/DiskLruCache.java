/*
 * Stores each key's values as files in one folder and lists the readable entries in a journal;
 * open reads the journal back, and each change rewrites it whole. A writer gets an Editor from
 * edit, writes ".tmp" files through newOutputStream, then commits or aborts. completeEdit then
 * renames the temporary files over the clean ones, updates size, moves the entry to the end of the
 * map, trims and rewrites the journal. A reader gets a Snapshot of open streams from get. Public
 * instance methods synchronize on the cache, and close aborts open edits before get, edit, remove
 * and flush start to throw.
 */
package com.garrobex.on.appgen.androidtv.template1.utils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A cache of entries on disk, each a key with a fixed number of values stored as files
 * ("key.0", "key.1", ...). A journal keeps the keys in the order they were last written, so the
 * entries and their order survive close and a later open of the same folder; reading an entry
 * leaves its place. The cache keeps within a byte size and an entry count by evicting the least
 * recently written entries.
 */
public final class DiskLruCache implements Closeable {

    private static final String JOURNAL = "journal";
    private static final String JOURNAL_TMP = "journal.tmp";
    /**
     * These and the next two values form the four-line journal header; a journal whose header
     * differs is rejected, and open then empties the folder.
     */
    private static final String MAGIC = "garrobex.DiskLruCache";
    private static final String VERSION = "1";

    private final File directory;
    private final int appVersion;
    private final int valueCount;
    /**
     * Bound on the sum of the recorded value lengths of readable entries.
     */
    private final long maxSize;
    /**
     * Counts readable entries, not value files.
     */
    private final int maxFileCount;
    /** Iteration starts at the least recently written entry. */
    private final LinkedHashMap<String, Entry> entries = new LinkedHashMap<>();
    /**
     * Sum of the recorded lengths of readable entries, kept up to date by commit, removal and
     * journal reading.
     */
    private long size;
    private boolean closed;

    private DiskLruCache(File directory, int appVersion, int valueCount, long maxSize, int maxFileCount) {
        this.directory = directory;
        this.appVersion = appVersion;
        this.valueCount = valueCount;
        this.maxSize = maxSize;
        this.maxFileCount = maxFileCount;
    }

    /**
     * Opens the cache in a folder, reading the entries an earlier open left there. A journal of
     * another app version or value count, or one that cannot be read, empties the folder.
     */
    public static DiskLruCache open(File directory, int appVersion, int valueCount, long maxSize, int maxFileCount)
            throws IOException {
        // Zero or negative limits would make trimToSize evict everything or never stop.
        if (maxSize <= 0 || maxFileCount <= 0 || valueCount <= 0) {
            throw new IllegalArgumentException("maxSize, maxFileCount and valueCount must be positive");
        }
        directory.mkdirs();
        DiskLruCache cache = new DiskLruCache(directory, appVersion, valueCount, maxSize, maxFileCount);
        File journal = new File(directory, JOURNAL);
        if (journal.exists()) {
            try {
                cache.readJournal(journal);
            } catch (IOException | RuntimeException e) {
                // readJournal may have added some entries before it failed, so they and their
                // sizes are dropped along with the files.
                cache.entries.clear();
                cache.size = 0;
                deleteContents(directory);
            }
        }
        // The limits may be smaller than the ones used when the journal was written, so entries
        // are evicted at once.
        cache.trimToSize();
        // Rewritten so that lines for entries whose files were missing do not survive.
        cache.writeJournal();
        return cache;
    }

    /** Returns a snapshot of the entry, or null when there is none. */
    public synchronized Snapshot get(String key) throws IOException {
        checkNotClosed();
        Entry entry = entries.get(key);
        // A key that is present but not readable is in its first edit and has nothing committed
        // yet.
        if (entry == null || !entry.readable) {
            return null;
        }
        // Every value is opened here, so a missing file is found before the snapshot is handed
        // out.
        InputStream[] streams = new InputStream[valueCount];
        try {
            for (int i = 0; i < valueCount; i++) {
                streams[i] = new FileInputStream(entry.cleanFile(i));
            }
        } catch (FileNotFoundException e) {
            // Deleted behind the cache's back.
            for (InputStream stream : streams) {
                // Slots that were never opened are still null, which closeQuietly skips.
                closeQuietly(stream);
            }
            // The journal is not rewritten here; the next flush, commit or close drops the line.
            removeEntry(key, entry);
            return null;
        }
        return new Snapshot(streams);
    }

    /** Returns an editor for the entry, or null while another edit of it is in progress. */
    public synchronized Editor edit(String key) throws IOException {
        checkNotClosed();
        Entry entry = entries.get(key);
        // A new entry is added unreadable, so get and the journal ignore it until its first
        // commit.
        if (entry == null) {
            entry = new Entry(key);
            entries.put(key, entry);
        } else if (entry.currentEditor != null) {
            // Only one editor per key; the caller must retry later.
            return null;
        }
        Editor editor = new Editor(entry);
        entry.currentEditor = editor;
        return editor;
    }

    /** Drops the entry and its files; returns whether there was one. */
    public synchronized boolean remove(String key) throws IOException {
        checkNotClosed();
        Entry entry = entries.get(key);
        // An entry under edit cannot be removed; false is returned as if it were absent.
        if (entry == null || entry.currentEditor != null) {
            return false;
        }
        removeEntry(key, entry);
        writeJournal();
        return true;
    }

    /** The keys of the readable entries, most recently written first. */
    public synchronized Set<String> getLinkedKeys() {
        List<String> keys = new ArrayList<>();
        for (Map.Entry<String, Entry> e : entries.entrySet()) {
            if (e.getValue().readable) {
                // Inserting at the front reverses map order: with a map order of a, b, c the set
                // is c, b, a.
                keys.add(0, e.getKey());
            }
        }
        return new LinkedHashSet<>(keys);
    }

    public synchronized void flush() throws IOException {
        checkNotClosed();
        // Trims first so the journal does not list entries that are about to be evicted.
        trimToSize();
        writeJournal();
    }

    @Override
    public synchronized void close() throws IOException {
        if (closed) {
            return;
        }
        // A copy is iterated because aborting a never-committed entry removes it from the map.
        for (Entry entry : new ArrayList<>(entries.values())) {
            if (entry.currentEditor != null) {
                // Aborting discards the temporary files; a readable entry keeps its last committed
                // values.
                completeEdit(entry.currentEditor, false);
            }
        }
        trimToSize();
        writeJournal();
        closed = true;
    }

    /** Deletes everything in a folder, sub-folders included. */
    public static void deleteContents(File dir) throws IOException {
        File[] files = dir.listFiles();
        // listFiles returns null for a path that is not a directory or cannot be read.
        if (files == null) {
            throw new IOException("not a readable directory: " + dir);
        }
        for (File file : files) {
            if (file.isDirectory()) {
                // A folder must be emptied before it can be deleted.
                deleteContents(file);
            }
            if (!file.delete()) {
                throw new IOException("failed to delete file: " + file);
            }
        }
    }

    private synchronized void completeEdit(Editor editor, boolean success) throws IOException {
        Entry entry = editor.entry;
        // Cleared before any file work, so newOutputStream on this editor throws from now on, even
        // if the commit fails.
        entry.currentEditor = null;
        // An entry that never had a value needs one for every index to be committed.
        for (int i = 0; success && !entry.readable && i < valueCount; i++) {
            if (!entry.dirtyFile(i).exists()) {
                success = false;
            }
        }
        for (int i = 0; i < valueCount; i++) {
            File dirty = entry.dirtyFile(i);
            if (success && dirty.exists()) {
                File clean = entry.cleanFile(i);
                // File.length is 0 for a missing file, so a first commit adds the full length;
                // replacing 100 bytes with 150 adds 50 to size.
                long oldLength = clean.length();
                // The old clean file is removed first so the rename does not fail because the
                // target exists.
                clean.delete();
                if (!dirty.renameTo(clean)) {
                    throw new IOException("failed to commit " + clean);
                }
                entry.lengths[i] = clean.length();
                size += entry.lengths[i] - oldLength;
            } else {
                // On abort, or for an index this edit never wrote, the temporary file is discarded
                // and any clean value stays.
                dirty.delete();
            }
        }
        if (success) {
            entry.readable = true;
            // Removing and putting again moves the key to the end of the insertion-ordered map; a
            // put alone would leave it in place.
            entries.remove(entry.key);
            entries.put(entry.key, entry);
        } else if (!entry.readable) {
            // A failed first edit leaves nothing worth keeping; a readable entry keeps its old
            // values and its place.
            entries.remove(entry.key);
        }
        // Once closed, a late commit or abort no longer trims or rewrites the journal.
        if (!closed) {
            trimToSize();
            writeJournal();
        }
    }

    private void removeEntry(String key, Entry entry) throws IOException {
        for (int i = 0; i < valueCount; i++) {
            File file = entry.cleanFile(i);
            // A file that is already gone is fine; only a failed delete throws.
            if (file.exists() && !file.delete()) {
                throw new IOException("failed to delete " + file);
            }
            size -= entry.lengths[i];
        }
        entries.remove(key);
    }

    private void trimToSize() throws IOException {
        // A copy of the entries in write order, so removeEntry can change the map while the loop
        // walks it.
        Iterator<Map.Entry<String, Entry>> eldest = new ArrayList<>(entries.entrySet()).iterator();
        // For example, with maxSize 1000 and entries a 600, b 300 and c 400 bytes, the size is
        // 1300; removing a leaves 700 and the loop stops.
        while ((size > maxSize || readableCount() > maxFileCount) && eldest.hasNext()) {
            Map.Entry<String, Entry> e = eldest.next();
            // Entries under edit are skipped, so the loop can end with the limits still exceeded.
            if (e.getValue().readable && e.getValue().currentEditor == null) {
                removeEntry(e.getKey(), e.getValue());
            }
        }
    }

    private int readableCount() {
        int count = 0;
        for (Entry entry : entries.values()) {
            if (entry.readable) {
                count++;
            }
        }
        return count;
    }

    /** The journal: a header, then one line per readable entry, "key length...", least recently written first. */
    private void readJournal(File journal) throws IOException {
        try (BufferedReader reader = new BufferedReader(new FileReader(journal))) {
            // The header must match line by line: the format name, the format version, then this
            // cache's app version and value count.
            if (!MAGIC.equals(reader.readLine()) || !VERSION.equals(reader.readLine())
                    || !String.valueOf(appVersion).equals(reader.readLine())
                    || !String.valueOf(valueCount).equals(reader.readLine())) {
                throw new IOException("unexpected journal header");
            }
            String line;
            while ((line = reader.readLine()) != null) {
                // Values are separated by spaces, so a key containing a space gives too many parts
                // and makes open empty the folder.
                String[] parts = line.split(" ");
                if (parts.length != valueCount + 1) {
                    throw new IOException("unexpected journal line: " + line);
                }
                Entry entry = new Entry(parts[0]);
                boolean complete = true;
                for (int i = 0; i < valueCount; i++) {
                    // A length that is not a number throws NumberFormatException, which open
                    // treats like a bad journal.
                    entry.lengths[i] = Long.parseLong(parts[i + 1]);
                    complete &= entry.cleanFile(i).exists();
                }
                // A line whose files are missing is skipped, not an error; the journal's recorded
                // lengths are trusted without checking the files.
                if (complete) {
                    entry.readable = true;
                    entries.put(entry.key, entry);
                    for (long length : entry.lengths) {
                        size += length;
                    }
                }
            }
        }
    }

    private void writeJournal() throws IOException {
        File tmp = new File(directory, JOURNAL_TMP);
        // The whole journal goes to a temporary file first, so a failed write leaves the previous
        // journal as it was.
        try (BufferedWriter writer = new BufferedWriter(new FileWriter(tmp))) {
            writer.write(MAGIC + "\n" + VERSION + "\n" + appVersion + "\n" + valueCount + "\n");
            for (Entry entry : entries.values()) {
                // Entries still in their first edit are left out, since they have no committed
                // files.
                if (entry.readable) {
                    StringBuilder line = new StringBuilder(entry.key);
                    for (long length : entry.lengths) {
                        line.append(' ').append(length);
                    }
                    writer.write(line.append('\n').toString());
                }
            }
        }
        File journal = new File(directory, JOURNAL);
        if (!tmp.renameTo(journal)) {
            throw new IOException("failed to write " + journal);
        }
    }

    private void checkNotClosed() {
        if (closed) {
            throw new IllegalStateException("cache is closed");
        }
    }

    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
                // Nothing more to release.
            }
        }
    }

    /** The values of an entry as it was when get was called. */
    public static final class Snapshot implements Closeable {

        /**
         * One open stream per value index, owned by the snapshot until close.
         */
        private final InputStream[] streams;

        private Snapshot(InputStream[] streams) {
            this.streams = streams;
        }

        public InputStream getInputStream(int index) {
            return streams[index];
        }

        @Override
        public void close() {
            for (InputStream stream : streams) {
                closeQuietly(stream);
            }
        }
    }

    /** Writes new values of an entry; they replace the old ones only on commit. */
    public final class Editor {

        private final Entry entry;

        private Editor(Entry entry) {
            this.entry = entry;
        }

        /**
         * Opening the stream truncates any earlier temporary file for this index.
         */
        public OutputStream newOutputStream(int index) throws IOException {
            synchronized (DiskLruCache.this) {
                // An editor whose edit was committed, aborted or ended by close can no longer
                // write.
                if (entry.currentEditor != this) {
                    throw new IllegalStateException("editor is no longer active");
                }
                return new FileOutputStream(entry.dirtyFile(index));
            }
        }

        public void commit() throws IOException {
            completeEdit(this, true);
        }

        public void abort() throws IOException {
            completeEdit(this, false);
        }
    }

    private final class Entry {

        private final String key;
        /**
         * Sized by the enclosing cache's value count, recorded at commit or read from the journal.
         */
        private final long[] lengths = new long[valueCount];
        /**
         * True after a commit covering every value, or when read from the journal with all files
         * present.
         */
        private boolean readable;
        private Editor currentEditor;

        private Entry(String key) {
            this.key = key;
        }

        private File cleanFile(int index) {
            return new File(directory, key + "." + index);
        }

        private File dirtyFile(int index) {
            // The uncommitted value; completeEdit renames it to the clean file or deletes it.
            return new File(directory, key + "." + index + ".tmp");
        }
    }
}
