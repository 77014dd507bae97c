/*
 * Shifts the view this behavior is attached to up and down as a bottom sheet in the same
 * CoordinatorLayout moves. layoutDependsOn marks each sibling whose behavior is a
 * BottomSheetBehavior as a dependency. The CoordinatorLayout then calls onDependentViewChanged
 * whenever that sheet moves or resizes. That method translates the child by half the sheet's
 * offset from the parent's bottom.
 */
package com.ixvidex.driver.behaviors;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

public class MapsBehavior<V extends View> extends CoordinatorLayout.Behavior {

  public MapsBehavior(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  private static boolean isBottomSheet(@NonNull View view) {
    final ViewGroup.LayoutParams params = view.getLayoutParams();
    if (params instanceof CoordinatorLayout.LayoutParams) {
      return ((CoordinatorLayout.LayoutParams) params).getBehavior()
        instanceof BottomSheetBehavior;
    }
    return false;
  }

  /** The map depends on each bottom sheet, so it is told when one moves. */
  @Override
  public boolean layoutDependsOn(
    @NonNull CoordinatorLayout parent, @NonNull View child, @NonNull View dependency) {
    return isBottomSheet(dependency);
  }

  @Override
  public boolean onDependentViewChanged(
    @NonNull CoordinatorLayout parent, @NonNull View child, @NonNull View dependency) {

    if (isBottomSheet(dependency)) {

      BottomSheetBehavior<View> mBottomBehavior = (BottomSheetBehavior<View>) ((CoordinatorLayout.LayoutParams)
        dependency.getLayoutParams()).getBehavior();

      int peekHeight = (mBottomBehavior != null) ? mBottomBehavior.getPeekHeight() : 0;

      // A negative peek height is replaced by 9/16 of the parent's height; a 1600 px parent gives
      // 900.
      if (peekHeight < 0) {
        peekHeight = (int) (parent.getHeight() / 16.0 * 9.0);
      }

      if (dependency.getTop() >= peekHeight) {
        // Integer division: with top 1000 and parent 1600 the child moves up by 300 px; returning
        // true reports that the child changed.
        child.setTranslationY((dependency.getTop() - parent.getHeight()) / 2);
        return true;
      }

    }
    return false;
  }

}
