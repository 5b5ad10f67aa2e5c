/*
 * Holds one local database row for the user: id, client type, default store, balance and points
 * kept as text, plus profile fields. UserDao reads and writes every field through these accessors
 * and maps each one to a column in the order of the full constructor. All fields are boxed types
 * or String, so any of them can be null, and a null is stored as SQL NULL.
 */
package com.solsano.mlyx.db;

/**
 *用户本地数据库Entity
 */
/**
 * Entity mapped to table "USER".
 */
public class User {

    //用户id
    private Long id;
    //用户类型 100零售/200批发
    private Integer client_type;
    //默认店铺id
    private Integer store_id_default;
    //余额
    private String balance;
    //可用积分
    private String usable_point;
    //头像
    private String avatar;
    //昵称
    private String nickname;
    //真实姓名
    private String realname;
    //用户名
    private String username;
    //邮箱
    private String email;
    //手机号
    private String phone_number;
    //个人信息页
    private String personal_url;

    /**
     * Empty row with every field null.
     */
    public User() {
    }

    /**
     * Row with only its key set and every other field null.
     */
    public User(Long id) {
        this.id = id;
    }

    /**
     * The argument order matches column order 0 to 11, which UserDao.readEntity relies on when it
     * builds a row from a cursor.
     */
    public User(Long id, Integer client_type, Integer store_id_default, String balance, String usable_point, String avatar, String nickname, String realname, String username, String email, String phone_number, String personal_url) {
        this.id = id;
        this.client_type = client_type;
        this.store_id_default = store_id_default;
        this.balance = balance;
        this.usable_point = usable_point;
        this.avatar = avatar;
        this.nickname = nickname;
        this.realname = realname;
        this.username = username;
        this.email = email;
        this.phone_number = phone_number;
        this.personal_url = personal_url;
    }

    public Long getId() {
        return id;
    }

    /**
     * UserDao also calls this after an insert to store the generated row id.
     */
    public void setId(Long id) {
        this.id = id;
    }

    /**
     * Returns null when the column was NULL, so unboxing without a check can throw.
     */
    public Integer getClient_type() {
        return client_type;
    }

    public void setClient_type(Integer client_type) {
        this.client_type = client_type;
    }

    public Integer getStore_id_default() {
        return store_id_default;
    }

    public void setStore_id_default(Integer store_id_default) {
        this.store_id_default = store_id_default;
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public String getUsable_point() {
        return usable_point;
    }

    public void setUsable_point(String usable_point) {
        this.usable_point = usable_point;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getRealname() {
        return realname;
    }

    public void setRealname(String realname) {
        this.realname = realname;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone_number() {
        return phone_number;
    }

    public void setPhone_number(String phone_number) {
        this.phone_number = phone_number;
    }

    public String getPersonal_url() {
        return personal_url;
    }

    public void setPersonal_url(String personal_url) {
        this.personal_url = personal_url;
    }

    @Override
    public String toString() {
        // Prints only id, client type, default store and phone number; every other field is left
        // out.
        return "User{id=" + id + ", client_type=" + client_type + ", store_id_default=" + store_id_default + ", phone_number=" + phone_number + "}";
    }
}
