/*
 * Static helpers shared by the app's screens. They store favourites, recently played stations and
 * alarms in one private SQLite file, and keep copies of those rows in static lists. They also
 * route drawer and options-menu choices to activities, build the rating, sleep-timer, theme and
 * exit dialogs, and send station reports to the server over HTTP without waiting for a reply.
 * After each write, the add and remove methods call the matching load method, which clears its
 * list and refills it, so the lists follow the tables. Static fields such as mainActivity,
 * adManager, rewardedAd and packageName must be set before any method that dereferences them runs.
 */
package obdavia.tamilfmworld;

import cz.msebera.android.httpclient.Header;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.format.DateUtils;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.google.android.gms.ads.reward.RewardedVideoAd;

import obdavia.saintvincentfmworld.R;
import obdavia.tamilfmworld.models.FmItem;
import obdavia.tamilfmworld.manager.PlaylistManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Holds only static state and static methods, so every activity sees the same lists and settings
 * for the life of the process.
 */
public class RadioUtils {


    /**
     * Every persistence method opens this file name with openOrCreateDatabase, so all three tables
     * live in one file; renaming it starts an empty database and leaves the existing rows in the
     * old file.
     */
    public static String databaseName = "fliptechfm4.db";
    /**
     * The report methods append "api/..." directly to this prefix, so it must end with a slash.
     */
    public static String baseUrl = "http://fmstations.example/";
    /**
     * Dereferenced without a null check by saveTheme, showRewardedAd (for its alert) and
     * checkNoAdDay, so it must be assigned before any of them is called.
     */
    public static MainActivity mainActivity;
    /**
     * handleOptionsItem calls purchase and consume on this, so it must be set before the options
     * menu is used.
     */
    public static AdManager adManager;
    /**
     * Written by checkNoAdDay: true only when the stored no-ad day equals today's formatted date.
     */
    public static boolean noAdToday;
    /**
     * country and language feed updateNavigationMenu and the subject of the station-request email.
     */
    public static String country, countryCode, language, appId, city, sortOrder, adUnitId, imageUrl;
    /**
     * The defaults agree with the dialogs: theme 9 is the fallback that applyTheme reads, and
     * 300000 ms is 5 × 60 × 1000, the 5-minute entry at sleepIndex 0.
     */
    public static int theme = 9, sleepMillis = 300000, sleepIndex = 0;
    public static boolean adsHidden;
    /**
     * The position of each label must match the case of the same number in the
     * showSleepTimerDialog switch, which sets sleepMillis from that index; adding a label needs a
     * matching case.
     */
    static final CharSequence[] sleepLabels = {"5 Minutes", "10 Minutes", "15 Minutes", "30 Minutes", "45 Minutes",
            "1 Hour", "2 Hours"};
    /**
     * Appended to the store URIs in handleNavigation, showRateDialog, shareApp and showExitDialog
     * to open this app's own listing.
     */
    public static String packageName;
    /**
     * Cache of FAVOUR rows sorted by name. loadLastPlayed checks each station against it to set
     * the liked flag, so favourites must be loaded first.
     */
    public static List<FmItem> favourites = new ArrayList<FmItem>();
    /**
     * Cache of LASTPLAY rows, newest first, refilled by loadLastPlayed.
     */
    public static List<FmItem> lastPlayed = new ArrayList<FmItem>();
    /**
     * Cache of ALARM rows whose system alarm still exists, refilled by loadAlarms.
     */
    public static List<FmItem> alarms = new ArrayList<FmItem>();
    public static List<FmItem> popularStations = new ArrayList<FmItem>();
    public static List<FmItem> newStations = new ArrayList<FmItem>();
    /**
     * showRewardedAd calls isLoaded on this without a null check, so it must be created before
     * that menu action.
     */
    public static RewardedVideoAd rewardedAd;

    /**
     * Creates the FAVOUR, LASTPLAY and ALARM tables. IF NOT EXISTS makes repeat calls harmless, so
     * it can run on every start. All values are TEXT apart from the autoincrement ID, so later
     * comparisons such as ALARMREPEAT = "false" are string comparisons. On failure the only effect
     * is a toast.
     */
    public static void createTables(final Activity activity, Context context) {

        try {

            SQLiteDatabase myDB = context.openOrCreateDatabase(databaseName, Context.MODE_PRIVATE, null);

            myDB.execSQL("CREATE TABLE IF  NOT EXISTS  " +
                    "FAVOUR" +
                    " (ID INTEGER PRIMARY KEY   AUTOINCREMENT, FMID TEXT, " +
                    "FMNAME TEXT, " +
                    "FMURL TEXT, FMGENRE TEXT, FMCITY TEXT, FMCOUNTRY TEXT, FMLANGUAGE TEXT, FMIMAGE TEXT);");
            // ALARM repeats the station columns and adds hour, minute, day and repeat. The select
            // * read in deleteNoRepeatAlarm depends on this column order.
            myDB.execSQL("CREATE TABLE IF  NOT EXISTS  " +
                    "ALARM" +
                    " (ID INTEGER PRIMARY KEY   AUTOINCREMENT, FMID TEXT, " +
                    "FMNAME TEXT, " +
                    "FMURL TEXT, FMGENRE TEXT, FMCITY TEXT, FMCOUNTRY TEXT, FMLANGUAGE TEXT, " +
                    "FMIMAGE TEXT, ALARMHOUR TEXT, ALARMMINUTE TEXT, ALARMDAY TEXT, ALARMREPEAT TEXT);");

            myDB.execSQL("CREATE TABLE IF  NOT EXISTS  " +
                    "LASTPLAY" +
                    " (ID INTEGER PRIMARY KEY   AUTOINCREMENT, FMID TEXT, " +
                    "FMNAME TEXT, " +
                    "FMURL TEXT, FMGENRE TEXT, FMCITY TEXT, FMCOUNTRY TEXT, FMLANGUAGE TEXT, FMIMAGE TEXT);");

            myDB.close();

        } catch (Exception e) {
            Toast.makeText(context, "Error in creating database", Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Clears lastPlayed and refills it from LASTPLAY with the highest ID first. Because
     * addLastPlayed deletes and reinserts a replayed station, it gets a new, higher ID and comes
     * out on top. If a query fails, the exception is printed and the list keeps whatever rows were
     * read before the failure.
     */
    public static void loadLastPlayed(Context mcon) {

        lastPlayed.clear();

        SQLiteDatabase mydb = null;
        Cursor mcur = null;
        try {
            mydb = mcon.openOrCreateDatabase(databaseName, Context.MODE_PRIVATE, null);

            String strQry = new StringBuilder().append("SELECT ID, FMID, ").append("FMNAME, ")
                    .append("FMURL, FMGENRE, FMCITY, FMCOUNTRY, FMLANGUAGE, FMIMAGE ")
                    .append("FROM ").append("LASTPLAY").append(" ORDER BY ID DESC")
                    .toString();
            mcur = mydb.rawQuery(strQry, null);

            System.out.println("DOWNLOADS COUNT : " + mcur.getCount());

            // moveToFirst returns false on an empty table, so an empty history leaves the list
            // empty instead of reading a missing row.
            if (mcur.moveToFirst()) {

                do {

                    boolean isLike = false;

                    // A linear scan of the cached favourites compares FMID text. The scan has no
                    // break, but the result is the same, because any match sets the flag.
                    for (int i = 0; i < favourites.size(); i++) {
                        FmItem tempItem = favourites.get(i);
                        if (tempItem.id.equals(mcur.getString(1))) {
                            isLike = true;
                        }
                    }

                    // Cursor columns 1 to 8 go to the constructor in SELECT order (FMID through
                    // FMIMAGE). The row ID in column 0 is not passed.
                    FmItem lastItem = new FmItem(true, mcur.getString(1), mcur.getString(2),
                            mcur.getString(3), mcur.getString(4), mcur.getString(5), mcur.getString(6),
                            mcur.getString(7), mcur.getString(8), isLike);
                    lastPlayed.add(lastItem);

                } while (mcur.moveToNext());
            }

            mcur.close();

            if (mydb.isOpen()) {
                mydb.close();
            }

        } catch (Exception e) {

            if (mydb != null && mydb.isOpen()) {
                mydb.close();
            }
            e.printStackTrace();
        }
    }

    /**
     * Clears favourites and refills it from FAVOUR in name order. Every item is built with the
     * liked flag set, since each row is a favourite.
     */
    public static void loadFavourites(Context mcon) {

        favourites.clear();

        SQLiteDatabase mydb = null;
        Cursor mcur = null;
        try {
            mydb = mcon.openOrCreateDatabase(databaseName, Context.MODE_PRIVATE, null);

            String strQry = new StringBuilder().append("SELECT ID, FMID, ").append("FMNAME, ")
                    .append("FMURL, FMGENRE, FMCITY, FMCOUNTRY, FMLANGUAGE, FMIMAGE ")
                    .append("FROM ").append("FAVOUR").append(" ORDER BY FMNAME ASC")
                    .toString();
            mcur = mydb.rawQuery(strQry, null);

            System.out.println("DOWNLOADS COUNT : " + mcur.getCount());

            if (mcur.moveToFirst()) {

                do {

                    FmItem item = new FmItem(true, mcur.getString(1), mcur.getString(2),
                            mcur.getString(3), mcur.getString(4), mcur.getString(5), mcur.getString(6),
                            mcur.getString(7), mcur.getString(8), true);
                    favourites.add(item);

                } while (mcur.moveToNext());
            }

            mcur.close();

            if (mydb.isOpen()) {
                mydb.close();
            }

        } catch (Exception e) {

            if (mydb != null && mydb.isOpen()) {
                mydb.close();
            }
            e.printStackTrace();
        }
    }


    /**
     * Rebuilds alarms by checking each ALARM row against the system. For every row it recreates
     * the broadcast intent used for scheduling, and a row is listed only if a matching
     * PendingIntent still exists. Rows without one are deleted through removeAlarm.
     */
    public static void loadAlarms(Context mcon) {

        alarms.clear();

        SQLiteDatabase mydb = null;
        Cursor mcur = null;
        try {
            mydb = mcon.openOrCreateDatabase(databaseName, Context.MODE_PRIVATE, null);

            String strQry = new StringBuilder().append("SELECT ID, FMID, ").append("FMNAME, ")
                    .append("FMURL, FMGENRE, FMCITY, FMCOUNTRY, FMLANGUAGE, FMIMAGE, ").append("ALARMHOUR, ")
                    .append("ALARMMINUTE, ").append("ALARMDAY, ").append("ALARMREPEAT ").append("FROM ").append("ALARM").append(" ORDER BY ID DESC")
                    .toString();
            mcur = mydb.rawQuery(strQry, null);

            System.out.println("DOWNLOADS COUNT : " + mcur.getCount());

            if (mcur.moveToFirst()) {

                do {


                    // Android matches PendingIntents by request code plus component, action, data
                    // and categories, not extras. This lookup therefore finds the scheduled alarm
                    // whatever extras were attached, as long as the same receiver class is used.
                    Intent alarmIntent = new Intent(mcon, MyScheduledReceiver.class);
                    alarmIntent.putExtra("fmname", mcur.getString(2));
                    alarmIntent.putExtra("fmurl", mcur.getString(3));
                    alarmIntent.putExtra("fmimage", mcur.getString(8));
                    alarmIntent.putExtra("fmgenre", mcur.getString(4));
                    alarmIntent.putExtra("fmid", mcur.getString(1));
                    alarmIntent.putExtra("fmcity", mcur.getString(5));
                    alarmIntent.putExtra("fmcountry", mcur.getString(6));
                    alarmIntent.putExtra("fmlanguage", mcur.getString(7));
                    alarmIntent.putExtra("alarmid", String.valueOf(mcur.getString(0)));
                    alarmIntent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                    // FLAG_NO_CREATE returns the existing PendingIntent or null and never creates
                    // one, so this check schedules nothing. The request code is the row ID parsed
                    // as an int, so scheduling code must use the same ID, for example row 7 with
                    // request code 7.
                    PendingIntent pendingIntent = PendingIntent.getBroadcast(mcon, Integer.parseInt(mcur.getString(0)), alarmIntent, PendingIntent.FLAG_NO_CREATE);

                    // Only alarms that are still scheduled are listed; stale rows are removed
                    if (pendingIntent != null) {

                        Log.e("PENDING ALARM", pendingIntent.toString());

                        // The alarm constructor takes the same eight station columns, then
                        // ALARMHOUR, ALARMMINUTE, ALARMDAY, ALARMREPEAT (columns 9 to 12) and the
                        // row ID as text last.
                        FmItem item = new FmItem(true, mcur.getString(1), mcur.getString(2),
                                mcur.getString(3), mcur.getString(4), mcur.getString(5), mcur.getString(6),
                                mcur.getString(7), mcur.getString(8), true, mcur.getString(9), mcur.getString(10), mcur.getString(11),
                                mcur.getString(12), mcur.getString(0));
                        alarms.add(item);

                    } else {
                        RadioUtils.removeAlarm(mcon, mcur.getString(0));
                    }

                } while (mcur.moveToNext());
            }

            mcur.close();

            if (mydb.isOpen()) {
                mydb.close();
            }

        } catch (Exception e) {

            if (mydb != null && mydb.isOpen()) {
                mydb.close();
            }
            e.printStackTrace();
        }
    }

    /**
     * Inserts an alarm row and returns its new ID, or -1 if anything throws; on failure it also
     * shows a toast. The caller can use the returned ID as the request code for scheduling, which
     * is what loadAlarms expects when it looks the alarm up.
     */
    public static long insertAlarm(Context context, String fmid, String fmname, String fmurl, String fmgenre, String fmcity, String fmcountry, String fmlanguage,
                                   String fmimage, String fmhour, String fmminute, String fmday, String fmrepeat) {
        long id = -1;
        try {

            // Each single quote is doubled so the value stays inside its SQL string literal; for
            // example, O'Brien FM becomes O''Brien FM. The first six values are not wrapped in
            // String.valueOf, so a null among them throws, gets caught and returns -1. The later
            // six turn a null into the text "null".
            fmgenre = fmgenre.replaceAll("'", "''");
            fmname = fmname.replaceAll("'", "''");
            fmurl = fmurl.replaceAll("'", "''");
            fmcity = fmcity.replaceAll("'", "''");
            fmcountry = fmcountry.replaceAll("'", "''");
            fmlanguage = fmlanguage.replaceAll("'", "''");
            fmid = String.valueOf(fmid).replaceAll("'", "''");
            fmimage = String.valueOf(fmimage).replaceAll("'", "''");
            fmhour = String.valueOf(fmhour).replaceAll("'", "''");
            fmminute = String.valueOf(fmminute).replaceAll("'", "''");
            fmday = String.valueOf(fmday).replaceAll("'", "''");
            fmrepeat = String.valueOf(fmrepeat).replaceAll("'", "''");

            SQLiteDatabase myDB = context.openOrCreateDatabase(databaseName, Context.MODE_PRIVATE, null);
            myDB.execSQL("INSERT INTO " + "ALARM" + "(FMID, " + "FMNAME, " + "FMURL, FMGENRE, FMCITY, FMCOUNTRY, FMLANGUAGE, " +
                    "FMIMAGE, ALARMHOUR, ALARMMINUTE, ALARMDAY, ALARMREPEAT" + ")" + " VALUES" + "('" + fmid + "','" + fmname + "','" + fmurl + "','" + fmgenre + "','" +
                    fmcity + "','" + fmcountry + "','" + fmlanguage + "','" + fmimage + "','" + fmhour + "','" + fmminute + "','" +
                    fmday + "','" + fmrepeat + "'" + ")");

            // Reads the rows back in descending ID order so the first row is the highest
            // AUTOINCREMENT ID, which is the row inserted just above.
            StringBuilder strTables = new StringBuilder().append("SELECT ID, FMID, ").append("FMNAME, ")
                    .append("FMURL, FMGENRE, FMCITY, FMCOUNTRY, FMLANGUAGE, FMIMAGE, ").append("ALARMHOUR, ")
                    .append("ALARMMINUTE, ").append("ALARMDAY, ").append("ALARMREPEAT ").append("FROM ").append("ALARM")
                    .append(" ORDER BY ID DESC");
            Cursor mcur = myDB.rawQuery(strTables.toString(), null);
            mcur.moveToFirst();

            myDB.close();

            // The newest row holds the id of the alarm just inserted
            id = mcur.getLong(0);
            mcur.close();
        } catch (Exception e) {
            e.printStackTrace();

            Toast.makeText(context, "Error Occurred", Toast.LENGTH_LONG).show();
        }

        return id;

    }


    /**
     * Adds a station to FAVOUR unless a row with the same FMID exists, and returns true only when
     * it inserted. After inserting, it reloads the favourites cache and reports the favourite to
     * the server. A duplicate gives false and an "Already added" toast. Any exception gives false
     * and an error toast.
     */
    public static boolean addFavourite(Context context, String fmid, String fmname, String fmurl, String fmgenre, String fmcity, String fmcountry, String fmlanguage,
                                       String fmimage) {
        try {

            fmgenre = fmgenre.replaceAll("'", "''");
            fmname = fmname.replaceAll("'", "''");
            fmurl = fmurl.replaceAll("'", "''");
            fmcity = fmcity.replaceAll("'", "''");
            fmcountry = fmcountry.replaceAll("'", "''");
            fmlanguage = fmlanguage.replaceAll("'", "''");
            // The escaped copy is used only in SQL. The unescaped fmid is what reportFavourite
            // sends to the server.
            String fmidSql = String.valueOf(fmid).replaceAll("'", "''");
            fmimage = String.valueOf(fmimage).replaceAll("'", "''");

            SQLiteDatabase myDB = context.openOrCreateDatabase(databaseName, Context.MODE_PRIVATE, null);

            Cursor mcur;
            String strQrydelete = "SELECT" + "* FROM " + "FAVOUR" + " WHERE FMID='" + fmidSql + "';";
            mcur = myDB.rawQuery(strQrydelete, null);
            System.out.println("COUNT : " + mcur.getCount());

            // A count below 1 means no row has this FMID, so this check keeps favourites unique
            // per station.
            if (mcur.getCount() < 1) {

                mcur.close();

                myDB.execSQL("INSERT INTO " + "FAVOUR" + "(FMID, " + "FMNAME, " + "FMURL, FMGENRE, FMCITY, FMCOUNTRY, FMLANGUAGE, " +
                        "FMIMAGE" + ")" + " VALUES" + "('" + fmidSql + "','" + fmname + "','" + fmurl + "','" + fmgenre + "','" + fmcity + "','"
                        + fmcountry + "','" + fmlanguage + "','" + fmimage + "'" + ")");

                myDB.close();

                Toast.makeText(context, "Added to Favourites", Toast.LENGTH_SHORT).show();

                // Reloads after closing this connection; loadFavourites opens its own.
                RadioUtils.loadFavourites(context);

                reportFavourite(fmid);

                return true;
            } else {

                mcur.close();

                myDB.close();

                Toast.makeText(context, "Already added to Favourites", Toast.LENGTH_SHORT).show();
                return false;
            }

        } catch (Exception e) {
            e.printStackTrace();

            Toast.makeText(context, "Error Occurred", Toast.LENGTH_LONG).show();
            return false;
        }

    }

    /**
     * Records a played station in LASTPLAY. It deletes any older row for the same FMID, trims the
     * table, then inserts, so the station gets the newest ID and loadLastPlayed shows it first. It
     * returns true on success, or false with a toast if anything throws.
     */
    public static boolean addLastPlayed(Context context, String fmid, String fmname, String fmurl, String fmgenre, String fmcity, String fmcountry, String fmlanguage,
                                        String fmimage, boolean isPlaying) {
        try {

            fmgenre = fmgenre.replaceAll("'", "''");
            fmname = fmname.replaceAll("'", "''");
            fmurl = fmurl.replaceAll("'", "''");
            fmcity = fmcity.replaceAll("'", "''");
            fmcountry = fmcountry.replaceAll("'", "''");
            fmlanguage = fmlanguage.replaceAll("'", "''");
            String fmidSql = String.valueOf(fmid).replaceAll("'", "''");
            fmimage = String.valueOf(fmimage).replaceAll("'", "''");

            System.out.println("FMID : " + fmid);

            SQLiteDatabase myDB = context.openOrCreateDatabase(databaseName, Context.MODE_PRIVATE, null);

            // Removing the earlier row first keeps one row per station, and the count below does
            // not include that duplicate.
            String strQryDelete = new StringBuilder().append("DELETE FROM ").append("LASTPLAY").append(" where FMID='").append(fmidSql).append("';")
                    .toString();
            myDB.execSQL(strQryDelete);

            Cursor mcur;
            String strQry = new StringBuilder().append("SELECT").append("* FROM ")
                    .append("LASTPLAY").append(";").toString();
            mcur = myDB.rawQuery(strQry, null);
            System.out.println("COUNT : " + mcur.getCount());

            // Keep at most 20 recently played stations
            if (mcur.getCount() > 19) {

                // Deletes count − 19 rows picked by the unordered LIMIT subquery, so 19 remain
                // before the insert. For example, 25 rows gives LIMIT 6, leaving 19, and the
                // insert brings the table to 20. Because rows are matched by FMID IN, any other
                // rows that share a picked FMID are deleted too.
                String strQryLimit = new StringBuilder().append("Delete from ").append("LASTPLAY").append(" where FMID IN (Select FMID from ")
                        .append("LASTPLAY").append(" limit  ").append((mcur.getCount() - 19)).append(" );").toString();
                myDB.execSQL(strQryLimit);

            }
            mcur.close();

            myDB.execSQL("INSERT INTO " + "LASTPLAY" + "(FMID, " + "FMNAME, " + "FMURL, FMGENRE, FMCITY, FMCOUNTRY, FMLANGUAGE, " +
                    "FMIMAGE" + ")" + " VALUES" + "('" + fmidSql + "','" + fmname + "','" + fmurl + "','" + fmgenre + "','" + fmcity + "','"
                    + fmcountry + "','" + fmlanguage + "','" + fmimage + "'" + ")");

            Log.i("LastPlayed", "Added");

            // Only when isPlaying is true is the lastPlayed cache refreshed; otherwise it stays as
            // it was until the next loadLastPlayed.
            if (isPlaying) {
                loadLastPlayed(context);
            }

            myDB.close();

            return true;

        } catch (Exception e) {
            e.printStackTrace();

            Toast.makeText(context, "Error Occurred", Toast.LENGTH_LONG).show();
            return false;
        }

    }

    /**
     * Deletes the favourite with this FMID and reloads the cache. It returns true only when a row
     * existed and was deleted. It returns false for a null argument (with no toast), for a missing
     * row (with an "Already removed" toast) and for any exception.
     */
    public static boolean removeFavourite(Context context, String fmId) {

        if (context == null || fmId == null) {
            return false;
        }

        try {

            fmId = fmId.replaceAll("'", "''");

            SQLiteDatabase myDB = context.openOrCreateDatabase(databaseName, Context.MODE_PRIVATE, null);

            Cursor mcur;
            String strQrydelete = "SELECT" + "* FROM " + "FAVOUR" + " WHERE FMID='" + fmId + "';";
            mcur = myDB.rawQuery(strQrydelete, null);
            System.out.println("COUNT : " + mcur.getCount());

            if (mcur == null || mcur.getCount() < 1) {

                mcur.close();
                myDB.close();
                Toast.makeText(context, "Already removed from favourites", Toast.LENGTH_SHORT).show();
                return false;
            } else {

                String strQry = "DELETE FROM " + "FAVOUR" + " WHERE FMID = '" + fmId + "';";
                myDB.execSQL(strQry);

                mcur.close();
                myDB.close();

                Toast.makeText(context, "Removed from Favourites", Toast.LENGTH_SHORT).show();

                RadioUtils.loadFavourites(context);
                return true;
            }
        } catch (Exception e) {

            Toast.makeText(context, "Error occurred", Toast.LENGTH_SHORT).show();
            return false;
        }

    }

    /**
     * Deletes the ALARM row with this ID and returns true only when a row existed. It touches only
     * the table and does not cancel the system alarm; cancelAlarm does that separately. It shows
     * no toast on success, so loadAlarms can call it quietly for stale rows. The ID is compared as
     * a quoted string; SQLite's type affinity converts text such as '7' to a number for the
     * INTEGER primary key.
     */
    public static boolean removeAlarm(Context context, String alarmId) {

        if (context == null || alarmId == null) {
            return false;
        }

        try {

            alarmId = alarmId.replaceAll("'", "''");

            SQLiteDatabase myDB = context.openOrCreateDatabase(databaseName, Context.MODE_PRIVATE, null);

            Cursor mcur;
            String strQrydelete = "SELECT" + "* FROM " + "ALARM" + " WHERE ID='" + alarmId + "';";
            mcur = myDB.rawQuery(strQrydelete, null);
            System.out.println("COUNT : " + mcur.getCount());

            if (mcur == null || mcur.getCount() < 1) {

                mcur.close();
                myDB.close();
                Toast.makeText(context, "Already alarm removed", Toast.LENGTH_SHORT).show();
                return false;
            } else {

                String strQry = "DELETE FROM " + "ALARM" + " WHERE ID = '" + alarmId + "';";
                myDB.execSQL(strQry);

                mcur.close();
                myDB.close();

                return true;
            }
        } catch (Exception e) {

            Toast.makeText(context, "Error occurred", Toast.LENGTH_SHORT).show();
            return false;
        }

    }


    /**
     * Looks up an alarm row by ID and deletes it only when its repeat column is the text "false".
     * A repeating alarm keeps its row. It returns true whenever the row existed, whether or not it
     * was deleted, and false for a null argument, a missing row or an exception.
     */
    public static boolean deleteNoRepeatAlarm(Context context, String alarmId) {
        Log.e("DeleteNoRepeatAlarm", "CALLED");
        if (context == null || alarmId == null) {
            return false;
        }

        try {

            alarmId = alarmId.replaceAll("'", "''");

            SQLiteDatabase myDB = context.openOrCreateDatabase(databaseName, Context.MODE_PRIVATE, null);

            Cursor mcur;
            String strQrydelete = "SELECT" + "* FROM " + "ALARM" + " WHERE ID='" + alarmId + "';";
            mcur = myDB.rawQuery(strQrydelete, null);
            System.out.println("DeleteNoRepeatAlarm : " + mcur.getCount());

            if (mcur == null || mcur.getCount() < 1) {

                mcur.close();
                myDB.close();
                Toast.makeText(context, "Already alarm removed", Toast.LENGTH_SHORT).show();
                return false;
            } else {

                // The cursor must be positioned before reading. select * returns columns in the
                // CREATE TABLE order from createTables, so changing that schema shifts the index
                // read next.
                mcur.moveToFirst();

                // Column 12 is ALARMREPEAT
                if (mcur.getString(12).equals("false")) {
                    String strQry = "DELETE FROM " + "ALARM" + " WHERE ID = '" + alarmId + "';";
                    myDB.execSQL(strQry);
                }

                mcur.close();
                myDB.close();

                loadFavourites(context);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, "Error occurred", Toast.LENGTH_SHORT).show();
            return false;
        }

    }

    /**
     * Builds a broadcast intent for MyScheduledReceiver with the given request code and asks
     * AlarmManager to cancel any alarm whose intent matches. Extras are not part of intent
     * matching, so this intent without extras matches the one scheduled with station extras. It
     * does not delete the ALARM row; removeAlarm does that.
     */
    public static void cancelAlarm(Context context, int requestCode) {

        Intent alarmIntent = new Intent(context, MyScheduledReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode, alarmIntent, 0);
        AlarmManager alarmManager = (AlarmManager)
                context.getSystemService(Context.ALARM_SERVICE);
        // cancel alarm
        alarmManager.cancel(pendingIntent);
    }


    /**
     * Maps a drawer item ID to the screen it opens, passing a "type" extra that the target
     * activity reads, plus sort and page-size extras for the station lists. It returns early if
     * any argument is null. After any item, including an unknown one, it closes the drawer, so the
     * activity's layout must contain drawer_layout or this throws.
     */
    public static void handleNavigation(Activity activity, MenuItem item, Context mcon) {

        if (activity == null || item == null || mcon == null) {
            return;
        }

        int id = item.getItemId();


        if (id == R.id.home) {

            mcon.startActivity(new Intent(mcon, MainActivity.class));

        } else if (id == R.id.recently_played) {

            Intent listIntent = new Intent(mcon, FmListActivity.class);
            listIntent.putExtra("type", "recent");
            mcon.startActivity(listIntent);

        } else if (id == R.id.favourites) {

            Intent listIntent = new Intent(mcon, FmListActivity.class);
            listIntent.putExtra("type", "favourites");
            mcon.startActivity(listIntent);

        } else if (id == R.id.now_playing) {

            Log.e("SIDEBAR", "NOW PLAYING");

            Intent listIntent = new Intent(mcon, AudioPlayerActivity.class);
            listIntent.putExtra("type", "most_popular");
            mcon.startActivity(listIntent);

        } else if (id == R.id.all_stations) {

            // Asks for all stations sorted by the fm_name column in ascending order. The page size
            // is passed as the text "500", not as an int extra.
            Intent listIntent = new Intent(mcon, FmListActivity.class);
            listIntent.putExtra("type", "all_stations");
            listIntent.putExtra("sorttype", "ASC");
            listIntent.putExtra("sortcolumn", "fm_name");
            listIntent.putExtra("pagesize", "500");
            mcon.startActivity(listIntent);

        } else if (id == R.id.most_popular) {

            Intent listIntent = new Intent(mcon, FmListActivity.class);
            listIntent.putExtra("type", "most_popular");
            mcon.startActivity(listIntent);

        } else if (id == R.id.most_liked) {

            // Most liked is the list sorted by the fm_fav_count column in descending order.
            Intent listIntent = new Intent(mcon, FmListActivity.class);
            listIntent.putExtra("type", "most_liked");
            listIntent.putExtra("sorttype", "DESC");
            listIntent.putExtra("sortcolumn", "fm_fav_count");
            mcon.startActivity(listIntent);

        } else if (id == R.id.genres) {

            Intent listIntent = new Intent(mcon, GenresListActivity.class);
            listIntent.putExtra("type", "genres");
            mcon.startActivity(listIntent);

        } else if (id == R.id.languages) {

            Intent listIntent = new Intent(mcon, LanguageListActivity.class);
            listIntent.putExtra("type", "languages");
            mcon.startActivity(listIntent);

        } else if (id == R.id.locations) {

            Intent listIntent = new Intent(mcon, CityListActivity.class);
            listIntent.putExtra("type", "city");
            mcon.startActivity(listIntent);

        } else if (id == R.id.contact_us) {


            // Starts an email to the addresses in supportEmails with a prefilled station-request
            // form. FLAG_ACTIVITY_NEW_TASK lets it start even when mcon is not an Activity.
            Intent email = new Intent(Intent.ACTION_SEND);
            email.setType("message/rfc822");
            email.setData(Uri.parse("mailto:" + supportEmails));
            email.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            email.addFlags(Intent.FLAG_FROM_BACKGROUND);

            email.putExtra(Intent.EXTRA_EMAIL, supportEmails);
            // Country and language are joined with no separator; for example, India and Tamil give
            // "Station Request - IndiaTamil".
            email.putExtra(Intent.EXTRA_SUBJECT, "Station Request - " + RadioUtils.country + RadioUtils.language);

            email.setType("plain/text");
            email.putExtra(Intent.EXTRA_TEXT, "Please fill the below details and send.\n\n" +
                    "Radio Name:\n" + "\n" + "City:\n" + "\n" +
                    "Country:\n" + "\n" + "Language:\n" + "\n" + "Message:");
            mcon.startActivity(email);

        } else if (id == R.id.rate_us) {

            mcon.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + RadioUtils.packageName)));
        }

        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);

    }

    /**
     * Counts launches in the "apprater" preferences. Once at least three launches have happened
     * and a day has passed since the first, it shows the rating dialog. It stops counting once
     * "rated" or "dontshowagain" is true. Closing the dialog without a button leaves the count at
     * 3 or more, so the dialog appears on every later call.
     */
    public static void checkRateReminder(final Context context) {

        final SharedPreferences prefs = context.getSharedPreferences("apprater", Context.MODE_PRIVATE);
        if (prefs.getBoolean("dontshowagain", false)) { return ; }
        if (prefs.getBoolean("rated", false)) { return ; }

        // Increment launch counter
        SharedPreferences.Editor editor = prefs.edit();
        Long launch_count = prefs.getLong("launch_count", 0) + 1;
        editor.putLong("launch_count", launch_count);

        // Get date of first launch
        Long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);
        // A stored 0 means no first-launch time yet, so the first call records the current time.
        // Later calls keep it.
        if (date_firstLaunch == 0) {
            date_firstLaunch = System.currentTimeMillis();
            editor.putLong("date_firstlaunch", date_firstLaunch);
        }

        // Wait at least three launches and one day before opening
        if (launch_count >= 3) {
            if (System.currentTimeMillis() >= date_firstLaunch + DateUtils.DAY_IN_MILLIS) {
                showRateDialog(context, editor);
            }
        }

        // commit writes synchronously, so the new count and the first-launch time are saved before
        // the method returns, even after the dialog has been shown.
        editor.commit();
    }

    /**
     * Builds the rating dialog in code: a message, a button that opens the store page, and a
     * reminder button. The editor passed in is the one from checkRateReminder, so the rate button
     * writes "rated" through it.
     */
    public static void showRateDialog(final Context context, final SharedPreferences.Editor editor) {
        final Dialog dialog = new Dialog(context);
        dialog.setTitle("Rate " + context.getString(R.string.app_name));

        LinearLayout ll = new LinearLayout(context);
        ll.setOrientation(LinearLayout.VERTICAL);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        ll.setPadding(50,50,50,50);
        ll.setLayoutParams(params);

        TextView tv = new TextView(context);
        tv.setText("We would like to know your feedback for further updates. If you enjoy " +
                "using "  + context.getString(R.string.app_name) + ", please take a moment to rate it " +
                "with 5 stars. " +
                "Thanks for your support!");
        // setWidth takes pixels, so the message width is 800 px on any screen density.
        tv.setWidth(800);
        tv.setPadding(4, 0, 4, 4);
        ll.addView(tv);

        Button b1 = new Button(context);
        b1.setText("Rate " + context.getString(R.string.app_name));
        b1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            // Setting "rated" makes checkRateReminder return early from then on, so the prompt
            // never appears again. A null editor skips saving but still opens the store.
            if (editor != null) {
                editor.putBoolean("rated", true);
                editor.commit();
            }
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + RadioUtils.packageName)));
                dialog.dismiss();
            }
        });
        ll.addView(b1);


        Button b3 = new Button(context);
        b3.setText("Remind me later");
        b3.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {

                final SharedPreferences prefs = context.getSharedPreferences("apprater", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                // Setting the count to 2 means the next launch makes it 3. The first-launch time
                // is already more than a day old by now, so the dialog shows again on the very
                // next launch.
                editor.putLong("launch_count", 2);
                editor.commit();
                dialog.dismiss();
            }
        });
        ll.addView(b3);

        dialog.setContentView(ll);
        dialog.show();
    }

    /**
     * Recipient list for the contact email, passed as EXTRA_EMAIL, which expects an array.
     */
    public static String[] supportEmails = new String[]{"support@fmapp.example"};


    /**
     * Saves the chosen theme number under "theme" in the SETTINGS preferences of mainActivity.
     * apply writes to disk in the background but updates the in-memory preferences at once, so the
     * applyTheme call that follows reads the new value.
     */
    public static void saveTheme(int themeId, Activity activity) {

        SharedPreferences radioSettingsPref = mainActivity.getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);

        SharedPreferences.Editor editorRadioTheme = radioSettingsPref.edit();
        editorRadioTheme.putInt("theme", themeId);
        editorRadioTheme.apply();

    }

    /**
     * Reads the saved theme (default 9) into the static theme field and sets the matching
     * background on the main layout, plus the navigation view and splash when present. Numbers 1
     * to 8 pick bg_1 to bg_8; 9 and every other value, such as 0 or 12, pick bg_9. The main_layout
     * view must exist, since it is used without a null check.
     */
    public static void applyTheme(Activity activity) {

        SharedPreferences radioSettingsPref = activity.getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);
        theme = radioSettingsPref.getInt("theme", 9);

        RelativeLayout mainLayout = (RelativeLayout) activity.findViewById(R.id.main_layout);
        NavigationView navigationView = (NavigationView) activity.findViewById(R.id.nav_view);
        RelativeLayout splash = (RelativeLayout) activity.findViewById(R.id.splash);

        // requestFocus is called on mainLayout before any background is set, so a screen without
        // main_layout throws here.
        mainLayout.requestFocus();

        if (theme == 1) {
            mainLayout.setBackgroundResource(R.drawable.bg_1);
            if (navigationView != null) {
                navigationView.setBackgroundResource(R.drawable.bg_1);
            }

            if (splash != null) {
                splash.setBackgroundResource(R.drawable.bg_1);
            }
        } else if (theme == 2) {
            mainLayout.setBackgroundResource(R.drawable.bg_2);
            if (navigationView != null) {
                navigationView.setBackgroundResource(R.drawable.bg_2);
            }

            if (splash != null) {
                splash.setBackgroundResource(R.drawable.bg_2);
            }
        } else if (theme == 3) {
            mainLayout.setBackgroundResource(R.drawable.bg_3);
            if (navigationView != null) {
                navigationView.setBackgroundResource(R.drawable.bg_3);
            }

            if (splash != null) {
                splash.setBackgroundResource(R.drawable.bg_3);
            }
        } else if (theme == 4) {
            mainLayout.setBackgroundResource(R.drawable.bg_4);
            if (navigationView != null) {
                navigationView.setBackgroundResource(R.drawable.bg_4);
            }

            if (splash != null) {
                splash.setBackgroundResource(R.drawable.bg_4);
            }
        } else if (theme == 5) {
            mainLayout.setBackgroundResource(R.drawable.bg_5);
            if (navigationView != null) {
                navigationView.setBackgroundResource(R.drawable.bg_5);
            }

            if (splash != null) {
                splash.setBackgroundResource(R.drawable.bg_5);
            }
        } else if (theme == 6) {
            mainLayout.setBackgroundResource(R.drawable.bg_6);
            if (navigationView != null) {
                navigationView.setBackgroundResource(R.drawable.bg_6);
            }

            if (splash != null) {
                splash.setBackgroundResource(R.drawable.bg_6);
            }
        } else if (theme == 7) {
            mainLayout.setBackgroundResource(R.drawable.bg_7);
            if (navigationView != null) {
                navigationView.setBackgroundResource(R.drawable.bg_7);
            }

            if (splash != null) {
                splash.setBackgroundResource(R.drawable.bg_7);
            }
        } else if (theme == 8) {
            mainLayout.setBackgroundResource(R.drawable.bg_8);
            if (navigationView != null) {
                navigationView.setBackgroundResource(R.drawable.bg_8);
            }

            if (splash != null) {
                splash.setBackgroundResource(R.drawable.bg_8);
            }
        } else {
            mainLayout.setBackgroundResource(R.drawable.bg_9);
            if (navigationView != null) {
                navigationView.setBackgroundResource(R.drawable.bg_9);
            }

            if (splash != null) {
                splash.setBackgroundResource(R.drawable.bg_9);
            }
        }
    }

    /**
     * Handles the options menu for any activity that delegates to it. It returns true when the
     * item is handled so the caller's menu processing stops, and false for items it does not
     * recognise. The ad-related items first start MainActivity, then act through adManager or the
     * rewarded ad.
     */
    public static boolean handleOptionsItem(Activity activity, MenuItem item, Context context, PlaylistManager playlistManager) {

        int id = item.getItemId();

        if (id == R.id.action_sleep) {

            showSleepTimerDialog(activity, context, playlistManager);

            return true;

        } else if (id == R.id.action_theme) {

            showThemeDialog(context, activity);

            return true;

        } else if (id == R.id.action_removeads) {

            context.startActivity(new Intent(context, MainActivity.class));

            adManager.purchaseRemoveAds();

            return true;

        } else if (id == R.id.action_removeadstoday) {


            context.startActivity(new Intent(context, MainActivity.class));

            showRewardedAd();
        }

        if (id == R.id.action_alarm) {

            context.startActivity(new Intent(context, AlarmListActivity.class));

            return true;

        } else if (id == R.id.action_share) {


            shareApp(context);


            return true;

        } else if (id == R.id.action_exit) {

            showExitDialog(context, activity);
            return true;

        } else if (id == R.id.action_consumeads) {

            context.startActivity(new Intent(context, MainActivity.class));

            adManager.consumeRemoveAds();


            return true;

        }

        return false;
    }

    /**
     * Shows a list of sleep durations, preselecting the last choice because sleepIndex and
     * sleepMillis are static and survive between dialogs. Picking an entry only updates those
     * fields; nothing starts until "Set" passes sleepMillis to the playlist manager. "Stop" stops
     * the timer and resets the choice to 5 minutes. The button roles (negative, positive, neutral)
     * only decide where each button sits.
     */
    public static void showSleepTimerDialog(final Activity activity, Context mcon, final PlaylistManager playlistManager) {

        AlertDialog.Builder builder = new AlertDialog.Builder(mcon);

        builder.setNegativeButton("Set", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                playlistManager.startSleepTimer(sleepMillis);

                dialog.cancel();
            }
        });

        builder.setPositiveButton("Stop", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                sleepIndex = 0;
                sleepMillis = 5 * 60 * 1000;

                playlistManager.stopSleepTimer();

                dialog.cancel();
            }
        });
        builder.setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                dialog.cancel();
            }
        });

        builder.setTitle("Sleep Timer");

        builder.setSingleChoiceItems(sleepLabels, sleepIndex, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                sleepIndex = item;

                // Converts the chosen index to milliseconds. For example, index 3 gives 30 × 60 ×
                // 1000 = 1,800,000 ms, and the largest, index 6, gives 7,200,000 ms, well within
                // int range.
                switch (item) {
                    case 0: {

                        sleepMillis = 5 * 60 * 1000;

                        break;
                    }
                    case 1: {

                        sleepMillis = 10 * 60 * 1000;

                        break;
                    }
                    case 2: {

                        sleepMillis = 15 * 60 * 1000;

                        break;
                    }
                    case 3: {

                        sleepMillis = 30 * 60 * 1000;

                        break;
                    }
                    case 4: {

                        sleepMillis = 45 * 60 * 1000;

                        break;
                    }
                    case 5: {

                        sleepMillis = 1 * 60 * 60 * 1000;

                        break;
                    }
                    case 6: {

                        sleepMillis = 2 * 60 * 60 * 1000;

                        break;
                    }

                }
            }
        });
        builder.create().show();
    }

    /**
     * Inflates the theme picker and gives each of the nine swatches bg_1 to bg_9 a handler that
     * saves its number, re-applies the background and closes the dialog. The swatch numbers match
     * the branches in applyTheme. Inflating with a null parent means the root layout parameters of
     * theme_layout are not applied.
     */
    public static void showThemeDialog(Context mcon, final Activity activity) {

        final Dialog dialog = new Dialog(mcon);
        dialog.getWindow().setTitle("Choose Theme");
        LayoutInflater inflater = activity.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.theme_layout, null);

        dialogView.findViewById(R.id.bg_1).setOnClickListener(new TextView.OnClickListener() {
            public void onClick(View v) {

                saveTheme(1, activity);

                applyTheme(activity);

                dialog.dismiss();
            }
        });
        dialogView.findViewById(R.id.bg_2).setOnClickListener(new TextView.OnClickListener() {
            public void onClick(View v) {

                saveTheme(2, activity);

                applyTheme(activity);

                dialog.dismiss();
            }
        });
        dialogView.findViewById(R.id.bg_3).setOnClickListener(new TextView.OnClickListener() {
            public void onClick(View v) {

                saveTheme(3, activity);

                applyTheme(activity);

                dialog.dismiss();
            }
        });

        dialogView.findViewById(R.id.bg_4).setOnClickListener(new TextView.OnClickListener() {
            public void onClick(View v) {

                saveTheme(4, activity);

                applyTheme(activity);

                dialog.dismiss();
            }
        });
        dialogView.findViewById(R.id.bg_5).setOnClickListener(new TextView.OnClickListener() {
            public void onClick(View v) {

                saveTheme(5, activity);

                applyTheme(activity);

                dialog.dismiss();
            }
        });
        dialogView.findViewById(R.id.bg_6).setOnClickListener(new TextView.OnClickListener() {
            public void onClick(View v) {

                saveTheme(6, activity);

                applyTheme(activity);

                dialog.dismiss();
            }
        });
        dialogView.findViewById(R.id.bg_7).setOnClickListener(new TextView.OnClickListener() {
            public void onClick(View v) {

                saveTheme(7, activity);

                applyTheme(activity);

                dialog.dismiss();
            }
        });
        dialogView.findViewById(R.id.bg_8).setOnClickListener(new TextView.OnClickListener() {
            public void onClick(View v) {

                saveTheme(8, activity);

                applyTheme(activity);

                dialog.dismiss();
            }
        });
        dialogView.findViewById(R.id.bg_9).setOnClickListener(new TextView.OnClickListener() {
            public void onClick(View v) {

                saveTheme(9, activity);

                applyTheme(activity);

                dialog.dismiss();
            }
        });

        dialog.setContentView(dialogView);
        dialog.show();
    }

    /**
     * Offers a share chooser with a plain-text message that names the app and links to its store
     * listing built from packageName.
     */
    public static void shareApp(Context mcon) {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");

        String body = "I use "+ mcon.getString(R.string.app_name) +". Try it !! https://play.google.com/store/apps/details?id=" + RadioUtils.packageName;
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, mcon.getString(R.string.app_name));
        sharingIntent.putExtra(Intent.EXTRA_TEXT, body);
        mcon.startActivity(Intent.createChooser(sharingIntent, "Share via"));
    }

    /**
     * Sends a station-error report as a GET to the server with fmid appended as is. Each call
     * creates its own client, and every callback is empty, so the result, including a network
     * failure, is ignored and the caller never waits.
     */
    public static void reportStationError(String fmid) {

        com.loopj.android.http.AsyncHttpClient client = new com.loopj.android.http.AsyncHttpClient();
        final String fmurl = baseUrl + "api/adderror?fm_id=" + fmid;

        client.get(fmurl, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {

            }

            @Override
            public void onRetry(int statusCode) {

            }

            @Override
            public void onStart() {

            }
        });
    }

    /**
     * Reports a listen for the station the same way as reportStationError, only to the addlisten
     * endpoint; the outcome is likewise ignored.
     */
    public static void reportListen(String fmid) {

        com.loopj.android.http.AsyncHttpClient client = new com.loopj.android.http.AsyncHttpClient();
        final String fmurl = baseUrl + "api/addlisten?fm_id=" + fmid;

        client.get(fmurl, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {

            }

            @Override
            public void onRetry(int statusCode) {

            }

            @Override
            public void onStart() {

            }
        });
    }

    /**
     * Reports a new favourite the same way, to the addfav endpoint. addFavourite calls it only
     * after a successful insert, so a station already in favourites is not reported twice.
     */
    public static void reportFavourite(String fmid) {

        com.loopj.android.http.AsyncHttpClient client = new com.loopj.android.http.AsyncHttpClient();
        final String fmurl = baseUrl + "api/addfav?fm_id=" + fmid;

        client.get(fmurl, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {

            }

            @Override
            public void onRetry(int statusCode) {

            }

            @Override
            public void onStart() {

            }
        });
    }

    /**
     * Makes the given view open the player screen when tapped, with the same "type" extra as the
     * drawer's now-playing entry.
     */
    public static void bindPlayerClick(View playerWidget, final Context mcon) {

        playerWidget.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                Intent listIntent = new Intent(mcon, AudioPlayerActivity.class);
                listIntent.putExtra("type", "most_popular");
                mcon.startActivity(listIntent);

            }
        });
    }

    /**
     * Uses the rewarded ad only if it has finished loading. Otherwise it shows a "not available"
     * alert on mainActivity, so both rewardedAd and mainActivity must be set.
     */
    public static void showRewardedAd() {

        if (rewardedAd.isLoaded()) {
            rewardedAd.b();
        } else {
            RadioUtils.showAlert("Not Available Now", "No promo videos found now. Please try after sometime.", mainActivity);
        }
    }

    /**
     * Decides whether today is ad-free by comparing the stored "noadday" text with today's date
     * formatted as day, abbreviated month, four-digit year. On a match it sets noAdToday and hides
     * the ad layout through mainActivity. Any writer of "noadday" must use the same pattern and
     * default locale, because MMM gives locale-dependent month names. Mode 0 is MODE_PRIVATE.
     */
    public static void checkNoAdDay() {

        SharedPreferences radioSettingsPref = mainActivity.getSharedPreferences("SETTINGS", 0);
        String lastNoAdDay = radioSettingsPref.getString("noadday", "");

        String currentDate;
        String myFormat = "dd-MMM-yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat);
        Date date = Calendar.getInstance().getTime();

        currentDate = sdf.format(date);

        System.out.println("Current date => " + currentDate);

        if (lastNoAdDay.equals(currentDate)) {

            noAdToday = true;
            mainActivity.hideAdLayout();

        } else {
            noAdToday = false;
        }

    }

    /**
     * Shows a simple alert with one OK button. The listener is empty because AlertDialog buttons
     * dismiss the dialog by themselves.
     */
    public static void showAlert(String title, String message, Context mcon) {

        new AlertDialog.Builder(mcon).setTitle(title).setMessage(message).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {


            }
        }).show();

    }

    /**
     * Adjusts the drawer menu to the current country and language. If a language longer than one
     * character is set, the languages and locations entries are hidden; otherwise all-stations is
     * hidden. The country India, in either capitalisation, also hides locations. For example,
     * language Tamil with country India leaves all-stations visible and hides languages and
     * locations.
     */
    public static void updateNavigationMenu(Activity activity) {

        NavigationView navigationView = (NavigationView) activity.findViewById(R.id.nav_view);

        if (navigationView != null) {

            Menu menu = navigationView.getMenu();
            if (menu != null) {

                // hide menu items
                if (RadioUtils.language != null && RadioUtils.language.length() > 1) {

                    menu.findItem(R.id.languages).setVisible(false);
                    menu.findItem(R.id.locations).setVisible(false);
                } else {
                    menu.findItem(R.id.all_stations).setVisible(false);
                }

                // hide menu items
                if (RadioUtils.country != null &&
                        (RadioUtils.country.equals("India") || RadioUtils.country.equals("india") )) {

                    menu.findItem(R.id.locations).setVisible(false);
                }

            }
        }

    }

    /**
     * Offers three ways to leave: "Yes" cancels the notification posted under ID 100 and ends the
     * process with System.exit(0); "Background" moves the task to the back and keeps it running;
     * "Review" opens the app's store page. Any exception while building or showing the dialog is
     * only printed.
     */
    public static void showExitDialog(final Context mcon, final Activity activity) {

        try {

            new AlertDialog.Builder(mcon).setTitle("Really Exit?").setMessage("Are you sure you want to exit?")
                    .setCancelable(true).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {

                            NotificationManager clearNotificationManager = (NotificationManager)
                                    activity.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
                            // The cancel must come before System.exit, because no code after the
                            // exit call runs.
                            clearNotificationManager.cancel(100);

                            System.exit(0);

                        }
                    }).setNeutralButton("Background", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            activity.moveTaskToBack(true);
                        }
                    }).setNegativeButton("Review", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            mcon.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + RadioUtils.packageName)));
                        }
                    }).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
