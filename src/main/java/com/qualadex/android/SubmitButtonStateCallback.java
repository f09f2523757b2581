package com.qualadex.android;

/**
 * Asks a screen to enable or disable its submit button after its selection changed.
 */
public interface SubmitButtonStateCallback {
    void updateSubmitButtonState();

    void submitAnswers();
}
