package obdavia.tamilfmworld.models;

/**
 * One station. url is the stream the player plays. As an alarm row it also carries the alarm's
 * hour, minute, day, repeat flag and row id, all as text.
 */
public class FmItem {

    public String id, name, url, genre, city, country, language, image;
    public boolean favourite;
    /**
     * Set only by the alarm constructor. They stay null for other stations.
     */
    public String hour, minute, dayIndex, repeat, alarmId;

    /**
     * A station as stored in the FAVOUR, LASTPLAY and ALARM tables. The first argument is true at
     * every call and is not kept.
     */
    public FmItem(boolean station, String id, String name, String url, String genre, String city, String country,
                  String language, String image, boolean favourite) {
        this.id = id;
        this.name = name;
        this.url = url;
        this.genre = genre;
        this.city = city;
        this.country = country;
        this.language = language;
        this.image = image;
        this.favourite = favourite;
    }

    /**
     * A station row of api/fmcolumn. Its regions, ids, website and counts are not kept; the stream
     * becomes url.
     */
    public FmItem(boolean station, String id, String name, String regionName, String countryName, String cityName,
                  String genre, String genreId, String regionId, String countryId, String cityId, String image,
                  String website, String stream, String languageName, String listenCount, String favCount,
                  boolean favourite) {
        // Mind the order: stream goes to url, cityName precedes countryName, and languageName
        // becomes language.
        this(station, id, name, stream, genre, cityName, countryName, languageName, image, favourite);
    }

    /**
     * An alarm row of the ALARM table.
     */
    public FmItem(boolean station, String id, String name, String url, String genre, String city, String country,
                  String language, String image, boolean favourite, String hour, String minute, String dayIndex,
                  String repeat, String alarmId) {
        // Station fields come from the plain constructor, and the alarm fields are added on top.
        this(station, id, name, url, genre, city, country, language, image, favourite);
        this.hour = hour;
        this.minute = minute;
        this.dayIndex = dayIndex;
        this.repeat = repeat;
        this.alarmId = alarmId;
    }

    public String getName() {
        return name;
    }

    public String getGenre() {
        return genre;
    }

    public String getImageUrl() {
        return image;
    }
}
