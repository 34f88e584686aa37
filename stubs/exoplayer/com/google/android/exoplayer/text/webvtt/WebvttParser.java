/*
 * STAND-IN for ExoPlayer 1 (com.google.android.exoplayer), which no package registry serves here.
 * Written for this project from its callers; only the members the player library calls. It
 * decodes and draws nothing.
 */
package com.google.android.exoplayer.text.webvtt;

import com.google.android.exoplayer.ParserException;
import com.google.android.exoplayer.text.Cue;
import com.google.android.exoplayer.text.Subtitle;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Parses WebVTT: a WEBVTT header, then cues of a timing line and text lines. */
public final class WebvttParser {

    private static final Pattern TIMING = Pattern.compile(
            "^((?:\\d+:)?\\d{2}:\\d{2}\\.\\d{3})\\s+-->\\s+((?:\\d+:)?\\d{2}:\\d{2}\\.\\d{3})");

    /**
     * This stub ignores cue settings after the end time and leaves tags in the text as plain
     * characters; ExoPlayer reads the settings into each Cue's layout and turns the tags into
     * styling.
     */
    public Subtitle parse(byte[] bytes, int offset, int length) throws ParserException {
        BufferedReader reader = new BufferedReader(new StringReader(
                new String(bytes, offset, length, StandardCharsets.UTF_8)));
        final List<long[]> times = new ArrayList<>();
        final List<Cue> cues = new ArrayList<>();
        try {
            String line = reader.readLine();
            if (line == null || !line.replace("\uFEFF", "").startsWith("WEBVTT")) {
                throw new ParserException("missing WEBVTT header");
            }
            while ((line = reader.readLine()) != null) {
                Matcher matcher = TIMING.matcher(line);
                if (!matcher.find()) {
                    continue;
                }
                StringBuilder text = new StringBuilder();
                while ((line = reader.readLine()) != null && !line.trim().isEmpty()) {
                    if (text.length() > 0) {
                        text.append('\n');
                    }
                    text.append(line.trim());
                }
                times.add(new long[]{parseTimeUs(matcher.group(1)), parseTimeUs(matcher.group(2))});
                cues.add(new Cue(text.toString()));
            }
        } catch (IOException e) {
            throw new ParserException(e.getMessage());
        }
        return new Subtitle() {
            @Override
            public List<Cue> getCues(long timeUs) {
                List<Cue> shown = new ArrayList<>();
                for (int i = 0; i < cues.size(); i++) {
                    if (times.get(i)[0] <= timeUs && timeUs < times.get(i)[1]) {
                        shown.add(cues.get(i));
                    }
                }
                return shown;
            }
        };
    }

    private static long parseTimeUs(String value) {
        String[] parts = value.split(":");
        // [hours, minutes, seconds.millis] or [minutes, seconds.millis]
        long minutes = 0;
        for (int i = 0; i < parts.length - 1; i++) {
            minutes = minutes * 60 + Long.parseLong(parts[i]);
        }
        String[] secondsAndMillis = parts[parts.length - 1].split("\\.");
        long millis = minutes * 60_000 + Long.parseLong(secondsAndMillis[0]) * 1000 + Long.parseLong(secondsAndMillis[1]);
        return millis * 1000;
    }
}
