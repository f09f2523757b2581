/*
 * Tells which group a destination string belongs to; each check looks for an exact, case-sensitive
 * match in one fixed array, and null never matches. The groups overlap, so one destination can
 * pass several checks: "learning_module" is both a flashcard and a learning-module destination.
 * Callers that pick a screen therefore depend on the order in which they test. isSupported joins
 * every group with OTHER, which no other check consults.
 */
package com.qualadex.android.model;

import androidx.annotation.Nullable;

import org.apache.commons.lang3.ArrayUtils;

/**
 * Groups the navigation destinations of {@link NavigationItemAsset}s by the kind of content they show.
 */
public final class NavigationDestination {

    private static final String[] HOME = {"home", "home_reference"};
    private static final String[] DASHBOARD = {"dashboard"};
    // Destinations whose questions turn to their back (the answer) once answered.
    private static final String[] FLASHCARD = {"flashcard", "flashcards", "flashcard_categories", "flashcard_category",
            "flashcard_quickstart", "internal_user_quiz_item_questions_style", "internal_user_certification", "learning_module"};
    private static final String[] TERMINOLOGY = {"term", "terminology", "term_categories"};
    /**
     * Shares "internal_user_quiz_item_quiz_style" with USER_QUIZ, while the questions-style item
     * is grouped with the flashcards.
     */
    private static final String[] QUIZ = {"quiz", "quizzes", "quiz_categories", "internal_user_quiz_item_quiz_style"};
    private static final String[] USER_QUIZ = {"custom_quiz", "internal_user_quiz_builder", "internal_user_quiz_item_questions_style",
            "internal_user_quiz_item_quiz_style", "internal_custom_quiz_review"};
    /**
     * "internal_custom_quiz_review" counts both as a quiz review and as a user quiz.
     */
    private static final String[] QUIZ_REVIEW = {"internal_quiz_review", "internal_custom_quiz_review"};
    /**
     * "internal_user_certification" also counts as a flashcard destination.
     */
    private static final String[] USER_CERTIFICATION = {"internal_user_certification", "internal_user_certification_review"};
    private static final String[] MNEMONIC = {"mnemonic", "mnemonics", "mnemonic_categories", "internal_mnemonic_viewpager"};
    private static final String[] WEB_PAGE = {"web_page", "web_pages", "web_page_categories", "web_page_overlay"};
    private static final String[] ATTACHMENT = {"attachment", "attachments", "attachment_categories"};
    private static final String[] LEARNING_MODULE = {"learning_module", "learning_modules", "learning_module_categories"};
    /**
     * Holds the singular "interactive_case_study"; the plural "interactive_case_studies" is only
     * in OTHER.
     */
    private static final String[] TOPIC = {"topic", "topics", "topic_categories", "interactive_case_study"};
    private static final String[] MONOGRAPH = {"monograph", "monographs", "monograph_categories", "monograph_category"};
    private static final String[] EXAM_STRATEGY = {"exam_strategies"};
    private static final String[] STUDY_STRATEGY = {"study_strategies"};
    private static final String[] UPGRADE = {"upgrade", "upgrade_subscription", "purchase_order"};
    /**
     * Every entry here is also in some other group, so isSupported accepts all of them without
     * consulting this list.
     */
    private static final String[] STATIC_CONTENT = {"topic", "interactive_case_study", "web_page", "about", "internal_learn_more",
            "study_strategies", "exam_strategies", "monograph", "learning_module", "mnemonic"};
    /**
     * Destinations with no group of their own; listing one here is the only way to make
     * isSupported accept it without adding a new check.
     */
    private static final String[] OTHER = {"about", "bookmarks", "certification", "cross_sells", "email", "exam_date", "fdb",
            "grad_date", "grad_status", "interactive_case_studies", "internal_deck", "internal_discussion",
            "internal_discussion_reply", "internal_exhibit", "internal_fdb_drug", "internal_learn_more", "internal_message",
            "internal_player", "internal_transitions_message", "messages", "navigation_group", "progress", "questionnaire",
            "search", "user_account", "zendesk", "zendesk_tickets"};

    /**
     * Holds only static checks and is never instantiated.
     */
    private NavigationDestination() {
    }

    /**
     * Compares with String equals over a linear scan, so "Quiz" or " quiz" do not match "quiz".
     */
    private static boolean is(@Nullable String destination, String[] destinations) {
        return destination != null && ArrayUtils.contains(destinations, destination);
    }

    public static boolean isAttachment(@Nullable String destination) {
        return is(destination, ATTACHMENT);
    }

    public static boolean isDashboard(@Nullable String destination) {
        return is(destination, DASHBOARD);
    }

    public static boolean isExamStrategy(@Nullable String destination) {
        return is(destination, EXAM_STRATEGY);
    }

    public static boolean isFlashcard(@Nullable String destination) {
        return is(destination, FLASHCARD);
    }

    public static boolean isHome(@Nullable String destination) {
        return is(destination, HOME);
    }

    public static boolean isLearningModule(@Nullable String destination) {
        return is(destination, LEARNING_MODULE);
    }

    public static boolean isMnemonic(@Nullable String destination) {
        return is(destination, MNEMONIC);
    }

    public static boolean isMonograph(@Nullable String destination) {
        return is(destination, MONOGRAPH);
    }

    public static boolean isQuiz(@Nullable String destination) {
        return is(destination, QUIZ);
    }

    public static boolean isQuizReview(@Nullable String destination) {
        return is(destination, QUIZ_REVIEW);
    }

    /**
     * True only for the entries of STATIC_CONTENT, for example "monograph" but not "monographs".
     */
    public static boolean isStaticContentViewSupported(@Nullable String destination) {
        return is(destination, STATIC_CONTENT);
    }

    public static boolean isStudyStrategy(@Nullable String destination) {
        return is(destination, STUDY_STRATEGY);
    }

    /**
     * @return whether this app version knows how to show the destination (e.g. of a deep link).
     */
    public static boolean isSupported(@Nullable String destination) {
        // A destination in a new array must be joined in here as well, or it is reported as
        // unsupported. The chain stops at the first group that matches.
        return isHome(destination) || isDashboard(destination) || isFlashcard(destination) || isTerminology(destination)
                || isQuiz(destination) || isUserQuiz(destination) || isQuizReview(destination) || isUserCertification(destination)
                || isMnemonic(destination) || isWebPage(destination) || isAttachment(destination) || isLearningModule(destination)
                || isTopic(destination) || isMonograph(destination) || isExamStrategy(destination) || isStudyStrategy(destination)
                || isUpgradeDestination(destination) || is(destination, OTHER);
    }

    public static boolean isTerminology(@Nullable String destination) {
        return is(destination, TERMINOLOGY);
    }

    public static boolean isTopic(@Nullable String destination) {
        return is(destination, TOPIC);
    }

    public static boolean isUpgradeDestination(@Nullable String destination) {
        return is(destination, UPGRADE);
    }

    public static boolean isUserCertification(@Nullable String destination) {
        return is(destination, USER_CERTIFICATION);
    }

    public static boolean isUserQuiz(@Nullable String destination) {
        return is(destination, USER_QUIZ);
    }

    public static boolean isWebPage(@Nullable String destination) {
        return is(destination, WEB_PAGE);
    }
}
