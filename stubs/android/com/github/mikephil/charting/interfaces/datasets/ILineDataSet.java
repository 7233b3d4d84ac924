/*
 * Small working replacement for MPAndroidChart, which Maven Central does not serve: the type LineData holds its line
 * data sets as (each is a LineDataSet).
 */
package com.github.mikephil.charting.interfaces.datasets;

public interface ILineDataSet {
}
