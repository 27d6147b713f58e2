// Small replacement for AChartEngine's PointStyle (the library is served by no package
// registry): only the point styles this app's charts use.
package org.achartengine.chart;

public enum PointStyle {
    POINT, DIAMOND
}
