// Stand-in for the monitoring host's SDK (com.garterel.exuno), written from the collector's calls.
package com.garterel.exuno.result;

public interface IMetric {
    String getType();

    String getStringValue();
}
