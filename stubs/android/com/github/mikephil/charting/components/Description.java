/*
 * Small working replacement for MPAndroidChart, which Maven Central does not serve: the chart's description text. The
 * app only switches it off; the replacement chart draws no description.
 */
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
