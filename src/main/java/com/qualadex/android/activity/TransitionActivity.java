package com.qualadex.android.activity;

/**
 * Shows a transition message ("internal_transitions_message") that TransitionHelper opens.
 */
public class TransitionActivity extends BaseActivity {
}
