package com.ixbetix.models;

import java.util.ArrayList;

/**
 * List of profile todos, with a shared static instance.
 */
public class ETMProfileTodoList extends ArrayList<ETMProfileTodoObject> {

  /**
   * Null until setSharedTodoList has been called.
   */
  public static ETMProfileTodoList getSharedTodoList() {
    return ETMProfileTodoList.sharedTodoList;
  }

  public static void setSharedTodoList(ETMProfileTodoList todoList) {
    ETMProfileTodoList.sharedTodoList = todoList;
  }

  // shared static profile todo list
  private static ETMProfileTodoList sharedTodoList;

}
