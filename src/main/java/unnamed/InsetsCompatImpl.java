package unnamed;

import android.view.WindowInsets;

/**
 * Builds insets through the platform WindowInsets.Builder.
 */
public class InsetsCompatImpl extends InsetsBuilderBase {

    public final WindowInsets.Builder builder;

    public InsetsCompatImpl() {
        this.builder = InsetsBuilderCalls.newBuilder();
    }

    public InsetsCompatImpl(InsetsWrapper insets) {
        super(insets);
        WindowInsets platformInsets = insets.toPlatformInsets();
        // Starts from the existing platform insets when present so their values are kept;
        // otherwise starts empty.
        this.builder = platformInsets != null ? InsetsBuilderCalls.builderFrom(platformInsets) : InsetsBuilderCalls.newBuilder();
    }

    @Override
    public InsetsWrapper build() {
        // Pending per-type insets are written into the builder before it is built.
        applyInsetTypes();
        InsetsWrapper result = InsetsWrapper.fromPlatform(this.builder.build(), null);
        InsetsValue[] typeInsets = this.insetsByType;
        InsetsWrapperImpl impl = result.impl;
        impl.setOverriddenInsets(typeInsets);
        // The built insets carry no root insets, and the per-type overrides and both configs are
        // copied onto them.
        impl.setRootInsets(null);
        impl.applyPrimaryConfig(this.primaryConfig);
        impl.applySecondaryConfig(this.secondaryConfig);
        return result;
    }

    @Override
    public void setSystemInsets(InsetsValue value) {
        InsetsBuilderCalls.setSystemInsets(this.builder, value.toPlatform());
    }

    @Override
    public void setStableInsets(InsetsValue value) {
        InsetsBuilderCalls.setStableInsets(this.builder, value.toPlatform());
    }

    @Override
    public void setSystemGestureInsets(InsetsValue value) {
        InsetsBuilderCalls.setSystemGestureInsets(this.builder, value.toPlatform());
    }

    @Override
    public void setTappableElementInsets(InsetsValue value) {
        InsetsBuilderCalls.setTappableElementInsets(this.builder, value.toPlatform());
    }

    @Override
    public void setMandatorySystemGestureInsets(InsetsValue value) {
        InsetsBuilderCalls.setMandatorySystemGestureInsets(this.builder, value.toPlatform());
    }
}
