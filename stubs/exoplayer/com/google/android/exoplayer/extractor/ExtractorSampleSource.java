/*
 * STAND-IN for ExoPlayer 1 (com.google.android.exoplayer), which no package registry serves here.
 * Written for this project from its callers; only the members the player library calls. It
 * decodes and draws nothing.
 */
package com.google.android.exoplayer.extractor;

import android.net.Uri;

import com.google.android.exoplayer.ParserException;
import com.google.android.exoplayer.SampleSource;
import com.google.android.exoplayer.upstream.Allocator;
import com.google.android.exoplayer.upstream.DataSource;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * A progressive MP4 file. prepare() walks the top-level boxes up to moov and reads the duration
 * from its mvhd box.
 */
public final class ExtractorSampleSource implements SampleSource {

    private final Uri uri;
    private final DataSource dataSource;
    private long durationUs;

    /**
     * The allocator and buffer size are ignored in this stub; ExoPlayer uses them to hold the
     * samples it loads.
     */
    public ExtractorSampleSource(Uri uri, DataSource dataSource, Allocator allocator, int requestedBufferSize) {
        this.uri = uri;
        this.dataSource = dataSource;
    }

    @Override
    public void prepare() throws IOException {
        dataSource.open(uri);
        try {
            DataInputStream in = new DataInputStream(new InputStream() {
                private final byte[] one = new byte[1];

                @Override
                public int read() throws IOException {
                    return read(one, 0, 1) == -1 ? -1 : one[0] & 0xff;
                }

                @Override
                public int read(byte[] b, int off, int len) throws IOException {
                    return dataSource.read(b, off, len);
                }
            });
            durationUs = readMovieDuration(in);
        } catch (EOFException e) {
            throw new ParserException("no mvhd box in " + uri);
        } finally {
            dataSource.close();
        }
    }

    @Override
    public long getDurationUs() {
        return durationUs;
    }

    /**
     * This stub reads MP4 boxes only, and only for the duration; ExoPlayer's ExtractorSampleSource
     * picks an extractor to suit the container and loads samples for playback.
     */
    private static long readMovieDuration(DataInputStream in) throws IOException {
        while (true) {
            long size = in.readInt() & 0xffffffffL;
            String type = fourCc(in.readInt());
            long header = 8;
            if (size == 1) {
                size = in.readLong();
                header = 16;
            }
            if (type.equals("moov")) {
                // Descend: the children of moov follow at once.
                continue;
            }
            if (type.equals("mvhd")) {
                int version = in.readUnsignedByte();
                in.skipBytes(3);
                long timescale;
                long duration;
                if (version == 1) {
                    in.skipBytes(16);
                    timescale = in.readInt() & 0xffffffffL;
                    duration = in.readLong();
                } else {
                    in.skipBytes(8);
                    timescale = in.readInt() & 0xffffffffL;
                    duration = in.readInt() & 0xffffffffL;
                }
                if (timescale == 0) {
                    throw new ParserException("mvhd with timescale 0");
                }
                return duration * 1_000_000L / timescale;
            }
            if (size < header) {
                throw new ParserException("bad box size for " + type);
            }
            in.skipNBytes(size - header);
        }
    }

    private static String fourCc(int value) {
        return new String(new char[]{(char) (value >>> 24 & 0xff), (char) (value >>> 16 & 0xff),
                (char) (value >>> 8 & 0xff), (char) (value & 0xff)});
    }
}
