package com.quemb.qmbform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quemb.qmbform.annotation.validators.EmailValidator;
import com.quemb.qmbform.descriptor.FormDescriptor;
import com.quemb.qmbform.descriptor.FormOptionsMap;
import com.quemb.qmbform.descriptor.OnFormChangedListener;
import com.quemb.qmbform.descriptor.RowDescriptor;
import com.quemb.qmbform.descriptor.SectionDescriptor;
import com.quemb.qmbform.descriptor.Value;
import com.quemb.qmbform.view.FormEditTextFieldCell;
import com.quemb.qmbform.view.FormTitleFieldCell;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // the manifest's SharedWebViewApplication is not in the build yet
public class FormManagerTest {

    /** A custom cell as the app registers them: the title followed by twice the row's number. */
    public static class DoubledCell extends FormTitleFieldCell<Integer> {
        public DoubledCell(Context context, RowDescriptor<Integer> rowDescriptor) {
            super(context, rowDescriptor);
        }

        @Override
        public void update() {
            super.update();
            getLabelTextView().append(" " + 2 * getRowDescriptor().getValueData());
        }
    }

    private Activity mActivity;
    private ListView mListView;
    private FormDescriptor mForm;
    private SectionDescriptor mSection;
    private final FormManager mManager = new FormManager();

    @Before
    public void setUp() {
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
        mListView = new ListView(mActivity);
        mActivity.setContentView(mListView);
        mForm = FormDescriptor.newInstance();
        mSection = SectionDescriptor.newInstance("profile", "Profile");
        mForm.addSection(mSection);
    }

    private void show() {
        mManager.setup(mForm, mListView, mActivity);
        mListView.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        mListView.layout(0, 0, 480, 800);
    }

    @Test
    public void rendersBuiltInAndCustomCellsAndReadsTheEditedValue() {
        CellViewFactory.addFormRowDescriptor("doubled", DoubledCell.class);
        mSection.addRow(RowDescriptor.newInstance("name", "text", "Name", new Value<>("Ann")));
        mSection.addRow(RowDescriptor.newInstance("age", "doubled", "Age", new Value<>(21)));
        final List<String> changedTags = new ArrayList<>();
        mForm.setOnFormChangedListener(new OnFormChangedListener() {
            @Override
            public void onFormChanged(RowDescriptor rowDescriptor, Value<?> oldValue, Value<?> newValue) {
                changedTags.add(rowDescriptor.getTag() + ":" + oldValue.getValue() + ">" + newValue.getValue());
            }
        });
        show();

        assertEquals(3, mListView.getChildCount()); // the section header and two cells
        EditText name = ((FormEditTextFieldCell) mListView.getChildAt(1)).getEditView();
        assertEquals("Ann", name.getText().toString());
        assertEquals("Age 42", ((DoubledCell) mListView.getChildAt(2)).getLabelTextView().getText().toString());

        name.setText("Bob");
        name.getOnFocusChangeListener().onFocusChange(name, false);

        assertEquals(Arrays.asList("name:Ann>Bob"), changedTags);
        assertEquals("Bob", mForm.getFormValues().get("name"));
        assertEquals(21, mForm.getFormValues().get("age"));
    }

    @Test
    public void requiredEmptyRowAndInvalidEmailFailValidation() {
        RowDescriptor<String> email = RowDescriptor.newInstance("email", "text", "Email");
        email.setRequired(true);
        email.addValidator(new EmailValidator());
        mSection.addRow(email);
        show();

        assertEquals(Arrays.asList("Email is required"), mForm.getFormValidation(mListView).getValidationErrorMessages());
        email.setValue(new Value<>("ann.example.com"));
        assertEquals(Arrays.asList("Email is not a valid email address"), mForm.getFormValidation(mListView).getValidationErrorMessages());
        email.setValue(new Value<>("ann@example.com"));
        assertTrue(mForm.isValid(mListView));
    }

    @Test
    public void clickOnSelectorRowStoresTheChosenKey() {
        FormOptionsMap<Integer, String> days = new FormOptionsMap<>();
        days.put(6, "Sunday");
        days.put(0, "Monday");
        mSection.addRow(RowDescriptor.newInstance("day", "selectorPickerDialog", "Day", days, new Value<>(6)));
        show();
        assertEquals("Sunday", ((TextView) mListView.getChildAt(1).findViewById(R.id.detailTextView)).getText().toString());

        mListView.performItemClick(mListView.getChildAt(1), 1, 1);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getListView().performItemClick(null, 1, 1);

        assertEquals(0, mForm.getFormValues().get("day"));
        assertEquals("Monday", ((TextView) mListView.getChildAt(1).findViewById(R.id.detailTextView)).getText().toString());
    }

    @Test
    public void actionModeChecksOnlyRowsThatShowACheckbox() {
        RowDescriptor<String> food = RowDescriptor.newInstance("food", "title", "Oats");
        food.setShowsActionModeCheckbox(true);
        mSection.addRow(food);
        mSection.addRow(RowDescriptor.newInstance("footer", "title", "Tap to delete"));
        mListView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
        show();
        final List<Integer> changedPositions = new ArrayList<>();
        mListView.startActionMode(new AbsListView.MultiChoiceModeListener() {
            @Override
            public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
                changedPositions.add(position);
            }

            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                mManager.enableActionMode(mode, this);
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                mManager.disableActionMode();
            }
        });

        mListView.performItemClick(mListView.getChildAt(1), 1, 1);
        mListView.performItemClick(mListView.getChildAt(2), 2, 2);

        assertEquals(Collections.singletonList(1), changedPositions);
        assertEquals(Collections.singletonList(food), mManager.getCheckedRowDescriptors());
        assertNull(mManager.getRowDescriptorForPosition(0));
        assertFalse(mListView.isItemChecked(2));
    }
}
