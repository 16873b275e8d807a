package com.ixbetix.helper_classes;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.ixbetix.R;
import com.ixbetix.activities.HomeBackButtonActivity;
import com.quemb.qmbform.FormManager;
import com.quemb.qmbform.descriptor.FormDescriptor;
import com.quemb.qmbform.descriptor.FormValidation;
import com.quemb.qmbform.descriptor.RowDescriptor;
import com.quemb.qmbform.descriptor.SectionDescriptor;
import com.quemb.qmbform.descriptor.Value;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * An abstract class to gut the common methods used for initializing a form in an activity
 */
public abstract class AbstractFormActivity extends HomeBackButtonActivity {

    protected FormDescriptor mFormDescriptor;
    protected FormManager mFormManager;
    protected ListView mListView;

    /**
     * Copies saved values back into rows by tag. Rows with a null tag, or whose tag is not in the
     * bundle, keep whatever initForm gave them. Each stored entry is cast to Value, matching what
     * onSaveInstanceState puts.
     */
    private void restoreInstanceState(Bundle savedInstanceState) {

        if (savedInstanceState == null) {
            // This is the first time activity has been called (not from a rotation), or we don't
            // care about restoring activity from a rotation or OS shut down
            return; // Nothing to be done
        }

        for (SectionDescriptor sectionDescriptor : mFormDescriptor.getSections()) {
            for (RowDescriptor rowDescriptor : sectionDescriptor.getRows()) {
                if (rowDescriptor.getTag() != null
                        && savedInstanceState.containsKey(rowDescriptor.getTag())) {
                    rowDescriptor.setValue((Value) savedInstanceState.get(rowDescriptor.getTag()));
                }
            }
        }
    }

    protected void createForm(Bundle savedInstanceState) {

        // Subclasses may override this to supply a prepared descriptor. initForm then adds
        // sections and rows to it.
        mFormDescriptor = initFormDescriptor(savedInstanceState);

        // Initialize form using the descriptor
        initForm(savedInstanceState);
        // Must follow initForm, because it walks the rows that initForm created. It also runs
        // before setup, so the restored values are already in the rows when the manager receives
        // the descriptor.
        restoreInstanceState(savedInstanceState);

        mFormManager = new FormManager();
        mFormManager.setup(mFormDescriptor, mListView, this);

        postFormSetup(savedInstanceState);
    }

    /**
     * Allows the form descriptor to get initialized in subclasses
     * <p>
     * Generally you should not override this script
     */
    protected FormDescriptor initFormDescriptor(Bundle savedInstanceState) {
        return FormDescriptor.newInstance();
    }

    /**
     * Creates the form before we restore the instance saved from onSavedInstanceState using the
     * provided FormDescriptor
     */
    protected abstract void initForm(Bundle savedInstanceState);

    /**
     * A hook method for subclasses to perform shenanigans with the form right before the UI is
     * shown to the user
     */
    protected void postFormSetup(Bundle savedInstanceState) {

    }


    /**
     * Asks for confirmation only when askForConfirmationOnBackPress says so. The "yes" action
     * calls the superclass method directly, so it leaves without asking again.
     */
    @Override
    public void onBackPressed() {
        if (askForConfirmationOnBackPress()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.confirmLeaveScreen);
            builder.setCancelable(true);
            builder.setNegativeButton(R.string.cancel, null);
            builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    AbstractFormActivity.super.onBackPressed();
                }
            });
            builder.show();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Defaults to false, so back leaves at once unless a subclass overrides this.
     */
    @SuppressWarnings("WeakerAccess")
    protected boolean askForConfirmationOnBackPress() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());

        // The layout from getLayoutId must contain a ListView with id list. It is assigned before
        // createForm because setup and validate use it.
        mListView = (ListView) findViewById(R.id.list);

        // Initialize Form
        createForm(savedInstanceState);
    }

    @SuppressWarnings("WeakerAccess")
    protected int getLayoutId() {
        return R.layout.default_form_layout;
    }

    /**
     * Stores each row's Value under the row's tag. This happens only when both tag and value data
     * are non-null and the data is Serializable. Any other row comes back with its initForm value
     * after recreation.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        for (SectionDescriptor sectionDescriptor : mFormDescriptor.getSections()) {
            for (RowDescriptor rowDescriptor : sectionDescriptor.getRows()) {
                if (rowDescriptor.getValueData() != null
                        && rowDescriptor.getTag() != null) {
                    if (rowDescriptor.getValueData() instanceof Serializable) {
                        outState.putSerializable(rowDescriptor.getTag(), rowDescriptor.getValue());
                    }
                    // TODO: throw crashlytics exception here if we fall into else?
                }
            }
        }
    }

    /**
     * Final because all form validations should happen in initForm, not here (there isn't a valid
     * use case otherwise)
     *
     * @return true IFF there are no form validation errors, false otherwise
     */
    protected final boolean validate() {
        // Subclass errors are appended after the descriptor's own checks. All messages are shown
        // one per line in a single long toast. An empty list means valid.
        FormValidation formValidation = mFormDescriptor.getFormValidation(mListView);

        addValidationErrors(formValidation);

        final ArrayList<String> errorMessages = formValidation.getValidationErrorMessages();
        if (!errorMessages.isEmpty()) {
            final String errorJoin = TextUtils.join("\n", errorMessages);
            Toast.makeText(this, errorJoin, Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    protected void addValidationErrors(FormValidation formValidation) {
        // hook for subclasses -- do nothing here
        //TODO: consider making this abstract instead of giving it a default implementation
    }
}
