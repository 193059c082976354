/*
 * Plain holder for one saved item: channel, document id, title, link, date and click type, all as
 * strings.
 */
package beans;

public class FavoriteBeans {

    public String channelId;
    public String title;
    public String url;
    public String date;
    public String clickType;
    public String docid;
}
