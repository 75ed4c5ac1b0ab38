/*
 * Holds the offsets of one image's palette span and data span, plus its readability flag, format
 * code, width, first color and source file name. Offsets are plain longs with no checks between
 * them. A skip zone of -1 means the data span runs unbroken; otherwise stringData shows it as two
 * spans separated by gap. toString shows the palette span only when endPal is positive, then adds
 * the data description.
 */
package pl.ObbeNo;

public class ClutImageInfo
{

    private long startPal;
    private long endPal;
    private long startData;
    private long endData;
    private boolean isReadable = false;
    private short width = 384;
    /**
     * -1 marks a format not yet set; otherwise it is one of the CLUT8 or RLE7 constants below.
     */
    private short format = -1;
    /**
     * -1 means no skip zone, and stringData checks for this value to decide whether to print a
     * split range.
     */
    private int skipZone = -1;
    private int firstColor;
    /**
     * Meaningful only alongside skipZone: the data resumes at skipZone + gap.
     */
    private int gap = 0;
    private String fileSource;
    public static final short CLUT8 = 0,
                              RLE7 = 1;

    public ClutImageInfo(long startPal, long endPal, boolean isReadable,
                         long startData, short format)
    {
        this.startPal = startPal;
        this.endPal = endPal;
        this.isReadable = isReadable;
        this.startData = startData;
        this.format = format;
    }

    /**
     * Leaves the data offsets at 0, the format at -1 and readability false.
     */
    public ClutImageInfo(long startPal, long endPal)
    {
        this.startPal = startPal;
        this.endPal = endPal;
    }

    /**
     * Copies the offsets, readability, format and skip zone with its gap only; width, first color
     * and file source keep their defaults.
     */
    public ClutImageInfo(ClutImageInfo info)
    {
        startPal = info.startPal;
        endPal = info.endPal;
        isReadable = info.isReadable;
        startData = info.startData;
        endData = info.endData;
        format = info.format;
        skipZone = info.skipZone;
        gap = info.gap;
    }

    public int getGap()
    {
        return gap;
    }

    public void setGap(int gap)
    {
        this.gap = gap;
    }

    public int getSkipZone()
    {
        return skipZone;
    }

    /**
     * Sets both values together because gap only has meaning relative to the skip zone; setGap
     * alone changes just the gap.
     */
    public void setSkipZone(int skipZone, int gap)
    {
        this.skipZone = skipZone;
        this.gap = gap;
    }

    public short getWidth()
    {
        return width;
    }

    public String getFileSource()
    {
        return fileSource;
    }

    public void setWidth(short width)
    {
        this.width = width;
    }

    public long getStartPal()
    {
        return startPal;
    }

    public void setReadable(boolean readable)
    {
        isReadable = readable;
    }

    public void setStartData(long startData)
    {
        this.startData = startData;
    }

    public void setEndData(long endData)
    {
        this.endData = endData;
    }

    public long getEndPal()
    {
        return endPal;
    }

    public long getStartData()
    {
        return startData;
    }

    public boolean isReadable()
    {
        return isReadable;
    }

    public long getEndData()
    {
        return endData;
    }

    public void setEndPal(long endPal)
    {
        this.endPal = endPal;
    }

    public void setStartPal(long startPal)
    {
        this.startPal = startPal;
    }

    public void setFileSource(String fileSource)
    {
        this.fileSource = fileSource;
    }

    public String toString()
    {
        StringBuffer temp = new StringBuffer();
        // With endPal 0 or negative, the palette part is left out and only the data range is
        // printed.
        if (endPal > 0)
        {
            temp.append("Palette : ");
            temp.append(startPal);
            temp.append(" -> ");
            temp.append(endPal + " ");
        }
        temp.append(stringData());
        return new String(temp);
    }

    public short getFormat()
    {
        return format;
    }

    public void setFormat(short format)
    {
        this.format = format;
    }

    public void setFirstColor(int firstColor)
    {
        this.firstColor = firstColor;
    }

    public int getFirstColor()
    {
        return firstColor;
    }

    public String stringData()
    {
        // With startData 100, skipZone 200, gap 16 and endData 500 this builds "100 -> 200 ; 216
        // -> 500"; with skipZone -1 it builds "100 -> 500".
        StringBuffer temp = new StringBuffer();
        temp.append(startData);
        temp.append(" -> ");
        if (skipZone != -1)
        {
            temp.append(skipZone);
            temp.append(" ; ");
            temp.append(skipZone + gap);
            temp.append(" -> ");
        }
        temp.append(endData);
        return new String(temp);
    }
}
