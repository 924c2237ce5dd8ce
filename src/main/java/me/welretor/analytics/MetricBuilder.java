/*
 * Collects one metric through chained setters that each return the same builder; track writes the
 * type, identifier and metadata as one debug log line under the "Metric" tag.
 */
package me.welretor.analytics;

import java.util.LinkedHashMap;
import java.util.Map;

import me.welretor.util.DDLog;

/**
 * Builds one metric (type, identifier, metadata); track() records it in the log.
 */
public class MetricBuilder {
    public static final String TAG = "Metric";
    private String mMetricType;
    private String mIdentifier;
    /**
     * Insertion order is kept, so metadata prints in the order added; a repeated key keeps its
     * first position but takes the last value.
     */
    private final Map<String, Object> mMetadata = new LinkedHashMap<>();

    public static MetricBuilder create() {
        return new MetricBuilder();
    }

    public MetricBuilder setMetricType(String metricType) {
        mMetricType = metricType;
        return this;
    }

    public MetricBuilder setIdentifier(String identifier) {
        mIdentifier = identifier;
        return this;
    }

    public MetricBuilder addMetadata(String key, Object value) {
        mMetadata.put(key, value);
        return this;
    }

    public void track() {
        DDLog.d(TAG, mMetricType + " " + mIdentifier + " " + mMetadata);
    }
}
