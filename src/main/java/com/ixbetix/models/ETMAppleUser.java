package com.ixbetix.models;

/**
 * The user data that Apple sign-in hands over with the first login. The full name is built from
 * the first and last names.
 */
public class ETMAppleUser {
    private String userName;
    private String firstName;
    private String lastName;

    public ETMAppleUser(String userName, String firstName, String lastName) {
        this.userName = userName;
        this.firstName = firstName;
        this.lastName = lastName;
    }

    public String getUserName() {
        return userName;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getFullName() {
        return ((firstName != null ? firstName : "") + " " + (lastName != null ? lastName : "")).trim();
    }
}
