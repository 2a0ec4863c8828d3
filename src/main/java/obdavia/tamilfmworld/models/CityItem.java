package obdavia.tamilfmworld.models;

/**
 * One row of the cities list: its name, its id and how many stations it has.
 */
public class CityItem {

    /**
     * All three are kept as text, the count included.
     */
    public String name, id, count;

    public CityItem(String name, String id, String count) {
        this.name = name;
        this.id = id;
        this.count = count;
    }
}
