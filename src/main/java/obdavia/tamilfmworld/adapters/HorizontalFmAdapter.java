/*
 * Shows stations as compact name-and-logo cards built from the horizontal_fm_item layout, and
 * starts playback in the hosting MainActivity when a card is tapped. The type string given to the
 * constructor is not used for display. It is passed to startPlayback together with the tapped
 * position.
 */
package obdavia.tamilfmworld.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

import obdavia.saintvincentfmworld.R;
import obdavia.tamilfmworld.MainActivity;
import obdavia.tamilfmworld.models.FmItem;

import java.util.List;

public class HorizontalFmAdapter extends RecyclerView.Adapter
{
    List<FmItem> items;
    Context context;
    RequestManager imageLoader;
    String type;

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


    public class ViewHolder extends RecyclerView.ViewHolder
    {
        TextView nameView;
        ImageView imageView;

        public ViewHolder(View view)
        {
            super(view);
            nameView = (TextView)view.findViewById(R.id.fm_name);
            imageView = (ImageView)view.findViewById(R.id.fm_image);
        }
    }


    /**
     * The context must be a MainActivity, since the click listener casts it to one, and Glide
     * requests are tied to this same context.
     */
    public HorizontalFmAdapter(Context c, List<FmItem> items, String type)
    {
        context = c;
        this.items = items;
        this.type = type;
        imageLoader = Glide.with(context);
    }


    public ViewHolder inflateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.horizontal_fm_item,parent, false);
        return new ViewHolder(view);
    }


    public void bindItem(final ViewHolder viewHolder, final int position)
    {
        viewHolder.nameView.setText(items.get(position).name);
        // Glide loads the item's image value into the logo view on every bind.
        imageLoader.load(items.get(position).image).into(viewHolder.imageView);

        // The listener goes on itemView, the whole card, and passes true, the position and the
        // adapter's type to startPlayback.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Toast.makeText(context, items.get(position).name, Toast.LENGTH_SHORT).show();
                ((MainActivity)context).startPlayback(true, position, type);
            }
        });
    }


    @Override
    public int getItemCount()
    {
        return items.size();
    }
}
