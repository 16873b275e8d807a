package standin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ixbetix.AppHelpers;
import com.ixbetix.AppServerUrl;
import com.ixbetix.SharedWebViewApplication;
import com.ixbetix.helper_classes.GsonHelper;
import com.ixbetix.helper_classes.LoginHelper;
import com.ixbetix.helper_interfaces.Callback;
import com.ixbetix.libraries.WebViewJavascriptBridge;
import com.ixbetix.models.ETMCalendarDiet;
import com.ixbetix.models.ETMDietObject;
import com.ixbetix.models.ETMFoodObject;
import com.ixbetix.models.ETMMealObject;
import com.ixbetix.models.ETMUserProfile;
import com.google.gson.internal.LinkedTreeMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;

import okhttp3.FormBody;
import okhttp3.Response;

@RunWith(RobolectricTestRunner.class)
public class StandInTest {
    private final String[] mReply = new String[1];

    @Test
    public void aSignedUpUserGetsTheirDataAndPlansADayThroughTheBridge() throws Exception {
        StandIn.start();
        SharedWebViewApplication app = (SharedWebViewApplication) RuntimeEnvironment.getApplication();
        WebViewJavascriptBridge bridge = app.initializeSharedJSBridge();
        app.getSharedWebView().loadUrl(AppServerUrl.getAppBaseUrl());

        FormBody.Builder form = new FormBody.Builder().add("username", "ada").add("email", "ada@example.com")
                .add("password1", "secret1").add("password2", "secret1").add("tos", "on");
        Response signup = AppHelpers.createOkHttpClient().newCall(AppHelpers.buildCSRFPostRequest("user/register-free-account/", form)).execute();
        assertEquals(200, signup.code());

        final boolean[] loaded = new boolean[1];
        LoginHelper.loadUserData(new Callback() {
            @Override
            public void success() {
                loaded[0] = true;
            }

            @Override
            public void failure() {
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(loaded[0]);
        assertEquals("ada", ETMUserProfile.getSharedProfile().username);

        ETMDietObject diet = GsonHelper.fromJson(call(bridge, "generate", null), ETMDietObject.class);
        assertEquals(4, diet.getNumMeals());
        for (int i = 0; i < diet.getNumMeals(); i++) {
            ETMMealObject meal = diet.getMealAtIndex(i);
            assertTrue(meal.getNumFoods() > 0);
            assertNotNull(Backend.get().foods.food(meal.getFoodAtIndex(0).food.resourceUri));
        }

        LinkedTreeMap<String, Object> add = new LinkedTreeMap<>();
        add.put("meal_num", 1);
        add.put("amount", 1.0);
        add.put("units", 1);
        add.put("food", "/api/v1/food/16/");
        ETMFoodObject apple = GsonHelper.fromJson(call(bridge, "addFoodToMeal", add), ETMFoodObject.class);
        assertEquals("Apple", apple.getFoodName());
        LinkedTreeMap<String, Object> today = new LinkedTreeMap<>();
        today.put("date_string", AppHelpers.getDateStringWithDashes(new Date()));
        ETMCalendarDiet day = GsonHelper.fromJson(call(bridge, "loadCalendarDate", today), ETMCalendarDiet.class);
        assertEquals(apple.pk, day.diet.getMealAtIndex(1).getFoodAtIndex(0).pk);

        assertNull(call(bridge, "noSuchHandler", null));
        assertNull(call(bridge, "addFoodToMeal", "not a map"));
    }

    private String call(WebViewJavascriptBridge bridge, String handlerName, Object data) {
        mReply[0] = "no reply";
        bridge.callHandler(handlerName, data, new WebViewJavascriptBridge.WVJBResponseCallback() {
            @Override
            public void callback(String reply) {
                mReply[0] = reply;
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        return mReply[0];
    }
}
