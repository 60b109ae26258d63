/*
 * Subclass that fills FacilitiesAdapter's injected fields from a Context: each getInstance_ call
 * builds a new adapter, and rebind swaps the context and sets context and helper again.
 */
package pl.telraria.adapter;

import android.content.Context;

import pl.telraria.utils.Helper_;

public final class FacilitiesAdapter_
    extends FacilitiesAdapter
{
    private Context context_;

    private FacilitiesAdapter_(Context context) {
        context_ = context;
        init_();
    }

    public static FacilitiesAdapter_ getInstance_(Context context) {
        return new FacilitiesAdapter_(context);
    }

    private void init_() {
        helper = Helper_.getInstance_(context_);
        context = context_;
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
