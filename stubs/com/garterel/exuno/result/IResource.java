// Stand-in for the monitoring host's SDK (com.garterel.exuno), written from the collector's calls.
package com.garterel.exuno.result;

import java.util.List;

public interface IResource {
    String getType();

    String getName();

    List<IMetric> getMetrics();

    boolean hasMetric(String type);

    /** The metric's value as text, or null when the resource has no metric of that type. */
    String getMetricStringValue(String type);
}
