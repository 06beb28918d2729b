/*
 * Binds the activity_spash layout to its root ConstraintLayout and its two required logo images,
 * bottom and center. inflate builds the tree from the layout resource and optionally adds it to a
 * parent, then bind fetches each image by id in order and fails with the missing id's resource
 * name if one is absent.
 */
package kr.jalmerio.jalmerio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import kr.jalmerio.jalmerio.R;

public final class ActivitySpashBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView ivSplashLogoBottom;

  @NonNull
  public final ImageView ivSplashLogoCenter;

  private ActivitySpashBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView ivSplashLogoBottom, @NonNull ImageView ivSplashLogoCenter) {
    this.rootView = rootView;
    this.ivSplashLogoBottom = ivSplashLogoBottom;
    this.ivSplashLogoCenter = ivSplashLogoCenter;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySpashBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySpashBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always false at inflation; a true attachToParent adds the root by hand on the next
    // line and needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_spash, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySpashBinding bind(@NonNull View rootView) {
    // Any missing child view breaks out to the error below with its id.
    int id;
    missingId: {
      id = R.id.iv_splash_logo_bottom;
      ImageView ivSplashLogoBottom = ViewBindings.findChildViewById(rootView, id);
      if (ivSplashLogoBottom == null) {
        break missingId;
      }

      id = R.id.iv_splash_logo_center;
      ImageView ivSplashLogoCenter = ViewBindings.findChildViewById(rootView, id);
      if (ivSplashLogoCenter == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the bound root is not a ConstraintLayout.
      return new ActivitySpashBinding((ConstraintLayout) rootView, ivSplashLogoBottom,
          ivSplashLogoCenter);
    }
    // id holds whichever lookup failed: iv_splash_logo_bottom if the first is absent, otherwise
    // iv_splash_logo_center.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
