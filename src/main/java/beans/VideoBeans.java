/*
 * Plain holder of one video list item's fields as public strings, including media and image.
 */
package beans;

public class VideoBeans {

    public String docid;
    public String channelId;
    public String url;
    public String date;
    public String source;
    public String title;
    public String media;
    public String image;
    public String clickType;

}
