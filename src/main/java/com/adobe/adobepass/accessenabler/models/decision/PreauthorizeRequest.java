package com.adobe.adobepass.accessenabler.models.decision;

import com.adobe.adobepass.accessenabler.api.IAccessEnablerDelegate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Objects;

/**
 * Container object to submit preauthorizeResources requests. Should be initialized with a valid Builder object.
 *
 * @see Builder
 */
public class PreauthorizeRequest {

    /**
     * Requested resources for authorization check.
     */
    private ArrayList<String> resources;

    /**
     * Enabled features for the authorization check.
     */
    private HashSet<FEATURE> features;

    /**
     * Callback for authorization check execution.
     */
    private IAccessEnablerDelegate delegate;

    /**
     * Private, so instances come only from Builder.build.
     */
    private PreauthorizeRequest() {}

    public ArrayList<String> getResources() {
        // Null if setResources was never called on the builder.
        return resources;
    }

    /**
     * @param flag {@link FEATURE} object.
     * @return Has/hasn't current feature
     */
    public Boolean hasFeature(FEATURE flag) {
        // Never null, because the Builder constructor always creates the set that build hands
        // over.
        return this.features.contains(flag);
    }

    /**
     * @return Reference to callback needs to be executed for current authorization request
     */
    public IAccessEnablerDelegate getDelegate() {
        return delegate;
    }

    /*
         Preauthorize request option flags.
     */
    public enum FEATURE {
        LOCAL_CACHE,
        REMOTE_CACHE,
    }

    public static class Builder {

        /**
         * Requested resources for authorization check.
         */
        private ArrayList<String> resources;

        /**
         * Enabled features for the authorization check.
         */
        private HashSet<FEATURE> features;

        /**
         * Callback for authorization check execution.
         */
        private IAccessEnablerDelegate delegate;

        public Builder() {
            // Both cache features start enabled; callers can only switch them off.
            this.features = new HashSet<FEATURE>(Arrays.asList(FEATURE.LOCAL_CACHE, FEATURE.REMOTE_CACHE));
        }

        public Builder setResources(ArrayList<String> resources) {
            // A null list throws NullPointerException here; an empty list is accepted.
            Objects.requireNonNull(resources);
            this.resources = resources;
            return this;
        }

        /**
         * @param  features to be disabled in current authorization request
         * @return Builder object
         */
        public Builder disableFeatures(FEATURE... features) {
            // Removing a feature that is already disabled has no effect.
            for (FEATURE feature: features) {
                this.features.remove(feature);
            }
            return this;
        }

        /**
         * Not checked, so a request may carry a null delegate.
         */
        public Builder setDelegate(IAccessEnablerDelegate delegate) {
            this.delegate = delegate;
            return this;
        }

        /**
         * @return PreauthorizeRequest object
         */
        public PreauthorizeRequest build() {
            PreauthorizeRequest request = new PreauthorizeRequest();
            request.resources = this.resources;
            // The builder's own list and set are passed on, not copies. Later disableFeatures
            // calls on the same builder change requests already built.
            request.features = this.features;
            request.delegate =  this.delegate;
            return request;
        }
    }
}
