/*
 * STAND-IN for ExoPlayer 1 (com.google.android.exoplayer), which no package registry serves here.
 * Written for this project from its callers; only the members the player library calls. It
 * decodes and draws nothing.
 */
package com.google.android.exoplayer.hls;

import com.google.android.exoplayer.ParserException;
import com.google.android.exoplayer.util.ManifestFetcher;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** Parses an M3U8 media playlist: its #EXTINF segment durations. */
public final class HlsPlaylistParser implements ManifestFetcher.Parser<HlsPlaylist> {

    @Override
    public HlsPlaylist parse(String connectionUrl, InputStream inputStream) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8));
        String line = reader.readLine();
        if (line == null || !line.trim().equals("#EXTM3U")) {
            throw new ParserException("not an M3U8 playlist: " + connectionUrl);
        }
        List<Double> durations = new ArrayList<>();
        while ((line = reader.readLine()) != null) {
            line = line.trim();
            if (line.startsWith("#EXTINF:")) {
                String value = line.substring("#EXTINF:".length());
                int comma = value.indexOf(',');
                try {
                    durations.add(Double.parseDouble(comma < 0 ? value : value.substring(0, comma)));
                } catch (NumberFormatException e) {
                    throw new ParserException("bad #EXTINF in " + connectionUrl + ": " + line);
                }
            }
        }
        return new HlsPlaylist(connectionUrl, durations);
    }
}
