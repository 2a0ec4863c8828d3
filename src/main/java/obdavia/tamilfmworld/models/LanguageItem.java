package obdavia.tamilfmworld.models;

/**
 * One row of the languages list: its name, its id and how many stations it has.
 */
public class LanguageItem {

    /**
     * All three are kept as text, the count included.
     */
    public String name, id, count;

    public LanguageItem(String name, String id, String count) {
        this.name = name;
        this.id = id;
        this.count = count;
    }
}
