/*
 * Plain holder of one list item's fields as public strings, including a document type and images.
 */
package beans;

public class StateBeans {

    public String title;
    public String channelId;
    public String url;
    public String date;
    public String source;
    public String clickType;
    public String doctype;
    public String images;
    public String docid;

}
