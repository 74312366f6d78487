package unnamed;

import java.util.Date;

/**
 * One file in the GIF list. Sorting puts the newest file first.
 */
public final class RecordItem implements Comparable<RecordItem>
{
    public String name;
    public Date date;
    // readable size, such as "1.50 KB"
    public String size;

    @Override
    public int compareTo(RecordItem other)
    {
        return other.date.compareTo(date);
    }
}
