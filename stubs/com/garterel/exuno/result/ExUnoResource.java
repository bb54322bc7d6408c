// Stand-in for the monitoring host's SDK (com.garterel.exuno), written from the collector's calls.
package com.garterel.exuno.result;

import java.util.ArrayList;
import java.util.List;

public class ExUnoResource implements IResource {
    private final String type;
    private final String name;
    private final List<IMetric> metrics;

    public ExUnoResource(String type, String name, List<IMetric> metrics) {
        this.type = type;
        this.name = name;
        this.metrics = new ArrayList<>(metrics);
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public List<IMetric> getMetrics() {
        return metrics;
    }

    public void addMetric(IMetric metric) {
        metrics.add(metric);
    }

    public void addMetrics(List<IMetric> newMetrics) {
        metrics.addAll(newMetrics);
    }

    public boolean hasMetric(String type) {
        return metrics.stream().anyMatch(m -> m.getType().equals(type));
    }

    public String getMetricStringValue(String type) {
        return metrics.stream().filter(m -> m.getType().equals(type)).findFirst()
                .map(IMetric::getStringValue).orElse(null);
    }
}
