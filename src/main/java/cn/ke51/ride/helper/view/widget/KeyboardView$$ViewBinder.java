/*
 * Wires the twelve key views of KeyboardView's layout to its onViewClicked. bind creates an
 * InnerUnbinder whose constructor looks up each required key by id and sets a debouncing click
 * listener that forwards the clicked view. Because all keys share one handler, KeyboardView tells
 * them apart by view id. The key views are kept only in this binder, never in the target, and
 * unbind removes every listener and drops the references; it must follow bind and can run once.
 */
package cn.ke51.ride.helper.view.widget;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import cn.ke51.ride.helper.R;

public class KeyboardView$$ViewBinder<T extends KeyboardView> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    return new InnerUnbinder<>(target, finder, source);
  }

  protected static class InnerUnbinder<T extends KeyboardView> implements Unbinder {
    protected T target;

    /**
     * Each of these twelve fields holds one bound key so unbind can remove its listener; none of
     * them is written to KeyboardView.
     */
    private View tvOne;

    private View tvTwo;

    private View tvThree;

    private View tvFour;

    private View tvFive;

    private View tvSix;

    private View tvSeven;

    private View tvEight;

    private View tvNine;

    private View tvZero;

    private View tvPoint;

    private View keyboardDelete;

    /**
     * Runs from ButterKnife.bind during KeyboardView's init, after the layout is inflated into the
     * view, so every id below must exist there or the required lookup fails.
     */
    protected InnerUnbinder(final T target, Finder finder, Object source) {
      this.target = target;

      View view;
      // The local view is reassigned for each key; the field copy is what survives for unbind.
      view = finder.findRequiredView(source, R.id.tv_one, "method 'onViewClicked'");
      tvOne = view;
      // The debouncing listener drops repeat clicks that arrive too close together. It passes on
      // the clicked view itself, which onViewClicked switches on by id and, for digits, reads the
      // label of.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onViewClicked(p0);
        }
      });
      view = finder.findRequiredView(source, R.id.tv_two, "method 'onViewClicked'");
      tvTwo = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onViewClicked(p0);
        }
      });
      view = finder.findRequiredView(source, R.id.tv_three, "method 'onViewClicked'");
      tvThree = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onViewClicked(p0);
        }
      });
      view = finder.findRequiredView(source, R.id.tv_four, "method 'onViewClicked'");
      tvFour = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onViewClicked(p0);
        }
      });
      view = finder.findRequiredView(source, R.id.tv_five, "method 'onViewClicked'");
      tvFive = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onViewClicked(p0);
        }
      });
      view = finder.findRequiredView(source, R.id.tv_six, "method 'onViewClicked'");
      tvSix = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onViewClicked(p0);
        }
      });
      view = finder.findRequiredView(source, R.id.tv_seven, "method 'onViewClicked'");
      tvSeven = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onViewClicked(p0);
        }
      });
      view = finder.findRequiredView(source, R.id.tv_eight, "method 'onViewClicked'");
      tvEight = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onViewClicked(p0);
        }
      });
      view = finder.findRequiredView(source, R.id.tv_nine, "method 'onViewClicked'");
      tvNine = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onViewClicked(p0);
        }
      });
      view = finder.findRequiredView(source, R.id.tv_zero, "method 'onViewClicked'");
      tvZero = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onViewClicked(p0);
        }
      });
      // The point key gets the same handler, and KeyboardView decides whether a point may be
      // appended.
      view = finder.findRequiredView(source, R.id.tv_point, "method 'onViewClicked'");
      tvPoint = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onViewClicked(p0);
        }
      });
      // Delete also goes through onViewClicked, which calls backspace and notifies onClickDelete.
      view = finder.findRequiredView(source, R.id.keyboard_delete, "method 'onViewClicked'");
      keyboardDelete = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onViewClicked(p0);
        }
      });
    }

    @Override
    public void unbind() {
      // Once target has been cleared at the end of an earlier unbind, a further call throws here
      // rather than touching the already-nulled key fields.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      tvOne.setOnClickListener(null);
      tvOne = null;
      tvTwo.setOnClickListener(null);
      tvTwo = null;
      tvThree.setOnClickListener(null);
      tvThree = null;
      tvFour.setOnClickListener(null);
      tvFour = null;
      tvFive.setOnClickListener(null);
      tvFive = null;
      tvSix.setOnClickListener(null);
      tvSix = null;
      tvSeven.setOnClickListener(null);
      tvSeven = null;
      tvEight.setOnClickListener(null);
      tvEight = null;
      tvNine.setOnClickListener(null);
      tvNine = null;
      tvZero.setOnClickListener(null);
      tvZero = null;
      tvPoint.setOnClickListener(null);
      tvPoint = null;
      keyboardDelete.setOnClickListener(null);
      keyboardDelete = null;

      // Clearing target last marks the binding as released for the check above.
      target = null;
    }
  }
}
