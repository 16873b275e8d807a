// Stands in for MPAndroidChart's Legend: the pie stand-in draws no legend, it only keeps the switch.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
