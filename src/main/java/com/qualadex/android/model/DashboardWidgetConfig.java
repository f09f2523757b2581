package com.qualadex.android.model;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;

/**
 * The configuration of a dashboard widget, parsed from the widget's config JSON.
 */
public class DashboardWidgetConfig {

    /** Today widget: the study goals offered. */
    @Expose
    public ArrayList<StudyGoalOption> today_suggested_goals = new ArrayList<>();

    /** Today widget: the navigation item of the quick start button. */
    @Expose
    public int today_quick_start_nav_item_id;

    /** Today widget: the goal card's title. */
    @Expose
    public String today_goal_card_title;

    /** Resume widget: the attachment shown as the card's graphic. */
    @Expose
    public int resume_card_attachment_id;

    /** The navigation item loaded for {@link #today_quick_start_nav_item_id}. */
    public NavigationItemAsset quickStartNavItem;
}
