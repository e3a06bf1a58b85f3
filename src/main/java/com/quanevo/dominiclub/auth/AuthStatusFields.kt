/*
 * Names the auth status keys, each carrying a string equal to its constant name.
 */
package com.quanevo.dominiclub.auth

enum class AuthStatusFields(val field: String) {
    AuthStatus("AuthStatus"),
    AuthLogin("AuthLogin"),
    AuthRegister("AuthRegister"),
    AuthType("AuthType"),
    AuthLogout("AuthLogout")
}
