/*
 * Declares five answer button kinds as plain constants, with no fields or behaviour.
 */
package com.qualadex.android.ui;

public enum AnswerButtonType {

    TYPE_RADIO,

    TYPE_CHECKBOX,

    TYPE_BLANK_TEXT_COMPLETION,

    TYPE_ABCD_RADIO,

    TYPE_ABCD_CHECKBOX
}
