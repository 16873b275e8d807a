package com.ixbetix.helper_classes;

import android.content.res.Resources;
import android.graphics.Color;

import androidx.core.content.ContextCompat;

import com.ixbetix.R;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.PercentFormatter;

import java.util.ArrayList;
import java.util.List;

public class PieChartHelper
{
    /**
     * Helper to create instances of PieData, which is the class used by PieChart to hold information about charts.
     * @param pieChart A PieChart instance, used by this helper to access resources for styling chart data.
     * @param carbs Number of carb grams for the chart
     * @param fats Number of fat grams for the chart
     * @param proteins Number of protein grams for the chart
     * @return PieData populated with current macro data. Macros contributing 0.001 calories or less get no slice.
     */
    private static PieData buildChartData(PieChart pieChart, double carbs, double fats, double proteins)
    {
        // Example: 10 g carbs, 5 g fat and 5 g protein give 40, 45 and 20 kcal. The total is 105,
        // so the carb slice is 40/105, about 0.381.
        Resources resources = pieChart.getResources();

        // 4 kcal per gram of carbs and protein, 9 kcal per gram of fat
        double carbCalories = carbs * 4.0;
        double fatCalories = fats * 9.0;
        double proteinCalories = proteins * 4.0;
        double totalCalories = carbCalories + fatCalories + proteinCalories;

        List<PieEntry> entries = new ArrayList<>(3);
        List<Integer> colors = new ArrayList<>(3);

        // Counts only the slices actually added, so entries and colors stay index-paired.
        // setColors applies colors by entry position.
        int x = 0;
        // A slice is added only when its calories exceed .001. With non-negative inputs, any added
        // slice means totalCalories is above zero. If nothing qualifies, the data set is empty.
        if (carbCalories > .001)
        {
            entries.add(new PieEntry(percentOfTotal(carbCalories, totalCalories), x));
            colors.add(ContextCompat.getColor(pieChart.getContext(), R.color.carbs));
            x++;
        }
        if (fatCalories > .001)
        {
            entries.add(new PieEntry(percentOfTotal(fatCalories, totalCalories), x));
            colors.add(ContextCompat.getColor(pieChart.getContext(), R.color.fats));
            x++;
        }
        if (proteinCalories > .001)
        {
            entries.add(new PieEntry(percentOfTotal(proteinCalories, totalCalories), x));
            colors.add(ContextCompat.getColor(pieChart.getContext(), R.color.proteins));
        }

        // The empty label is acceptable because the legend is turned off.
        PieDataSet pieDataSet = new PieDataSet(entries, "");
        pieDataSet.setColors(colors);
        pieDataSet.setSliceSpace(1f);
        pieDataSet.setValueTextColor(Color.WHITE);

        PieData pieData = new PieData(pieDataSet);
        pieData.setValueFormatter(new PercentFormatter());
        pieData.setValueTextSize(resources.getDimension(R.dimen.pieChartTextSize) / resources.getDisplayMetrics().density);

        return pieData;
    }

    /**
     * Configures the pie chart with carb, fat, and protein data for the meal.
     * @param pieChart The PieChart instance to update with new macro data.
     * @param carbs Number of carb grams for the meal.
     * @param fats Number of fat grams for the meal.
     * @param proteins Number of protein grams for the meal.
     */
    public static void updatePieChart(PieChart pieChart, double carbs, double fats, double proteins)
    {
        //Configure the chart if it hasn't yet been set up; the legend is disabled once setup is done
        if (pieChart.getLegend().isEnabled())
        {
            pieChart.setUsePercentValues(true);

            pieChart.setTouchEnabled(false);
            pieChart.getDescription().setEnabled(false);
            pieChart.setHoleRadius(0f);
            pieChart.setTransparentCircleRadius(0f);
            pieChart.getLegend().setEnabled(false);
        }

        pieChart.setData(buildChartData(pieChart, carbs, fats, proteins));
        // Requests a redraw so the new data appears.
        pieChart.invalidate();
    }

    /**
     * Returns a fraction, not a percentage: 40 of 105 gives about 0.381. The chart runs with
     * percent values on.
     */
    private static float percentOfTotal(double value, double total)
    {
        return (float) (value / total);
    }
}
