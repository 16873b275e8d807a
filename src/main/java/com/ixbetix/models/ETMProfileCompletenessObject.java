package com.ixbetix.models;

import com.ixbetix.AppHelpers;
import com.ixbetix.helper_classes.GsonHelper;
import com.ixbetix.libraries.WebViewJavascriptBridge;
import com.google.gson.JsonParseException;

import java.util.List;
import java.util.Map;

/**
 * Handles profile completeness todos and percentages for profile.
 */
public class ETMProfileCompletenessObject {


  // list of todos
  private List<ETMProfileTodoObject> mUnfinishedList;

  // list of completed todos
  private List<ETMProfileTodoObject> mFinishedList;

  public int pk;
  public String resourceUri;

  // map of completeness todos.
  // if value is boolean, then boolean
  // if integer, 0 => false, anything else => true
  private Map<String, Object> mCurrentProfileCompleteness;

  public ETMProfileCompletenessObject(int pk, String resourceUri,
                                      Map<String, Object> completenessMap) {
    this.pk = pk;
    this.resourceUri = resourceUri;
    mCurrentProfileCompleteness = completenessMap;

    buildLists();
  }

  /**
   * The percent arrives asynchronously through the JS bridge. A payload Gson can't parse as an
   * integer calls failure instead of success.
   */
  public static void getCompletenessPercent(
      final CompletenessPercentCallback callback) {

    // get shared full profile completeness object
    AppHelpers.getSharedJSBridge().callHandler(
        "getCompletenessPercent", null,
        new WebViewJavascriptBridge.WVJBUiThreadResponseCallback() {


          @Override
          public void callback(String data) {

            try {

              // parse data
              Integer completenessPercent = GsonHelper.fromJson(data, Integer.class);

              // call callback
              if (completenessPercent == null) {
                callback.failure();
              } else {
                callback.success(completenessPercent);
              }
            } catch (JsonParseException e) {
              // trigger failure
              callback.failure();
            }

          }
        }
    );
  }

  // builds list
  private void buildLists() {
    // get standard todo list
    ETMProfileTodoList standardTodoList = ETMProfileTodoList.getSharedTodoList();

    mUnfinishedList = new ETMProfileTodoList();
    mFinishedList = new ETMProfileTodoList();


    // iterate through standard list
    for (ETMProfileTodoObject todoObject : standardTodoList) {
      // skip if unauthorized/unpaid for premium content
      if (todoObject.premium && !ETMAccount.getSharedAccount().isPremium) {
        continue;
      }

      // push completed todo's to finished list, else to unfinished list
      if (hasCompletedTodo(todoObject.key)) {
        mFinishedList.add(todoObject);
      } else {
        mUnfinishedList.add(todoObject);
      }
    }

  }

  public List<ETMProfileTodoObject> getFinishedList() {
    return mFinishedList;
  }

  public List<ETMProfileTodoObject> getUnfinishedList() {
    return mUnfinishedList;
  }

  /**
   * true, or any non-zero Integer such as 3, means done. false, 0, a missing key or any other
   * type, such as "yes", means not done.
   */
  public boolean hasCompletedTodo(String todoKey) {
    Object todoValue = mCurrentProfileCompleteness.get(todoKey);

    // integer or boolean
    return (todoValue instanceof Boolean)
        ? (Boolean) todoValue
        : (todoValue instanceof Integer)
        ? (Integer) todoValue != 0
        : false;
  }

  /**
   * Callback for completeness percent.
   */
  public interface CompletenessPercentCallback {

    /**
     * Handle successful completeness percent call.
     */
    public void success(int completenessPercent);

    /**
     * Handle failure in completeness percent call.
     */
    public void failure();
  }

}
