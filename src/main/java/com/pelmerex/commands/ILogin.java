package com.pelmerex.commands;

/**
 * Repeats a login of one kind with the stored credentials; services call it when their session has expired.
 */
public interface ILogin {

    void loginAsApplication() throws Exception;

    void loginAsUser() throws Exception;

    void loginAsDevice() throws Exception;

    void loginAsAnonymous() throws Exception;

}
