/*
 * Binds a list of facilities into cards for a RecyclerView, taking both the data and the click
 * handling from a FacilitiesProvider. The adapter asks the provider for the count and for each
 * facility by position. It fills in the name, street, phone, logo and one tag box per discipline,
 * and passes the facility's id to the favorite button when the card has one. Each Holder remembers
 * the facility last bound to it, so a tap reports that card's current facility to the provider,
 * routed by which view was tapped.
 */
package pl.telraria.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import carbon.animation.AnimUtils;
import carbon.widget.TextView;

import com.squareup.picasso.Picasso;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

import pl.telraria.app.R;
import pl.telraria.model.Facility;
import pl.telraria.utils.Helper;
import pl.telraria.view.FavoriteButton;
import pl.telraria.view.FlowLayout;

import timber.log.Timber;

@EBean
public class FacilitiesAdapter extends RecyclerView.Adapter<FacilitiesAdapter.Holder> {

    @RootContext
    Context context;

    @Bean
    Helper helper;

    /**
     * Must be set before the RecyclerView asks for the item count or binds a row, since
     * getItemCount and onBindViewHolder both call it without a null check.
     */
    private FacilitiesProvider provider;

    public void setProvider(FacilitiesProvider provider){
        this.provider = provider;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates against the parent with attachToRoot false, so the card gets the parent's
        // layout params while RecyclerView adds the view itself.
        return new Holder(LayoutInflater.from(context).inflate(R.layout.facility, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        Facility facility = provider.getFacility(position);
        // Stored so that later clicks on this recycled holder report the facility shown now, not
        // one bound to it earlier.
        holder.setFacility(facility);
        holder.name.setText(facility.getName());
        holder.street.setText(facility.getStreet());
        holder.phone.setText("Tel: "+facility.getPhoneNumber());

        Timber.i("Logo url: "+facility.getLogoUrl());
        Picasso.with(context).load(facility.getLogoUrl())
                .into(holder.logo);

        // Holders are reused, so the previous facility's tags are removed first; otherwise each
        // bind would append to the old ones.
        holder.tagBoxes.removeAllViews();
        for (String dis: facility.getDisciplines()){
            TextView tagBox
                    = (TextView) LayoutInflater.from(context).inflate(R.layout.tag_box, holder.tagBoxes, false);
            tagBox.setText(dis);
            holder.tagBoxes.addView(tagBox);
        }

        // findViewById returns null when the card layout has no view with that id, so the favorite
        // button is optional and skipped when absent.
        if (holder.favorite != null){
            holder.favorite.setProductId(facility.getId());
        }
    }

    @Override
    public int getItemCount() {
        return provider.getCount();
    }

    class Holder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private Facility facility;

        public void setFacility(Facility facility) {
            this.facility = facility;
        }
        final TextView name;
        final ImageView logo;
        final TextView street;
        final TextView phone;
        final FlowLayout tagBoxes;
        final FavoriteButton favorite;

        public Holder(View view) {
            super(view);
            name = (TextView) view.findViewById(R.id.name);
            logo = (ImageView) view.findViewById(R.id.logo);
            street = (TextView) view.findViewById(R.id.street);
            phone = (TextView) view.findViewById(R.id.phone);
            tagBoxes = (FlowLayout) view.findViewById(R.id.tagBoxes);
            favorite = (FavoriteButton) view.findViewById(R.id.favorite);

            // The map, availability and call buttons and the card root share this one listener,
            // and onClick tells them apart by view id.
            view.findViewById(R.id.map).setOnClickListener(this);
            view.findViewById(R.id.avail).setOnClickListener(this);

            carbon.widget.ImageView call = (carbon.widget.ImageView) view.findViewById(R.id.call);
            call.setOutAnimation(AnimUtils.Style.None);
            call.setOnClickListener(this);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Any other id, such as the card root itself, falls through to onClicked.
            switch (view.getId()){
                case R.id.map:
                    provider.mapClicked(facility);
                    break;
                case R.id.avail:
                    provider.availClicked(facility);
                    break;
                case R.id.call:
                    provider.callClicked(facility);
                    break;
                default:
                    provider.onClicked(facility);
            }
        }
    }

    public interface FacilitiesProvider {
        Facility getFacility(int position);

        void availClicked(Facility facility);

        void mapClicked(Facility facility);

        void onClicked(Facility facility);

        void callClicked(Facility facility);

        int getCount();
    }

}
