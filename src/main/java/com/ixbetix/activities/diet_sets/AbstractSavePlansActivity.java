/*
 * Abstract base for screens that save a range of diet plans as a named set; subclasses supply the
 * date range text and two row titles. initForm reads the "date" extra and builds an info section,
 * an editable title and description section, and a stats section. postFormSetup then fetches
 * summary statistics for the range over HTTP and renders them into the stats row on the UI thread.
 * The save menu action validates the form, sends the range, title and description through the
 * shared JavaScript bridge, and adds the returned set to the shared diet set list before
 * finishing.
 */
package com.ixbetix.activities.diet_sets;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.inputmethod.EditorInfo;
import android.widget.Toast;

import com.ixbetix.AppHelpers;
import com.ixbetix.R;
import com.ixbetix.dialogs.TimeoutLoadingDialogFragment;
import com.ixbetix.helper_classes.AbstractFormActivity;
import com.ixbetix.helper_classes.GsonHelper;
import com.ixbetix.libraries.WebViewJavascriptBridge;
import com.ixbetix.models.ETMDietPlanSet;
import com.ixbetix.models.ETMDietSetList;
import com.ixbetix.models.diet_sets.StatsWrapper;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.JsonParseException;
import com.google.gson.internal.LinkedTreeMap;
import com.quemb.qmbform.descriptor.RowDescriptor;
import com.quemb.qmbform.descriptor.SectionDescriptor;
import com.quemb.qmbform.descriptor.Value;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public abstract class AbstractSavePlansActivity extends AbstractFormActivity {

    /**
     * Read from the "date" intent extra in initForm; it is null when the extra is absent.
     */
    protected Date mSelectedDate;

    protected SectionDescriptor mEditableSection;
    protected RowDescriptor<String> mTitleRow;
    private RowDescriptor<String> mDescriptionRow;
    protected RowDescriptor<StatsWrapper> mAverageStatsRow;

    /**
     * Strips spaces and percent-encodes slashes so the range can go into a query string; "x / y -
     * z" becomes "x%2Fy-z".
     */
    private String getEncodedDateString() {
        return getDateRangeString().replaceAll(" ", "").replaceAll("/", "%2F");
    }

    /**
     * Issues an asynchronous GET for the plan summary; each handled outcome ends in
     * renderDateChangeResults, with null standing for failure or no data, which clears the stats
     * row.
     */
    protected void fetchSetStatsInfo() {
        OkHttpClient client = AppHelpers.createOkHttpClient();
        Request request = AppHelpers.buildCSRFGetRequest("weeklyplanner/get-plan-summary/?date_range=" + getEncodedDateString());
        showSpinner(new TimeoutLoadingDialogFragment());

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // OkHttp callbacks run off the main thread, so form updates are posted through
                // runOnUiThread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        renderDateChangeResults(null);
                    }
                });
                dismissSpinner();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response == null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            renderDateChangeResults(null);
                        }
                    });
                    FirebaseCrashlytics.getInstance().recordException(new Exception("Null response from OkHttp"));
                } else {
                    try {
                        // The body can be read only once, so it is captured in a final string for
                        // both the parse and the log.
                        final String rawResults = response.body().string();
                        // An empty body or the text "None" is treated as no data rather than as a
                        // parse error.
                        if (rawResults == null || rawResults.isEmpty() || rawResults.equals("None")) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    FirebaseCrashlytics.getInstance().log("Blank results: " + rawResults);
                                    renderDateChangeResults(null);
                                }
                            });
                        } else {
                            SelectedPlansInfo parsed;
                            try {
                                parsed = GsonHelper.fromJson(rawResults, SelectedPlansInfo.class);
                            } catch (JsonParseException exc) {
                                // this will happen when the server sends back an error message instead of one of our objects
                                FirebaseCrashlytics.getInstance().log(rawResults);
                                // A parse failure falls back to null, so the stats row is cleared
                                // instead of the callback throwing.
                                parsed = null;
                            }
                            final SelectedPlansInfo results = parsed;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    renderDateChangeResults(results);
                                }
                            });
                        }
                    } finally {
                        // Closes the body on every path through the try block, including
                        // exceptions other than JsonParseException.
                        response.body().close();
                    }
                }
                dismissSpinner();
            }
        });
    }

    /**
     * Builds a title from the short month name in the default locale and the day of the month,
     * passed into a string resource.
     */
    protected String getSingleDateTitle(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return getString(R.string.savePlansSingleDateTitle, calendar.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault()), calendar.get(Calendar.DAY_OF_MONTH));
    }

    @Override
    protected void initForm(Bundle inState) {
        // The cast requires the "date" extra to be a Date; any other Serializable throws here.
        mSelectedDate = (Date) getIntent().getSerializableExtra("date");

        SectionDescriptor section = SectionDescriptor.newInstance("infoSection");
        RowDescriptor infoRow = RowDescriptor.newInstance("infoRow", "title", getInfoRowTitle());
        section.addRow(infoRow);
        mFormDescriptor.addSection(section);

        mEditableSection = SectionDescriptor.newInstance("editableSection");
        mTitleRow = RowDescriptor.newInstance("title", "textInline", getString(R.string.saveTitle));
        // Only the title is required; the description below is marked optional by its hint and
        // gets a Done action on the keyboard.
        mTitleRow.setRequired(true);
        mEditableSection.addRow(mTitleRow);

        mDescriptionRow = RowDescriptor.newInstance("description", "textInline", getString(R.string.description));
        mDescriptionRow.setHint(R.string.optionalHint);
        mDescriptionRow.setImeOption(EditorInfo.IME_ACTION_DONE);
        mEditableSection.addRow(mDescriptionRow);

        mFormDescriptor.addSection(mEditableSection);

        section = SectionDescriptor.newInstance("statsSection");
        mAverageStatsRow = RowDescriptor.newInstance("average", "averageStats", getStatsRowTitle());
        section.addRow(mAverageStatsRow);
        mFormDescriptor.addSection(section);
    }

    @Override
    protected void postFormSetup(Bundle savedInstanceState) {
        // The stats fetch starts as soon as the form is built, with no user action.
        fetchSetStatsInfo();
    }

    protected abstract String getDateRangeString();

    /**
     * Null results clear the stats row, otherwise only planStats is shown; updateRows then redraws
     * the form so the new value appears.
     */
    protected void renderDateChangeResults(SelectedPlansInfo results) {
        if (results == null) {
            mAverageStatsRow.setValue(new Value<>(null));
        } else {
            mAverageStatsRow.setValue(new Value<>(results.planStats));
        }
        mFormManager.updateRows();
    }

    protected abstract String getInfoRowTitle();

    protected abstract String getStatsRowTitle();

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu
        getMenuInflater().inflate(R.menu.menu_save, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The save item always consumes the event, even when validation fails and nothing is sent.
        if (id == R.id.action_save) {
            if (validate()) {
                LinkedTreeMap<String, Object> request = new LinkedTreeMap<>();
                request.put("date_range", getDateRangeString());
                request.put("title", mTitleRow.getValueData());
                request.put("description", mDescriptionRow.getValueData());
                showSpinner(new TimeoutLoadingDialogFragment());
                WebViewJavascriptBridge bridge = AppHelpers.getSharedJSBridge();
                // This callback shows toasts and calls finish directly, while fetchSetStatsInfo
                // posts its UI work through runOnUiThread.
                bridge.callHandler("saveDietSet", request, new WebViewJavascriptBridge.WVJBUiThreadResponseCallback() {
                    @Override
                    public void callback(String responseData) {
                        // A blank reply is reported and shown as a generic error toast, and the
                        // screen stays open so the user can try again.
                        if (responseData == null || responseData.isEmpty()) {
                            FirebaseCrashlytics.getInstance().recordException(new Exception("blank data returned after addGroceryItem"));
                            Toast.makeText(AbstractSavePlansActivity.this, R.string.saveMealPlanSetsError, Toast.LENGTH_SHORT).show();
                        } else {
                            try {
                                // A reply that parses is added to the shared diet set list before
                                // finish; a reply that fails to parse is treated as a server
                                // message and shown to the user as-is.
                                ETMDietPlanSet newSet = GsonHelper.fromJson(responseData, ETMDietPlanSet.class);
                                ETMDietSetList.getSharedDietSetList().add(newSet);
                                Toast.makeText(AbstractSavePlansActivity.this, R.string.saveSuccessful, Toast.LENGTH_SHORT).show();
                                finish();
                            } catch (JsonParseException exc) {
                                // this will happen when the server sends back an error message instead of one of our objects
                                Toast.makeText(AbstractSavePlansActivity.this, responseData, Toast.LENGTH_LONG).show();
                                FirebaseCrashlytics.getInstance().log(responseData);
                            }
                        }
                        // The spinner is dismissed on every handled branch, after finish on
                        // success.
                        dismissSpinner();
                    }
                });
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Gson target for the summary response; only planStats is read, to fill the stats row.
     */
    protected static class SelectedPlansInfo {
        protected int numPlans;
        protected StatsWrapper planStats;
    }

}
