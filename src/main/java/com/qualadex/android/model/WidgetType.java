/*
 * Collects the string keys naming widget kinds as constants on an annotation type, referenced as
 * WidgetType.TODAY and so on.
 */
package com.qualadex.android.model;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Source retention drops the annotation from class files, while the string constants stay usable
 * in code.
 */
@Retention(RetentionPolicy.SOURCE)
public @interface WidgetType {

    String TODAY = "today";

    String RESUME = "resume";

    String MESSAGES_MARQUEE = "messages_marquee";

    String BLOCK = "block";

    String SHOWCASE = "showcase";

    String SEARCH = "search";

    String TILES = "tiles";

    String CAROUSEL = "carousel";

    String DIRECTORY = "directory";

    String REFERENCE = "reference";

    String TEST_PREP = "test_prep";

    String MEDIA_LIBRARY = "media_library";

    String RECOMMENDED_QUEUE = "recommended_queue";

    String CUSTOM_QUIZ = "custom_quiz";
}
