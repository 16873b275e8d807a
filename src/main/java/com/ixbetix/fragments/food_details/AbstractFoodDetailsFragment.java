/*
 * Shows one food's details inside a host activity. The user can change its amount and units, rate
 * it, favorite it, pin it as recurring in its meal, refresh it within its meal, select it for
 * adding, share or report it, and attach a new photo. A FoodDetailsInterface read from the
 * fragment arguments supplies the food and, when present, its parent meal; each amount, unit or
 * selection change is written back as the host activity's result intent. A new photo goes from the
 * camera or gallery intent to the cropper, then to a background task that encodes the cropped PNG
 * as base64 and hands it to the food for upload, with every step routed by request code through
 * onActivityResult. Bus events are received only between onResume and onPause, and subclasses
 * supply the layout and the adapter for the details list.
 */
package com.ixbetix.fragments.food_details;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixbetix.R;
import com.ixbetix.activities.food_details.BasicFoodDetailsActivity;
import com.ixbetix.activities.food_details.RecipeDetailsActivity;
import com.ixbetix.activities.food_details.ReportFoodActivity;
import com.ixbetix.activities.recurring_food.AddRecurringFoodActivity;
import com.ixbetix.dialogs.CropOrDiscardDialog;
import com.ixbetix.dialogs.FoodAmountPickerDialog;
import com.ixbetix.dialogs.TimeoutLoadingDialogFragment;
import com.ixbetix.event_handlers.food_details.FoodDetailsInterface;
import com.ixbetix.events.DiscardImageEvent;
import com.ixbetix.events.FoodAmountChangedEvent;
import com.ixbetix.events.LaunchImageCropperEvent;
import com.ixbetix.events.NewImageDownloadedEvent;
import com.ixbetix.fragments.BaseFragment;
import com.ixbetix.helper_classes.GsonHelper;
import com.ixbetix.helper_classes.ModelEventHandler;
import com.ixbetix.models.ETMFavoriteFoodsList;
import com.ixbetix.models.ETMFoodObject;
import com.ixbetix.models.ETMMealObject;
import com.ixbetix.models.ETMRecurringFoodsList;
import com.ixbetix.models.ETMUserProfile;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.soundcloud.android.crop.Crop;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import pub.devrel.easypermissions.EasyPermissions;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.Subscribe;

/**
 * The layout returned by getLayoutId must contain the view ids looked up in onCreateView, because
 * the results are used without null checks; the add-food button and the button bar are only looked
 * up when their arguments ask for them.
 */
public abstract class AbstractFoodDetailsFragment extends BaseFragment implements EasyPermissions.PermissionCallbacks {

    /**
     * Deserialized from the arguments in onCreate; supplies the food, the parent meal, the food's
     * index in that meal and whether the amount may be edited.
     */
    protected FoodDetailsInterface mFoodDetailsHandler;

    /**
     * Protected for subclasses; in this class it is only initialised to 1.0, saved and restored.
     */
    protected double mServingsScale;

    protected abstract int getLayoutId();
    protected abstract void initializeAndAttachAdapter(RecyclerView recyclerView);

    private ImageView mFoodImage;
    private View mFoodImageContainer;

    /**
     * Cached from the handler in onCreate and replaced by the refreshed object after a successful
     * refresh; the favorite button reads the field directly, other code goes through
     * getFoodObject.
     */
    private ETMFoodObject mFoodObject;

    private TextView mServingAmountText;
    private Spinner mUnitsSpinner;
    private TextView mPriceEstimate;
    private Button mFavoriteButton;
    private Button mThumbsUpButton;
    private Button mThumbsDownButton;
    private Button mRecurButton;
    private Button mRefreshButton;
    private Button mAddFoodButton;

    /**
     * Becomes true after the first amount or unit change and is saved, so a recreated fragment can
     * set the amount and units result again in onCreate.
     */
    private boolean mAmountOrUnitsChanged;
    /**
     * Whether the food is selected for adding; a new instance starts from the "selected" argument
     * and each add-button click flips it.
     */
    private boolean mAddThisFood;

    /**
     * Absolute path of the camera output file made by createTemporaryImageFile; used as the
     * cropper source only when no gallery URI is held, and cleared when the file is deleted.
     */
    private String mTemporaryImagePath;
    /**
     * URI returned by the gallery picker; when non-null it takes precedence over the camera file
     * as the cropper source.
     */
    private Uri mGalleryImageUri;

    /**
     * Set when the cropper returns without success and consumed in onResume, which shows the
     * crop-or-discard dialog once and clears it.
     */
    private boolean mShouldShowCropOrDiscardDialog;

    /**
     * The parent fragment when it implements RefreshFoodFromDetails, otherwise null; cleared in
     * onDetach so a refresh callback arriving later does not reach a detached parent.
     */
    private RefreshFoodFromDetails mRefreshFoodFromDetailsListener;

    //Used to communicate changes to parent fragments
    public interface RefreshFoodFromDetails{
        /**
         * Receives the handler's food index after the food at that index in the parent meal was
         * refreshed.
         */
        void onFoodRefresh(int index);
    }

    /**
     * Chooses the recipe details activity when the handler's food is a recipe and the basic
     * details activity otherwise, and passes the handler as a serializable extra under the key
     * that onCreate later reads from the arguments.
     */
    public static Intent createIntent(Context packageContext, final FoodDetailsInterface eventHandler) {

        Class classType;

        if (eventHandler.getFoodObject().food.isRecipe()) {
            classType = RecipeDetailsActivity.class;
        } else {
            classType = BasicFoodDetailsActivity.class;
        }

        Intent startIntent = new Intent(packageContext, classType);

        startIntent.putExtra("foodDetailsEventHandler", eventHandler);

        return startIntent;

    }

    protected boolean isFromAMeal(){
        return mFoodDetailsHandler.getParentMealObject() != null;
    }

    /**
     * Returns the parent meal type's familyScale, or 1 when there is no parent meal, which leaves
     * any amount it multiplies unchanged.
     */
    protected int getFamilyScale(){
        if (isFromAMeal()) {
            return mFoodDetailsHandler.getParentMealObject().mealType.familyScale;
        } else {
            return 1;
        }
    }

    protected ETMFoodObject getFoodObject(){
        return mFoodObject;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        // Requires an arguments bundle holding the handler under the same key that createIntent
        // writes.
        mFoodDetailsHandler = (FoodDetailsInterface) getArguments().getSerializable("foodDetailsEventHandler");

        mFoodObject = mFoodDetailsHandler.getFoodObject();

        // Without a food there is nothing to show: the host activity is finished and onCreateView
        // returns null, and the rest of onCreate is skipped, so the state fields keep their
        // defaults.
        if (mFoodObject == null) {
            FirebaseCrashlytics.getInstance().recordException(new Exception("Null food object in onCreate in " + AbstractFoodDetailsFragment.this.getClass().getSimpleName()));
            getActivity().finish();
        } else {

            //check if hosted in a RefreshFoodFromDetails fragment
            if (getParentFragment() instanceof RefreshFoodFromDetails) {
                mRefreshFoodFromDetailsListener = (RefreshFoodFromDetails)getParentFragment();
            } else if (isFromAMeal()) {
                //warn if no listener for this arg in a meal
                FirebaseCrashlytics.getInstance().log("Parent of AbstractFoodDetailsFragment not instance of RefreshFoodFromDetails");
            }

            // Each setResult call replaces the previous one. When the amount changed, the
            // amount/units result is set first and the addFood result replaces it only when the
            // food is selected for adding, as in foodAmountChanged.
            if (savedInstanceState != null) {
                //restore saved state
                mServingsScale = savedInstanceState.getDouble("servingScale", 1.0);

                // The image source survives recreation, so a crop started before the fragment was
                // rebuilt can still find its image.
                mGalleryImageUri = (Uri) savedInstanceState.getParcelable("galleryUri");
                mTemporaryImagePath = savedInstanceState.getString("tempPath");

                mAmountOrUnitsChanged = savedInstanceState.getBoolean("changed", false);
                mAddThisFood = savedInstanceState.getBoolean("adding", false);

                if (mAmountOrUnitsChanged) {
                    setAmountAndUnitsResult();
                }

                // Example: changed=false always sets the add-food result, carrying selected=false
                // when the food is not being added; changed=true and adding=false leave only the
                // amount and units result.
                if (mAddThisFood || !mAmountOrUnitsChanged) {
                    setAddFoodResult();
                }

            } else {
                mServingsScale = 1.0;
                // A fresh instance takes its initial selection from the "selected" argument, the
                // same key setAddFoodResult writes back.
                mAddThisFood = getArguments().getBoolean("selected", false);
            }

        }

    }

    @Override
    public void onDetach() {

        mRefreshFoodFromDetailsListener = null;

        super.onDetach();
    }



    @Override
    public void onResume() {

        super.onResume();

        // The cropper's result only sets the flag in onActivityResult; the dialog is shown here
        // once the fragment is resumed, and the flag is cleared so it appears a single time.
        if (mShouldShowCropOrDiscardDialog) {
            FirebaseCrashlytics.getInstance().log("Showing crop or discard dialog onResume");
            CropOrDiscardDialog dialog = new CropOrDiscardDialog();
            dialog.show(getFragmentManager(), "cropOrDiscard");
            mShouldShowCropOrDiscardDialog = false;
        }

        // Bus events reach this fragment only while it is resumed; the matching unregister is in
        // onPause.
        org.greenrobot.eventbus.EventBus.getDefault().register(this);
    }

    @Override
    public void onPause() {

        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);

        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // EasyPermissions turns the raw result into calls to onPermissionsGranted or
        // onPermissionsDenied on this fragment.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        //Register the menu for this fragment
        inflater.inflate(R.menu.menu_food_details, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handle item selection
        switch (item.getItemId()) {
            case R.id.shareFood:
                shareFood();
                return true;
            case R.id.reportFood:
                reportFood();
                return true;
            // The up arrow behaves like the back button of the host activity.
            case android.R.id.home:
                getActivity().onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        // Matches onCreate's null-food path, where the host activity is already finishing.
        if (mFoodObject == null) {
            return null;
        }

        final View view = inflater.inflate(getLayoutId(), container, false);

        mFoodImage = (ImageView) view.findViewById(R.id.detailFoodImage);

        mFoodImageContainer = view.findViewById(R.id.detailFoodImageContainer);

        NestedScrollView scrollView = (NestedScrollView)view.findViewById(R.id.nestedScrollView);
        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // parallax: move the image at half the scroll speed
                mFoodImageContainer.setTranslationY(scrollY * 0.5f);
            }
        });

        mServingAmountText = (TextView) view.findViewById(R.id.servingAmountText);
        mServingAmountText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is shown only while resumed, so no fragment transaction is committed
                // after the state has been saved; the picker also receives whether the amount is
                // editable.
                if (isResumed()) {
                    FoodAmountPickerDialog pickerDialog = FoodAmountPickerDialog.newInstance(getFoodObject(), mFoodDetailsHandler.foodAmountEditable());
                    pickerDialog.show(getFragmentManager(), "foodAmount");
                }
            }
        });

        //set up the decrease button
        ImageButton decreaseServingSizeButton = (ImageButton) view.findViewById(R.id.servingSizeDecreaseButton);
        decreaseServingSizeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps down by 0.5 and clamps at zero: an amount of 0.3 gives max(-0.2, 0) = 0.
                double newValue = Math.max(getFoodObject().getAmount() - 0.5, 0);

                getFoodObject().setUnitAmount(newValue);

                foodAmountChanged();
            }
        });

        //set up the increase button
        ImageButton increaseServingSizeButton = (ImageButton) view.findViewById(R.id.servingSizeIncreaseButton);
        increaseServingSizeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps up by 0.5 with no upper bound: 1.5 becomes 2.0.
                double newValue = getFoodObject().getAmount() + 0.5;

                getFoodObject().setUnitAmount(newValue);

                foodAmountChanged();
            }
        });

        // INVISIBLE rather than GONE keeps the row's spacing; the amount text stays clickable and
        // opens the picker with editable false.
        if (mFoodDetailsHandler.foodAmountEditable()) {
            mServingAmountText.setTextColor(androidx.core.content.ContextCompat.getColor(getContext(), R.color.textColorPrimary));
            increaseServingSizeButton.setVisibility(View.VISIBLE);
            decreaseServingSizeButton.setVisibility(View.VISIBLE);
        } else {
            mServingAmountText.setTextColor(androidx.core.content.ContextCompat.getColor(getContext(), R.color.textColorTertiary));
            increaseServingSizeButton.setVisibility(View.INVISIBLE);
            decreaseServingSizeButton.setVisibility(View.INVISIBLE);
        }

        //setting for custom units
        mUnitsSpinner = (Spinner) view.findViewById(R.id.servingSizeUnitsSpinner);

        //get the choices
        List<String> unitOptions = getFoodObject().food.availableUnitDescriptions();

        // Spinner positions are used directly as the food's unit index, both in setSelection and
        // in changeIndexAndUpdateAmount, so the descriptions must be in unit-index order.
        ArrayAdapter<String> unitsAdapter = new ArrayAdapter<String>(getActivity(), R.layout.view_smaller_text_spinner_dropdown_item, unitOptions);
        mUnitsSpinner.setAdapter(unitsAdapter);

        mUnitsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // setSelection in renderChangeableViewsOfAbstractDetails can fire this listener;
                // returning when the position already equals the unit index stops such selections
                // made in code from being reported as user changes.
                if (position == getFoodObject().getUnitIndex()) {
                    return; //no change
                }

                getFoodObject().changeIndexAndUpdateAmount(position);

                foodAmountChanged();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.detailsRecyclerView);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The list scrolls as part of the NestedScrollView, whose scroll offset also drives the
        // image parallax.
        recyclerView.setNestedScrollingEnabled(false);

        initializeAndAttachAdapter(recyclerView);

        // A food shown inside a meal leaves the action bar untouched; otherwise the bar is set up
        // for this food.
        if (!isFromAMeal()) {
            FoodDetailsActionBarHandler.configureActionBar((androidx.appcompat.app.AppCompatActivity) getActivity(), getFoodObject());
        }

        initFavoriteButton(view);
        initThumbsUpButton(view);
        initThumbsDownButton(view);

        // Thumb icons are drawn once here from the stored rating and redrawn after each rating
        // click.
        updateThumbsIcons();

        //set up action buttons
        mRefreshButton = (Button) view.findViewById(R.id.foodDetailRefreshButton);
        mRecurButton = (Button) view.findViewById(R.id.foodDetailRecurButton);

        // Three modes: a meal food gets working refresh and recur buttons, an add-food screen
        // hides them and shows the add button, and any other screen keeps their space but hides
        // them.
        if (isFromAMeal()) {
            addRefreshButtonListener();
            addRecurButtonListener();
            updateRecurringIcon();
        } else if (getArguments().getBoolean("showAddFood", false)) {

            mRefreshButton.setVisibility(View.GONE);
            mRecurButton.setVisibility(View.GONE);

            mAddFoodButton = (Button) view.findViewById(R.id.foodDetailAddFoodButton);
            mAddFoodButton.setVisibility(View.VISIBLE);

            addAddFoodButtonListener();
            toggleAddButtonAppearance();
        } else {
            mRefreshButton.setVisibility(View.INVISIBLE);
            mRecurButton.setVisibility(View.INVISIBLE);
        }

        // Profile switches are checked after the mode is chosen and remove buttons with GONE
        // whatever the mode set.
        if (!ETMUserProfile.getSharedProfile().getAllowFoodRefresh()) {
            mRefreshButton.setVisibility(View.GONE);
        }

        if (!ETMUserProfile.getSharedProfile().getAllowLessUsedFeatures()) {
            mRecurButton.setVisibility(View.GONE);
        }

        // mAddFoodButton is only looked up in the showAddFood branch, so it is null in every other
        // mode.
        if (!ETMUserProfile.getSharedProfile().getAllowAddDelete() && mAddFoodButton != null) {
            mAddFoodButton.setVisibility(View.GONE);
        }

        if (getArguments().getBoolean("hideBlockFavorite", false)) {
            // Hides the whole button bar, favorite and thumbs included.
            view.findViewById(R.id.detailsButtonBar).setVisibility(View.GONE);
        }

        mPriceEstimate = (TextView)view.findViewById(R.id.basicFoodPriceEstimate);

        downloadImage();

        initAddImageButton(view);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // all views have been initialized above, so update their displays
        renderChangeableViewsOfAbstractDetails();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);

        // Keys match the restore in onCreate; the camera path and gallery URI are kept so a crop
        // in progress can continue after recreation.
        outState.putDouble("servingScale", mServingsScale);
        outState.putParcelable("galleryUri", mGalleryImageUri);
        outState.putString("tempPath", mTemporaryImagePath);
        outState.putBoolean("changed", mAmountOrUnitsChanged);
        outState.putBoolean("adding", mAddThisFood);

    }


    /**
     * Re-renders the amount text, unit selection and price after each amount or unit change.
     */
    protected void updateDisplay() {

        //Refresh the TextView displaying the number of servings and number of units
        renderChangeableViewsOfAbstractDetails();
    }

    private void renderChangeableViewsOfAbstractDetails(){
        mServingAmountText.setText(getFoodObject().formatAmount());
        mUnitsSpinner.setSelection(getFoodObject().getUnitIndex());

        // A food without a price shows the unavailable text instead of an estimate.
        if (getFoodObject().food.getPrice() != null) {
            getPriceEstimateText();

            mPriceEstimate.setText(getPriceEstimateText());
        } else {
            mPriceEstimate.setText(R.string.unavailable);
        }
    }


    //subclasses should override this SPARINGLY and keep it simple
    protected String getPriceEstimateText(){
        // Formats calculatePriceEstimate into the priceEstimateAmount string; it is only called
        // when the food has a price.
        return getString(R.string.priceEstimateAmount, getFoodObject().calculatePriceEstimate());
    }

    /**
     * The display and the handler are updated first, then the amount and units result is set; when
     * the food is selected, the add-food result is set afterwards so it is the one returned.
     */
    private void foodAmountChanged() {
        updateDisplay();
        mFoodDetailsHandler.foodAmountChanged();

        mAmountOrUnitsChanged = true;
        setAmountAndUnitsResult();

        if (mAddThisFood) {
            setAddFoodResult();
        }

    }

    //set the intent to be sent back to the activity that started this one
    private void setAmountAndUnitsResult() {
        Intent result = new Intent();

        // The caller receives the new amount and the unit index as two separate extras.
        result.putExtra("foodAmountChanged", getFoodObject().getAmount());
        result.putExtra("foodUnitsChanged", getFoodObject().getUnitIndex());

        getActivity().setResult(Activity.RESULT_OK, result);
    }

    private void setAddFoodResult() {
        Intent result = new Intent();

        // The whole food object is returned, carrying its current amount and unit with the
        // selection flag.
        result.putExtra("addFood", getFoodObject());
        result.putExtra("selected", mAddThisFood);

        getActivity().setResult(Activity.RESULT_OK, result);
    }

    private void addAddFoodButtonListener() {

        mAddFoodButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click flips the selection and rewrites the result, so deselecting returns
                // selected=false instead of leaving an earlier selected result in place.
                mAddThisFood = !mAddThisFood;

                setAddFoodResult();
                toggleAddButtonAppearance();
            }
        });

    }

    private void addRecurButtonListener() {

        mRecurButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The recur button only has a listener in the meal mode; this guard also covers a
                // missing parent meal.
                if (!isFromAMeal()) {
                    return;
                }

                Intent startRecurringFoodActivity = new Intent(getContext(), AddRecurringFoodActivity.class);

                startRecurringFoodActivity.putExtra("foodObject", getFoodObject());

                ETMMealObject cachedMealObject = mFoodDetailsHandler.getParentMealObject();

                // Without a meal type resourceUri the activity is still started, only without that
                // extra, after the meal and meal type are logged and recorded as JSON.
                if (cachedMealObject.mealType.resourceUri != null){
                    startRecurringFoodActivity.putExtra("mealTypeResourceUri", cachedMealObject.mealType.resourceUri);
                } else {
                    String mealObjectString = GsonHelper.getGson().toJson(cachedMealObject);
                    String mealTypeString = GsonHelper.getGson().toJson(cachedMealObject.mealType);

                    String message = "food is from meal, but mealType resourceUri is null " + getFoodObject().getFoodName() + "\n"
                            + "mealObject: " + mealObjectString + "\n"
                            + "mealType: " + mealTypeString;

                    FirebaseCrashlytics.getInstance().log(message);
                    FirebaseCrashlytics.getInstance().recordException(new Exception(message));
                }

                // Request code 116 returns to onActivityResult, which redraws the pin icon
                // whatever the result code.
                startActivityForResult(startRecurringFoodActivity, 116);
            }
        });

    }

    private void addRefreshButtonListener() {
        mRefreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final TimeoutLoadingDialogFragment timeoutSpinner = TimeoutLoadingDialogFragment.newInstance();

                // The spinner stays up until one of the callbacks below dismisses it.
                showSpinner(timeoutSpinner);

                ETMMealObject parentMealObject = mFoodDetailsHandler.getParentMealObject();

                int foodIndex = mFoodDetailsHandler.getFoodIndex();

                // Asks the parent meal to refresh the food at the handler's index; the callback
                // either reports failure or delivers the new food object.
                parentMealObject.refreshFoodAtIndex(foodIndex, new ETMMealObject.FoodRefreshCallback() {
                    @Override
                    public void foodRefreshFailed(String reason) {
                        // A failure reason from the meal is shown as is; without one, the generic
                        // refresh-failure text is used.
                        if (reason != null) {
                            Toast.makeText(getContext(), reason, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getContext(), R.string.foodRefreshFail, Toast.LENGTH_SHORT).show();
                        }

                        dismissSpinner();
                    }

                    @Override
                    public void foodWasRefreshed(ETMFoodObject newFoodObject) {
                        // Only the field is replaced here; this class does not re-render its
                        // views, and the parent listener is notified instead.
                        mFoodObject = newFoodObject;
                        handlePostRefreshActions();
                    }
                });
            }
        });
    }

    private void handlePostRefreshActions() {
        // Success dismisses with dismissSpinnerWithoutUnlocking, whereas the failure path uses
        // dismissSpinner.
        dismissSpinnerWithoutUnlocking();

        if (mRefreshFoodFromDetailsListener != null) {
            mRefreshFoodFromDetailsListener.onFoodRefresh(mFoodDetailsHandler.getFoodIndex());
        }
    }

    private void initFavoriteButton(View view) {

        mFavoriteButton = (Button)view.findViewById(R.id.foodDetailFavoriteButton);
        mFavoriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //perform toggle
                mFoodObject.food.isFavorite = !(mFoodObject.food.isFavorite);

                //Trigger the custom event so everyone uses the new value.
                ModelEventHandler.triggerCustomEvent("0_" + mFoodObject.food.pk, mFoodObject.food.isFavorite);

                // The favorites list is updated from the same food object after its flag has been
                // flipped and the event fired.
                ETMFavoriteFoodsList.toggleFavorite(mFoodObject.food);

                updateFavoriteIcon();
            }
        });

        // Draws the initial star from the food's current favorite flag.
        updateFavoriteIcon();

    }

    private void initThumbsUpButton(View view) {
        mThumbsUpButton = (Button)view.findViewById(R.id.foodDetailThumbsUpButton);
        mThumbsUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // 2 = liked
                updateFoodRating(2);
            }
        });
    }

    private void initThumbsDownButton(View view) {
        mThumbsDownButton = (Button)view.findViewById(R.id.foodDetailThumbsDownButton);
        mThumbsDownButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // 1 = disliked
                updateFoodRating(1);
            }
        });
    }

    private void updateFavoriteIcon(){

        int drawableId;

        // Filled orange star for a favorite, grey otherwise.
        if (getFoodObject().food.isFavorite) {
            drawableId = R.drawable.orange_star_filled_24;
        } else {
            drawableId = R.drawable.grey_star_24;
        }

        mFavoriteButton.setCompoundDrawablesWithIntrinsicBounds(0, drawableId, 0, 0);
    }

    private void updateRecurringIcon() {

        int drawableId;

        // The pin icon is only drawn for a meal food, since isRecurring reads the parent meal's
        // type.
        if (isFromAMeal()) {

            if (isRecurring()) {
                drawableId = R.drawable.orange_pin_24;
            } else {
                drawableId = R.drawable.grey_pin_24;
            }

            mRecurButton.setCompoundDrawablesWithIntrinsicBounds(0, drawableId, 0, 0);
        }


    }

    private boolean isRecurring() {
        // Recurrence is looked up by both the food's pk and the parent meal type's resourceUri.
        return ETMRecurringFoodsList.isRecurring(getFoodObject().food.pk, mFoodDetailsHandler.getParentMealObject().mealType.resourceUri);
    }

    private void updateFoodRating(int rating) {

        // The rating is stored on the food model and only the icons are redrawn; clicking the same
        // thumb again stores the same value, so this method never clears a rating.
        getFoodObject().food.setFoodRating(rating);

        updateThumbsIcons();

    }

    private void toggleAddButtonAppearance(){

        // Selected shows green text with a checkmark; unselected shows orange text with a plus
        // sign.
        if (mAddThisFood) {
            mAddFoodButton.setText(R.string.selected);
            mAddFoodButton.setTextColor(androidx.core.content.ContextCompat.getColor(getContext(), R.color.eatenMeal));
            mAddFoodButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.green_checkmark_24, 0);
        } else {
            mAddFoodButton.setText(R.string.add);
            int color = androidx.core.content.ContextCompat.getColor(getContext(), R.color.orangeHeaderColor);
            mAddFoodButton.setTextColor(color);
            mAddFoodButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.orange_plus_24, 0);
        }


    }

    private void updateThumbsIcons(){

        int thumbsUpDrawableId;
        int thumbsDownDrawableId;

        // A missing rating and any value other than 1 or 2 leave both thumbs grey.
        if (getFoodObject().food.foodRating != null) {

            switch (getFoodObject().food.foodRating.rating) {
                case 2: // liked
                    thumbsUpDrawableId = R.drawable.green_thumbs_up_24;
                    thumbsDownDrawableId = R.drawable.grey_thumbs_down_24;
                    break;
                case 1: // disliked
                    thumbsUpDrawableId = R.drawable.grey_thumbs_up_24;
                    thumbsDownDrawableId = R.drawable.red_thumbs_down_24;
                    break;
                default:
                    thumbsUpDrawableId = R.drawable.grey_thumbs_up_24;
                    thumbsDownDrawableId = R.drawable.grey_thumbs_down_24;
            }
        } else {
            thumbsUpDrawableId = R.drawable.grey_thumbs_up_24;
            thumbsDownDrawableId = R.drawable.grey_thumbs_down_24;
        }

        mThumbsDownButton.setCompoundDrawablesWithIntrinsicBounds(0, thumbsDownDrawableId, 0, 0);
        mThumbsUpButton.setCompoundDrawablesWithIntrinsicBounds(0, thumbsUpDrawableId, 0, 0);
    }

    private void shareFood() {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        // Shares the food's URL as plain text; the chooser title names the food as a food or a
        // recipe.
        sendIntent.putExtra(Intent.EXTRA_TEXT, getFoodObject().food.getFoodUrl());
        sendIntent.setType("text/plain");
        startActivity(Intent.createChooser(sendIntent, getString(R.string.shareIntentTitle, getFoodObject().food.foodOrRecipeStringForUser(getContext()))));
    }

    private void reportFood() {

        Intent startReportFoodActivity = new Intent(getContext(), ReportFoodActivity.class);

        // Passes the food model, not the wrapper with amount and unit, to the report screen.
        startReportFoodActivity.putExtra("food", getFoodObject().food);

        startActivity(startReportFoodActivity);
    }

    private String getUnprocessedImageFilePath() {
        return mTemporaryImagePath;
    }

    private Uri getUnprocessedImageUri() {

        // A gallery URI wins; otherwise the camera file is used, and null is returned when that
        // file no longer exists so launchCropper can show an error.
        if (mGalleryImageUri != null) {
            return mGalleryImageUri;
        }

        File imageFile = new File(getUnprocessedImageFilePath());

        if (imageFile.exists()) {
            return Uri.fromFile(imageFile);
        } else {
            FirebaseCrashlytics.getInstance().log("Unprocessed image doesn't exist");
            return null;
        }
    }

    private Uri getCroppedImageUri() {

        return Uri.fromFile(new File(getActivity().getFilesDir() + getFoodObject().food.slug + "_Cropped.png"));
        //Real name doesn't matter since it will be encoded to base64
    }

    private boolean hasCamera(){
        // True when the device has any camera, front or back.
        return getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
    }

    private void downloadImage() {

        FirebaseCrashlytics.getInstance().log("Loading food image " + getFoodObject().food.getImage());

        // A fixed placeholder image URL is replaced by the bundled placeholder drawable, shown
        // whole with FIT_CENTER instead of loading it from the network.
        if (getFoodObject().food.getImage().equals("https://images.foodplanner.example/images/app_recipe_image_placeholder.jpg")) {

            mFoodImage.setScaleType(ImageView.ScaleType.FIT_CENTER);

            RequestCreator creator = Picasso.with(getContext()).load(R.drawable.app_recipe_image_placeholder);

            creator.placeholder(R.drawable.app_recipe_image_placeholder);

            creator.into(mFoodImage);

        } else {

            // Other images load from their URL, fitted to the view and center-cropped.
            RequestCreator creator = Picasso.with(getContext()).load(getFoodObject().food.getImage());
            creator.placeholder(R.drawable.blank_transparent_food_image_placeholder); //only holds during load
            creator.fit();
            creator.centerCrop();
            creator.into(mFoodImage);
        }
    }

    private void initAddImageButton(View view) {

        View addImageButton = view.findViewById(R.id.foodDetailAddImage);

        addImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                FirebaseCrashlytics.getInstance().log("Clicked add image button");

                final String takePicture = "Take a picture";
                final String fromGallery = "Add from gallery";
                String cancel = getString(R.string.cancel);

                // Item positions drive the switch below: 0 is gallery and 1 is camera; 2, cancel,
                // has no case, so choosing it only closes the dialog.
                final String options[] = {fromGallery, takePicture, cancel};

                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getContext());

                builder.setTitle("Add an image");
                builder.setItems(options, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                        switch(i) {
                            case 0:
                                selectedAddImageFromGallery();
                                break;
                            case 1:
                                selectedAddImageFromCamera();
                                break;
                        }

                    }
                });

                androidx.appcompat.app.AlertDialog dialog = builder.create();

                dialog.show();
            }
        });

    }

    private void selectedAddImageFromCamera() {

        FirebaseCrashlytics.getInstance().log("Clicked add image from camera");

        Context c = getContext();

        if (c != null) {

            if (hasCamera()) {

                // With the permission the camera starts at once; otherwise the request uses code
                // 13, and a grant resumes in onPermissionsGranted.
                if (EasyPermissions.hasPermissions(c, "android.permission.CAMERA")) {

                    launchCameraIntent();

                } else {
                    EasyPermissions.requestPermissions(this, getString(R.string.permissionsPictureRationale), 13, "android.permission.CAMERA");
                }

            } else {
                FirebaseCrashlytics.getInstance().log("No camera found");
                Toast.makeText(getContext(), R.string.noCameraFoundError, Toast.LENGTH_SHORT).show();
            }

        } else {
            // No context means the fragment is detached, so nothing is launched and the case is
            // only recorded.
            FirebaseCrashlytics.getInstance().recordException(new Exception("getContext() returned null"));
        }

    }

    private void selectedAddImageFromGallery() {
        FirebaseCrashlytics.getInstance().log("Clicked add image from gallery");

        Context c = getContext();

        if (c != null) {
            //getting the image
            if (EasyPermissions.hasPermissions(c, "android.permission.READ_EXTERNAL_STORAGE")) {
                startGalleryIntent();
            } else {
                // Code 15 sends a grant back to startGalleryIntent through onPermissionsGranted.
                EasyPermissions.requestPermissions(this, getString(R.string.permissionsGalleryRationale), 15, "android.permission.READ_EXTERNAL_STORAGE");
            }

        } else {
            FirebaseCrashlytics.getInstance().recordException(new Exception("getContext() returned null"));
        }

    }

    //camera permission
    private void launchCameraIntent() {

        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(getContext().getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                // createTemporaryImageFile also stores the path in mTemporaryImagePath, which the
                // cropper later reads; on failure a toast is shown and nothing is launched.
                photoFile = createTemporaryImageFile();
            } catch (IOException ex) {
                FirebaseCrashlytics.getInstance().recordException(ex);

                Toast.makeText(getContext(), R.string.errorLaunchingCamera, Toast.LENGTH_LONG).show();

                return;
            }

            // Continue only if the File was successfully created
            if (photoFile != null) {
                // The camera app gets a FileProvider content URI for the file, and the authority
                // must match the provider the app declares; EXTRA_OUTPUT makes the camera write
                // the full image into that file.
                Uri photoURI = FileProvider.getUriForFile(getContext(), "com.ixbetix.fileprovider", photoFile);

                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                // Request code 117 brings the capture back to onActivityResult, which starts the
                // cropper on success.
                startActivityForResult(takePictureIntent, 117);
            }
        } else {
            Toast.makeText(getContext(), R.string.errorLaunchingCamera, Toast.LENGTH_LONG).show();
        }

    }

    //gallery permission
    private void startGalleryIntent() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");

        // Always show the chooser (if there are multiple options available)
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), 121);
    }

    private File createTemporaryImageFile() throws IOException {
        // Creates a uniquely named file, prefixed with the food slug, in the app's external
        // pictures directory; File.createTempFile requires a prefix of at least three characters.
        File imageFile = File.createTempFile(getFoodObject().food.slug, ".png", getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES));
        mTemporaryImagePath = imageFile.getAbsolutePath();
        return imageFile;
    }

    private void launchCropper() {
        // Uses the gallery URI if held, else the camera file; null means the source is gone.
        Uri imageUri = getUnprocessedImageUri();

        if (imageUri != null) {

            FirebaseCrashlytics.getInstance().log("Launching Cropper");

            // The cropper writes into getCroppedImageUri; the 1200 by 900 limit has the same 4:3
            // ratio as the aspect, and the result returns under code 118.
            Crop cropIntent = Crop.of(imageUri, getCroppedImageUri());
            cropIntent.withMaxSize(1200, 900);
            cropIntent.withAspect(4, 3);
            cropIntent.start(getActivity(), this, 118);
        } else {
            FirebaseCrashlytics.getInstance().recordException(new Exception("Error accessing photo."));

            Toast.makeText(getContext(), R.string.errorAccessingPhoto, Toast.LENGTH_LONG).show();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(NewImageDownloadedEvent event) {

        // The event's id is compared with this food's pk; a match also dismisses the spinner shown
        // before the cropped image was encoded.
        if (event.getFoodInfoId() == getFoodObject().food.pk.intValue()) {

            dismissSpinner();

            FirebaseCrashlytics.getInstance().log("Consuming NewImageDownloadedEvent");

            downloadImage();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LaunchImageCropperEvent event) {
        // Only the fragment whose user-visible hint is set acts, so when several details fragments
        // are subscribed at once a single event does not start several croppers.
        if (getUserVisibleHint()) {
            FirebaseCrashlytics.getInstance().log("onEvent: launch cropper");
            launchCropper();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DiscardImageEvent event){
        // Same visibility check as the cropper event, so only the visible fragment discards its
        // pending image.
        if (getUserVisibleHint()) {
            FirebaseCrashlytics.getInstance().log("onEvent: discard image");
            deleteUnprocessedImage();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FoodAmountChangedEvent event) {

        // An event with a null pk applies to every subscribed fragment; otherwise only the
        // fragment whose food object pk matches reacts.
        if (event.getPk() == null || event.getPk().equals(getFoodObject().pk)) {
            foodAmountChanged();
        }
    }

    /**
     * Runs on a background thread after a successful crop: it reads the cropped file, re-encodes
     * it as PNG, builds a base64 data URI, deletes the file and passes the string to the food's
     * upload method.
     */
    private class EncodeCroppedPictureTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            File imageFile = new File(getCroppedImageUri().getPath());

            // A missing cropped file leaves the task with nothing to do.
            if (imageFile.exists()) {
                Bitmap bitmap = BitmapFactory.decodeFile(imageFile.getPath());

                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // PNG is lossless, so the quality argument of 100 does not change the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);

                // NO_WRAP keeps the base64 text free of line breaks inside the data URI.
                String imageString = "data:image/png;base64," + Base64.encodeToString(stream.toByteArray(), Base64.NO_WRAP);

                FirebaseCrashlytics.getInstance().log("Encoded image; deleted image: " + imageFile.delete());

                getFoodObject().food.uploadBase64Picture(imageString);
            }

            return null;
        }
    }

    private void deleteUnprocessedImage() {
        // The gallery image is not a file this fragment created, so only the reference is dropped;
        // a camera image is the fragment's own file and is deleted.
        if (mGalleryImageUri != null) {
            //do nothing; we're just holding onto the gallery uri
            mGalleryImageUri = null;
            FirebaseCrashlytics.getInstance().log("Removed image uri reference");
        } else {
            //delete the unprocessed file
            File unprocessedFile = new File(getUnprocessedImageFilePath());
            FirebaseCrashlytics.getInstance().log("Deleted unprocessed image: " + unprocessedFile.delete());
            mTemporaryImagePath = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch(requestCode) {
            case 117:
                FirebaseCrashlytics.getInstance().log("Returned with take a picture code");

                // A cancelled capture goes no further.
                if (Activity.RESULT_OK == resultCode) {
                    FirebaseCrashlytics.getInstance().log("About to launch cropper");
                    launchCropper();
                }
                break;
            case 118:
                FirebaseCrashlytics.getInstance().log("Back from cropper");
                if (Activity.RESULT_OK == resultCode) {

                    FirebaseCrashlytics.getInstance().log("Image successfully cropped; proceeding to encoding.");

                    // The source image is removed only after a successful crop; the spinner then
                    // stays up until the matching NewImageDownloadedEvent arrives.
                    deleteUnprocessedImage();

                    final TimeoutLoadingDialogFragment spinner = TimeoutLoadingDialogFragment.newInstance();

                    showSpinner(spinner);

                    new EncodeCroppedPictureTask().execute();

                } else {

                    //the image isn't deleted until it has been successfully processed;
                    //it will be displayed again, and then it will be up to the user to crop or discard it
                    mShouldShowCropOrDiscardDialog = true;
                }
                break;
            case 116:

                FirebaseCrashlytics.getInstance().log("Back from add recurring food");

                // Redrawn whatever the result code, since the recurring screen may have changed
                // the pin state.
                updateRecurringIcon();

                break;
            case 121:
                FirebaseCrashlytics.getInstance().log("Returned with add image from gallery code");

                if (Activity.RESULT_OK == resultCode) {

                    // A result without a data URI is ignored, and no crop starts.
                    if (data != null && data.getData() != null) {
                        mGalleryImageUri = data.getData();
                        launchCropper();
                    }
                }

                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

        // Code 13 belongs to the camera request and 15 to the gallery request, so each grant
        // resumes the action that asked for it.
        if (requestCode == 13) { //camera
            FirebaseCrashlytics.getInstance().log("Gave camera permission");
            launchCameraIntent();
        } else if (requestCode == 15) { //read external storage
            FirebaseCrashlytics.getInstance().log("Gave read external storage permission");
            startGalleryIntent();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {

        // EasyPermissions shows a dialog pointing to the settings only when the permission was
        // permanently denied; the listener paired with the cancel button shows a toast.
        if (requestCode == 13) { //camera

            FirebaseCrashlytics.getInstance().log("Denied camera permission");

            //they denied rationale --> never ask again
            EasyPermissions.checkDeniedPermissionsNeverAskAgain(this, getString(R.string.permissionsPictureNeverAskAgainMessage), R.string.settings, R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Toast.makeText(getContext(), R.string.permissionsPictureNeverAskAgainToast, Toast.LENGTH_LONG).show();
                }
            }, perms);


        } else if (requestCode == 15) { //read external storage
            FirebaseCrashlytics.getInstance().log("Denied read external storage permission");

            // The gallery denial follows the same pattern as the camera one, with its own message
            // and toast.
            EasyPermissions.checkDeniedPermissionsNeverAskAgain(this, getString(R.string.permissionsGalleryNeverAskAgainMessage), R.string.settings, R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Toast.makeText(getContext(), R.string.permissionsGalleryNeverAskAgainToast, Toast.LENGTH_LONG).show();
                }
            }, perms);

        }
    }
}
