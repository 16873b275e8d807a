// Stand-in for QMBForm's FormBaseCell: the view of one row, its layout inflated from getResource().
package com.quemb.qmbform.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.quemb.qmbform.descriptor.CellConfigObject;
import com.quemb.qmbform.descriptor.RowDescriptor;
import com.quemb.qmbform.descriptor.Value;

import java.lang.reflect.Method;
import java.util.Map;

/**
 * A row: the action-mode checkbox, the cell's layout and a help button, side by side. The row
 * descriptor is set before getResource() and init() run; subclasses find their views in init().
 */
public abstract class FormBaseCell<T> extends LinearLayout {

    private RowDescriptor<T> mRowDescriptor;
    private CheckBox mActionModeCheckBox;
    private ImageButton mHelpButton;

    public FormBaseCell(Context context, RowDescriptor<T> rowDescriptor) {
        super(context);
        mRowDescriptor = rowDescriptor;
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        init();
        afterInit();
    }

    protected void init() {
        // Checkbox and help button take no focus, so a tap on the row still reaches the list.
        mActionModeCheckBox = new CheckBox(getContext());
        mActionModeCheckBox.setFocusable(false);
        mActionModeCheckBox.setClickable(false);
        mActionModeCheckBox.setVisibility(GONE);
        addView(mActionModeCheckBox);

        View content = LayoutInflater.from(getContext()).inflate(getResource(), getSuperViewForLayoutInflation(), false);
        LayoutParams lp = (LayoutParams) content.getLayoutParams();
        lp.width = 0;
        lp.weight = 1;
        addView(content, lp);

        mHelpButton = new ImageButton(getContext());
        mHelpButton.setImageResource(android.R.drawable.ic_menu_help);
        mHelpButton.setBackground(null);
        mHelpButton.setFocusable(false);
        mHelpButton.setVisibility(GONE);
        mHelpButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mRowDescriptor.getHelpPressedListener().helpPressed();
            }
        });
        addView(mHelpButton);
    }

    protected void afterInit() {
    }

    protected abstract int getResource();

    public abstract void update();

    public boolean isCellSelectable() {
        return false;
    }

    public void onCellSelected() {
    }

    public RowDescriptor<T> getRowDescriptor() {
        return mRowDescriptor;
    }

    public void onValueChanged(Value<?> value) {
        mRowDescriptor.onValueChanged((Value<T>) value);
    }

    protected ViewGroup getSuperViewForLayoutInflation() {
        return this;
    }

    /**
     * update(), then the row's cell config: each key names a public getter of this cell whose view
     * gets the key's settings. Keys that name no getter are flags for the cell and are skipped.
     */
    public void updateCell() {
        update();
        mHelpButton.setVisibility(mRowDescriptor.getHelpPressedListener() != null ? VISIBLE : GONE);
        Map<String, CellConfigObject[]> cellConfig = mRowDescriptor.getCellConfig();
        if (cellConfig == null) {
            return;
        }
        for (Map.Entry<String, CellConfigObject[]> entry : cellConfig.entrySet()) {
            if (entry.getValue() == null) {
                continue;
            }
            View view;
            try {
                Method getter = getClass().getMethod(entry.getKey());
                view = (View) getter.invoke(this);
            } catch (NoSuchMethodException e) {
                continue;
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(entry.getKey(), e);
            }
            for (CellConfigObject config : entry.getValue()) {
                config.applyTo(view);
            }
        }
    }

    public void showActionModeCheckbox(boolean show, boolean checked) {
        mActionModeCheckBox.setVisibility(show ? VISIBLE : GONE);
        mActionModeCheckBox.setChecked(checked);
    }
}
