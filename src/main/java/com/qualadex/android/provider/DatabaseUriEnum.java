/*
 * Defines the fixed routing table for a content provider: each constant pairs an integer code with
 * a relative path pattern, a MIME type string and, for many routes, the table name or FROM
 * expression behind that route. The constructor runs once per constant when the enum class
 * initialises and builds contentType from the type name and the item flag through
 * DatabaseContract, so all four public fields are set before anything reads them. Paths use '*',
 * which Android's UriMatcher matches against any single path segment. UriMatcher takes the first
 * registered child that fits each segment and does not backtrack. So declaration order matters
 * wherever the constants are added in the order values() returns them.
 */
package com.qualadex.android.provider;

/**
 * A container class for passing the necessary information to the UriMatcher to create a distinct, definitive mapping
 * between each unique path in the database and its path, unique ID (key), and passing in the MIME type and table the
 * URI will correspond to.
 */
public enum DatabaseUriEnum {

    // Flashcards URIs
    FLASHCARDS(100, "flashcards", "flashcard", false, "flashcards"),
    /**
     * Declared ahead of FLASHCARDS_ID so that for 'flashcards/user_quizzes/9' UriMatcher tries the
     * literal 'user_quizzes' child before '*'. With '*' first, '*' would take 'user_quizzes', '9'
     * would find no child under it, and the result would be UriMatcher.NO_MATCH (-1). No table is
     * attached, so table reads as null for this route.
     */
    USER_QUIZZES_FLASHCARDS_ID(101, "flashcards/user_quizzes/*", "flashcard", true, null),
    /**
     * Item-typed yet, unlike most item routes, it names a table: flashcards_mnemonics, the same
     * join table used by FLASHCARDS_ID_MNEMONICS and FLASHCARDS_MNEMONICS.
     */
    FLASHCARDS_MNEMONIC_ID(102, "flashcards/mnemonic_id/*", "flashcard_mnemonic", true, "flashcards_mnemonics"),
    /**
     * This is the first path that creates the '*' child under 'flashcards', after both literal
     * second segments are already in place. Example: 'flashcards/42/answers' matches 'flashcards',
     * skips 'user_quizzes' and 'mnemonic_id', lands on '*', then 'answers' gives 103.
     */
    FLASHCARDS_ID_ANSWERS(103, "flashcards/*/answers", "answer", false, null),
    FLASHCARDS_ID_IMAGES(104, "flashcards/*/images", "image", false, "flashcards_images"),
    /**
     * table carries only the join table name; the flashcard id taken from the '*' segment is not
     * stored in any field here.
     */
    FLASHCARDS_ID_MNEMONICS(105, "flashcards/*/mnemonics", "mnemonic", false, "flashcards_mnemonics"), // Relationship
    /**
     * typeName is the plural 'attachments', unlike its siblings' singular names, and it goes
     * unchanged into the MIME type.
     */
    FLASHCARDS_ID_ATTACHMENTS(106, "flashcards/*/attachments", "attachments", false, "flashcards_attachments"), // Relationship
    /**
     * 'flashcards/42' ends on the shared '*' node, whose code becomes 107 here; a third segment
     * other than answers, images, mnemonics or attachments yields -1.
     */
    FLASHCARDS_ID(107, "flashcards/*", "flashcard", true, null), // Must be last

    // Categories URIs
    CATEGORIES(110, "categories", "category", false, "categories"),
    /**
     * Literal second segment declared before CATEGORIES_ID; if '*' were registered first,
     * 'categories/subcategories' would resolve to 123 instead of 111.
     */
    CATEGORIES_SUBCATEGORIES(111, "categories/subcategories", "category", false, null),
    /**
     * Same ordering rule: 'categories/resume' resolves to 112 only because this literal precedes
     * the '*' sibling.
     */
    CATEGORIES_RESUME(112, "categories/resume", "category", false, null),
    /**
     * Example: 'categories/category_stats/5' gives 113, and the item flag makes contentType come
     * from makeContentItemType.
     */
    CATEGORIES_STATS_CATEGORY_ID(113, "categories/category_stats/*", "category", true, null),
    /**
     * Four segments with a fixed third literal:
     * 'categories/category_recursive_assets/category_type_id/3' gives 114; dropping
     * 'category_type_id' leaves no matching child and returns -1.
     */
    CATEGORIES_RECURSIVE_ASSETS_CATEGORY_TYPE_ID(114, "categories/category_recursive_assets/category_type_id/*", "category", true, null),
    /**
     * typeName is 'category' although the path ends in flashcards, so the MIME type describes
     * categories.
     */
    CATEGORIES_RECURSIVE_FLASHCARDS_CATEGORY_ID(115, "categories/category_recursive_flashcards/category_id/*", "category", true, null),
    /**
     * Example: 'categories/quizzes/2' gives 116 because 'quizzes' is matched as a literal before
     * any '*' child exists under 'categories'.
     */
    CATEGORIES_QUIZZES_CATEGORY_TYPE_ID(116, "categories/quizzes/*", "category", true, null),
    /**
     * First '*' second segment under categories; every literal second segment is already
     * registered at this point, which lets those literals win over '*'. Example:
     * 'categories/7/flashcards/flashcard_status_id/2' gives 117.
     */
    CATEGORIES_ID_FLASHCARDS_FLASHCARD_STATUS_ID(117, "categories/*/flashcards/flashcard_status_id/*", "flashcard", false, null),
    CATEGORIES_ID_FLASHCARDS_FLASHCARD_STATE_UNANSWERED(118, "categories/*/flashcards/flashcard_state_unanswered/*", "flashcard", false, null),
    /**
     * No trailing '*': 'categories/7/flashcards/flashcard_saved_status' is four segments and gives
     * 119; a fifth segment finds no child and returns -1.
     */
    CATEGORIES_ID_FLASHCARDS_FLASHCARD_SAVED_STATUS(119, "categories/*/flashcards/flashcard_saved_status", "flashcard", false, null),
    CATEGORIES_ID_FLASHCARDS_FLASHCARD_STATE_CORRECT(120, "categories/*/flashcards/flashcard_state_correct/*", "flashcard", false, null),
    /**
     * Collection route over the categories_mnemonics join table, the same table
     * MNEMONICS_ID_CATEGORIES and CATEGORIES_MNEMONICS name.
     */
    CATEGORIES_ID_MNEMONICS(121, "categories/*/mnemonics", "mnemonic", false, "categories_mnemonics"),
    CATEGORIES_ID_WEB_PAGES(122, "categories/*/web_pages", "web_page", false, "categories_web_pages"),
    /**
     * Sets code 123 on the '*' node that 117 created, so a bare 'categories/7' resolves here.
     */
    CATEGORIES_ID(123, "categories/*", "category", true, null), // Must be last

    // Answers URIs
    ANSWERS(130, "answers", "answer", false, "answers"),
    /**
     * '*' accepts any text, digits or not, so 'answers/abc' also resolves to 131.
     */
    ANSWERS_ID(131, "answers/*", "answer", true, null),

    // Images URIs
    IMAGES(140, "images", "image", false, "images"),
    IMAGES_ID(141, "images/*", "image", true, null),

    // SyncHistory URIs
    SYNC_HISTORY(150, "sync_history", "sync_history", false, "sync_history"),
    /**
     * Item-typed but keeps the sync_history table. '*' spans one segment, so a value containing
     * '/' has to arrive percent-encoded; getPathSegments splits on raw '/' before decoding, and an
     * unencoded value becomes extra segments that return -1.
     */
    SYNC_HISTORY_ASSET_URI(151, "sync_history/asset_uri/*", "sync_history", true, "sync_history"), // Must be last

    // Cases URIs
    CASES(160, "cases", "case", false, "cases"),
    /**
     * Relationship route over cases_images; the case id sits in the '*' segment only.
     */
    CASES_ID_IMAGES(161, "cases/*/images", "image", false, "cases_images"), // Relationship
    CASES_ID(162, "cases/*", "case", true, null), // Must be last

    // Mnemonics URIs
    MNEMONICS(170, "mnemonics", "mnemonic", false, "mnemonics"),
    /**
     * Reverse direction of CATEGORIES_ID_MNEMONICS: both name categories_mnemonics and differ in
     * which id the '*' carries and in the type name.
     */
    MNEMONICS_ID_CATEGORIES(171, "mnemonics/*/categories", "category", false, "categories_mnemonics"), // Relationship
    MNEMONICS_ID_IMAGES(172, "mnemonics/*/images", "image", false, "mnemonics_images"), // Relationship
    MNEMONICS_ID(173, "mnemonics/*", "mnemonic", true, null), // Must be last

    // Product Var Types URIs
    PRODUCT_VAR_TYPES(180, "product_var_types", "product_var_type", false, "product_var_types"),
    /**
     * typeName stays 'product_var_type' although the path ends in product_vars, and no table is
     * attached.
     */
    PRODUCT_VAR_TYPES_KEY_PRODUCT_VARS(181, "product_var_types/*/product_vars", "product_var_type", false, null),
    PRODUCT_VAR_TYPES_ID(182, "product_var_types/*", "product_var_type", true, null),

    // Product Vars URIs
    PRODUCT_VARS(190, "product_vars", "product_var", false, "product_vars"),
    PRODUCT_VARS_ID(191, "product_vars/*", "product_var", true, null),

    // App URIs
    APP(200, "app", "app", false, "app"),

    // Category Types URIs
    CATEGORY_TYPES(210, "category_types", "category_type", false, "category_types"),
    /**
     * table holds a LEFT OUTER JOIN expression rather than a single name, so it only fits where
     * the value is used as a FROM clause, such as SQLiteQueryBuilder.setTables, not as the target
     * table of SQLiteDatabase insert, update or delete.
     */
    CATEGORY_TYPES_NAVIGATION_DESTINATION(211, "category_types/navigation_destination", "category_type", false, "category_types LEFT OUTER JOIN navigation_items ON category_types.id=navigation_items.resource_id"),
    /**
     * Declared after the literal 'navigation_destination', so
     * 'category_types/navigation_destination' gives 211 and any other second segment gives 212.
     */
    CATEGORY_TYPES_ID(212, "category_types/*", "category_type", true, null),

    // Web Pages URIs
    WEB_PAGES(220, "web_pages", "web_page", false, "web_pages"),
    /**
     * Reverse direction of CATEGORIES_ID_WEB_PAGES over the same categories_web_pages table.
     */
    WEB_PAGES_ID_CATEGORIES(221, "web_pages/*/categories", "category", false, "categories_web_pages"),
    WEB_PAGES_ID(222, "web_pages/*", "web_page", true, null),

    // Exam Strategies URIs
    EXAM_STRATEGIES(230, "exam_strategies", "exam_strategy", false, "exam_strategies"),
    EXAM_STRATEGIES_ID(231, "exam_strategies/*", "exam_strategy", true, null),

    // Study Strategies URIs
    STUDY_STRATEGIES(240, "study_strategies", "study_strategy", false, "study_strategies"),
    STUDY_STRATEGIES_ID(241, "study_strategies/*", "study_strategy", true, null),

    // Purchase Orders URIs
    PURCHASE_ORDERS(250, "purchase_orders", "purchase_order", false, "purchase_orders"),
    /**
     * Literal second segments 'owned' through 'owned_learning_module_ids' are all declared before
     * the first '*' under purchase_orders, so each resolves to its own code.
     */
    PURCHASE_ORDERS_OWNED(251, "purchase_orders/owned", "purchase_order", false, "purchase_orders_categories"),
    /**
     * Shares purchase_orders_categories with 251 and 252; the three differ only in code and path.
     */
    PURCHASE_ORDERS_OWNED_INCLUDE_EXPIRED(252, "purchase_orders/owned_expired", "purchase_order", false, "purchase_orders_categories"),
    PURCHASE_ORDERS_OWNED_EXCLUDE_TRIAL(253, "purchase_orders/owned_trial", "purchase_order", false, "purchase_orders_categories"),
    /**
     * From here to 262 the owned_* routes carry no table.
     */
    PURCHASE_ORDERS_OWNED_CATEGORY_IDS(254, "purchase_orders/owned_category_ids", "purchase_order", false, null),
    PURCHASE_ORDERS_OWNED_NAVIGATION_ITEM_IDS(255, "purchase_orders/owned_navigation_item_ids", "purchase_order", false, null),
    PURCHASE_ORDERS_OWNED_ATTACHMENT_IDS(256, "purchase_orders/owned_attachment_ids", "purchase_order", false, null),
    PURCHASE_ORDERS_OWNED_MONOGRAPH_IDS(257, "purchase_orders/owned_monograph_ids", "purchase_order", false, null),
    PURCHASE_ORDERS_OWNED_TOPIC_IDS(258, "purchase_orders/owned_topic_ids", "purchase_order", false, null),
    PURCHASE_ORDERS_OWNED_FEATURES(259, "purchase_orders/owned_features", "purchase_order", false, null),
    PURCHASE_ORDERS_OWNED_FLASHCARD_IDS(260, "purchase_orders/owned_flashcard_ids", "purchase_order", false, null),
    PURCHASE_ORDERS_OWNED_MNEMONIC_IDS(261, "purchase_orders/owned_mnemonic_ids", "purchase_order", false, null),
    PURCHASE_ORDERS_OWNED_LEARNING_MODULE_IDS(262, "purchase_orders/owned_learning_module_ids", "purchase_order", false, null),
    /**
     * First '*' under purchase_orders. Example: 'purchase_orders/15/categories' gives 263.
     */
    PURCHASE_ORDER_ID_CATEGORIES(263, "purchase_orders/*/categories", "purchase_order", false, "purchase_orders_categories"),
    PURCHASE_ORDER_ID_NAVIGATION_ITEMS(264, "purchase_orders/*/navigation_items", "purchase_order", false, "purchase_orders_navigation_items"),
    PURCHASE_ORDER_ID_ATTACHMENTS(265, "purchase_orders/*/attachments", "purchase_order", false, "purchase_orders_attachments"),
    PURCHASE_ORDER_ID_FEATURES(266, "purchase_orders/*/features", "purchase_order", false, "purchase_orders_features"),
    PURCHASE_ORDER_ID_LEARNING_MODULES(267, "purchase_orders/*/learning_modules", "purchase_order", false, "purchase_orders_learning_modules"),
    /**
     * 'purchase_orders/15' ends on the shared '*' node and gives 268.
     */
    PURCHASE_ORDER_ID(268, "purchase_orders/*", "purchase_order", true, null),

    // Purchase Order Types URIs
    PURCHASE_ORDER_TYPES(269, "purchase_order_types", "purchase_order_type", false, "purchase_order_types"),
    /**
     * Code 270 sits beside the purchase order range. Every code in this enum is positive, so none
     * collides with UriMatcher.NO_MATCH (-1).
     */
    PURCHASE_ORDER_TYPES_ID(270, "purchase_order_types/*", "purchase_order_type", true, null),

    // Category Statuses URIs
    CATEGORY_STATUSES(280, "category_statuses", "category_status", false, "category_statuses"),

    // Flashcard Statuses URIs
    FLASHCARD_STATUSES(290, "flashcard_statuses", "flashcard_status", false, "flashcard_statuses"),

    // MathML Images URIs
    MATHML_IMAGES(300, "mathml_images", "mathml_image", false, "mathml_images"),
    MATHML_IMAGES_NAME(301, "mathml_images/*", "mathml_image", true, null),

    // User URIs
    USER(310, "user", "user", false, "user"),
    USER_ID(311, "user/*", "user", false, "user"),

    // Navigation Icons URIs
    NAVIGATION_ICONS(320, "navigation_icons", "navigation_icon", false, "navigation_icons"),
    NAVIGATION_ICONS_ID(321, "navigation_icons/*", "navigation_icon", true, null),

    // Navigation Items URIs
    NAVIGATION_ITEMS(330, "navigation_items", "navigation_item", false, "navigation_items"),
    NAVIGATION_ITEMS_ID_PURCHASE_ORDERS(331, "navigation_items/*/purchase_orders", "purchase_order", false, null),
    NAVIGATION_ITEMS_ID_PURCHASE_ORDERS_OWNED(332, "navigation_items/*/purchase_orders/owned", "purchase_order", false, null),
    NAVIGATION_ITEMS_ID(333, "navigation_items/*", "navigation_item", true, null),

    // Navigation Groups URIs
    NAVIGATION_GROUPS(340, "navigation_groups", "navigation_group", false, "navigation_groups"),
    NAVIGATION_GROUPS_ID(341, "navigation_groups/*", "navigation_group", true, null),

    // SyncUserHistory URIs
    SYNC_USER_HISTORY(350, "sync_user_history", "sync_user_history", false, "sync_user_history"),
    /**
     * Same one-segment rule as SYNC_HISTORY_ASSET_URI, applied to the sync_user_history table.
     */
    SYNC_USER_HISTORY_ASSET_URI(351, "sync_user_history/asset_uri/*", "sync_user_history", true, "sync_user_history"), // Must be last

    // Attachments URIs
    ATTACHMENTS(360, "attachments", "attachments", false, "attachments"),
    /**
     * 'attachments/category_types/4' gives 361 because the literal precedes ATTACHMENTS_ID;
     * 'attachments/x/y' finds no child under '*' and returns -1.
     */
    ATTACHMENTS_CATEGORY_TYPE_ID(361, "attachments/category_types/*", "attachments", false, null),
    ATTACHMENTS_ID(362, "attachments/*", "attachments", true, null),

    // CrossSells URIs
    CROSS_SELLS(370, "cross_sells", "cross_sells", false, "cross_sells"),

    // Hotspots URIs
    HOTSPOTS_ID(380, "hotspots/*", "hotspot", true, null),
    /**
     * Declared after HOTSPOTS_ID, but the two differ in segment count, so their order does not
     * change matching.
     */
    HOTSPOTS(381, "hotspots", "hotspot", false, "hotspots"),

    // Exhibits URIs
    EXHIBITS_EXHIBIT_ID(390, "exhibits/exhibit_id/*", "exhibit", true, null),
    /**
     * The literal 'exhibit_id' is registered first, so 'exhibits/exhibit_id/3' gives 390 while
     * 'exhibits/3' gives 391.
     */
    EXHIBITS_EXHIBIT_ITEM_ID(391, "exhibits/*", "exhibit", true, null),
    EXHIBITS(392, "exhibits", "exhibit", false, "exhibits"),

    // Mnemonic Subtopics URIs
    MNEMONIC_SUBTOPICS(400, "mnemonic_subtopics", "mnemonic_subtopics", false, "mnemonic_subtopics"),
    /**
     * Literal 'mnemonics' precedes the '*' of 402, so 'mnemonic_subtopics/mnemonics/6' gives 401.
     */
    MNEMONIC_ID(401, "mnemonic_subtopics/mnemonics/*", "mnemonic_subtopics", true, null),
    MNEMONIC_SUBTOPICS_ID(402, "mnemonic_subtopics/*", "mnemonic_subtopics", true, null),

    // User Quizzes URIs
    USER_QUIZZES(410, "user_quizzes", "user_quizzes", false, null),
    /**
     * Literal 'category_states', 'unsynced', 'deleted' and 'all' all precede USER_QUIZZES_ID, so
     * each resolves to its own code rather than 416.
     */
    USER_QUIZZES_CATEGORY_STATES(411, "user_quizzes/category_states", "user_quizzes", false, null),
    USER_QUIZZES_UNSYNCED(412, "user_quizzes/unsynced", "user_quizzes", false, null),
    USER_QUIZZES_DELETED(413, "user_quizzes/deleted", "user_quizzes", false, null),
    USER_QUIZZES_ALL(414, "user_quizzes/all", "user_quizzes", false, null),
    /**
     * 'user_quizzes/8/flashcards' gives 415, backed by the user_quizzes_flashcards join table.
     */
    USER_QUIZZES_ID_FLASHCARDS(415, "user_quizzes/*/flashcards", "user_quizzes", false, "user_quizzes_flashcards"),
    USER_QUIZZES_ID(416, "user_quizzes/*", "user_quizzes", true, null), // Must be last

    // Themes URIs
    THEMES(420, "themes", "theme", false, "themes"),
    THEMES_ID(421, "themes/*", "theme", true, null),

    //Certifications URIs
    CERTIFICATIONS(430, "certifications", "certifications", false, "certifications"),
    /**
     * 'certifications/available' gives 431 only because this literal is added before the '*' of
     * 432.
     */
    CERTIFICATIONS_AVAILABLE(431, "certifications/available", "certifications", false, null),
    CERTIFICATIONS_ID(432, "certifications/*", "certifications", true, null),

    //User Certifications URIs
    USER_CERTIFICATIONS(440, "user_certifications", "user_certifications", false, "user_certifications"),
    USER_CERTIFICATIONS_ID(441, "user_certifications/*", "user_certifications", true, null),

    // Monographs URIs
    MONOGRAPHS(450, "monographs", "monograph", false, "monographs"),
    MONOGRAPHS_ID(451, "monographs/*", "monograph", true, null),

    // Monograph Drug URIs
    MONOGRAPH_DRUG_NAMES(460, "monograph_drug_names", "monograph_drug_name", false, "monograph_drug_names"),
    MONOGRAPH_DRUG_NAMES_ID(461, "monograph_drug_names/*", "monograph_drug_name", true, null),

    // Annotation URIs
    ANNOTATIONS_ID(470, "annotations/*", "annotation", true, null),
    ANNOTATIONS(471, "annotations", "annotation", false, "annotations"),

    // Topic URIs
    TOPICS_LAST_VIEWED_TOPIC_ROOT_ID(480, "topics/last_viewed_topic/*", "topic", true, null),
    /**
     * Declared after the literal 'last_viewed_topic' route, so 'topics/last_viewed_topic/2' gives
     * 480 and 'topics/2' gives 481.
     */
    TOPICS_ID(481, "topics/*", "topic", true, null),
    TOPICS(482, "topics", "topic", false, "topics"),

    // App Dashboards URIs
    APP_DASHBOARDS(490, "app_dashboards", "app_dashboard", false, "app_dashboards"),
    /**
     * The literal 'all' is registered before the '*' of 492, so
     * 'app_dashboards/all/dashboard_widgets' gives 491 while 'app_dashboards/9/dashboard_widgets'
     * gives 492.
     */
    APP_DASHBOARDS_ALL_DASHBOARD_WIDGETS(491, "app_dashboards/all/dashboard_widgets", "app_dashboard", false, null),
    APP_DASHBOARD_ID_DASHBOARD_WIDGETS(492, "app_dashboards/*/dashboard_widgets", "app_dashboard", false, null),
    APP_DASHBOARDS_ID(493, "app_dashboards/*", "app_dashboard", true, null),

    // Dashboard Widgets URIs
    DASHBOARD_WIDGETS(500, "dashboard_widgets", "dashboard_widgets", false, "dashboard_widgets"),
    DASHBOARD_WIDGETS_ID(501, "dashboard_widgets/*", "dashboard_widgets", true, null),

    // Questionnaire State URIs
    QUESTIONNAIRE_STATES(510, "questionnaire_state", "questionnaire_state", false, "questionnaire_state"),
    /**
     * Two wildcards: 'questionnaire_state/user/3/questionnaire/8' gives 511. Although ids are in
     * the path, it is collection-typed and keeps the questionnaire_state table.
     */
    QUESTIONNAIRE_STATES_HLT_USER_ID_QUESTIONNAIRE_ID(511, "questionnaire_state/user/*/questionnaire/*", "questionnaire_state", false, "questionnaire_state"),
    /**
     * Extends 511's nodes: appending '/question/2' gives 512.
     */
    QUESTIONNAIRE_STATES_HLT_USER_ID_QUESTIONNAIRE_ID_QUESTION_ID(512, "questionnaire_state/user/*/questionnaire/*/question/*", "questionnaire_state", false, "questionnaire_state"),

    // Groupings URIs
    GROUPINGS_ID(520, "groupings/*", "groupings", true, null),
    GROUPINGS(521, "groupings", "groupings", false, "groupings"),

    // Classifications URIs
    CLASSIFICATIONS_ID(530, "classifications/*", "classification_entry", true, null),
    CLASSIFICATIONS(531, "classifications", "classification_entry", false, "classifications"),

    // User Profile Configuration URIs
    USER_PROFILE_CONFIGURATIONS_USER_PROFILE_COLUMN_NAME(532, "user_profile_configuration/user_profile_column_name/*", "user_profile_configuration_entry", false, null),
    /**
     * Literal 'user_profile_column_name' is declared first, so it wins over this '*' for
     * three-segment paths.
     */
    USER_PROFILE_CONFIGURATIONS_ID(533, "user_profile_configuration/*", "user_profile_configuration_entry", true, null),
    USER_PROFILE_CONFIGURATIONS(534, "user_profile_configuration", "user_profile_configuration_entry", false, "user_profile_configuration"),

    // Learning Modules URIs
    LEARNING_MODULES(540, "learning_modules", "learning_modules", false, "learning_modules"),
    LEARNING_MODULE_ID(541, "learning_modules/*", "learning_modules", true, null), // must be last

    // Module Sections
    MODULE_SECTIONS(550, "module_sections", "module_sections", false, "module_sections"),
    MODULE_SECTION_ID(551, "module_sections/*", "module_sections", true, null), // must be last

    // Decks URIs
    DECKS(560, "decks", "deck", false, "decks"),
    DECKS_ID(561, "decks/*", "deck", true, null),

    // Cards URIs
    CARDS(570, "cards", "card", false, "cards"),
    CARDS_ID(571, "cards/*", "card", true, null),

    // Dashboard Widgets Decks URIs
    DASHBOARD_WIDGETS_DECKS(580, "dashboard_widgets_decks", "dashboardWidgetsDeck", false, "dashboard_widgets_decks"),
    /**
     * 'dashboard_widgets_decks/decks/4' gives 581 because the literal 'decks' precedes the '*' of
     * 582.
     */
    DASHBOARD_WIDGETS_DECKS_DECKS(581, "dashboard_widgets_decks/decks/*", "dashboardWidgetsDeck", true, null),
    DASHBOARD_WIDGETS_DECKS_ID(582, "dashboard_widgets_decks/*", "dashboardWidgetsDeck", true, null),

    // Relationship URIs
    FLASHCARDS_IMAGES(2000, "flashcards_images", "flashcard_image", false, "flashcards_images"),
    FLASHCARDS_MNEMONICS(2001, "flashcards_mnemonics", "flashcard_mnemonic", false, "flashcards_mnemonics"),
    FLASHCARDS_ATTACHMENTS(2002, "flashcards_attachments", "flashcard_attachment", false, "flashcards_attachments"),
    CASES_IMAGES(2010, "cases_images", "case_image", false, "cases_images"),
    CATEGORIES_MNEMONICS(2020, "categories_mnemonics", "category_mnemonic", false, "categories_mnemonics"),
    CATEGORIES_WEB_PAGES(2021, "categories_web_pages", "category_web_page", false, "categories_web_pages"),
    MNEMONICS_IMAGES(2030, "mnemonics_images", "mnemonic_image", false, "mnemonics_images"),
    /**
     * For these relationship routes the path, typeName and table are one and the same string.
     */
    PURCHASE_ORDERS_CATEGORIES(2040, "purchase_orders_categories", "purchase_orders_categories", false, "purchase_orders_categories"),
    PURCHASE_ORDERS_NAVIGATION_ITEMS(2041, "purchase_orders_navigation_items", "purchase_orders_navigation_items", false, "purchase_orders_navigation_items"),
    PURCHASE_ORDERS_ATTACHMENTS(2042, "purchase_orders_attachments", "purchase_orders_attachments", false, "purchase_orders_attachments"),
    PURCHASE_ORDERS_FEATURES(2043, "purchase_orders_features", "purchase_orders_features", false, "purchase_orders_features"),
    PURCHASE_ORDERS_LEARNING_MODULES(2044, "purchase_orders_learning_modules", "purchase_orders_learning_modules", false, "purchase_orders_learning_modules"),
    USER_QUIZZES_FLASHCARDS(2050, "user_quizzes_flashcards", "user_quizzes_flashcards", false, "user_quizzes_flashcards"),

    /**
     * typeName is 'monograph', so this relationship route reports the monograph MIME type.
     */
    MONOGRAPHS_CATEGORIES(2060, "monographs_categories", "monograph", false, "monographs_categories"),

    // Product Associations by type URIs
    PRODUCT_ASSOCIATIONS_TYPE_TOPIC(2070, "product_associations/topics", "product_association", false, "product_associations"),
    /**
     * Literal type segments under product_associations; each ends at its own node with code 2070
     * to 2073 and all share the product_associations table.
     */
    PRODUCT_ASSOCIATIONS_TYPE_ATTACHMENT(2071, "product_associations/attachments", "product_association", false, "product_associations"),
    PRODUCT_ASSOCIATIONS_TYPE_FLASHCARD(2072, "product_associations/flashcards", "product_association", false, "product_associations"),
    PRODUCT_ASSOCIATIONS_TYPE_LEARNING_MODULE(2073, "product_associations/learning_modules", "product_association", false, "product_associations"),

    // Content Associations URIs
    // Flashcards
    ASSET_ASSOCIATIONS_TYPE_FLASHCARD_CONTEXT_QUESTION_TYPE_ATTACHMENT(2080, "asset_associations/flashcards/context_question/*/attachments", "asset_association", false, "asset_associations"),
    /**
     * Example: 'asset_associations/flashcards/context_rationale/11/attachments' gives 2081.
     */
    ASSET_ASSOCIATIONS_TYPE_FLASHCARD_CONTEXT_RATIONALE_TYPE_ATTACHMENT(2081, "asset_associations/flashcards/context_rationale/*/attachments", "asset_association", false, "asset_associations"),
    ASSET_ASSOCIATIONS_TYPE_FLASHCARD_CONTEXT_QUESTION_TYPE_TOPIC(2082, "asset_associations/flashcards/context_question/*/topics", "asset_association", false, "asset_associations"),
    ASSET_ASSOCIATIONS_TYPE_FLASHCARD_CONTEXT_RATIONALE_TYPE_TOPIC(2083, "asset_associations/flashcards/context_rationale/*/topics", "asset_association", false, "asset_associations"),
    ASSET_ASSOCIATIONS_TYPE_FLASHCARD_CONTEXT_QUESTION_TYPE_FLASHCARD(2084, "asset_associations/flashcards/context_question/*/flashcards", "asset_association", false, "asset_associations"),
    ASSET_ASSOCIATIONS_TYPE_FLASHCARD_CONTEXT_RATIONALE_TYPE_FLASHCARD(2085, "asset_associations/flashcards/context_rationale/*/flashcards", "asset_association", false, "asset_associations"),
    // Exhibits
    ASSET_ASSOCIATIONS_TYPE_EXHIBIT_GROUPING(2086, "asset_associations/exhibits/groupings/*", "asset_association", false, "asset_associations"),
    // Groupings
    ASSET_ASSOCIATIONS_TYPE_GROUPING_TOPICS(2087, "asset_associations/groupings/*/topics", "asset_association", false, "asset_associations"),
    // Topics
    ASSET_ASSOCIATIONS_TYPE_TOPIC_CONTEXT_CONTENT_TYPE_ATTACHMENT(2088, "asset_associations/topics/context_content/*/attachments", "asset_association", false, "asset_associations"),
    /**
     * The 'context_content' node is shared with 2088; the last segment picks 2089 or 2090.
     */
    ASSET_ASSOCIATIONS_TYPE_TOPIC_CONTEXT_CONTENT_TYPE_TOPIC(2089, "asset_associations/topics/context_content/*/topics", "asset_association", false, "asset_associations"),
    ASSET_ASSOCIATIONS_TYPE_TOPIC_CONTEXT_CONTENT_TYPE_FLASHCARD(2090, "asset_associations/topics/context_content/*/flashcards", "asset_association", false, "asset_associations"),
    ASSET_ASSOCIATIONS_TYPE_TOPIC_PRIMARY_ACTION(2091, "asset_associations/topics/context_primary_action/*", "asset_association", false, "asset_associations"),
    ASSET_ASSOCIATIONS_TYPE_TOPIC_ASSET_TRAY(2092, "asset_associations/topics/context_asset_tray/*", "asset_association", false, "asset_associations"),
    // Learning Modules
    ASSET_ASSOCIATIONS_TYPE_MODULE_SECTION_ASSET_ASSOCIATION(2093, "asset_associations/module_sections/*/asset_associations", "asset_association", false, "asset_associations"),
    ASSET_ASSOCIATIONS_TYPE_GROUPING_ASSET_ASSOCIATION(2094, "asset_associations/groupings/*/asset_associations", "asset_association", false, "asset_associations"),
    /**
     * The bare collection path, ending at the 'asset_associations' root node.
     */
    ASSET_ASSOCIATIONS(2095, "asset_associations", "asset_association", false, "asset_associations"),

    // Product Associations URIs
    PRODUCT_ASSOCIATIONS(2100, "product_associations", "product_association", false, "product_associations"),

    /**
     * Many to many relationship between the app_dashboards and dashboard_widgets tables
     */
    APP_DASHBOARDS_DASHBOARD_WIDGETS(2110, "app_dashboards_dashboard_widgets", "app_dashboards_dashboard_widgets", false, "app_dashboards_dashboard_widgets"),

    // Product Associations URIs
    PRODUCT_ASSOCIATIONS_TYPE_TOPIC_CATEGORY_TYPES_TOPICS(3000, "product_associations/topics/category_types/*", "product_association", true, null),
    PRODUCT_ASSOCIATIONS_TYPE_TOPIC_TOPICS(3001, "product_associations/topics/categories/*", "product_association", true, null),
    PRODUCT_ASSOCIATIONS_TYPE_TOPIC_CATEGORIES_TOPICS(3002, "product_associations/topics/categories/*", "product_association", true, null),
    PRODUCT_ASSOCIATIONS_TYPE_ATTACHMENT_CATEGORY_TYPES_ATTACHMENTS(3003, "product_associations/attachments/category_types/*", "product_association", true, null),
    PRODUCT_ASSOCIATIONS_TYPE_ATTACHMENT_ATTACHMENTS(3004, "product_associations/attachments/categories/*", "product_association", true, null),
    PRODUCT_ASSOCIATIONS_TYPE_ATTACHMENT_CATEGORIES_ATTACHMENTS(3005, "product_associations/attachments/categories/*", "product_association", true, null),
    /**
     * Example: 'product_associations/flashcards/categories/12/flashcards' gives 3006.
     */
    PRODUCT_ASSOCIATIONS_TYPE_FLASHCARD_CATEGORIES_FLASHCARDS(3006, "product_associations/flashcards/categories/*/flashcards", "product_association", true, null),
    PRODUCT_ASSOCIATIONS_TYPE_FLASHCARD_FLASHCARDS_CATEGORIES(3007, "product_associations/flashcards/flashcards/*/categories", "product_association", true, null),
    PRODUCT_ASSOCIATIONS_TYPE_FLASHCARD_CATEGORY_TYPES_FLASHCARDS(3008, "product_associations/flashcards/category_types/*", "product_association", true, null),
    /**
     * 'product_associations/flashcards/categories/12' stops on the '*' node and gives 3009, while
     * appending '/flashcards' continues to 3006.
     */
    PRODUCT_ASSOCIATIONS_TYPE_FLASHCARD_FLASHCARDS(3009, "product_associations/flashcards/categories/*", "product_association", true, null),
    /**
     * Two wildcards: 'product_associations/flashcards/category_id/4/flashcard_id/9' gives 3010.
     */
    PRODUCT_ASSOCIATIONS_TYPE_FLASHCARD_FLASHCARD_ID_CATEGORY_ID(3010, "product_associations/flashcards/category_id/*/flashcard_id/*", "product_association", true, null),
    /**
     * '*' as the third segment, registered after the literal third segments category_types and
     * categories, so those literals still win. It is collection-typed with the
     * product_associations table.
     */
    PRODUCT_ASSOCIATIONS_TYPE_TOPIC_TOPIC_ID(3011, "product_associations/topics/*", "product_association", false, "product_associations"),
    PRODUCT_ASSOCIATIONS_TYPE_ATTACHMENT_ATTACHMENT_ID(3012, "product_associations/attachments/*", "product_association", false, "product_associations"),
    PRODUCT_ASSOCIATIONS_TYPE_FLASHCARD_FLASHCARD_ID(3013, "product_associations/flashcards/*", "product_association", false, "product_associations"),
    /**
     * Adds 'states' under the learning_modules node that 2073 already ends on, so
     * 'product_associations/learning_modules/states' gives 3014.
     */
    PRODUCT_ASSOCIATIONS_TYPE_LEARNING_MODULE_STATES(3014, "product_associations/learning_modules/states", "product_association", false, null),
    PRODUCT_ASSOCIATIONS_TYPE_LEARNING_MODULE_CATEGORY_TYPES_LEARNING_MODULES(3015, "product_associations/learning_modules/category_types/*", "product_association", true, null),
    /**
     * Example: 'product_associations/interactive_case_studies/category_types/3' gives 3016.
     */
    PRODUCT_ASSOCIATIONS_TYPE_INTERACTIVE_CASE_STUDIES(3016, "product_associations/interactive_case_studies/category_types/*", "product_association", true, null),

    // Full Text Searching URIs
    MNEMONICS_FTS(4000, "mnemonics_fts/*", "mnemonic_fts", false, null),
    /**
     * Full-text routes accept exactly one '*' segment; text containing '/' must be percent-encoded
     * to stay in that segment.
     */
    FLASHCARDS_FTS(4001, "flashcards_fts/*", "flashcard_fts", false, null),
    CATEGORIES_FTS(4002, "categories_fts/*", "category_fts", false, null),
    MONOGRAPH_FTS(4003, "monographs_fts/*", "monograph_fts", false, null),
    MONOGRAPH_DRUG_NAME_FTS(4004, "monograph_drug_names_fts/*", "monograph_drug_name_fts", false, null),
    TOPICS_FTS(4005, "topics_fts/*", "topic_fts", false, null),
    ATTACHMENT_FTS(4006, "attachments_fts/*", "attachment_fts", false, null),

    // State URIs
    FLASHCARD_STATES(5000, "flashcard_states", "flashcard_state", false, null),
    /**
     * 'flashcard_states/flashcard_id/10/category_id/4' gives 5001 because the literal
     * 'flashcard_id' is added before the '*' of 5003.
     */
    FLASHCARD_STATE_FLASHCARD_ID_CATEGORY_ID(5001, "flashcard_states/flashcard_id/*/category_id/*", "flashcard_state", false, null),
    /**
     * Literal 'reset' precedes FLASHCARD_STATE_ID, so 'flashcard_states/reset' gives 5002 rather
     * than 5003.
     */
    FLASHCARD_STATES_RESET(5002, "flashcard_states/reset", "flashcard_state", false, null),
    FLASHCARD_STATE_ID(5003, "flashcard_states/*", "flashcard_state", true, null),
    /**
     * A separate first segment, so it forms its own tree rather than a child of flashcard_states.
     */
    FLASHCARD_STATES_ANSWERS(5004, "flashcard_states_answers", "flashcard_states_answers", false, "flashcard_states_answers"),
    FLASHCARD_STATES_ANSWERS_FLASHCARD_STATE_ID(5005, "flashcard_states_answers/flashcard_state/*", "flashcard_states_answers", false, null),
    CATEGORY_STATES(5010, "category_states", "category_state", false, null),
    /**
     * Same layout as flashcard_states: 'category_states/category_id/4' gives 5011, and 'reset' is
     * matched before '*'.
     */
    CATEGORY_STATE_CATEGORY_ID(5011, "category_states/category_id/*", "category_state", false, null),
    CATEGORY_STATES_RESET(5012, "category_states/reset", "category_state", false, null),
    CATEGORY_STATE_ID(5013, "category_states/*", "category_state", true, null),
    USER_STATES(5020, "user_states", "user_state", false, null),
    /**
     * 'user_states/reset' gives 5021 only because this literal precedes the '*' of 5022.
     */
    USER_STATES_RESET(5021, "user_states/reset", "user_state", false, null),
    USER_STATE_ID(5022, "user_states/*", "user_state", true, null),

    // PurchaseReceipt URIs
    PURCHASE_RECEIPTS(5030, "purchase_receipts", "purchase_receipt", false, null),
    PURCHASE_RECEIPT_ID(5031, "purchase_receipts/*", "purchase_receipt", true, null),

    // Certification Flashcard URIs
    CERTIFICATION_FLASHCARDS(5040, "certification_flashcards", "content_type_id", false, "ase_flashcards"),
    /**
     * table 'ase_flashcards' differs from the path segment, so the table cannot be inferred from
     * the path.
     */
    CERTIFICATION_FLASHCARDS_USER_CERTIFICATION_ID_CERTIFICATION_FLASHCARD_ID(5041, "certification_flashcards/user_certification_id/*/certification_flashcard_id/*", "content_type_id", false, null),
    CERTIFICATION_FLASHCARDS_USER_CERTIFICATION_ID_CATEGORY_ID(5042, "certification_flashcards/user_certification_id/*/category_id/*", "content_type_id", false, null),

    // Bookmark URIs
    BOOKMARKS(5050, "bookmarks", "bookmarks", false, null),
    BOOKMARKS_RESET(5051, "bookmarks/reset", "bookmarks", false, null),
    /**
     * 'bookmarks/monographs/3' gives 5052; the literals 'reset', 'monographs' and 'topics' all
     * precede BOOKMARK_ID's '*'.
     */
    BOOKMARKS_BOOKMARKABLE_TYPE_MONOGRAPH(5052, "bookmarks/monographs/*", "bookmarks", false, null),
    BOOKMARKS_BOOKMARKABLE_TYPE_TOPIC(5053, "bookmarks/topics/*", "bookmarks", false, null),
    BOOKMARK_ID(5054, "bookmarks/*", "bookmarks", true, null), // Must be last

    // Highlight URIs
    HIGHLIGHTS(5060, "highlights", "highlights", false, null),
    HIGHLIGHT_ID(5061, "highlights/*", "highlights", true, null),

    // Notes URIs
    NOTES(5070, "notes", "notes", false, null),
    NOTES_RESET(5071, "notes/reset", "notes", false, null),
    /**
     * 'notes/monographs/3' gives 5072, and 'notes/reset' gives 5071, both ahead of the '*' of
     * 5073.
     */
    NOTES_NOTABLE_TYPE_MONOGRAPH(5072, "notes/monographs/*", "notes", false, null),
    NOTE_ID(5073, "notes/*", "notes", true, null),

    // TOPIC State URIs
    TOPIC_STATES(5080, "topic_states", "topic_states", false, null),
    /**
     * Literal 'reset' precedes TOPIC_STATE_ID, so 'topic_states/reset' gives 5081.
     */
    TOPIC_STATES_RESET(5081, "topic_states/reset", "topic_states", false, null),
    TOPIC_STATE_ID(5082, "topic_states/*", "topic_states", true, null),

    // Asset Association State URIs
    ASSET_ASSOCIATION_STATES(5090, "asset_association_states", "asset_association_states", false, null),
    /**
     * Literal 'reset' precedes ASSET_ASSOCIATION_STATE_ID, so it gives 5091.
     */
    ASSET_ASSOCIATION_STATES_RESET(5091, "asset_association_states/reset", "asset_association_states", false, null),
    ASSET_ASSOCIATION_STATE_ID(5092, "asset_association_states/*", "asset_association_states", true, null),

    // Questions answered state URIs
    QUESTIONS_ANSWERED_COUNT_STATES(5100, "questions_answered_count_states", "questions_answered_count_states", false, null),
    /**
     * Example: 'questions_answered_count_states/date/X' gives 5101 for any single segment X.
     */
    QUESTIONS_ANSWERED_COUNT_STATES_INCREMENT_DATE(5101, "questions_answered_count_states/date/*", "questions_answered_count_states", false, null),

    // User profile section state URIs
    USER_PROFILE_STATE(5110, "user_profile_state_entry", "user_profile_state_entry", false, null),
    USER_PROFILE_STATE_ID(5111, "user_profile_state_entry/*", "user_profile_state_entry", true, null),

    // Attachments link State URIs
    ATTACHMENT_STATES(5120, "attachment_states", "attachment_states", false, null),
    /**
     * Literal 'reset' precedes ATTACHMENT_STATES_ID, so 'attachment_states/reset' gives 5121.
     */
    ATTACHMENT_STATES_RESET(5121, "attachment_states/reset", "attachment_states", false, null),
    ATTACHMENT_STATES_ID(5122, "attachment_states/*", "attachment_states", true, null);

    // The URI code used by the UriMatcher to associate this URI in the URI table
    public int code;

    // The path used to distinctly identify this URI. Mainly used for the UriMatcher base URI
    public String path;

    // The MIME type that applies to this URI
    public String contentType;

    // The database table that is affected by this URI
    public String table;

    /**
     * Runs once for each constant during enum class initialisation; enum constructors are
     * implicitly private, so only the constants above create instances, and their public fields
     * are shared across the process.
     */
    DatabaseUriEnum(int code, String path, String typeName, boolean isItem, String table) {
        this.code = code;
        this.path = path;
        // typeName only feeds contentType and is not kept. For example, FLASHCARDS_ID
        // ('flashcard', true) goes through makeContentItemType and FLASHCARDS ('flashcard', false)
        // through makeContentType, so the two differ only in which helper built the string.
        this.contentType = isItem ? DatabaseContract.makeContentItemType(typeName) : DatabaseContract.makeContentType(typeName);
        // Stored as given, so table is null for every route that passes null.
        this.table = table;
    }

}
