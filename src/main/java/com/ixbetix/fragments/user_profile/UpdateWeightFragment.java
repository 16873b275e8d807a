/*
 * Edits the user's current weight and an optional weight goal with its weekly rate, saving each
 * change to the shared profile and asking NutritionProfileCalculatorManager to recalculate from
 * the row values. Weight and goal changes also refresh the rate row title (gain, loss or change)
 * and the estimated goal month row. A switch adds or removes the three goal rows in the goal
 * section. The manager is built with this fragment and receives each form change and row click
 * through the listeners set in postFormSetup. The chosen nutrition profile row keeps its value
 * across recreation through the saved state bundle.
 */
package com.ixbetix.fragments.user_profile;

import android.content.Context;
import android.os.Bundle;
import android.view.inputmethod.EditorInfo;

import androidx.annotation.Nullable;

import com.ixbetix.R;
import com.ixbetix.dialogs.TimeoutLoadingDialogFragment;
import com.ixbetix.forms.helpers.ETMUserProfileFormHelpers;
import com.ixbetix.forms.helpers.NutritionProfileCalculatorManager;
import com.ixbetix.forms.value_objects.UnitsBasedValue;
import com.ixbetix.helper_classes.AbstractFormFragment;
import com.ixbetix.models.ETMNutritionProfile;
import com.ixbetix.models.ETMUserProfile;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.internal.LinkedTreeMap;
import com.quemb.qmbform.OnFormRowClickListener;
import com.quemb.qmbform.descriptor.FormDescriptor;
import com.quemb.qmbform.descriptor.FormItemDescriptor;
import com.quemb.qmbform.descriptor.OnFormChangedListener;
import com.quemb.qmbform.descriptor.RowDescriptor;
import com.quemb.qmbform.descriptor.SectionDescriptor;
import com.quemb.qmbform.descriptor.Value;

import java.util.Calendar;
import java.util.Locale;

public class UpdateWeightFragment extends AbstractFormFragment implements NutritionProfileCalculatorManager.NutritionProfileCalculatorActions {

    private ETMUserProfile mUserProfile;
    private RowDescriptor<UnitsBasedValue> mWeightRow;
    private RowDescriptor<String> mNutritionProfileRow;
    private RowDescriptor<UnitsBasedValue> mWeightGoalRow;
    private RowDescriptor<UnitsBasedValue> mWeightGoalWeeklyRateRow;
    private SectionDescriptor mWeightGoalSection;
    /**
     * Raw-typed title row that only shows the estimated month when the goal is reached.
     */
    private RowDescriptor mWeightGoalDateRow;
    private NutritionProfileCalculatorManager mNutritionProfileCalculatorManager;

    @Override
    protected void initForm(Bundle savedInstanceState) {
        mUserProfile = ETMUserProfile.getSharedProfile();

        FirebaseCrashlytics.getInstance().log("Init update weight");

        SectionDescriptor weightSection = SectionDescriptor.newInstance("weightSection");
        mFormDescriptor.addSection(weightSection);

        mWeightRow = ETMUserProfileFormHelpers.createWeightRowDescriptor(mUserProfile);
        // This listener and the goal listeners below use mWeightGoalWeeklyRateRow and
        // mWeightGoalDateRow, which are assigned later in initForm, so they rely on those fields
        // being set before any change event fires.
        mWeightRow.setRowDescriptorChangeListener(new RowDescriptor.OnRowDescriptorChangeListener<UnitsBasedValue>() {
            @Override
            public void onRowDescriptorChange(RowDescriptor<UnitsBasedValue> unitsBasedValueRowDescriptor, Value<UnitsBasedValue> oldValue, Value<UnitsBasedValue> newValue) {
                // A cleared field is ignored, so the profile keeps its last weight.
                if (newValue == null || newValue.getValue() == null) {
                    return;
                }
                UnitsBasedValue unitsBasedValue = mWeightRow.getValueData();
                mUserProfile.weight = unitsBasedValue.value;
                mUserProfile.startSaveTimer();

                // The rate title and the goal date depend on weight versus goal, so both are
                // rebuilt from the newly saved profile weight.
                mWeightGoalWeeklyRateRow.setTitle(getRateRowTitle());
                mWeightGoalWeeklyRateRow.update();

                mWeightGoalDateRow.setTitle(getWeightGoalDateString());
                mWeightGoalDateRow.update();

                mNutritionProfileCalculatorManager.calculateAndRenderNutritionProfileChanges("calculateMacrosForCurrentProfileWithData", getCalculationData());
            }
        });
        weightSection.addRow(mWeightRow);

        mWeightGoalSection = SectionDescriptor.newInstance("weightGoalSection");
        mFormDescriptor.addSection(mWeightGoalSection);

        final RowDescriptor useWeightGoalRow = RowDescriptor.newInstance("useWeightGoal", "textBooleanSwitch", getString(R.string.setAWeightGoal), new Value<>(mUserProfile.useWeightGoal));
        useWeightGoalRow.setRowDescriptorChangeListener(new RowDescriptor.OnRowDescriptorChangeListener<Boolean>() {
            @Override
            public void onRowDescriptorChange(RowDescriptor<Boolean> booleanRowDescriptor, Value<Boolean> oldValue, Value<Boolean> newValue) {
                mUserProfile.useWeightGoal = newValue.getValue();
                // Toggling only moves the goal rows in and out of the section; the stored goal and
                // rate values stay as they were.
                if (mUserProfile.useWeightGoal) {
                    addWeightGoalRows();
                } else {
                    removeWeightGoalRows();
                }
                // Refreshes the form manager's rows after the section's row list has changed.
                mFormManager.updateRows();
            }
        });
        mWeightGoalSection.addRow(useWeightGoalRow);

        mWeightGoalRow = ETMUserProfileFormHelpers.createWeightGoalRowDescriptor(mUserProfile);
        mWeightGoalRow.setRowDescriptorChangeListener(new RowDescriptor.OnRowDescriptorChangeListener<UnitsBasedValue>() {
            @Override
            public void onRowDescriptorChange(RowDescriptor<UnitsBasedValue> unitsBasedValueRowDescriptor, Value<UnitsBasedValue> oldValue, Value<UnitsBasedValue> newValue) {
                UnitsBasedValue unitsBasedValue = newValue.getValue();
                // A missing, zero or negative goal is ignored entirely: the profile keeps its old
                // goal, and nothing is recalculated or retitled.
                if (weightGoalIsValid(unitsBasedValue)) {
                    mUserProfile.weightGoal = unitsBasedValue.value;
                    mUserProfile.startSaveTimer();
                    mNutritionProfileCalculatorManager.calculateAndRenderNutritionProfileChanges("calculateMacrosForCurrentProfileWithData", getCalculationData());
                    mWeightGoalWeeklyRateRow.setTitle(getRateRowTitle());
                    mWeightGoalWeeklyRateRow.update();
                    mWeightGoalDateRow.setTitle(getWeightGoalDateString());
                    mWeightGoalDateRow.update();
                }
            }
        });

        mWeightGoalWeeklyRateRow = RowDescriptor.newInstance("weightGoalRate", "weightGoalRateInline", getRateRowTitle(), new Value<>(new UnitsBasedValue(mUserProfile.weightGoalWeeklyRate, mUserProfile.units)));
        // The rate row is the last editable goal row, so its keyboard shows a Done action.
        mWeightGoalWeeklyRateRow.setImeOption(EditorInfo.IME_ACTION_DONE);
        mWeightGoalWeeklyRateRow.setRowDescriptorChangeListener(new RowDescriptor.OnRowDescriptorChangeListener<UnitsBasedValue>() {
            @Override
            public void onRowDescriptorChange(RowDescriptor<UnitsBasedValue> unitsBasedValueRowDescriptor, Value<UnitsBasedValue> oldValue, Value<UnitsBasedValue> newValue) {
                // Only the goal date depends on the rate, so the rate row's own title is left
                // alone here.
                mUserProfile.weightGoalWeeklyRate = newValue.getValue().value;
                mUserProfile.startSaveTimer();
                mNutritionProfileCalculatorManager.calculateAndRenderNutritionProfileChanges("calculateMacrosForCurrentProfileWithData", getCalculationData());
                mWeightGoalDateRow.setTitle(getWeightGoalDateString());
                mWeightGoalDateRow.update();
            }
        });

        mWeightGoalDateRow = RowDescriptor.newInstance("date", "title", getWeightGoalDateString());

        // The goal rows start in the section only when the profile already uses a weight goal.
        if (mUserProfile.useWeightGoal) {
            addWeightGoalRows();
        }

        mNutritionProfileCalculatorManager = new NutritionProfileCalculatorManager(this);

        mNutritionProfileRow = (RowDescriptor<String>)mFormDescriptor.getRowDescriptorWithTag("chooseNutritionProfile");
        // Restores the picked nutrition profile from the same key that onSaveInstanceState writes,
        // because the row's tag is this lookup tag.
        if (null != savedInstanceState) {
            mNutritionProfileRow.setValue(new Value<>(savedInstanceState.getString("chooseNutritionProfile")));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The key is the row's tag, which is the chooseNutritionProfile tag used to look the row
        // up.
        outState.putSerializable(mNutritionProfileRow.getTag(), mNutritionProfileRow.getValueData());
    }

    @Override
    protected void postFormSetup(@Nullable Bundle savedInstanceState) {
        // Every form value change passes its row tag to the manager.
        mFormManager.setOnFormValueChangedListener(new OnFormChangedListener() {
            @Override
            public void onFormChanged(RowDescriptor rowDescriptor, Value<?> oldValue, Value<?> newValue) {
                FirebaseCrashlytics.getInstance().log("Update weight value changed for row " + rowDescriptor.getTag());
                mNutritionProfileCalculatorManager.calculatorRowHandledChange(rowDescriptor.getTag());
            }
        });

        mFormManager.setOnFormRowClickListener(new OnFormRowClickListener() {
            @Override
            public void onFormRowClick(FormItemDescriptor formItemDescriptor) {
                // Only rows that the manager accepts trigger applyChanges; any other click does
                // nothing here.
                if (mNutritionProfileCalculatorManager.shouldApplyChanges(formItemDescriptor.getTag())) {
                    mNutritionProfileCalculatorManager.applyChanges(true);
                }
            }
        });

        // Runs one calculation from the initial row values before the user edits anything.
        mNutritionProfileCalculatorManager.calculateAndRenderNutritionProfileChanges("calculateMacrosForCurrentProfileWithData", getCalculationData());
        FirebaseCrashlytics.getInstance().log("Finished post form setup update weight");
    }

    private void addWeightGoalRows() {
        // Insertion order sets the row order: goal, then weekly rate, then estimated date.
        mWeightGoalSection.addRow(mWeightGoalRow);
        mWeightGoalSection.addRow(mWeightGoalWeeklyRateRow);
        mWeightGoalSection.addRow(mWeightGoalDateRow);
    }

    private void removeWeightGoalRows() {
        mWeightGoalSection.removeRow(mWeightGoalRow);
        mWeightGoalSection.removeRow(mWeightGoalWeeklyRateRow);
        mWeightGoalSection.removeRow(mWeightGoalDateRow);
    }

    private boolean weightGoalIsValid(UnitsBasedValue value) {
        // Example: null, 0.0 or -2.0 are invalid, and 70.0 is valid.
        return null != value && null != value.value && 0.0 < value.value;
    }

    private Double returnValueGreaterThanZeroOrNull(UnitsBasedValue value) {
        // Example: a value of 0.0 maps to null and 1.5 stays 1.5, so an unset or zero goal or rate
        // reaches the calculator as null.
        if (null == value || null == value.value || value.value <= 0.0) {
            return null;
        }
        return value.value;
    }

    /**
     * Built from the row values rather than the profile, so a non-positive goal that was typed but
     * never saved still appears here, as null, while the weight is passed through unfiltered.
     */
    private LinkedTreeMap<String, Object> getCalculationData() {
        LinkedTreeMap<String, Object> calculationData = new LinkedTreeMap<>();
        // Dereferences the weight row's value, so the row must hold a UnitsBasedValue.
        UnitsBasedValue weight = mWeightRow.getValueData();
        calculationData.put("weight", weight.value);
        UnitsBasedValue weightGoal = mWeightGoalRow.getValueData();
        calculationData.put("weight_goal", returnValueGreaterThanZeroOrNull(weightGoal));
        UnitsBasedValue weightGoalWeeklyRate = mWeightGoalWeeklyRateRow.getValueData();
        calculationData.put("weight_goal_weekly_rate", returnValueGreaterThanZeroOrNull(weightGoalWeeklyRate));
        return calculationData;
    }

    private String getRateRowTitle() {
        double weight = mUserProfile.weight;
        double weightGoal = mUserProfile.weightGoal;
        // A goal above the weight reads as gain, below as loss, and equal as a neutral change; for
        // example, weight 80 with goal 75 gives the loss title.
        if (weight < weightGoal) {
            return getString(R.string.weightGainPerWeek);
        } else if (weight > weightGoal) {
            return getString(R.string.weightLossPerWeek);
        } else {
            return getString(R.string.weightChangePerWeek);
        }
    }

    private String getWeightGoalDateString() {
        double weight = mUserProfile.weight;
        double weightGoal = mUserProfile.weightGoal;
        // No date is shown when the user is already at the goal or when the rate is zero or
        // negative, which also avoids dividing by zero.
        if (weight == weightGoal || 0 >= mUserProfile.weightGoalWeeklyRate) {
            return "";
        } else {
            // Example: weight 80, goal 75 and rate 0.5 per week give 5 / 0.5 = 10 weeks, which is
            // 70 days from today.
            int daysToGoal = (int)Math.round(Math.abs(weightGoal - weight) / mUserProfile.weightGoalWeeklyRate * 7.0);
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.DAY_OF_MONTH, daysToGoal);
            // Only the month name, in the default locale, and the year are shown, not the day.
            return getString(R.string.weightGoalMonth, calendar.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault()), calendar.get(Calendar.YEAR));
        }
    }

    public void dismissLoadingSpinner() {
        dismissSpinner();
    }

    public void showLoadingSpinner() {
        showSpinner(new TimeoutLoadingDialogFragment());
    }

    public Context getActionContext() {
        return getContext();
    }

    public FormDescriptor getFormDescriptor() {
        return mFormDescriptor;
    }

    public String getDisplayStringAfterCalculation(ETMNutritionProfile profile, String affectedSettingsString) {
        // getString needs an attached fragment, so an empty string is returned instead when the
        // fragment is detached.
        if (!isAdded()) {
            return ""; // the fragment is not attached
        }
        // An empty list of affected settings means nothing would change.
        if (affectedSettingsString.length() == 0) {
            return getString(R.string.nutritionProfileAlreadyMatchesText);
        } else if (null != returnValueGreaterThanZeroOrNull(mWeightGoalRow.getValueData())) {
            return getString(R.string.weightGoalRecommendChanges) + profile.title + ":\n" + affectedSettingsString;
        } else {
            return getString(R.string.genericRecommendChanges) + profile.title + ":\n" + affectedSettingsString;
        }
    }
}
