/*
 * Shows a waiting screen with a looping grocery-bag animation and the partner's logo while
 * SendToDeliveryPartnerViewModel checks the delivery partner in the background. onCreate resolves
 * the partner from the intent, builds the animation and status text, then starts the ViewModel's
 * tasks and observes its finished flag. When the flag arrives, the animation stops. The screen
 * then either opens a shopping activity and closes, or shows an alert whose button closes it.
 */
package com.taltetor.ems_grocery_shopping.feature.grocerydelivery;

import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.taltetor.ems_grocery_shopping.R;
import com.taltetor.ems_grocery_shopping.api.AnalyticsAPI;
import com.taltetor.ems_grocery_shopping.api.EMSAPI;
import com.taltetor.ems_grocery_shopping.api.GroceryDeliveryAPI;
import com.taltetor.ems_grocery_shopping.api.delivery.DeliveryPartner;
import com.taltetor.ems_grocery_shopping.api.delivery.DeliveryPartnerDetails;
import com.taltetor.ems_grocery_shopping.gui.controls.EMSAlertDialog;
import com.taltetor.ems_grocery_shopping.public_api.EMSMessage;
import com.taltetor.ems_grocery_shopping.utility.AndroidHelper;

public class SendToDeliveryPartnerActivity extends AppCompatActivity implements EMSAlertDialog.Callback {


    protected ViewGroup rootView;
    protected boolean backPressed = false;
    protected DeliveryPartnerAnimation animation;
    protected TextView statusView;
    protected DeliveryPartner partner;
    protected String placeholder = "";
    /**
     * Set by the finished observer. When it is still null there, an alert is shown instead of a
     * shopping screen.
     */
    private Intent startShoppingIntent;

    /**
     * Creates the intent that starts this activity for the given partner.
     *
     * @return An intent for SendToDeliveryPartnerActivity.
     */
    public static Intent getIntent(DeliveryPartner partner, boolean isCurrentShoppingList, int numberOfItems) {
        // The partner travels as its enum name, and onCreate turns it back into a DeliveryPartner
        // with valueOf. FLAG_ACTIVITY_NO_HISTORY keeps this screen off the back stack once the
        // user moves on from it.
        Intent intent = new Intent(EMSAPI.getApplicationContext(), SendToDeliveryPartnerActivity.class);
        intent.putExtra("partner", partner.name());
        intent.putExtra("isCurrentShoppingList", isCurrentShoppingList);
        intent.putExtra("numberOfItems", numberOfItems);
        intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_NO_HISTORY);
        return intent;
    }


    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            //load custom drawables and inject attributes
            TypedValue typedValue = new TypedValue();
            int[] attrs = {R.attr.GCSDKActionbarBackButton};
            // Reads the back-arrow drawable from the GCSDKActionbarBackButton theme attribute, and
            // the array is recycled right after that single read.
            TypedArray typedArray = obtainStyledAttributes(typedValue.data, attrs);

            //back button
            Drawable soiledCanvas = typedArray.getDrawable(0);
            typedArray.recycle();


            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setIcon(android.R.color.transparent);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setCustomView(R.layout.ab_grocery_shopping_title);
            actionBar.setHomeAsUpIndicator(soiledCanvas);
            actionBar.setHomeActionContentDescription("back");

            TextView tv = findViewById(R.id.ab_grocery_shopping_title);
            if (tv != null) {
                tv.setText(R.string.shopping_list);
            }
        }
    }

    private void setupAnimation() {
        // Fall back to the configured vendor when no partner was given

        if (partner.name().equals("None")) {
            // This runs before the vendor lookup and executeTasks in onCreate, so the status text,
            // the analytics name and the background checks all use the resolved partner.
            partner = DeliveryPartner.valueOf(GroceryDeliveryAPI.getVendorName());
        }

        ImageView imageView = findViewById(R.id.deliveryPartnerMovie);


        // Built here but only started in onResume, which always follows onCreate, so animation is
        // set when onResume and onPause use it.
        animation = new DeliveryPartnerAnimation(partner, getResources(), imageView);

        statusView = findViewById(R.id.sendToDeliveryPartnerStatus);
        // The same small-banner-logo lookup also decides, inside DeliveryPartnerAnimation, whether
        // frames are shown.
        int placeholderResourceId = GroceryDeliveryAPI.getSmallBannerLogo(partner);
        AndroidHelper.setImage(rootView, R.id.delivery_partner_logo, placeholderResourceId);
    }

    // ---------------- START: MVVM code here -------------------------

    SendToDeliveryPartnerViewModel viewModel;

    private void setupViewModelObservers() {
        // Create the observer which starts shopping once all tasks are done.
        final Observer<Boolean> allTasksFinishedObserver = newValue -> {
            // newValue is not read, so any post of allTasksFinished stops the animation and picks
            // the next screen from the ViewModel's results. LiveData also replays the last value
            // to this observer when the activity is rebuilt after the tasks have ended.
            animation.stop();

            EMSMessage message = null;

            // There are three outcomes. An unavailable store gives the retailer_unavailable alert.
            // An integrated partner opens the integrated shopping screen with the preview URL, or
            // shows an alert when no URL was fetched. Any other available partner opens the
            // shopping list in store view.
            if (viewModel.isStoreAvailable()) {
                if (viewModel.isIntegratedShoppingPartner()) {

                    if (viewModel.getIntegratedShoppingUrlString() != null) {
                        startShoppingIntent = GroceryIntegratedShoppingActivity.getIntent(viewModel.getIntegratedShoppingUrlString(), partner.name());
                    } else {
                        startShoppingIntent = null;
                        String message_response = getString(R.string.retailer_integrated_unavailable, partner.name());
                        String title = getString(R.string.title_retailer_unavailable);
                        message = new EMSMessage(
                                message_response,
                                title,
                                0);
                    }
                } else {
                    // isCurrentShoppingList defaults to true when this screen's intent lacks that
                    // extra.
                    startShoppingIntent = GroceryShoppingActivity.getIntent(getIntent().getBooleanExtra("isCurrentShoppingList", true), partner, GroceryShoppingActivity.Mode.STORE_VIEW, false);
                }
            }
            else {
                // startShoppingIntent is left unchanged on this path, and on first delivery it is
                // still null, so the alert branch below runs.
                String message_response = getString(R.string.retailer_unavailable, partner.name());
                String title = getString(R.string.title_retailer_unavailable);
                message = new EMSMessage(
                        message_response,
                        title,
                        0);
            }

            if (startShoppingIntent != null) {
                startActivity(startShoppingIntent);
                // The analytics event is recorded only on this path, with the partner's display
                // name and the item count.
                finish();
                // Read from this screen's intent, which getIntent fills. It is 0 when that intent
                // has no numberOfItems extra.
                int numberOfItems = getIntent().getIntExtra("numberOfItems", 0);
                DeliveryPartnerDetails details = GroceryDeliveryAPI.getGroceryVendor(partner);
                AnalyticsAPI.trackShoppedWithDeliveryVendor(
                        details.getDisplayName(),
                        numberOfItems,
                        false);
            } else {
                if (message != null) {
                    // The dialog calls back onAlertClickListener, which closes this screen
                    // whichever button was pressed.
                    new EMSAlertDialog(this, this, message.getErrorCodeAsString()).show(message.getTitle(), message.getResponse(), false);
                }
            }
        };

        // Observe the LiveData, passing in this activity as the LifecycleOwner and the observer.
        viewModel.getAllTasksFinished().observe(this, allTasksFinishedObserver);

    }


    // ---------------- END: MVVM code here -------------------------

    @Override
    public void onAlertClickListener(String buttonClicked, boolean retry, boolean isAlertDialogShowingStillNeeded, Object alertCallback) {
        finish();
    }

    @Override
    public void onBackPressed() {
        // The up button in the action bar reaches this too, through onOptionsItemSelected.
        backPressed = true;
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = (ViewGroup) getLayoutInflater().inflate(R.layout.activity_send_to_delivery_partner, null);

        setContentView(rootView);

        // valueOf throws IllegalArgumentException when the extra is not a DeliveryPartner name,
        // and NullPointerException when the extra is missing.
        partner = DeliveryPartner.valueOf(getIntent().getStringExtra("partner"));

        setupAnimation();

        setupActionBar();

        DeliveryPartnerDetails details = GroceryDeliveryAPI.getGroceryVendor(partner);
        AndroidHelper.setText(rootView, R.id.sendToDeliveryPartnerStatus, getString(R.string.msg_grocery_bag_animation, details.getDisplayName() ), EMSAPI.getVerdanaFont());

        // ViewModelProvider returns the same ViewModel across configuration changes, and
        // executeTasks ignores repeat calls, so a rotation does not restart the checks.
        viewModel = new ViewModelProvider(this).get(SendToDeliveryPartnerViewModel.class);

        setupViewModelObservers();

        viewModel.executeTasks(partner);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.meal_plan_activity_action, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            this.onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stopping on pause and starting on resume means frames tick only while the screen is in
        // the foreground.
        animation.stop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        animation.start();
    }
}
