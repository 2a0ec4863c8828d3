/*
 * Shows each saved alarm from a list of FmItem records as one row of a RecyclerView, with the
 * station's name, city and genre, the alarm time, its day and its repeat state. RecyclerView calls
 * onCreateViewHolder, which inflates the alarm_item layout into a ViewHolder, and then
 * onBindViewHolder, which fills that holder from the item at the given position. The row's remove
 * button opens a yes/no dialog. Confirming it hands the alarm's id to RadioUtils to cancel and
 * remove the alarm, calls loadAlarms, and then rebinds every row.
 */
package obdavia.tamilfmworld.adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

import obdavia.saintvincentfmworld.R;
import obdavia.tamilfmworld.RadioUtils;
import obdavia.tamilfmworld.models.FmItem;

import java.util.List;

public class AlarmAdapter extends RecyclerView.Adapter
{
    String type = "";
    Context context;
    List<FmItem> items;
    RequestManager imageLoader;

    int selectedPosition = -1;

    /**
     * Indexed directly by the item's dayIndex string parsed as an int: 0 is "All Day" and 1 to 7
     * run Sunday to Saturday, so "3" shows Tuesday. A value outside 0..7 throws
     * ArrayIndexOutOfBoundsException.
     */
    final String[] dayNames = new String[]{"All Day", "Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday"};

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


    public AlarmAdapter(Context c, List<FmItem> items, String type)
    {
        this.context = c;
        this.items = items;
        this.imageLoader = Glide.with(context);
        this.type = type;
    }


    public ViewHolder inflateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.alarm_item,parent,false);
        return new ViewHolder(view);
    }


    public void bindItem(final ViewHolder viewHolder, final int position)
    {
        viewHolder.nameView.setText(items.get(position).name);
        viewHolder.cityView.setText(items.get(position).city);
        viewHolder.genreView.setText(items.get(position).genre);

        // stored hour is 24-hour; shown as 12-hour with AM/PM
        int hour = Integer.parseInt(items.get(position).hour);
        // For example, hour "0" gives 0 % 12 == 0, so it shows as 12 with AM, and hour "13" with
        // minute "5" gives "01 : 05 PM". Both parts go through Integer.parseInt, so non-numeric
        // text throws NumberFormatException.
        viewHolder.hourView.setText(String.format("%02d", hour % 12 == 0 ? 12 : hour % 12) + " : " + String.format("%02d", Integer.parseInt(items.get(position).minute)) + (hour < 12 ? " AM" : " PM"));

        viewHolder.dayView.setText(dayNames[Integer.parseInt(items.get(position).dayIndex)]);

        // Only the exact string "true" counts as repeating; any other value shows Repeat Off.
        if(items.get(position).repeat.equals("true"))
            viewHolder.repeatView.setText("Repeat On");
        else
            viewHolder.repeatView.setText("Repeat Off");


        viewHolder.removeButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                new AlertDialog.Builder(context)
                        .setTitle("Remove Alarm")
                        .setMessage("Do you really want to remove alarm?")
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton("YES", new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int whichButton)
                            {
                                // The id is parsed to an int for cancelAlarm but passed as the raw
                                // string to removeAlarm, and loadAlarms runs only after both
                                // calls.
                                RadioUtils.cancelAlarm(context, Integer.parseInt(items.get(position).alarmId));
                                RadioUtils.removeAlarm(context, items.get(position).alarmId);
                                RadioUtils.loadAlarms(context);

                                // Asks RecyclerView to rebind every row and to read the count
                                // again through getItemCount.
                                notifyDataSetChanged();
                            }
                        })
                        .setNegativeButton("NO", null).show();
            }
        });
    }


    @Override
    public int getItemCount()
    {
        return items.size();
    }


    /**
     * Looks up the row's views once per inflated layout, so bindItem can set them on each bind
     * without searching again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder
    {
        View root;
        TextView nameView, cityView, genreView, hourView, dayView, repeatView;
        LinearLayout textPart;
        ImageView removeButton;

        public ViewHolder(View root)
        {
            super(root);

            this.root = root;
            nameView = (TextView)root.findViewById(R.id.fm_name);
            cityView = (TextView)root.findViewById(R.id.fm_city);
            genreView = (TextView)root.findViewById(R.id.fm_genre);
            hourView = (TextView)root.findViewById(R.id.alarmhour);
            dayView = (TextView)root.findViewById(R.id.alarmday);
            repeatView = (TextView)root.findViewById(R.id.alarmrepeat);
            textPart = (LinearLayout)root.findViewById(R.id.fm_text_part);
            removeButton = (ImageView)root.findViewById(R.id.removebutton);
        }
    }

}
