// Stand-in for the monitoring host's SDK (com.garterel.exuno), written from the collector's calls.
package com.garterel.exuno.definition;

import com.garterel.exuno.common.ExUnoDataType;
import com.garterel.exuno.common.InvalidValueException;
import com.garterel.exuno.result.IMetric;

public interface IMetricDefinition {
    String getType();

    /** The category's name, or null when none was given. */
    String getCategory();

    ExUnoDataType getDataType();

    boolean isKey();

    String getMetadata(String key);

    boolean hasMetadata(String key);

    boolean hasTag(String tag);

    IMetric toMetric(Object value) throws InvalidValueException;
}
