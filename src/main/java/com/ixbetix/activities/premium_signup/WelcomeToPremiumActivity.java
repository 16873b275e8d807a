package com.ixbetix.activities.premium_signup;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixbetix.AppConstants;
import com.ixbetix.AppHelpers;
import com.ixbetix.R;
import com.ixbetix.activities.MainTabActivity;
import com.ixbetix.events.FinishedWeeklyGeneratorEvent;
import com.ixbetix.events.WeeklyGeneratorProgressEvent;
import com.ixbetix.helper_classes.BaseActivity;

import java.util.Random;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.Subscribe;

import pl.droidsonroids.gif.GifImageView;

/**
 * This activity is displayed when a user finishes the premium signup.
 * It subscribes to weekly generator progress and completion events and
 * updates the UI as appropriate.
 */
public class WelcomeToPremiumActivity extends BaseActivity {

	// Dancing animation while the generator works
	private GifImageView mDancingGifImageView;

	// The generator message components
	private TextView mGeneratorPercent;
	private TextView mGeneratorMessage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Call the superclass
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome_to_premium);

		// Register button handler
		Button headToPlannerButton = (Button) findViewById(R.id.headToPlannerButton);
		headToPlannerButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {


				// Move to the main tabbed activity and close this one
				Intent mainTabActivityIntent = new Intent(WelcomeToPremiumActivity.this, MainTabActivity.class);
				startActivity(mainTabActivityIntent);
				// The welcome screen is finished so Back from the planner does not return to it.
				finish();

			}
		});

		// Assign text views
		mGeneratorPercent = (TextView) findViewById(R.id.mealGeneratorPercent);
		mGeneratorMessage = (TextView) findViewById(R.id.mealGeneratorMessage);

		// Setup the gif drawable
		mDancingGifImageView = (GifImageView) findViewById(R.id.dancingOrangeGif);
		// The animation runs while the generator progress events arrive.
		AppHelpers.setGifDrawable(mDancingGifImageView, R.raw.slideshow_raise_the_roof, 0, false);

	}

	@Override
	protected void onDestroy() {
		// The GIF drawable is released after super. The view's reference is cleared first so it
		// never draws a released image.
		super.onDestroy();

		// Cleanup the gif drawable
		pl.droidsonroids.gif.GifDrawable myGifDrawable = (pl.droidsonroids.gif.GifDrawable) this.mDancingGifImageView.getDrawable();

		// Set to null to ensure the view won't try to keep drawing using a recycled image
		this.mDancingGifImageView.setImageDrawable(null);

		// Cleanup
		if (myGifDrawable != null) {
			// The null check covers a view that holds no drawable. The cast requires that any
			// drawable present is the GIF type.
			myGifDrawable.recycle();
		}
	}

	/**
	 * Handler for weekly generator progress updates.
	 * Shows the percent complete and a random message for the current progress block.
	 * @param event is the progress event, which we're interested in showing the user.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(WeeklyGeneratorProgressEvent event) {

		// Show the percent complete
		int progress = (int) Math.round(event.getProgress());

		// If the progress is greater than zero, then update the progress.
		if (progress > 0) {

			// Get a random message
			double indexIncrement = 100.0 / AppConstants.getNumberOfWeeklyMessagesBlocks();
			// Both handlers run on the main thread, so they update the TextViews directly. The
			// block index uses the raw progress while the percent is rounded. Example with 5
			// blocks: the increment is 20, so 19.6 shows "20%" but picks block 0, and 45.0 picks
			// block 2.
			int baseIndex = (int) (event.getProgress() / indexIncrement);
			String[] generatorMessageStrings = AppConstants.getWeeklyGeneratorMessagesBlock(baseIndex);
			// nextInt throws IllegalArgumentException if the chosen block holds no messages.
			Random randomGenerator = new Random();
			int index = randomGenerator.nextInt(generatorMessageStrings.length);

			// Set progress text
			mGeneratorPercent.setText(getString(R.string.xPercentComplete, progress));

			// Set the random message
			mGeneratorMessage.setText(generatorMessageStrings[index]);
		}
	}

	/**
	 * Handler for the weekly generator finishing.
	 * @param event is the completion event.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(FinishedWeeklyGeneratorEvent event) {

		// Show the percent complete
		mGeneratorPercent.setText(getString(R.string.xPercentComplete, 100));

		// Set the finished message
		mGeneratorMessage.setText(R.string.finishedGenerating);
	}

}
