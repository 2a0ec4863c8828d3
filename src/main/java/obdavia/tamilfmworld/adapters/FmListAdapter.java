/*
 * Shows stations as rows with a name, two detail lines, a logo and a favourite heart, adjusting
 * what it shows by the type string passed to the constructor. A type of "city_fmlist" puts the
 * language in the city line, "genre_fmlist" or "search" puts it in the genre line, and
 * "all_stations" skips the logo. Tapping the heart toggles the favourite both through RadioUtils
 * and on the in-memory item, then rebinds. Tapping the logo or the text plays the station through
 * the hosting FmListActivity.
 */
package obdavia.tamilfmworld.adapters;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

import obdavia.saintvincentfmworld.R;
import obdavia.tamilfmworld.FmListActivity;
import obdavia.tamilfmworld.RadioUtils;
import obdavia.tamilfmworld.models.FmItem;

import java.util.List;

public class FmListAdapter extends RecyclerView.Adapter
{
    String type = "";
    Context context;
    List<FmItem> items;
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


    /**
     * The context must be an FmListActivity, because the click handler casts it to one. The type
     * must be non-null, since both bindItem and the ViewHolder call type.equals.
     */
    public FmListAdapter(Context c, List<FmItem> items, String type)
    {
        this.context = c;
        this.items = items;
        this.imageLoader = Glide.with(context);
        this.type = type;
    }


    public ViewHolder inflateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fm_item,parent,false);
        return new ViewHolder(view);
    }


    public void bindItem(final ViewHolder viewHolder, final int position)
    {
        viewHolder.nameView.setText(items.get(position).name);

        // Each line is first set from its default field and then overwritten for the matching
        // type, so a recycled row always ends with the text for its own item.
        viewHolder.cityView.setText(items.get(position).city);
        if(type.equals("city_fmlist"))
            viewHolder.cityView.setText(items.get(position).language);

        viewHolder.genreView.setText(items.get(position).genre);
        if(type.equals("genre_fmlist") || type.equals("search"))
            viewHolder.genreView.setText(items.get(position).language);

        // Logos are loaded with Glide for every type except "all_stations", where the ViewHolder
        // has already hidden the image view.
        if(!type.equals("all_stations"))
            imageLoader.load(items.get(position).image).into(viewHolder.imageView);

        // The heart is looked up by id on every bind and shows the filled or empty drawable
        // according to the item's favourite flag.
        if(items.get(position).favourite)
            ((ImageView)viewHolder.root.findViewById(R.id.favouritebutton)).setImageResource(R.drawable.heart_filled);
        else
            ((ImageView)viewHolder.root.findViewById(R.id.favouritebutton)).setImageResource(R.drawable.heart_empty);

        ((RelativeLayout)viewHolder.root.findViewById(R.id.favouritebutton_layout)).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Adding passes every station field to RadioUtils, while removing needs only the
                // id. In both branches the item's flag is flipped as well, so the heart drawn by
                // the following rebind matches without reloading the list.
                if(!items.get(position).favourite)
                {
                    RadioUtils.addFavourite(context,
                            items.get(position).id,
                            items.get(position).name,
                            items.get(position).url,
                            items.get(position).genre,
                            items.get(position).city,
                            items.get(position).country,
                            items.get(position).language,
                            items.get(position).image);

                    items.get(position).favourite = true;
                }
                else
                {
                    items.get(position).favourite = false;
                    RadioUtils.removeFavourite(context, items.get(position).id);
                }

                notifyDataSetChanged();
            }
        });


        View.OnClickListener clickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // playFmAt receives true and the row's position within this adapter's list.
                Toast.makeText(context, items.get(position).name, Toast.LENGTH_SHORT).show();
                ((FmListActivity)context).playFmAt(true, position);
            }
        };

        viewHolder.imagePart.setOnClickListener(clickListener);
        viewHolder.textPart.setOnClickListener(clickListener);
    }


    @Override
    public int getItemCount()
    {
        return items.size();
    }


    public class ViewHolder extends RecyclerView.ViewHolder
    {
        View root;
        TextView nameView, cityView, genreView;
        ImageView imageView;
        CardView imagePart;
        LinearLayout textPart;

        public ViewHolder(View root)
        {
            super(root);

            this.root = root;
            nameView = (TextView)root.findViewById(R.id.fm_name);
            cityView = (TextView)root.findViewById(R.id.fm_city);
            genreView = (TextView)root.findViewById(R.id.fm_genre);
            imageView = (ImageView)root.findViewById(R.id.fm_image);
            imagePart = (CardView)root.findViewById(R.id.fm_image_part);
            textPart = (LinearLayout)root.findViewById(R.id.fm_text_part);

            // ViewHolder is an inner class, so this reads the adapter's type. For "all_stations"
            // the logo is removed from the layout and the image card gets 16-pixel left and right
            // margins, which LayoutParams.setMargins takes in pixels.
            if(type.equals("all_stations"))
            {
                imageView.setVisibility(View.GONE);
                ((LinearLayout.LayoutParams)imagePart.getLayoutParams()).setMargins(16, 0, 16, 0);
            }
        }
    }

}
