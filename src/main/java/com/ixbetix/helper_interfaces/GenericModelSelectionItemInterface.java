/*
 * Describes a selectable item with a resource URI, a title and reversible deletion marking.
 */
package com.ixbetix.helper_interfaces;

public interface GenericModelSelectionItemInterface {
    String getResourceUri();
    String getTitle();
    boolean isMarkedForDeletion();
    void undoDeletion();
}
