/*
 * Read-only holder for one playlist entry: a snapshot image URL, a title and a video file path,
 * all set in the constructor.
 */
package base.hubble.meapi.device;

public class Playlist {
    private String image;
    private String title;
    private String file;
    public Playlist(String snapshotURL, String title, String filePath){
        this.image = snapshotURL;
        this.title = title;
        this.file = filePath;
    }
    public String getSnapshotURL(){
        return this.image;
    }
    public String getFilePath(){
        return this.file;
    }
    public String getTitle() {return this.title;}
}
