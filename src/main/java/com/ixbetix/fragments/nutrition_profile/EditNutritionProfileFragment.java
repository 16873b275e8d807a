/*
 * Builds and drives a form for editing one nutrition profile: title, description and calories, a
 * macro section that shows either gram ranges or percentages, and a micro section with sodium and
 * cholesterol switches and fiber. initForm builds the row descriptors from the fragment arguments
 * or the saved state, and postFormSetup attaches the row-click and value-change listeners to
 * mFormManager. onFormChanged writes each edit back into mNutritionProfile, keeps paired range
 * rows in step, and rebuilds or reshapes sections when the scheme or a switch changes.
 * getNutritionProfileIfValid runs validation and hands the profile to a callback, first offering
 * to rename an existing profile when the titles collide.
 */
package com.ixbetix.fragments.nutrition_profile;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Toast;

import com.ixbetix.AppHelpers;
import com.ixbetix.R;
import com.ixbetix.activities.NutritionCalculatorActivity;
import com.ixbetix.dialogs.TimeoutLoadingDialogFragment;
import com.ixbetix.forms.value_objects.RangeSeekBarValue;
import com.ixbetix.helper_classes.AbstractFormFragment;
import com.ixbetix.helper_classes.GsonHelper;
import com.ixbetix.helper_classes.ModelEventHandler;
import com.ixbetix.libraries.WebViewJavascriptBridge;
import com.ixbetix.models.ETMNutritionProfile;
import com.ixbetix.models.ETMNutritionProfilesList;
import com.ixbetix.models.ETMUserProfile;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.quemb.qmbform.OnFormRowClickListener;
import com.quemb.qmbform.descriptor.CellConfigObject;
import com.quemb.qmbform.descriptor.FormItemDescriptor;
import com.quemb.qmbform.descriptor.FormOptionsMap;
import com.quemb.qmbform.descriptor.FormValidation;
import com.quemb.qmbform.descriptor.OnFormChangedListener;
import com.quemb.qmbform.descriptor.RowDescriptor;
import com.quemb.qmbform.descriptor.SectionDescriptor;
import com.quemb.qmbform.descriptor.ValidationError;
import com.quemb.qmbform.descriptor.Value;

import java.util.HashMap;

/**
 * Fragment for allowing the user to edit the nutrition profile
 */
public class EditNutritionProfileFragment extends AbstractFormFragment implements OnFormChangedListener {
  /**
   * Set in initForm when no profile arrived in the arguments, so a default profile was created; it
   * is restored from saved state on recreation.
   */
  private boolean mIsNewNutritionProfile = false;
  /**
   * Becomes true on the first form change and is never reset here; it is carried through saved
   * state.
   */
  private boolean mHasChangedNutritionProfile = false;

  /**
   * Kept so the macro section can be removed and rebuilt when the scheme changes, and so amount
   * rows can be added to or removed from the micro section.
   */
  private SectionDescriptor mMacroSection;
  private SectionDescriptor mMicroSection;

  private RowDescriptor<Integer> mCaloriesRow;

  /**
   * Each range row shares one Value object with its slider row when built by addMacroRangeRows.
   * All six are null while the percents scheme is shown, which is why updateMacroRangeValues
   * null-checks each one.
   */
  private RowDescriptor<RangeSeekBarValue> mCarbsRange;
  private RowDescriptor<RangeSeekBarValue> mFatsRange;
  private RowDescriptor<RangeSeekBarValue> mProteinsRange;
  private RowDescriptor<RangeSeekBarValue> mCarbsSlider;
  private RowDescriptor<RangeSeekBarValue> mFatsSlider;
  private RowDescriptor<RangeSeekBarValue> mProteinsSlider;

  private RowDescriptor<Boolean> mLimitSodium;
  private RowDescriptor<Boolean> mLimitCholesterol;
  /**
   * These rows exist only while their switch is on; after removal the field still points at the
   * detached row until the switch is turned on again.
   */
  private RowDescriptor<Integer> mLimitSodiumAmount;
  private RowDescriptor<Integer> mLimitCholesterolAmount;

  /**
   * The profile being edited; every form change is copied into it, and it is what validation
   * checks and the callback receives.
   */
  private ETMNutritionProfile mNutritionProfile;

  /**
   * The profile travels as Gson JSON in the arguments. calculateDefaults only chooses where the
   * calculator button goes and which label it has.
   */
  public static EditNutritionProfileFragment newInstance(ETMNutritionProfile np, boolean calculateDefaults) {

    EditNutritionProfileFragment fragment = new EditNutritionProfileFragment();
    Bundle args = new Bundle();
    args.putString("nutritionProfileJson", GsonHelper.getGson().toJson(np));
    args.putBoolean("calculateDefaults", calculateDefaults);
    fragment.setArguments(args);
    return fragment;
  }

  @Override protected void initForm(Bundle savedInstanceState) {
    Bundle args = getArguments();
    // On first creation the profile comes from the argument JSON, falling back to a default
    // profile marked as new. On recreation it and both flags come from onSaveInstanceState
    // instead.
    if (savedInstanceState == null) {
      if (args != null && args.containsKey("nutritionProfileJson")) {
        mNutritionProfile = GsonHelper.fromJson(args.getString("nutritionProfileJson"), ETMNutritionProfile.class);
      }

      if (mNutritionProfile == null) {
        mIsNewNutritionProfile = true;
        mNutritionProfile = ETMNutritionProfile.getDefaultNutritionProfile();
        FirebaseCrashlytics.getInstance().log("Creating a new nutrition profile based on default values");
      }
    } else {
      // The saved-state key has the same name as the argument key but holds the Serializable
      // object, not JSON.
      mNutritionProfile = (ETMNutritionProfile) savedInstanceState.getSerializable("nutritionProfileJson");
      mIsNewNutritionProfile = savedInstanceState.getBoolean("isNewNutritionProfile");
      mHasChangedNutritionProfile = savedInstanceState.getBoolean("hasChangedNutritionProfile");
    }

    // The editor section is added first so that createMacroSection can insert the macro section at
    // index 1, directly after it.
    SectionDescriptor section = SectionDescriptor.newInstance("editor");

    mFormDescriptor.addSection(section);

    RowDescriptor title = RowDescriptor.newInstance("title", "editTextAdjustCursorInline", getString(R.string
        .nutritionProfileTitle), new Value<>(mNutritionProfile.title));
    title.setRequired(true);
    section.addRow(title);

    RowDescriptor desc =
        RowDescriptor.newInstance("descriptionString", "editTextAdjustCursorInline", getString(R.string
            .nutritionProfileDescription), new Value<>(mNutritionProfile.descriptionString));
    section.addRow(desc);

    mCaloriesRow = RowDescriptor.newInstance("calories", "editPositiveIntegerInline", getString(R.string
        .nutritionProfileCalories), new Value<>(mNutritionProfile.calories));
    mCaloriesRow.setRequired(true);
    mCaloriesRow.setImeOption(EditorInfo.IME_ACTION_DONE);
    section.addRow(mCaloriesRow);

    // Order matters: the macro section goes in at index 1 after the editor section, then the micro
    // section is appended after it, and the optional button section comes last.
    createMacroSection();
    createMicroSection();

    RowDescriptor notSure = RowDescriptor.newInstance("notSure", "orangeButtonInline");
    // A missing calculateDefaults flag counts as true, which puts the "not sure" button at the end
    // of the editor section. False, or no arguments at all, puts a reset button in its own section
    // at the end of the form.
    if (args != null && args.getBoolean("calculateDefaults", true)) {
      notSure.setTitle(getString(R.string.nutritionProfileNotSure));
      section.addRow(notSure);
    } else {
      SectionDescriptor butttonSection = SectionDescriptor.newInstance("notSureSection");
      notSure.setTitle(getString(R.string.resetToCalculatedSuggestions));
      butttonSection.addRow(notSure);
      mFormDescriptor.addSection(butttonSection);
    }
  }

  @Override protected void postFormSetup(Bundle savedInstanceState) {
    // Only the "notSure" tag reacts. It opens the calculator with the current profile under
    // request code 120, which onActivityResult matches. Clicks on other rows are only logged.
    mFormManager.setOnFormRowClickListener(new OnFormRowClickListener() {
      @Override
      public void onFormRowClick(FormItemDescriptor formItemDescriptor) {
        FirebaseCrashlytics.getInstance().log("Row clicked " + formItemDescriptor.getTag());
        switch (formItemDescriptor.getTag()) {
          case "notSure":
            Intent intent = new Intent(getContext(), NutritionCalculatorActivity.class);
            intent.putExtra("nutritionProfile", mNutritionProfile);
            startActivityForResult(intent, 120);
        }
      }
    });

    mFormManager.setOnFormValueChangedListener(this);
  }

  /**
   * Percents scheme: the three percentages must sum to 100 after truncation, so 40 + 30 + 29 gives
   * an error that shows 99. Grams scheme: each min must not exceed its max, and the calories must
   * lie between the totals computed from all minimums and from all maximums. Both schemes require
   * calories from 200 to 20000 inclusive.
   */
  @Override protected void addValidationErrors(FormValidation validation) {

    FirebaseCrashlytics.getInstance().log("Edit nutrition profile validate");
    if (mNutritionProfile.macroScheme.equals("percents")) {
      Double percentsSum = mNutritionProfile.percentCarbs + mNutritionProfile.percentFats + mNutritionProfile
          .percentProteins;
      if (percentsSum.intValue() != 100) {
        validation.addValidationError(new ValidationError(R.string.editNutritionMacroPercentError,
            AppHelpers.formatStringFromNumber(percentsSum)));
      }
    } else {
      if (mNutritionProfile.minCarbs > mNutritionProfile.maxCarbs) {
        validation.addValidationError(new ValidationError(R.string.editNutritionProfileMinCarbsError));
      }
      if (mNutritionProfile.minFats > mNutritionProfile.maxFats) {
        validation.addValidationError(new ValidationError(R.string.editNutritionProfileMinFatsError));
      }
      if (mNutritionProfile.minProteins > mNutritionProfile.maxProteins) {
        validation.addValidationError(new ValidationError(R.string.editNutritionProfileMinProteinsError));
      }

      // min and max calories by macro combination should include selected calories
      int calLow = ETMNutritionProfile.calculateCaloriesFromMacros(mNutritionProfile.minCarbs, mNutritionProfile.minFats, mNutritionProfile.minProteins);
      int calHigh = ETMNutritionProfile.calculateCaloriesFromMacros(mNutritionProfile.maxCarbs, mNutritionProfile.maxFats, mNutritionProfile.maxProteins);
      if (mNutritionProfile.calories < calLow || mNutritionProfile.calories > calHigh) {
        validation.addValidationError(new ValidationError(R.string.editNutritionProfileErrorCaloriesOutsideOfMacros));
      }
    }

    if (mNutritionProfile.calories < 200) {
      validation.addValidationError(new ValidationError(R.string.editNutritionCaloriesTooLow));
    } else if (mNutritionProfile.calories > 20000) {
      validation.addValidationError(new ValidationError(R.string.editNutritionCaloriesTooHigh));
    }

    // The duplicate-title error is added only when another error is already present. A form that
    // is otherwise valid is checked for a title clash in getNutritionProfileIfValid, which shows a
    // dialog instead.
    if (!validation.isValid() && nutritionProfileTitleExists()) {
      validation.addValidationError(new ValidationError(R.string.editNutritionDuplicateProfileError, mNutritionProfile.title));
    }
  }

  /**
   * Does nothing when validate() fails. On a title clash the callback fires only after the user
   * picks rename and the bridge returns a new title. Otherwise it fires at once with the edited
   * profile.
   */
  public void getNutritionProfileIfValid(final NutritionProfileCallback nutritionProfileCallback) {
    if (validate()) {
      if (nutritionProfileTitleExists()) {
        showNutritionProfileTitleCollisionDialog(nutritionProfileCallback);
      } else {
        nutritionProfileCallback.returnValidNutritionProfile(mNutritionProfile);
      }
    }
  }

  public boolean hasChangedNutritionProfile() {
    return mHasChangedNutritionProfile;
  }

  public boolean isNewNutritionProfile() {
    return mIsNewNutritionProfile;
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // The calculator's result replaces the whole profile object. The calories row is pushed back
    // into the form, and the gram range rows are pushed only under the grams scheme, since under
    // percents those row fields are null.
    if (requestCode == 120 && resultCode == Activity.RESULT_OK) {
      mNutritionProfile = (ETMNutritionProfile) data.getSerializableExtra("nutritionProfile");
      mCaloriesRow.setValue(new Value<>(mNutritionProfile.calories));
      mCaloriesRow.update();

      if (mNutritionProfile.macroScheme.equals("grams")) {
        updateMacroRangeValues();
      }
    }
  }

  @Override
  public void onFormChanged(final RowDescriptor rowDescriptor, Value oldValue, final Value newValue) {
    mHasChangedNutritionProfile = true;

    FirebaseCrashlytics.getInstance().log("Edit nutrition profile form changed row " + rowDescriptor.getTag());

    // Only range and slider rows carry a RangeSeekBarValue. For every other row rangeValue stays
    // null and is not used.
    Value rangeValue = null;
    if (newValue.getValue() instanceof RangeSeekBarValue) {
      rangeValue = newValue;
    }
    switch (rowDescriptor.getTag()) {
      // For each macro, the edit is copied into the profile and then the twin row (text range or
      // seek bar) gets the same Value and is redrawn, so both controls show the same min and max.
      case "carbsRange":
        updateCarbs(rangeValue);
        mCarbsSlider.setValue(rangeValue);
        mFormManager.updateRowWithTag("carbsSlider");
        break;
      case "carbsSlider":
        updateCarbs(rangeValue);
        mCarbsRange.setValue(rangeValue);
        mFormManager.updateRowWithTag("carbsRange");
        break;
      case "fatsRange":
        updateFats(rangeValue);
        mFatsSlider.setValue(rangeValue);
        mFormManager.updateRowWithTag("fatsSlider");
        break;
      case "fatsSlider":
        updateFats(rangeValue);
        mFatsRange.setValue(rangeValue);

        mFormManager.updateRowWithTag("fatsRange");
        break;
      case "proteinsRange":
        updateProteins(rangeValue);
        mProteinsSlider.setValue(rangeValue);
        mFormManager.updateRowWithTag("proteinsSlider");
        break;
      case "proteinsSlider":
        mProteinsRange.setValue(rangeValue);
        updateProteins(rangeValue);
        mFormManager.updateRowWithTag("proteinsRange");
        break;
      // Clearing focus first keeps a focused inline text field from holding on to the keyboard
      // while its row is being removed.
      case "macroScheme":
        // Hide the keyboard entry if focus is currently present.
        View currentFocus = getView().findFocus();
        if (currentFocus != null) currentFocus.clearFocus();

        mNutritionProfile.macroScheme = (String) newValue.getValue();

        mFormManager.updateRowWithTag("macroScheme");

        // The range references are nulled before the section is rebuilt. createMacroSection sets
        // them again only for the grams scheme, so under percents updateMacroRangeValues skips
        // them.
        mCarbsRange = mCarbsSlider = mFatsSlider = mFatsRange = mProteinsSlider = mProteinsRange = null;
        mFormDescriptor.removeSection(mMacroSection);
        createMacroSection();
        mFormManager.updateRows();
        break;
      // Turning a switch on inserts its amount row just below it; turning it off removes that row.
      case "watchSodium":
        mNutritionProfile.watchSodium = (Boolean) newValue.getValue();
        if (mNutritionProfile.watchSodium) {
          addWatchSodiumAmount(mMicroSection);
        } else {
          mMicroSection.removeRow(mLimitSodiumAmount);
        }
        break;
      case "watchCholesterol":
        mNutritionProfile.watchCholesterol = (Boolean) newValue.getValue();
        if (mNutritionProfile.watchCholesterol) {
          addWatchCholesterolAmount(mMicroSection);
        } else {
          mMicroSection.removeRow(mLimitCholesterolAmount);
        }
        break;
      case "calories":
        // scaleMacrosForCalorieChange receives both the old and the new calories, so the profile's
        // calories field is assigned only afterwards. If the value has not changed, no scaling
        // happens.
        int newCalories = (Integer) newValue.getValue();

        if (newCalories != mNutritionProfile.calories) {
          mNutritionProfile.scaleMacrosForCalorieChange(mNutritionProfile.calories, newCalories);

          if (mNutritionProfile.macroScheme.equals("grams")) {
            updateMacroRangeValues();
          }
        }
        mNutritionProfile.calories = newCalories;
        break;
      default:
        // All other rows, such as title, percentages, fiber and amounts, are copied into the
        // profile by setFormValues. A false result is reported with a toast.
        if (!AppHelpers.setFormValues(mNutritionProfile, rowDescriptor)) {
          Toast.makeText(getActivity().getApplicationContext(), R.string.nutritionProfileSaveError, Toast.LENGTH_LONG).show();
        }
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outstate) {
    super.onSaveInstanceState(outstate);

    // The profile is stored as a Serializable under the same key that initForm reads back when
    // saved state is present.
    outstate.putSerializable("nutritionProfileJson", mNutritionProfile);
    outstate.putBoolean("hasChangedNutritionProfile", mHasChangedNutritionProfile);
    outstate.putBoolean("isNewNutritionProfile", mIsNewNutritionProfile);
  }

  /**
   * The radio options are keyed "grams" and "percents", the same strings compared against
   * macroScheme elsewhere. The cell config hides the row's label view, so only the radio buttons
   * show.
   */
  private void addMacroSchemeRow(SectionDescriptor section) {
    FormOptionsMap macroSchemes = new FormOptionsMap<>();
    macroSchemes.put("grams", getString(R.string.editNutritionMacroSchemeRange));
    macroSchemes.put("percents", getString(R.string.editNutritionMacroSchemePercents));
    RowDescriptor macroScheme =
        RowDescriptor.newInstance("macroScheme", "horizontalRadio", null, macroSchemes, new Value<>(mNutritionProfile.macroScheme));
    CellConfigObject[] configs = {
        new CellConfigObject(CellConfigObject.CONFIG_TYPE.VISIBILITY, View.GONE)
    };
    HashMap cellConfig = new HashMap<>();
    cellConfig.put("getLabelTextView", configs);
    macroScheme.setCellConfig(cellConfig);
    section.addRow(macroScheme);
  }

  /**
   * The profile stores percentages as doubles, but the rows show them rounded to whole numbers.
   * The carbs title switches to net carbs when the shared user profile has useNetCarbs set.
   */
  private void addMacroPercentsRows(SectionDescriptor section) {
    FirebaseCrashlytics.getInstance().log("Add macro percents");
    section.addRow(RowDescriptor.newInstance("percentCarbs", "editIntegerGTEZeroInline",
        ETMUserProfile.getSharedProfile().useNetCarbs ? getString(R.string.editNutritionNetCarbsPercentsTitle) :
            getString(R.string.editNutritionCarbsPercentsTitle), new Value<Object>((int) Math.round(mNutritionProfile.percentCarbs))));
    section.addRow(RowDescriptor.newInstance("percentFats", "editIntegerGTEZeroInline",
        getString(R.string.editNutritionFatsPercentsTitle), new Value<Object>((int) Math.round(mNutritionProfile.percentFats))));
    section.addRow(RowDescriptor.newInstance("percentProteins", "editIntegerGTEZeroInline",
        getString(R.string.editNutritionProteinsPercentsTitle), new Value<Object>((int) Math.round(mNutritionProfile.percentProteins))));
  }

  /**
   * Each slider's upper bound is the number of grams that would supply all the calories: 4 kcal
   * per gram for carbs and protein, 9 for fat. At 2000 calories that gives 500, 222 and 500. With
   * calories at zero or below, the profile's own max is used instead. The lower bound is always 0,
   * and the selected min and max are rounded from the profile.
   */
  private void addMacroRangeRows(SectionDescriptor section) {
    FirebaseCrashlytics.getInstance().log("Add macro range rows");

    double maxCarbs = mNutritionProfile.calories > 0 ? mNutritionProfile.calories / 4.0 : mNutritionProfile.maxCarbs;
    double maxFats = mNutritionProfile.calories > 0 ? mNutritionProfile.calories / 9.0 : mNutritionProfile.maxFats;
    double maxProteins = mNutritionProfile.calories > 0 ? mNutritionProfile.calories / 4.0 : mNutritionProfile.maxProteins;

    Value carbValue = new Value<>(new RangeSeekBarValue(0, (int) Math.round(maxCarbs), (int) Math.round(mNutritionProfile.minCarbs), (int) Math.round(mNutritionProfile.maxCarbs)));
    mCarbsRange = RowDescriptor.newInstance("carbsRange", "rangeEditText", ETMUserProfile.getSharedProfile().useNetCarbs ?
        getString(R.string.editNutritionNetCarbsTitle) : getString(R.string.editNutritionCarbsTitle), carbValue);
    section.addRow(mCarbsRange);
    mCarbsSlider = RowDescriptor.newInstance("carbsSlider", "rangeSeekBar", null, carbValue);
    section.addRow(mCarbsSlider);

    Value fatValue = new Value<>(new RangeSeekBarValue(0, (int) Math.round(maxFats), (int) Math.round(mNutritionProfile.minFats), (int) Math.round(mNutritionProfile.maxFats)));
    mFatsRange = RowDescriptor.newInstance("fatsRange", "rangeEditText", getString(R.string.editNutritionFatsTitle), fatValue);
    section.addRow(mFatsRange);
    mFatsSlider = RowDescriptor.newInstance("fatsSlider", "rangeSeekBar", null, fatValue);
    section.addRow(mFatsSlider);

    Value proteinValue = new Value<>(new RangeSeekBarValue(0, (int) Math.round(maxProteins), (int) Math.round(mNutritionProfile.minProteins), (int) (Math.round(mNutritionProfile.maxProteins))));
    mProteinsRange = RowDescriptor.newInstance("proteinsRange", "rangeEditText", getString(R.string.editNutritionProteinsTitle), proteinValue);
    section.addRow(mProteinsRange);
    mProteinsSlider = RowDescriptor.newInstance("proteinsSlider", "rangeSeekBar", null, proteinValue);
    section.addRow(mProteinsSlider);
  }

  /**
   * Rebuilds the same bounds as addMacroRangeRows from the profile's current calories and macros.
   * Each range/slider pair gets one shared new Value and is redrawn, skipping any row that does
   * not exist.
   */
  private void updateMacroRangeValues() {
    FirebaseCrashlytics.getInstance().log("Update macro ranges");
    double maxCarbs = mNutritionProfile.calories > 0 ? mNutritionProfile.calories / 4.0 : mNutritionProfile.maxCarbs;
    double maxFats = mNutritionProfile.calories > 0 ? mNutritionProfile.calories / 9.0 : mNutritionProfile.maxFats;
    double maxProteins = mNutritionProfile.calories > 0 ? mNutritionProfile.calories / 4.0 : mNutritionProfile.maxProteins;

    Value carbValue = new Value<>(new RangeSeekBarValue(0, (int) Math.round(maxCarbs), (int) Math.round(mNutritionProfile.minCarbs), (int) Math.round(mNutritionProfile.maxCarbs)));
    if (mCarbsRange != null) {
      mCarbsRange.setValue(carbValue);
      mCarbsRange.update();
    }
    if (mCarbsSlider != null) {
      mCarbsSlider.setValue(carbValue);
      mCarbsSlider.update();
    }

    Value fatValue = new Value<>(new RangeSeekBarValue(0, (int) Math.round(maxFats), (int) Math.round(mNutritionProfile.minFats), (int) Math.round(mNutritionProfile.maxFats)));
    if (mFatsRange != null) {
      mFatsRange.setValue(fatValue);
      mFatsRange.update();
    }
    if (mFatsSlider != null) {
      mFatsSlider.setValue(fatValue);
      mFatsSlider.update();
    }

    Value proteinValue = new Value<>(new RangeSeekBarValue(0, (int) Math.round(maxProteins), (int) Math.round(mNutritionProfile.minProteins), (int) (Math.round(mNutritionProfile.maxProteins))));
    if (mProteinsRange != null) {
      mProteinsRange.setValue(proteinValue);
      mProteinsRange.update();
    }
    if (mProteinsSlider != null) {
      mProteinsSlider.setValue(proteinValue);
      mProteinsSlider.update();
    }
  }

  /**
   * Each call creates a new section holding the scheme row followed by either the gram rows or the
   * percent rows. It inserts the section at index 1 and refreshes the rows only if the form
   * manager exists yet.
   */
  private void createMacroSection() {
    mMacroSection = SectionDescriptor.newInstance("macroSection", getString(R.string.editNutritionMacroTargetSectionText));
    addMacroSchemeRow(mMacroSection);
    if (mNutritionProfile.isGramsScheme()) {
      addMacroRangeRows(mMacroSection);
    } else {
      addMacroPercentsRows(mMacroSection);
    }

    FirebaseCrashlytics.getInstance().log("Added macro scheme and (range or percent row)");
    mFormDescriptor.insertSectionAtIndex(mMacroSection, 1);
    if (mFormManager != null) {
      mFormManager.updateRows();

      FirebaseCrashlytics.getInstance().log("Called updateRows after adding macros section");
    }
  }

  /**
   * Each switch is followed by its amount row when the profile already has it turned on; fiber
   * comes last. The section is appended to the end of the form.
   */
  private void createMicroSection() {
    mMicroSection = SectionDescriptor.newInstance("microSection", getString(R.string.editNutritionMicroTargetSectionText));
    mLimitSodium = RowDescriptor
        .newInstance("watchSodium", "booleanSwitch", getString(R.string.editNutritionLimitSodiumTitle), new Value<>(mNutritionProfile.watchSodium));
    mMicroSection.addRow(mLimitSodium);
    if (mNutritionProfile.watchSodium) {
      addWatchSodiumAmount(mMicroSection);
    }

    mLimitCholesterol = RowDescriptor.newInstance("watchCholesterol", "booleanSwitch", getString(R.string.editNutritionLimitCholesterolTitle),
        new Value<>(mNutritionProfile.watchCholesterol));
    mMicroSection.addRow(mLimitCholesterol);
    if (mNutritionProfile.watchCholesterol) {
      addWatchCholesterolAmount(mMicroSection);
    }

    RowDescriptor fiberRow = RowDescriptor
        .newInstance("fiber", "editIntegerGTEZeroInline", getString(R.string.editNutritionMinFiberTitle), new Value<Object>((int) Math.round(mNutritionProfile.fiber)));
    mMicroSection.addRow(fiberRow);

    mFormDescriptor.addSection(mMicroSection);
  }

  /**
   * The amount row goes at the index right after the sodium switch, so it always sits directly
   * below its switch.
   */
  private void addWatchSodiumAmount(SectionDescriptor section) {
    FirebaseCrashlytics.getInstance().log("Add watch sodium");
    mLimitSodiumAmount = RowDescriptor
        .newInstance("sodium", "editIntegerGTEZeroInline", getString(R.string.editNutritionLimitSodiumAmountTitle), new Value<Object>((int) Math.round(mNutritionProfile.sodium)));
    int switchIndex = section.getIndexOfRowDescriptor(mLimitSodium);
    mMicroSection.addRow(mLimitSodiumAmount, switchIndex + 1);
  }

  private void addWatchCholesterolAmount(SectionDescriptor section) {
    FirebaseCrashlytics.getInstance().log("Add watch cholesterol");
    mLimitCholesterolAmount = RowDescriptor.newInstance("cholesterol", "editIntegerGTEZeroInline", getString(R.string.editNutritionLimitCholesterolAmountTitle),
        new Value<Object>((int) Math.round(mNutritionProfile.cholesterol)));
    int switchIndex = section.getIndexOfRowDescriptor(mLimitCholesterol);
    mMicroSection.addRow(mLimitCholesterolAmount, switchIndex + 1);
  }

  /**
   * On confirmation, the existing profile with the same title is looked up and renamed through the
   * JavaScript bridge while a spinner shows. A non-empty reply is parsed as the new title and
   * broadcast as a custom event keyed by "10_" plus that profile's pk, and then the edited profile
   * goes to the callback. An empty reply only records an exception, so the callback is not called.
   * The spinner is dismissed in both cases, and cancel just closes the dialog.
   */
  private void showNutritionProfileTitleCollisionDialog(final EditNutritionProfileFragment.NutritionProfileCallback nutritionProfileCallback) {
    androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getContext());
    builder.setTitle(R.string.titleAlreadyExists);
    builder.setMessage(getString(R.string.nutritionProfileReplaceExistingMessage, mNutritionProfile.title));
    builder.setPositiveButton(R.string.renameExisting, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        final ETMNutritionProfile existingNutritionProfile = ETMNutritionProfilesList.getNutritionProfileWithTitle(mNutritionProfile.title);

        showSpinner(new TimeoutLoadingDialogFragment());

        AppHelpers.getSharedJSBridge().callHandler("renameExistingNutritionProfile", existingNutritionProfile.resourceUri,
            new WebViewJavascriptBridge.WVJBResponseCallback() {
              @Override
              public void callback(String data) {
                if (data != null && !data.isEmpty()) {
                  String newTitle = GsonHelper.fromJson(data, String.class);
                  ModelEventHandler.triggerCustomEvent("10_" + existingNutritionProfile.pk, newTitle);
                  nutritionProfileCallback.returnValidNutritionProfile(mNutritionProfile);
                } else {
                  FirebaseCrashlytics.getInstance()
                      .recordException(new Exception(
                          "blank data when renaming existing nutrition profile, " + existingNutritionProfile.title + ", " + existingNutritionProfile.resourceUri));
                }

                dismissSpinner();
              }
            });
      }
    });
    builder.setNegativeButton(R.string.cancel, null);
    builder.create().show();
  }

  /**
   * The clash check passes both the title and this profile's resourceUri to the profile list.
   */
  private boolean nutritionProfileTitleExists() {
    return ETMNutritionProfilesList.nutritionProfileTitleExists(mNutritionProfile.title, mNutritionProfile.resourceUri);
  }

  /**
   * Copies the selected range into the profile's min and max carbs. The Value and its
   * RangeSeekBarValue must not be null, which onFormChanged ensures only for range and slider
   * rows.
   */
  public void updateCarbs(Value<RangeSeekBarValue> carbsValue) {
    mNutritionProfile.minCarbs = carbsValue.getValue().selectedMinValue;
    mNutritionProfile.maxCarbs = carbsValue.getValue().selectedMaxValue;
  }

  public void updateFats(Value<RangeSeekBarValue> fatsValue) {
    mNutritionProfile.minFats = fatsValue.getValue().selectedMinValue;
    mNutritionProfile.maxFats = fatsValue.getValue().selectedMaxValue;
  }

  public void updateProteins(Value<RangeSeekBarValue> proteinsValue) {
    mNutritionProfile.minProteins = proteinsValue.getValue().selectedMinValue;
    mNutritionProfile.maxProteins = proteinsValue.getValue().selectedMaxValue;
  }

  /**
   * Handles returning a valid nutrition profile if any exists on the screen
   */
  public interface NutritionProfileCallback {
    /**
     * Receives the edited profile once it has passed validation and any title clash has been
     * handled.
     */
    void returnValidNutritionProfile(ETMNutritionProfile nutritionProfile);
  }
}
