// Stands in for the Facebook SDK's LoginResult: a successful login, which never happens here.
package com.facebook.login;

public class LoginResult {

    LoginResult() {}
}
