/*
 * Shows each language as a row with its name and station count, and opens FmListActivity with the
 * tapped language's id and upper-cased name. Both bindItem and the click listener check the shared
 * static RadioUtils.country. When it is "India" or "india", the count line is hidden and the
 * intent also carries an fm_country_name extra.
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
import obdavia.tamilfmworld.RadioUtils;
import obdavia.tamilfmworld.models.LanguageItem;

import java.util.List;

public class LanguageAdapter extends RecyclerView.Adapter
{
    String type = "";
    Context context;
    List<LanguageItem> items;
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


    public LanguageAdapter(Context c, List<LanguageItem> items, String type)
    {
        this.context = c;
        this.items = items;
        this.imageLoader = Glide.with(context);
        this.type = type;
    }


    public ViewHolder inflateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.language_item,parent,false);
        return new ViewHolder(view);
    }


    public void bindItem(final ViewHolder viewHolder, final int position)
    {
        // The count is concatenated as text, so 5 gives "5 Stations". It is set before the country
        // check, so that check can still hide it afterwards.
        viewHolder.countView.setText(items.get(position).count + " Stations");

        // country is a shared static field that may be null, so it is checked before equals is
        // called. Only the two exact spellings "India" and "india" match, so "INDIA" keeps the
        // count visible.
        if(RadioUtils.country != null)
        {
            if ((RadioUtils.country.equals("India")) || (RadioUtils.country.equals("india")))
                viewHolder.countView.setVisibility(View.GONE);
        }

        viewHolder.genreView.setText(items.get(position).name);

        View.OnClickListener clickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Intent intent = new Intent(context, FmListActivity.class);

                intent.putExtra("type", "language_fmlist");

                if(RadioUtils.country != null)
                {
                    // The fm_country_name extra is added only for those two spellings; for any
                    // other country, or a null one, the intent has no such key.
                    if ((RadioUtils.country.equals("India")) || (RadioUtils.country.equals("india")))
                        intent.putExtra("fm_country_name", "");
                }

                intent.putExtra("fm_language_id", items.get(position).id);
                intent.putExtra("page_title", items.get(position).name.toUpperCase());

                context.startActivity(intent);
            }
        };

        // The whole row is the tap target, as in the city and genre lists.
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
            // Both ids match those in the city and genre adapters, and here genreView holds the
            // language name.
            countView = (TextView)root.findViewById(R.id.fm_columncount);
            genreView = (TextView)root.findViewById(R.id.fm_genre);
        }
    }

}
