/*
 * Holds a recorded clip's file path and, once ParseData runs, the device MAC, event type,
 * timestamp and split index read from fixed positions in that path. Until ParseData is called,
 * every getter except getFilePath returns null or zero. Duration, label and startOffset are never
 * assigned in this class.
 */
package base.hubble.meapi.device;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DataSource {
    private Date dateTime;

    private int duration;
    private String filePath;
    private String label;

    private String mac;

    private int splitIndex;
    private int startOffset;

    private int eventType;
    public DataSource(String filePath){
        this.filePath = filePath;
    }
    public String getMac() {
        return mac;
    }

    public Date getDateTime() {
        return dateTime;
    }

    public int getSplitIndex() {
        return splitIndex;
    }

    public int getStartOffset() {
        return startOffset;
    }

    public int getDuration() {
        return duration;
    }

    public String getFilePath(){
        return filePath;
    }

    public String getLabel() {
        return label;
    }

    /**
     * Reads fixed character ranges: the MAC is 0 to 11, the event is 13 to 14, the timestamp is 16
     * to 32 and the split is 34 to 38. A path shorter than 39 characters throws
     * StringIndexOutOfBoundsException, non-digit event or split text throws NumberFormatException,
     * and a bad timestamp throws ParseException.
     */
    public void ParseData() throws ParseException {
        // layout: macaddress(12) EventType(2) datetime(17) Splitindex(5), each separated by one character

        this.mac = filePath.substring(0,12);

        String event = filePath.substring(13,15);
        this.eventType = Integer.parseInt(event);
        String dt = filePath.substring(16,33);

        // parses the date and time part (year, month, day, hour, minute, second, millisecond)
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US);
        this.dateTime = df.parse(dt);

        String splitindex = filePath.substring(34,39);
        this.splitIndex = Integer.parseInt(splitindex);
    }

    public int getEventType() {
        return eventType;
    }
}
