/*
 * Plain account record. Each accessor reads or writes one field with no checks, and Serializable
 * lets the whole object, password and answer included, go through Java serialization.
 */
package com.galnorex.mesh.roomdb.entitys;

import java.io.Serializable;

/**
 * An account on this phone, stored in the user table. uid is the table key; isLogin marks the
 * signed-in user.
 */
public class UserEntity implements Serializable {
    /**
     * uid has no initializer, so it is 0 until set; the mesh entities instead default their uid to
     * -1.
     */
    private int uid;
    private String name;
    private String email;
    private String password;
    private String question;
    private String answer;
    private String img;
    /**
     * A new entity starts signed out until setLogin(true) is called.
     */
    private boolean isLogin = false;

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public boolean isLogin() {
        return isLogin;
    }

    public void setLogin(boolean login) {
        isLogin = login;
    }
}
