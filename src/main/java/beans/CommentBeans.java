/*
 * Plain holder of one comment's fields as public strings: ids, parent post, both users' ids and
 * nicknames, date, text and images.
 */
package beans;

public class CommentBeans {

    public String cuserNickname;
    public String cuserbyID;
    public String images;//暂时不确定存放的类型
    public String commentParentPostId;
    public String cno;
    public String cuserbyNickname;
    public String date;
    public String cuserID;
    public String content;
    public String commentId;

}
