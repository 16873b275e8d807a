// Stand-in for QMBForm's RowDescriptor: one form row, its cell type, value, validation and listeners.
package com.quemb.qmbform.descriptor;

import android.content.Context;
import android.text.TextUtils;

import com.quemb.qmbform.OnFormRowActionListener;
import com.quemb.qmbform.OnFormRowClickListener;
import com.quemb.qmbform.R;
import com.quemb.qmbform.annotation.FormElement;
import com.quemb.qmbform.annotation.FormOptionsObjectElement;
import com.quemb.qmbform.annotation.FormValidator;
import com.quemb.qmbform.view.FormBaseCell;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Map;

public class RowDescriptor<T> extends FormItemDescriptor {

    public interface OnRowDescriptorChangeListener<T> {
        void onRowDescriptorChange(RowDescriptor<T> rowDescriptor, Value<T> oldValue, Value<T> newValue);
    }

    public interface HelpPressedListener {
        void helpPressed();
    }

    private String mRowType;
    private Value<T> mValue;
    private int mHint;
    private int mImeOption;
    private boolean mRequired;
    private final ArrayList<FormValidator> mValidators = new ArrayList<>();
    private boolean mDisabled;
    private Boolean mSelectable;
    private boolean mOnCellSelectAllowed = true;
    private boolean mShowsActionModeCheckbox;
    private SectionDescriptor mSectionDescriptor;
    private FormOptionsMap mSelectorOptions;
    private Map<String, CellConfigObject[]> mCellConfig;
    private OnFormRowClickListener mOnFormRowClickListener;
    private OnFormRowLongClickListener mOnFormRowLongClickListener;
    private OnFormRowActionListener<T> mOnFormRowActionListener;
    private OnRowDescriptorChangeListener<T> mRowDescriptorChangeListener;
    private HelpPressedListener mHelpPressedListener;
    private FormBaseCell<T> mCell;

    public static <T> RowDescriptor<T> newInstance(String tag, String rowType) {
        return newInstance(tag, rowType, null, null, null);
    }

    public static <T> RowDescriptor<T> newInstance(String tag, String rowType, String title) {
        return newInstance(tag, rowType, title, null, null);
    }

    public static <T> RowDescriptor<T> newInstance(String tag, String rowType, String title, Value<?> value) {
        return newInstance(tag, rowType, title, null, value);
    }

    @SuppressWarnings("unchecked")
    public static <T> RowDescriptor<T> newInstance(String tag, String rowType, String title, FormOptionsMap selectorOptions, Value<?> value) {
        RowDescriptor<T> row = new RowDescriptor<>();
        row.mTag = tag;
        row.mRowType = rowType;
        row.mTitle = title;
        row.mSelectorOptions = selectorOptions;
        row.mValue = (Value<T>) value;
        return row;
    }

    /**
     * Builds a row from the field's @FormElement; the tag is the annotation's tag or else the field name.
     */
    public static RowDescriptor newInstanceFromAnnotatedField(Field field, Value value, Context context) {
        FormElement element = field.getAnnotation(FormElement.class);
        FormOptionsMap<Object, String> options = null;
        if (element.selectorOptions().length > 0) {
            options = new FormOptionsMap<>();
            for (FormOptionsObjectElement option : element.selectorOptions()) {
                options.put(optionKey(option), option.displayTextId() != 0 ? context.getString(option.displayTextId()) : option.displayText());
            }
        }
        RowDescriptor row = newInstance(TextUtils.isEmpty(element.tag()) ? field.getName() : element.tag(), element.rowDescriptorType(),
                element.label() != 0 ? context.getString(element.label()) : null, options, value);
        row.setHint(element.hint());
        row.setRequired(element.required());
        row.setImeOption(element.imeOption());
        for (Class<? extends FormValidator> validatorClass : element.validatorClasses()) {
            try {
                row.addValidator(validatorClass.getDeclaredConstructor().newInstance());
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException(validatorClass.getName(), e);
            }
        }
        return row;
    }

    private static Object optionKey(FormOptionsObjectElement option) {
        switch (option.valueType()) {
            case INT:
                return Integer.valueOf(option.value());
            case DOUBLE:
                return Double.valueOf(option.value());
            default:
                return option.value();
        }
    }

    public String getRowType() {
        return mRowType;
    }

    public Value<T> getValue() {
        return mValue;
    }

    /**
     * Sets the value without telling any listener; cells report user changes through onValueChanged.
     */
    public void setValue(Value<T> value) {
        mValue = value;
    }

    public T getValueData() {
        return mValue == null ? null : mValue.getValue();
    }

    /**
     * Stores a value a cell took from the user and tells the row's and the form's listeners.
     */
    public void onValueChanged(Value<T> newValue) {
        Value<T> oldValue = mValue;
        mValue = newValue;
        if (mRowDescriptorChangeListener != null) {
            mRowDescriptorChangeListener.onRowDescriptorChange(this, oldValue, newValue);
        }
        if (mSectionDescriptor != null && mSectionDescriptor.getFormDescriptor() != null) {
            mSectionDescriptor.getFormDescriptor().valueChanged(this, oldValue, newValue);
        }
    }

    /**
     * A required row fails when its value is null or an empty string; each validator may add its error.
     */
    void validate(FormValidation validation) {
        T data = getValueData();
        if (mRequired && (data == null || "".equals(data))) {
            validation.addValidationError(new RowValidationError(this, R.string.form_validation_required));
            return;
        }
        for (FormValidator validator : mValidators) {
            RowValidationError error = validator.validate(this);
            if (error != null) {
                validation.addValidationError(error);
            }
        }
    }

    public String getHint(Context context) {
        return mHint != 0 ? context.getString(mHint) : null;
    }

    public void setHint(int hint) {
        mHint = hint;
    }

    public int getImeOption() {
        return mImeOption;
    }

    public void setImeOption(int imeOption) {
        mImeOption = imeOption;
    }

    public void setRequired(boolean required) {
        mRequired = required;
    }

    public void addValidator(FormValidator validator) {
        mValidators.add(validator);
    }

    public boolean isDisabled() {
        return mDisabled;
    }

    public void setDisabled(boolean disabled) {
        mDisabled = disabled;
    }

    /**
     * FALSE makes the row ignore clicks; null leaves it clickable.
     */
    public void setSelectable(Boolean selectable) {
        mSelectable = selectable;
    }

    public Boolean getSelectable() {
        return mSelectable;
    }

    /**
     * With false a click on the row reaches only the click listeners, not the cell (no picker opens).
     */
    public void setOnCellSelectAllowed(boolean onCellSelectAllowed) {
        mOnCellSelectAllowed = onCellSelectAllowed;
    }

    public boolean isOnCellSelectAllowed() {
        return mOnCellSelectAllowed;
    }

    public void setShowsActionModeCheckbox(boolean showsActionModeCheckbox) {
        mShowsActionModeCheckbox = showsActionModeCheckbox;
    }

    public boolean showsActionModeCheckbox() {
        return mShowsActionModeCheckbox;
    }

    /**
     * Cells are never recycled between rows, so the view type is not kept.
     */
    public void setViewTypeId(int viewTypeId) {
    }

    public SectionDescriptor getSectionDescriptor() {
        return mSectionDescriptor;
    }

    void setSectionDescriptor(SectionDescriptor sectionDescriptor) {
        mSectionDescriptor = sectionDescriptor;
    }

    public FormOptionsMap<T, String> getSelectorOptions() {
        return mSelectorOptions;
    }

    public void setSelectorOptions(FormOptionsMap selectorOptions) {
        mSelectorOptions = selectorOptions;
    }

    public Map<String, CellConfigObject[]> getCellConfig() {
        return mCellConfig;
    }

    public void setCellConfig(Map<String, CellConfigObject[]> cellConfig) {
        mCellConfig = cellConfig;
    }

    public OnFormRowClickListener getOnFormRowClickListener() {
        return mOnFormRowClickListener;
    }

    public void setOnFormRowClickListener(OnFormRowClickListener listener) {
        mOnFormRowClickListener = listener;
    }

    public OnFormRowLongClickListener getOnFormRowLongClickListener() {
        return mOnFormRowLongClickListener;
    }

    public void setOnFormRowLongClickListener(OnFormRowLongClickListener listener) {
        mOnFormRowLongClickListener = listener;
    }

    public OnFormRowActionListener<T> getOnFormRowActionListener() {
        return mOnFormRowActionListener;
    }

    public void setOnFormRowActionListener(OnFormRowActionListener<T> listener) {
        mOnFormRowActionListener = listener;
    }

    public void setRowDescriptorChangeListener(OnRowDescriptorChangeListener<T> listener) {
        mRowDescriptorChangeListener = listener;
    }

    public HelpPressedListener getHelpPressedListener() {
        return mHelpPressedListener;
    }

    public void setHelpPressedListener(HelpPressedListener listener) {
        mHelpPressedListener = listener;
    }

    /**
     * The cell the FormManager shows for this row, null until the row is first drawn.
     */
    public FormBaseCell<T> getCell() {
        return mCell;
    }

    public void setCell(FormBaseCell<T> cell) {
        mCell = cell;
    }

    /**
     * Redraws the row's cell from the row.
     */
    public void update() {
        if (mCell != null) {
            mCell.updateCell();
        }
    }
}
