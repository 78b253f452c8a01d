/*
 * Builds analytics event hits as maps keyed by measurement parameter names: &t hit type, &ec
 * category, &ea action, &el label and &ev value. An EventBuilder starts as type event with
 * category APP. Each setter overwrites one key and returns the builder so calls can be chained.
 * build returns a copy, so later setter calls don't change maps already built.
 */
package ru.brarevel.library.helpers;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds analytics event hits.
 */
public class AnalyticsHits {
    public static class EventBuilder {
        private final Map<String, String> hit = new HashMap<>();

        public EventBuilder() {
            hit.put("&t", "event");
            hit.put("&ec", "APP");
        }

        public EventBuilder setCategory(String category) {
            hit.put("&ec", category);
            return this;
        }

        public EventBuilder setAction(String action) {
            hit.put("&ea", action);
            return this;
        }

        public EventBuilder setName(String name) {
            hit.put("&el", name);
            return this;
        }

        public EventBuilder setValue(Long value) {
            // String.valueOf on a null Long stores the text "null" rather than leaving the key
            // out.
            hit.put("&ev", String.valueOf(value));
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<>(hit);
        }
    }
}
