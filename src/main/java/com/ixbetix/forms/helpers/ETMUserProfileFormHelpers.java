/*
 * Builds and wires up the user profile form: row factories for height, weight and weight goal,
 * help dialogs for some rows, lists of ETMUserProfile fields for form screens, and handlers that
 * copy changed row values back into a profile. Each handle method checks the row's tag first and
 * returns true only when it handled the row, so a caller can try them in turn. Height and weight
 * rows carry a UnitsBasedValue holding the profile's units, and handleUnitsValueChanged keeps
 * those units in step.
 */
package com.ixbetix.forms.helpers;

import android.content.Context;
import android.view.inputmethod.EditorInfo;

import androidx.appcompat.app.AlertDialog;

import com.ixbetix.AppHelpers;
import com.ixbetix.R;
import com.ixbetix.SharedWebViewApplication;
import com.ixbetix.forms.cells.FormWeightTextInlineFieldCell;
import com.ixbetix.forms.validators.UnitsBasedValueValidator;
import com.ixbetix.forms.value_objects.UnitsBasedValue;
import com.ixbetix.models.ETMAccount;
import com.ixbetix.models.ETMUserProfile;
import com.quemb.qmbform.descriptor.FormDescriptor;
import com.quemb.qmbform.descriptor.RowDescriptor;
import com.quemb.qmbform.descriptor.Value;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class ETMUserProfileFormHelpers {
    public static final String WEIGHT_TAG = "weight";
    public static final String WEIGHT_GOAL_TAG = "weightGoal";
    public static final String HEIGHT_TAG = "height";
    public static final String UNITS_TAG = "units";
    /**
     * These two tags double as ETMUserProfile field names in the reflection lookups below.
     */
    public static final String SHOPPING_DAY = "shoppingDay";
    public static final String TIMEZONE = "timezone";

    /**
     * Read from the shared application context when the class is first loaded, so that context
     * must already be set by then; the strings stay fixed afterwards.
     */
    public static final String WEIGHT_TITLE = SharedWebViewApplication.getSharedContext().getString(R.string.userProfileWeightTitle);
    public static final String WEIGHT_GOAL_TITLE = SharedWebViewApplication.getSharedContext().getString(R.string.userProfileWeightGoal);
    private static final String HEIGHT_TITLE = SharedWebViewApplication.getSharedContext().getString(R.string.userProfileHeightTitle);

    /**
     * Raw Class used for the getDeclaredField lookups; each field list below depends on those
     * names existing in ETMUserProfile.
     */
    private static final Class USER_PROFILE_CLASS = ETMUserProfile.class;

    /**
     * Does nothing when the form has no row tagged "bodyfat". Otherwise the row's help button
     * opens a dialog whose message is chosen by the shared profile's gender at the moment help is
     * pressed, not when the listener is added.
     */
    public static void addBodyFatHelpButton(FormDescriptor formDescriptor, final Context context) {
        RowDescriptor bodyfatRowDescriptor = formDescriptor.getRowDescriptorWithTag("bodyfat");
        if(bodyfatRowDescriptor != null) {
            bodyfatRowDescriptor.setHelpPressedListener(new RowDescriptor.HelpPressedListener() {
                @Override
                public void helpPressed() {
                    AlertDialog.Builder helpDialog = new AlertDialog.Builder(context);
                    helpDialog.setTitle(R.string.bodyFatHelpTitle);

                    int messageResource;
                    if (isMale()) {
                        messageResource = R.string.bodyFatHelpMessageMale;
                    } else {
                        messageResource = R.string.bodyFatHelpMessageFemale;
                    }

                    helpDialog.setMessage(messageResource);
                    helpDialog.setPositiveButton(R.string.okButtonText, null);
                    helpDialog.show();
                }
            });
        }
    }

    /**
     * Any gender other than "F", including null, counts as male, so a profile with no gender gets
     * the male body fat text.
     */
    private static boolean isMale() {
        return ETMUserProfile.getSharedProfile().gender == null || !ETMUserProfile.getSharedProfile().gender.equals("F");
    }

    /**
     * Looks up activityLevel and shoppingDay by tag and hands each row, as found, to
     * AppHelpers.addFormHelpButtonDialog with its title and message strings. The body fat row goes
     * through addBodyFatHelpButton for its gender-dependent text.
     */
    public static void addUserProfileHelpButtons(FormDescriptor formDescriptor, final Context context) {
        RowDescriptor activityLevel = formDescriptor.getRowDescriptorWithTag("activityLevel");
        AppHelpers.addFormHelpButtonDialog(context, activityLevel, R.string.activityLevelHelpTitle, R.string.activityLevelHelpMessage);
        addBodyFatHelpButton(formDescriptor, context);

        RowDescriptor shoppingDay = formDescriptor.getRowDescriptorWithTag(SHOPPING_DAY);
        AppHelpers.addFormHelpButtonDialog(context, shoppingDay, R.string.shoppingDayHelpTitle, R.string.shoppingDayHelpMessageRegular);
    }

    /**
     * Copies the row's numeric value into profile.height only when the row is the height row. The
     * units are not copied here; handleUnitsValueChanged sets them.
     */
    public static boolean handleHeightValueChanged(ETMUserProfile profile, RowDescriptor<UnitsBasedValue> heightRowDescriptor) {
        if(HEIGHT_TAG.equals(heightRowDescriptor.getTag())) {
            UnitsBasedValue unitsBasedValue = heightRowDescriptor.getValueData();
            profile.height = unitsBasedValue.value;

            return true;
        }

        return false;
    }

    /**
     * For the units row, writes the new units string into the height and weight rows' existing
     * UnitsBasedValue objects, sets each back on its row, and also writes it to profile.units.
     * Only the units change and the numbers stay as stored, so a weight row switches between its
     * kg and lbs display without changing the pound value. Both height and weight rows must be
     * present in the same form as the units row.
     */
    public static boolean handleUnitsValueChanged(ETMUserProfile profile, RowDescriptor row) {
        if(row.getTag().equals(UNITS_TAG)) {
            String units = (String)row.getValueData();
            RowDescriptor<UnitsBasedValue> height = (RowDescriptor<UnitsBasedValue>)row.getSectionDescriptor().getFormDescriptor().getRowDescriptorWithTag(HEIGHT_TAG);
            UnitsBasedValue heightValue = height.getValueData();
            heightValue.units = units;
            height.setValue(new Value<>(heightValue));

            RowDescriptor<UnitsBasedValue> weight = (RowDescriptor<UnitsBasedValue>)row.getSectionDescriptor().getFormDescriptor().getRowDescriptorWithTag(WEIGHT_TAG);
            UnitsBasedValue weightValue = weight.getValueData();
            weightValue.units = units;
            weight.setValue(new Value<>(weightValue));

            profile.units = units;

            return true;
        }

        return false;
    }

    public static RowDescriptor<UnitsBasedValue> createHeightRowDescriptor(ETMUserProfile profile) {
        // Height uses a heightPickerInline row with a UnitsBasedValue built from profile.height
        // and profile.units. The row is required and is also checked by UnitsBasedValueValidator.
        RowDescriptor<UnitsBasedValue> heightRowDescriptor = RowDescriptor.newInstance(HEIGHT_TAG, "heightPickerInline", HEIGHT_TITLE, new Value<>(new UnitsBasedValue(profile.height, profile.units)));
        heightRowDescriptor.setRequired(true);
        heightRowDescriptor.addValidator(new UnitsBasedValueValidator());
        return heightRowDescriptor;
    }

    /**
     * Unlike the weight and height rows, the weight goal row is not marked required; it is still
     * validated and shows the Done action.
     */
    public static RowDescriptor<UnitsBasedValue> createWeightGoalRowDescriptor(ETMUserProfile profile) {
        RowDescriptor<UnitsBasedValue> weightGoalRowDescriptor = RowDescriptor.newInstance(WEIGHT_GOAL_TAG,
                FormWeightTextInlineFieldCell.FormRowDescriptorTypeWeightInline, WEIGHT_GOAL_TITLE,
                new Value<>(new UnitsBasedValue(profile.weightGoal, profile.units)));
        weightGoalRowDescriptor.addValidator(new UnitsBasedValueValidator());
        weightGoalRowDescriptor.setImeOption(EditorInfo.IME_ACTION_DONE);
        return weightGoalRowDescriptor;
    }

    public static RowDescriptor<UnitsBasedValue> createWeightRowDescriptor(ETMUserProfile profile) {
        RowDescriptor<UnitsBasedValue> weightRowDescriptor = RowDescriptor.newInstance(WEIGHT_TAG,
                FormWeightTextInlineFieldCell.FormRowDescriptorTypeWeightInline, WEIGHT_TITLE,
                new Value<>(new UnitsBasedValue(profile.weight, profile.units)));
        weightRowDescriptor.setImeOption(EditorInfo.IME_ACTION_DONE);
        weightRowDescriptor.addValidator(new UnitsBasedValueValidator());
        return weightRowDescriptor;
    }

    /**
     * Returns ETMUserProfile fields in a fixed order and adds shoppingDay and timezone only when
     * the shared account is premium. If a name is missing, the NoSuchFieldException is printed and
     * the returned list holds only the fields added before it.
     */
    public static ArrayList<Field> getEditProfileFields() {
        ArrayList<Field> fields = new ArrayList<Field>();

        try {
            fields.add(USER_PROFILE_CLASS.getDeclaredField("goal"));
            fields.add(USER_PROFILE_CLASS.getDeclaredField("units"));
            fields.add(USER_PROFILE_CLASS.getDeclaredField("gender"));
            fields.add(USER_PROFILE_CLASS.getDeclaredField("age"));
            fields.add(USER_PROFILE_CLASS.getDeclaredField("bodyfat"));
            fields.add(USER_PROFILE_CLASS.getDeclaredField("activityLevel"));
            if(ETMAccount.getSharedAccount().isPremium) {
                fields.add(USER_PROFILE_CLASS.getDeclaredField(SHOPPING_DAY));
                fields.add(USER_PROFILE_CLASS.getDeclaredField(TIMEZONE));
            }
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }

        return fields;
    }

    /**
     * Same reflective lookup for just the two premium fields, with no premium check here. A
     * missing name gives the same partial list, as it does in getOnboardingStep2Fields.
     */
    public static ArrayList<Field> getPremiumSettingsFields() {
        ArrayList<Field> fields = new ArrayList<Field>();

        try {
            fields.add(USER_PROFILE_CLASS.getDeclaredField(SHOPPING_DAY));
            fields.add(USER_PROFILE_CLASS.getDeclaredField(TIMEZONE));
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }

        return fields;
    }

    public static ArrayList<Field> getOnboardingStep2Fields() {
        ArrayList<Field> fields = new ArrayList<Field>();

        try {
            fields.add(USER_PROFILE_CLASS.getDeclaredField("gender"));
            fields.add(USER_PROFILE_CLASS.getDeclaredField("age"));
            fields.add(USER_PROFILE_CLASS.getDeclaredField("bodyfat"));
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }

        return fields;
    }

    /**
     * Mirror of handleHeightValueChanged for the weight row. profile.weight receives the stored
     * value, which the weight cell keeps in pounds whatever the units.
     */
    public static boolean handleWeightValueChanged(ETMUserProfile profile, RowDescriptor<UnitsBasedValue> weightRowDescriptor) {
        if(WEIGHT_TAG.equals(weightRowDescriptor.getTag())) {
            UnitsBasedValue unitsBasedValue = weightRowDescriptor.getValueData();
            profile.weight = unitsBasedValue.value;

            return true;
        }

        return false;
    }
}
