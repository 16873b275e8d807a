/*
 * Wraps a single user profile as the currentProfile field.
 */
package com.ixbetix.models.wrapper_models;

import com.ixbetix.models.ETMUserProfile;

public class ETMUserDataProfileWrapper {
    public ETMUserProfile currentProfile;
}
