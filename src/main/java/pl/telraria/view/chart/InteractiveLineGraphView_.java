/*
 * Extends InteractiveLineGraphView so that each constructor fills the padding and label-size
 * fields and the toast helper from resources, then calls setup(). init_ installs this view's
 * OnViewChangedNotifier as the current one while it runs and puts the previous one back
 * afterwards. onFinishInflate notifies listeners once, then defers to the superclass. The static
 * build factories call onFinishInflate themselves.
 */
package pl.telraria.view.chart;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

import pl.telraria.app.R;
import pl.telraria.utils.ToastUtils_;

public final class InteractiveLineGraphView_
  extends InteractiveLineGraphView
  implements HasViews
{

  /**
   * Makes onFinishInflate notify listeners only the first time, even if it is called again after
   * build.
   */
  private boolean alreadyInflated_ = (false);

  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

  public InteractiveLineGraphView_(Context context) {
    super(context);
    init_();
  }

  public InteractiveLineGraphView_(Context context, AttributeSet attrs) {
    super(context, attrs);
    init_();
  }

  public InteractiveLineGraphView_(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init_();
  }

  public static pl.telraria.view.chart.InteractiveLineGraphView build(Context context) {
    InteractiveLineGraphView_ instance = new InteractiveLineGraphView_(context);
    // A view made with new is not inflated from XML, so without this call listeners would never be
    // notified.
    instance.onFinishInflate();
    return instance;
  }

  @Override
  public void onFinishInflate() {
    if (!alreadyInflated_) {
      alreadyInflated_ = true;
      onViewChangedNotifier_.notifyViewChanged(this);
    }
    super.onFinishInflate();
  }

  private void init_() {
    // Listeners registered while init_ runs go to this view's notifier; restoring the previous
    // notifier afterwards keeps them from leaking to other views.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    Resources resources_ = this.getContext().getResources();
    {
      // getDimensionPixelSize turns the dimension into whole pixels; all fields are set before
      // setup() so it can read them.
      rectPaddingRes = resources_.getDimensionPixelSize(R.dimen.rect_padding);
    }
    {
      rowLabelWidth = resources_.getDimensionPixelSize(R.dimen.time_label_width);
    }
    {
      colLabelHeight = resources_.getDimensionPixelSize(R.dimen.name_label_height);
    }
    toastUtils = ToastUtils_.getInstance_(getContext());
    setup();
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }

  @SuppressWarnings({
      "unchecked",
      "TypeParameterUnusedInFormals"
  })
  @Override
  public <T extends View> T internalFindViewById(int id) {
    // The cast is unchecked, so a wrong T fails at the caller's assignment, not here.
    return ((T) findViewById(id));
  }

  public static pl.telraria.view.chart.InteractiveLineGraphView build(Context context, AttributeSet attrs) {
    InteractiveLineGraphView_ instance = new InteractiveLineGraphView_(context, attrs);
    instance.onFinishInflate();
    return instance;
  }

  public static pl.telraria.view.chart.InteractiveLineGraphView build(Context context, AttributeSet attrs, int defStyleAttr) {
    InteractiveLineGraphView_ instance = new InteractiveLineGraphView_(context, attrs, defStyleAttr);
    instance.onFinishInflate();
    return instance;
  }

}
