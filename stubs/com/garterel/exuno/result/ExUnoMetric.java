// Stand-in for the monitoring host's SDK (com.garterel.exuno), written from the collector's calls.
package com.garterel.exuno.result;

public class ExUnoMetric implements IMetric {
    private final String type;
    private final Object value;

    public ExUnoMetric(String type, Object value) {
        this.type = type;
        this.value = value;
    }

    public String getType() {
        return type;
    }

    public String getStringValue() {
        return String.valueOf(value);
    }
}
