/*
 * Plain holder of a signed-in user's fields; LoginActivity.loginBack copies each of them into
 * shared preferences.
 */
package beans;

public class UserBeans {

    public String avatar;
    public String mobile;
    public String sex;
    public String nickname;
    public String token;
    public String userid;
    public String username;
}
