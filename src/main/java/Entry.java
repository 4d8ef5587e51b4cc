/**
 * Mutable data holder; the three strings start empty, rank and enabled at defaults.
 */
public final class Entry {

    public String name = "";
    public String description = "";

    public int rank;
    public boolean enabled;

    public String tag = "";
}
