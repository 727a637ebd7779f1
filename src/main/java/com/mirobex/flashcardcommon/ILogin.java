package com.mirobex.flashcardcommon;

public interface ILogin {
    void OnFBAuth(boolean success, int status);
    void OnFireBaseAuth(boolean success);
}
