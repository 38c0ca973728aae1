/*
 * Builds window insets by writing each inset type into a platform WindowInsets.Builder and, on
 * build, wrapping the result as compat insets. The per-type values and configs kept by the base
 * class are then copied onto the wrapped result.
 */
package unnamed;

import android.view.WindowInsets;

public class InsetsCompatImpl extends InsetsBuilderBase {

    public final WindowInsets.Builder builder;

    public InsetsCompatImpl() {
        this.builder = InsetsBuilderCalls.newBuilder();
    }

    public InsetsCompatImpl(WindowInsetsCompat insets) {
        super(insets);
        WindowInsets platformInsets = insets.toWindowInsets();
        // Starts from a copy of the given insets when they convert to platform insets, otherwise
        // from an empty builder.
        this.builder = platformInsets != null ? InsetsBuilderCalls.builderFrom(platformInsets) : InsetsBuilderCalls.newBuilder();
    }

    @Override
    public WindowInsetsCompat build() {
        // Called before the builder is built so anything it writes into the builder appears in the
        // result.
        applyInsetTypes();
        WindowInsetsCompat result = WindowInsetsCompat.fromWindowInsets(this.builder.build(), null);
        InsetValues[] typeInsets = this.insetsByType;
        InsetsImpl impl = result.impl;
        impl.setOverriddenInsets(typeInsets);
        // The built result carries no root window insets.
        impl.setRootWindowInsets(null);
        impl.applyPrimaryConfig(this.primaryConfig);
        impl.applySecondaryConfig(this.secondaryConfig);
        return result;
    }

    @Override
    public void setSystemInsets(InsetValues value) {
        // Each setter converts the value to its platform form and writes it straight into the
        // shared builder.
        InsetsBuilderCalls.setSystemInsets(this.builder, value.toPlatform());
    }

    @Override
    public void setStableInsets(InsetValues value) {
        InsetsBuilderCalls.setStableInsets(this.builder, value.toPlatform());
    }

    @Override
    public void setSystemGestureInsets(InsetValues value) {
        InsetsBuilderCalls.setSystemGestureInsets(this.builder, value.toPlatform());
    }

    @Override
    public void setTappableElementInsets(InsetValues value) {
        InsetsBuilderCalls.setTappableElementInsets(this.builder, value.toPlatform());
    }

    @Override
    public void setMandatorySystemGestureInsets(InsetValues value) {
        InsetsBuilderCalls.setMandatorySystemGestureInsets(this.builder, value.toPlatform());
    }
}
