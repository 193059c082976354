/*
 * Plain holder of a topic's title, guide text, document id, link and image as strings.
 */
package beans;

public class SubjectBeans {

    public String guideDesc;
    public String title;
    public String docid;
    public String url;
    public String image;
}
