// Stand-in for the monitoring host's SDK (com.garterel.exuno), written from the collector's calls.
package com.garterel.exuno.definition;

import com.garterel.exuno.common.ExUnoCategory;
import com.garterel.exuno.common.ExUnoDataType;
import com.garterel.exuno.common.ExUnoUnit;
import com.garterel.exuno.common.InvalidValueException;
import com.garterel.exuno.result.ExUnoMetric;
import com.garterel.exuno.result.IMetric;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Describes one metric of a resource kind: its type, label, data type and the metadata the
 * collector reads. Builder calls return the definition itself.
 */
public class MetricDefinition implements IMetricDefinition {
    private final String type;
    private final String label;
    private ExUnoDataType dataType = ExUnoDataType.STRING;
    private ExUnoCategory category;
    private ExUnoUnit units;
    private String description;
    private boolean key;
    private boolean property;
    private final Map<String, String> metadata = new HashMap<>();
    private final Set<String> tags = new HashSet<>();

    public MetricDefinition(String type, String label) {
        this.type = type;
        this.label = label;
    }

    public MetricDefinition asKey() {
        key = true;
        return this;
    }

    public MetricDefinition asProperty() {
        property = true;
        return this;
    }

    public MetricDefinition asExternalReferenceToParent() {
        return withTag("external_reference_to_parent");
    }

    public MetricDefinition asExternalIdentifier() {
        return withTag("external_identifier");
    }

    public MetricDefinition asString() {
        dataType = ExUnoDataType.STRING;
        return this;
    }

    public MetricDefinition asBoolean() {
        dataType = ExUnoDataType.BOOLEAN;
        return this;
    }

    public MetricDefinition asInteger() {
        dataType = ExUnoDataType.INTEGER;
        return this;
    }

    public MetricDefinition asCounter() {
        dataType = ExUnoDataType.COUNTER;
        return this;
    }

    public MetricDefinition asFloat() {
        dataType = ExUnoDataType.FLOAT;
        return this;
    }

    public MetricDefinition withUnits(ExUnoUnit units) {
        this.units = units;
        return this;
    }

    public MetricDefinition withDescription(String description) {
        this.description = description;
        return this;
    }

    public MetricDefinition withCategory(ExUnoCategory category) {
        this.category = category;
        return this;
    }

    public MetricDefinition withMetadata(String key, String value) {
        metadata.put(key, value);
        return this;
    }

    public MetricDefinition withMetadata(Map<String, String> values) {
        metadata.putAll(values);
        return this;
    }

    public MetricDefinition withTag(String tag) {
        tags.add(tag);
        return this;
    }

    public String getType() {
        return type;
    }

    public String getCategory() {
        return category == null ? null : category.toString();
    }

    public ExUnoDataType getDataType() {
        return dataType;
    }

    public boolean isKey() {
        return key;
    }

    public String getMetadata(String key) {
        return metadata.get(key);
    }

    public boolean hasMetadata(String key) {
        return metadata.containsKey(key);
    }

    public boolean hasTag(String tag) {
        return tags.contains(tag);
    }

    public IMetric toMetric(Object value) throws InvalidValueException {
        boolean fits;
        switch (dataType) {
            case BOOLEAN:
                fits = value instanceof Boolean;
                break;
            case INTEGER:
            case COUNTER:
                fits = value instanceof Integer || value instanceof Long || value instanceof Short || value instanceof Byte;
                break;
            case FLOAT:
                fits = value instanceof Number;
                break;
            default:
                fits = value instanceof String;
        }
        if (!fits) {
            throw new InvalidValueException("Value " + value + " does not fit metric " + type + " of data type " + dataType);
        }
        return new ExUnoMetric(type, value);
    }
}
