/*
 * Wires a FavoriteButton: the constructor injects the favorites manager and the event bus,
 * onFinishInflate inflates the favorite layout and notifies listeners, and onViewChanged then
 * binds the star and placeholder views and runs setup. build lets code create the view and trigger
 * inflation without XML inflation.
 */
package pl.telraria.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import carbon.widget.ImageView;
import carbon.widget.ProgressBar;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import pl.telraria.app.R;
import pl.telraria.manager.FavoritesManager_;
import pl.telraria.utils.EventBus_;

public final class FavoriteButton_ extends FavoriteButton
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private boolean alreadyInflated_ = false;

    public FavoriteButton_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public static FavoriteButton build(Context context, AttributeSet attrs) {
        FavoriteButton_ instance = new FavoriteButton_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // The flag makes inflation happen once even if onFinishInflate runs twice, as after build.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.favorite, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // This instance's notifier is swapped in only while registering, then the previous one is
        // restored so an enclosing view's notifier is untouched.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        favoritesManager = FavoritesManager_.getInstance_(getContext());
        bus = EventBus_.getInstance_(getContext());
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: a view of the wrong type fails with ClassCastException at the caller's
        // assignment.
        return (T) findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        star = ((ImageView) hasViews.internalFindViewById(R.id.star));
        favPlaceholder = ((ProgressBar) hasViews.internalFindViewById(R.id.favPlaceholder));
        // setup runs only after both views are assigned, since it uses them.
        setup();
    }

}
