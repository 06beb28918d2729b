/*
 * Binds the activity_hybrid_web layout to typed fields. inflate builds the view tree from the
 * layout resource, then bind looks up each required child by id and passes them all to the private
 * constructor. Lookups run in a fixed order, so a failure names the first child that is absent.
 * The root also serves as the wrapper field, so both refer to one object.
 */
package kr.jalmerio.jalmerio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import kr.jalmerio.jalmerio.R;

public final class ActivityHybridWebBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView ivLogoBottom;

  @NonNull
  public final ImageView ivLogoCenter;

  @NonNull
  public final ProgressBar loadingIndicator;

  @NonNull
  public final View splashViewBackground;

  @NonNull
  public final ConstraintLayout wrapper;

  private ActivityHybridWebBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView ivLogoBottom, @NonNull ImageView ivLogoCenter,
      @NonNull ProgressBar loadingIndicator, @NonNull View splashViewBackground,
      @NonNull ConstraintLayout wrapper) {
    this.rootView = rootView;
    this.ivLogoBottom = ivLogoBottom;
    this.ivLogoCenter = ivLogoCenter;
    this.loadingIndicator = loadingIndicator;
    this.splashViewBackground = splashViewBackground;
    this.wrapper = wrapper;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityHybridWebBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so nothing is attached and the root's layout params are not
    // resolved against a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityHybridWebBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, even when attachToParent is true; attaching
    // happens by hand on the next line, and bind runs afterwards either way. A true flag with a
    // null parent fails at addView.
    View root = inflater.inflate(R.layout.activity_hybrid_web, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityHybridWebBinding bind(@NonNull View rootView) {
    // Any missing child view breaks out to the error below with its id.
    int id;
    missingId: {
      id = R.id.iv_logo_bottom;
      ImageView ivLogoBottom = ViewBindings.findChildViewById(rootView, id);
      if (ivLogoBottom == null) {
        break missingId;
      }

      id = R.id.iv_logo_center;
      ImageView ivLogoCenter = ViewBindings.findChildViewById(rootView, id);
      if (ivLogoCenter == null) {
        break missingId;
      }

      id = R.id.loadingIndicator;
      ProgressBar loadingIndicator = ViewBindings.findChildViewById(rootView, id);
      if (loadingIndicator == null) {
        break missingId;
      }

      id = R.id.splash_view_background;
      View splashViewBackground = ViewBindings.findChildViewById(rootView, id);
      if (splashViewBackground == null) {
        break missingId;
      }

      // The wrapper is the root itself, not a child lookup, so it can never be missing; wrapper
      // and getRoot() return the same ConstraintLayout.
      ConstraintLayout wrapper = (ConstraintLayout) rootView;

      return new ActivityHybridWebBinding((ConstraintLayout) rootView, ivLogoBottom, ivLogoCenter,
          loadingIndicator, splashViewBackground, wrapper);
    }
    // Reached only through a break, with id still holding the id that failed. For example, if
    // iv_logo_center is absent, the message names that resource and splash_view_background is
    // never looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
