// Stands in for MPAndroidChart's Description: the pie stand-in draws no description, it only keeps the switch.
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
