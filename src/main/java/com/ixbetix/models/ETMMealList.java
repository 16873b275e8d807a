/*
 * Concrete ArrayList type of meal objects, usable as a Gson target class for meal lists.
 */
package com.ixbetix.models;

import java.util.ArrayList;

public class ETMMealList extends ArrayList<ETMMealObject> {
}
