package com.qualadex.android.activity;

/**
 * Shows the fragment FragmentFactory makes for the navigation item of its intent (topics, web pages,
 * progress, discussions, upgrades, ...).
 */
public class ViewActivity extends BaseActivity {
}
