/*
 * Shows each city as a row with its name and station count, and opens FmListActivity for the
 * tapped city. bindItem fills the location_item views and attaches a click listener to the whole
 * row. The listener builds the intent from the item at that position.
 */
package obdavia.tamilfmworld.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

import obdavia.saintvincentfmworld.R;
import obdavia.tamilfmworld.FmListActivity;
import obdavia.tamilfmworld.models.CityItem;

import java.util.List;

public class CityAdapter extends RecyclerView.Adapter
{
    String type = "";
    Context context;
    List<CityItem> items;
    RequestManager imageLoader;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        bindItem((ViewHolder)holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        return inflateViewHolder(parent, viewType);
    }


    public CityAdapter(Context c, List<CityItem> items, String type)
    {
        this.context = c;
        this.items = items;
        this.imageLoader = Glide.with(context);
        this.type = type;
    }


    public ViewHolder inflateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.location_item,parent,false);
        return new ViewHolder(view);
    }


    public void bindItem(final ViewHolder viewHolder, final int position)
    {
        // The count is concatenated as text, so a count of 12 shows "12 Stations", and the city
        // name goes into genreView.
        viewHolder.columnCountView.setText(items.get(position).count + " Stations");
        viewHolder.genreView.setText(items.get(position).name);

        View.OnClickListener clickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Intent intent = new Intent(context, FmListActivity.class);

                // FmListAdapter tests this same "city_fmlist" value to show a station's language
                // in place of its city. The city id and the upper-cased name go along as
                // fm_city_id and page_title.
                intent.putExtra("type", "city_fmlist");
                intent.putExtra("fm_city_id", items.get(position).id);
                intent.putExtra("page_title", items.get(position).name.toUpperCase());

                context.startActivity(intent);
            }
        };

        // The listener is set on the root view, so a tap anywhere in the row opens the list.
        viewHolder.root.setOnClickListener(clickListener);
    }


    @Override
    public int getItemCount()
    {
        return items.size();
    }


    public class ViewHolder extends RecyclerView.ViewHolder
    {
        View root;
        /**
         * Following the ids they are read from, columnCountView holds the station count and
         * genreView holds the city name.
         */
        TextView columnCountView, genreView;

        public ViewHolder(View root)
        {
            super(root);

            this.root = root;
            columnCountView = (TextView)root.findViewById(R.id.fm_columncount);
            genreView = (TextView)root.findViewById(R.id.fm_genre);
        }
    }

}
