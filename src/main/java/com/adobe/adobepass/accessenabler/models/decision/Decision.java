package com.adobe.adobepass.accessenabler.models.decision;

import com.adobe.adobepass.accessenabler.models.status.Status;
import com.google.gson.annotations.Since;

/**
 * The Decision object contains the resource identifier and the decision status returned from the authorization endpoint.
 *
 */

public class Decision {

    /**
     * Requested resource identifier.
     *
     * @since 3.6
     */
    @Since(3.6)
    String id;

    /**
     * True if requested resource is authorized, false otherwise.
     *
     * @since 3.6
     */
    @Since(3.6)
    Boolean authorized;

    /**
     * Reported error message as {@link Status}
     *
     * @since 3.6
     */
    @Since(3.6)
    Status error;

    /**
     * Returns current requested resource id
     */
    public String getId() {
        return id;
    }

    /**
     * Returns current requested resource authorization status
     */
    public Boolean isAuthorized() {
        // Boxed and may be null; unboxing it into a boolean would then throw a
        // NullPointerException.
        return authorized;
    }

    /**
     * Returns error message if present or null
     */
    public Status getError() {
        return error;
    }

    /**
     * The constructor never sets error, so getError returns null for objects built this way.
     */
    public Decision(String id, Boolean authorized){
        this.id = id;
        this.authorized = authorized;
    }
}
