package com.quaberex.libraries.communication;

/**
 * An error to show the user: a title and a message.
 */
public class ErrorMessage {
    private String title;
    private String message;

    public ErrorMessage(String title, String message) {
        this.title = title;
        this.message = message;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }
}
