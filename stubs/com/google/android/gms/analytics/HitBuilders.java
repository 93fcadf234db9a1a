/*
 * Stand-in for Google Analytics' hit builders (see GoogleAnalytics): a hit is a map of its fields.
 */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

    protected static class HitBuilder<T extends HitBuilder<T>> {
        final Map<String, String> mHit = new HashMap<>();

        @SuppressWarnings("unchecked")
        T set(String field, String value) {
            mHit.put(field, value);
            return (T) this;
        }

        public T setCustomDimension(int index, String dimension) {
            // This stub keys the dimension as dimensionN, unlike Google Analytics, whose builders
            // use the &cdN hit parameter.
            return set("dimension" + index, dimension);
        }

        public Map<String, String> build() {
            return new HashMap<>(mHit);
        }
    }

    public static class ScreenViewBuilder extends HitBuilder<ScreenViewBuilder> {
        public ScreenViewBuilder() {
            set("type", "screenview");
        }
    }

    public static class EventBuilder extends HitBuilder<EventBuilder> {
        public EventBuilder() {
            set("type", "event");
        }

        public EventBuilder setCategory(String category) {
            return set("category", category);
        }

        public EventBuilder setAction(String action) {
            return set("action", action);
        }

        public EventBuilder setLabel(String label) {
            return set("label", label);
        }

        public EventBuilder setValue(long value) {
            return set("value", String.valueOf(value));
        }
    }
}
