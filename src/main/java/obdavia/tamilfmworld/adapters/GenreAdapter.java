/*
 * Shows each genre as a row with its name and station count, and opens FmListActivity for the
 * tapped genre. The click listener on the whole row builds an intent from the item at that
 * position and starts the activity from the adapter's context.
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
import obdavia.tamilfmworld.models.GenreItem;

import java.util.List;

public class GenreAdapter extends RecyclerView.Adapter
{
    String type = "";
    Context context;
    List<GenreItem> items;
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


    public GenreAdapter(Context c, List<GenreItem> items, String type)
    {
        this.context = c;
        this.items = items;
        this.imageLoader = Glide.with(context);
        this.type = type;
    }


    public ViewHolder inflateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.genre_item,parent,false);
        return new ViewHolder(view);
    }


    public void bindItem(final ViewHolder viewHolder, final int position)
    {
        // The count is joined to text, so a count of 8 shows "8 Stations", and the genre name goes
        // into genreView.
        viewHolder.countView.setText(items.get(position).count + " Stations");
        viewHolder.genreView.setText(items.get(position).name);

        View.OnClickListener clickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Intent intent = new Intent(context, FmListActivity.class);

                // FmListAdapter tests this same "genre_fmlist" value to show a station's language
                // in place of its genre. The genre id and the upper-cased genre name travel as
                // fm_genre_id and page_title.
                intent.putExtra("type", "genre_fmlist");
                intent.putExtra("fm_genre_id", items.get(position).id);
                intent.putExtra("page_title", items.get(position).name.toUpperCase());

                context.startActivity(intent);
            }
        };

        // Setting the listener on root makes the full row, not just its text, respond to a tap.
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
        TextView countView, genreView;

        public ViewHolder(View root)
        {
            super(root);

            this.root = root;
            // The count goes into the view with id fm_columncount, the same id CityAdapter and
            // LanguageAdapter use for their counts.
            countView = (TextView)root.findViewById(R.id.fm_columncount);
            genreView = (TextView)root.findViewById(R.id.fm_genre);
        }
    }

}
