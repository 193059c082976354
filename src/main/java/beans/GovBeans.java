/*
 * Plain holder for one list item; GovFragmentChild1 and GovFragmentChild2 read its url, docid,
 * channelId and title when opening a detail screen.
 */
package beans;

public class GovBeans {

    public String docid;
    public String channelId;
    public String url;
    public String newsguide;
    public String date;
    public String title;
    public String tag;
    public String source;
    public String image;
    public String clickType;
}
