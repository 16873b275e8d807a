package com.ixbetix.helper_classes;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.ixbetix.R;
import com.ixbetix.fragments.BaseFragment;
import com.quemb.qmbform.FormManager;
import com.quemb.qmbform.descriptor.FormDescriptor;
import com.quemb.qmbform.descriptor.FormValidation;

import java.util.ArrayList;

public abstract class AbstractFormFragment extends BaseFragment {

    protected FormDescriptor mFormDescriptor;
    protected FormManager mFormManager;
    protected ListView mListView;

    /**
     * Same order as AbstractFormActivity, except that row values are not restored from
     * savedInstanceState. The bundle is only handed to the hooks.
     */
    protected void createForm(Bundle savedInstanceState) {
        // Initialize Form
        mFormDescriptor = initFormDescriptor(savedInstanceState);

        initForm(savedInstanceState);

        mFormManager = new FormManager();
        // Uses getActivity(), so the fragment must be attached. onCreateView, which calls this,
        // runs only while attached.
        mFormManager.setup(mFormDescriptor, mListView, getActivity());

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
     * Creates the form using the provided FormDescriptor
     */
    protected abstract void initForm(Bundle savedInstanceState);

    /**
     * A hook method for subclasses to perform shenanigans with the form right before the UI is
     * shown to the user
     */
    protected void postFormSetup(Bundle savedInstanceState) {

    }

    @SuppressWarnings("SameReturnValue")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passes false because the fragment manager adds the returned view to the container
        // itself. Attaching it here as well would add it twice.
        View view = inflater.inflate(getLayoutId(), container, false);

        // The layout must contain a ListView with id list. It is set before createForm so that
        // setup and validate can use it.
        mListView = (ListView) view.findViewById(R.id.list);

        // Initialize Form
        createForm(savedInstanceState);

        return view;
    }

    protected int getLayoutId() {
        return R.layout.default_form_layout;
    }

    /**
     * Final because all form validations should happen in initForm, not here (there isn't a valid
     * use case otherwise)
     *
     * @return true IFF there are no form validation errors, false otherwise
     */
    protected final boolean validate() {
        // Same rules as the activity version. Errors are joined one per line and shown in one
        // toast, and an empty list returns true.
        FormValidation formValidation = mFormDescriptor.getFormValidation(mListView);

        addValidationErrors(formValidation);

        final ArrayList<String> errorMessages = formValidation.getValidationErrorMessages();
        if (!errorMessages.isEmpty()) {
            final String errorJoin = TextUtils.join("\n", errorMessages);
            Toast.makeText(getContext(), errorJoin, Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    protected void addValidationErrors(FormValidation formValidation) {
        // hook for subclasses -- do nothing here
        //TODO: consider making this abstract instead of giving it a default implementation
    }
}
