/*
 * Lists stations as selectable rows for the alarm-setting screen, and lets one row at a time be
 * picked. Tapping a row records its position in selectedPosition and copies the station's id,
 * name, url, genre, city, country, language and image into fields of the hosting AlarmSetActivity.
 * It then rebinds the list so only that row shows the highlight.
 */
package obdavia.tamilfmworld.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

import obdavia.saintvincentfmworld.R;
import obdavia.tamilfmworld.AlarmSetActivity;
import obdavia.tamilfmworld.models.FmItem;

import java.util.List;

public class AlarmFmAdapter extends RecyclerView.Adapter
{
    String type = "";
    Context context;
    List<FmItem> items;
    RequestManager imageLoader;

    /**
     * Position of the chosen row. The start value of -1 matches no position, so nothing is
     * highlighted until a row is tapped.
     */
    int selectedPosition = -1;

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
     * The context must be an AlarmSetActivity, because the row click casts it to one; any other
     * context makes that cast throw ClassCastException.
     */
    public AlarmFmAdapter(Context c, List<FmItem> items, String type)
    {
        this.context = c;
        this.items = items;
        this.imageLoader = Glide.with(context);
        this.type = type;
    }


    public ViewHolder inflateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.alarm_fm_item,parent,false);
        return new ViewHolder(view);
    }


    public void bindItem(final ViewHolder viewHolder, final int position)
    {
        viewHolder.nameView.setText(items.get(position).name);
        viewHolder.cityView.setText(items.get(position).city);
        viewHolder.genreView.setText(items.get(position).genre);

        View.OnClickListener clickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Toast.makeText(context, items.get(position).name, Toast.LENGTH_SHORT).show();
                selectedPosition = position;

                ((AlarmSetActivity) context).stationId = items.get(position).id;
                ((AlarmSetActivity) context).stationName = items.get(position).name;
                ((AlarmSetActivity) context).stationUrl = items.get(position).url;
                ((AlarmSetActivity) context).stationGenre = items.get(position).genre;
                ((AlarmSetActivity) context).stationCity = items.get(position).city;
                ((AlarmSetActivity) context).stationCountry = items.get(position).country;
                ((AlarmSetActivity) context).stationLanguage = items.get(position).language;
                ((AlarmSetActivity) context).stationImage = items.get(position).image;

                // Rebinding every row is what clears the black background from the previously
                // chosen row, since bindItem sets the colour each time a row is bound.
                notifyDataSetChanged();
            }
        };

        // Only the text part of the row takes the tap.
        viewHolder.textPart.setOnClickListener(clickListener);

        // Opaque black (0xff000000) marks the chosen row, and every other row gets 0, which is
        // fully transparent, so a recycled view never keeps an old highlight.
        if (selectedPosition == position)
        {
            viewHolder.textPart.setBackgroundColor(0xff000000);
        }
        else
        {
            viewHolder.textPart.setBackgroundColor(0);
        }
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
        LinearLayout textPart;

        public ViewHolder(View root)
        {
            super(root);

            this.root = root;
            nameView = (TextView)root.findViewById(R.id.fm_name);
            cityView = (TextView)root.findViewById(R.id.fm_city);
            genreView = (TextView)root.findViewById(R.id.fm_genre);
            textPart = (LinearLayout)root.findViewById(R.id.fm_text_part);
        }
    }

}
