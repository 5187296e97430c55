/*
 * Row holder that exposes one ActionPlayer per row. The player is built lazily on the row's
 * action_image view the first time it is read, and later reads reuse the same instance.
 */
package com.zaldadex.workout.instruction.adapter;

import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.cylalor.workouthelper.widget.ActionPlayer;

import unnamed.IdRes2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

public final class InstructionViewHolder extends BaseViewHolder {
    private final Lazy actionPlayer$delegate;

    public InstructionViewHolder(View view) {
        super(view);
        Intrinsics.checkParameterIsNotNull(view, "view");
        // the player is created on first access
        this.actionPlayer$delegate = LazyKt.lazy(() -> new ActionPlayer(view.getContext(),
                (ImageView) InstructionViewHolder.this.getView(IdRes2.action_image), "InstructionViewHolder"));
    }

    /**
     * The first call creates the player through the lazy delegate, and every later call returns
     * that same instance.
     */
    public final ActionPlayer getActionPlayer2() {
        Lazy delegate = this.actionPlayer$delegate;
        KProperty property = kProperties[0];
        return (ActionPlayer) delegate.getValue();
    }

    /**
     * Property metadata; index 0 describes the actionPlayer property whose value the lazy delegate
     * provides.
     */
    static final KProperty[] kProperties;

    static {
        KProperty[] properties = new KProperty[1];
        PropertyReference1Impl reference = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(InstructionViewHolder.class), "actionPlayer",
                "getActionPlayer()Lcom/cylalor/workouthelper/widget/ActionPlayer;");
        Reflection.property1(reference);
        properties[0] = reference;
        kProperties = properties;
    }
}
