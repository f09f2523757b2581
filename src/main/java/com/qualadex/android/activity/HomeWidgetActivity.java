package com.qualadex.android.activity;

/**
 * The home screen of Mastery apps: the dashboard widgets (FragmentFactory's "home" for Mastery apps).
 */
public class HomeWidgetActivity extends HomeActivity {
}
