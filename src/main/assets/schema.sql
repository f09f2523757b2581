-- The schema of the database of provider/DatabaseProvider, read by provider/DatabaseHelper.
-- Each statement ends with a semicolon at the end of a line; lines starting with -- are comments.
-- Content tables hold the assets synced from the API (the columns of each model's getContentValues);
-- the provider inserts with "replace on conflict", so a row is replaced by its id or unique key.
-- State tables hold the user's states: the provider adds user_id on insert.

-- Content

CREATE TABLE app (
    id INTEGER PRIMARY KEY,
    name TEXT,
    product_name TEXT,
    product_email TEXT,
    facebook_link TEXT,
    twitter_link TEXT,
    theme_id INTEGER,
    purchase_order_type_id INTEGER,
    default_trial_duration INTEGER,
    last_forced_mobile_data_reset_at INTEGER,
    mastery INTEGER DEFAULT 0
);

CREATE TABLE user (
    id INTEGER PRIMARY KEY,
    email TEXT,
    first_name TEXT,
    phone TEXT,
    classification TEXT,
    institution TEXT,
    estimated_test_date INTEGER,
    expected_graduation_date INTEGER,
    account_type TEXT,
    last_reset_at INTEGER,
    last_forced_mobile_data_reset_at INTEGER,
    longest_streak INTEGER DEFAULT 0,
    previewer INTEGER DEFAULT 0,
    tester INTEGER DEFAULT 0,
    ab_test_opt_out INTEGER DEFAULT 0,
    authentication_token TEXT,
    facebook_authentication_token TEXT,
    reset_password_token TEXT
);

CREATE TABLE themes (
    id INTEGER PRIMARY KEY,
    name TEXT,
    content_css TEXT
);

CREATE TABLE category_types (
    id INTEGER PRIMARY KEY,
    name TEXT,
    display_name_singular TEXT,
    display_name_plural TEXT
);

CREATE TABLE categories (
    id INTEGER PRIMARY KEY,
    name TEXT,
    parent_category_id INTEGER,
    category_type_id INTEGER,
    number INTEGER,
    sort_order INTEGER,
    published INTEGER DEFAULT 1,
    scratchpad_enabled INTEGER DEFAULT 0,
    small_image_url TEXT,
    large_image_url TEXT
);

CREATE TABLE category_statuses (
    id INTEGER PRIMARY KEY,
    name TEXT
);

CREATE TABLE flashcard_statuses (
    id INTEGER PRIMARY KEY,
    name TEXT
);

CREATE TABLE flashcards (
    id INTEGER PRIMARY KEY,
    question TEXT,
    rationale TEXT,
    question_type TEXT,
    blank_text_columns INTEGER,
    seconds_per_question_delta INTEGER,
    case_id INTEGER,
    case_order INTEGER,
    exhibit_id INTEGER
);

CREATE TABLE answers (
    id INTEGER PRIMARY KEY,
    flashcard_id INTEGER,
    text TEXT,
    raw_content TEXT,
    raw_rationale TEXT,
    correct INTEGER DEFAULT 0,
    correct_order INTEGER,
    sort_order INTEGER,
    navigation_item_id INTEGER
);

CREATE TABLE images (
    id INTEGER PRIMARY KEY,
    url TEXT,
    created_at INTEGER,
    updated_at INTEGER
);

CREATE TABLE mathml_images (
    id INTEGER PRIMARY KEY,
    name TEXT UNIQUE ON CONFLICT REPLACE,
    url_content TEXT,
    content TEXT
);

CREATE TABLE cases (
    id INTEGER PRIMARY KEY,
    raw_content TEXT,
    button_text TEXT
);

CREATE TABLE hotspots (
    id INTEGER PRIMARY KEY,
    flashcard_id INTEGER,
    image_id INTEGER,
    width INTEGER,
    x1 INTEGER,
    y1 INTEGER,
    x2 INTEGER,
    y2 INTEGER
);

CREATE TABLE mnemonics (
    id INTEGER PRIMARY KEY,
    title TEXT,
    text TEXT,
    raw_content TEXT,
    number INTEGER
);

CREATE TABLE mnemonic_subtopics (
    id INTEGER PRIMARY KEY,
    mnemonic_id INTEGER,
    title TEXT,
    raw_content TEXT,
    sort_order INTEGER
);

CREATE TABLE exhibits (
    exhibit_item_id INTEGER PRIMARY KEY,
    exhibit_id INTEGER,
    name TEXT,
    title TEXT,
    content TEXT,
    raw_content TEXT,
    number INTEGER,
    exhibit_deleted INTEGER DEFAULT 0,
    exhibit_item_deleted INTEGER DEFAULT 0
);

CREATE TABLE web_pages (
    id INTEGER PRIMARY KEY,
    title TEXT,
    content TEXT
);

CREATE TABLE exam_strategies (
    id INTEGER PRIMARY KEY,
    content TEXT,
    raw_content TEXT
);

CREATE TABLE study_strategies (
    id INTEGER PRIMARY KEY,
    content TEXT,
    raw_content TEXT
);

CREATE TABLE product_var_types (
    id INTEGER PRIMARY KEY,
    "key" TEXT
);

CREATE TABLE product_vars (
    id INTEGER PRIMARY KEY,
    product_var_type_id INTEGER,
    value TEXT
);

CREATE TABLE purchase_order_types (
    id INTEGER PRIMARY KEY,
    name TEXT
);

CREATE TABLE purchase_orders (
    id INTEGER PRIMARY KEY,
    name TEXT,
    purchase_order_type_id INTEGER,
    google_product_id TEXT,
    is_free INTEGER DEFAULT 0,
    user_classification TEXT,
    upgrade_image_url TEXT,
    tagline_html TEXT,
    description_html TEXT,
    sort_order INTEGER
);

CREATE TABLE navigation_icons (
    id INTEGER PRIMARY KEY,
    name TEXT
);

CREATE TABLE navigation_groups (
    id INTEGER PRIMARY KEY,
    name TEXT
);

CREATE TABLE navigation_items (
    id INTEGER PRIMARY KEY,
    name TEXT,
    active_name TEXT,
    navigation_icon_id INTEGER,
    active_navigation_icon_id INTEGER,
    resource_id INTEGER,
    navigation_destination TEXT,
    navigation_group_id INTEGER,
    sort_order INTEGER,
    theme_color_key TEXT,
    created_at INTEGER,
    updated_at INTEGER
);

CREATE TABLE attachments (
    id INTEGER PRIMARY KEY,
    name TEXT,
    content_file_name TEXT,
    content_content_type TEXT,
    content_file_size INTEGER,
    content_updated_at INTEGER,
    content_meta TEXT,
    created_at INTEGER,
    updated_at INTEGER,
    url TEXT,
    small_content_url TEXT,
    large_content_url TEXT,
    small_custom_preview_url TEXT,
    large_custom_preview_url TEXT
);

CREATE TABLE cross_sells (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    app_icon_url TEXT,
    app_promotional_image_url TEXT,
    cta_link TEXT
);

CREATE TABLE certifications (
    id INTEGER PRIMARY KEY,
    category_id INTEGER,
    name TEXT,
    certificate_number TEXT,
    description_html TEXT,
    days_in_period INTEGER,
    is_trial INTEGER,
    lock_out_period INTEGER,
    maximum_questions INTEGER,
    minimum_credits_required INTEGER,
    questions_per_period INTEGER,
    remedial_delay INTEGER,
    seconds_per_question INTEGER,
    sort_order INTEGER,
    web_only INTEGER
);

CREATE TABLE user_certifications (
    id INTEGER PRIMARY KEY,
    user_id INTEGER,
    certification_id INTEGER,
    next_questions_delivery_date TEXT,
    number_of_answered_questions INTEGER,
    number_of_earned_credits INTEGER
);

CREATE TABLE ase_flashcards (
    id INTEGER,
    user_certification_id INTEGER,
    question_type TEXT,
    delivery_date TEXT,
    UNIQUE (user_certification_id, id) ON CONFLICT REPLACE
);

CREATE TABLE monographs (
    id INTEGER PRIMARY KEY,
    generic_name TEXT,
    trade_names TEXT,
    lrc_rating TEXT,
    publisher_id TEXT,
    description TEXT,
    publisher_last_updated_at INTEGER,
    updated_at INTEGER,
    data_attributes TEXT
);

CREATE TABLE monograph_drug_names (
    id INTEGER PRIMARY KEY,
    monograph_id INTEGER,
    name TEXT
);

CREATE TABLE annotations (
    id INTEGER PRIMARY KEY,
    body TEXT
);

CREATE TABLE topics (
    id INTEGER PRIMARY KEY,
    parent_id INTEGER,
    title TEXT,
    content TEXT,
    sort_order INTEGER,
    path TEXT,
    topic_type TEXT,
    created_at INTEGER,
    updated_at INTEGER
);

CREATE TABLE app_dashboards (
    id INTEGER PRIMARY KEY,
    platform TEXT,
    user_classification TEXT
);

CREATE TABLE dashboard_widgets (
    id INTEGER PRIMARY KEY,
    name TEXT,
    widget_type TEXT,
    navigation_group_id INTEGER,
    question_id INTEGER,
    icon_attachment_url TEXT,
    config TEXT
);

CREATE TABLE groupings (
    id INTEGER PRIMARY KEY,
    name TEXT,
    grouping_type TEXT
);

CREATE TABLE classifications (
    id INTEGER PRIMARY KEY,
    name TEXT,
    display_name TEXT,
    preferred_purchase_order_id INTEGER
);

CREATE TABLE user_profile_configuration (
    id INTEGER PRIMARY KEY,
    classification_id INTEGER,
    user_profile_column_name TEXT,
    display_name TEXT,
    data_type TEXT,
    sort_order INTEGER
);

CREATE TABLE learning_modules (
    id INTEGER PRIMARY KEY,
    title TEXT,
    description TEXT,
    additional_information_html TEXT,
    completion_page_html TEXT,
    featured_attachment_id INTEGER
);

CREATE TABLE module_sections (
    id INTEGER PRIMARY KEY,
    learning_module_id INTEGER,
    title TEXT,
    description TEXT,
    completion_page_html TEXT,
    sort_order INTEGER
);

CREATE TABLE decks (
    id INTEGER PRIMARY KEY,
    title TEXT,
    deck_type TEXT,
    icon_id INTEGER
);

CREATE TABLE cards (
    id INTEGER PRIMARY KEY,
    deck_id INTEGER,
    asset_id INTEGER,
    asset_type TEXT,
    title TEXT,
    description TEXT,
    featured_image_url TEXT,
    sort_order INTEGER
);

CREATE TABLE product_associations (
    id INTEGER PRIMARY KEY,
    asset_id INTEGER,
    asset_type TEXT,
    category_id INTEGER,
    sort_order INTEGER,
    visibility INTEGER
);

CREATE TABLE asset_associations (
    id INTEGER PRIMARY KEY,
    asset_a_id INTEGER,
    asset_a_type TEXT,
    asset_a_context TEXT,
    asset_b_id INTEGER,
    asset_b_type TEXT,
    asset_b_context TEXT,
    button_text TEXT,
    sort_order INTEGER
);

CREATE TABLE sync_history (
    id INTEGER PRIMARY KEY AUTOINCREMENT,
    asset_uri TEXT UNIQUE ON CONFLICT REPLACE,
    updated_at INTEGER,
    priority INTEGER DEFAULT 0
);

CREATE TABLE questionnaire_state (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    hlt_user_id INTEGER,
    questionnaire_id TEXT,
    question_id INTEGER,
    timestamp INTEGER,
    response TEXT
);

-- Relationships between content

CREATE TABLE flashcards_images (
    flashcard_id INTEGER,
    image_id INTEGER,
    UNIQUE (flashcard_id, image_id) ON CONFLICT REPLACE
);

CREATE TABLE flashcards_mnemonics (
    flashcard_id INTEGER,
    mnemonic_id INTEGER,
    UNIQUE (flashcard_id, mnemonic_id) ON CONFLICT REPLACE
);

CREATE TABLE flashcards_attachments (
    flashcard_id INTEGER,
    attachment_id INTEGER,
    UNIQUE (flashcard_id, attachment_id) ON CONFLICT REPLACE
);

CREATE TABLE cases_images (
    case_id INTEGER,
    image_id INTEGER,
    UNIQUE (case_id, image_id) ON CONFLICT REPLACE
);

CREATE TABLE categories_mnemonics (
    category_id INTEGER,
    mnemonic_id INTEGER,
    UNIQUE (category_id, mnemonic_id) ON CONFLICT REPLACE
);

CREATE TABLE categories_web_pages (
    category_id INTEGER,
    web_page_id INTEGER,
    UNIQUE (category_id, web_page_id) ON CONFLICT REPLACE
);

CREATE TABLE mnemonics_images (
    mnemonic_id INTEGER,
    image_id INTEGER,
    UNIQUE (mnemonic_id, image_id) ON CONFLICT REPLACE
);

CREATE TABLE monographs_categories (
    monograph_id INTEGER,
    category_id INTEGER,
    UNIQUE (monograph_id, category_id) ON CONFLICT REPLACE
);

CREATE TABLE purchase_orders_categories (
    purchase_order_id INTEGER,
    category_id INTEGER,
    UNIQUE (purchase_order_id, category_id) ON CONFLICT REPLACE
);

CREATE TABLE purchase_orders_navigation_items (
    purchase_order_id INTEGER,
    navigation_item_id INTEGER,
    UNIQUE (purchase_order_id, navigation_item_id) ON CONFLICT REPLACE
);

CREATE TABLE purchase_orders_attachments (
    purchase_order_id INTEGER,
    attachment_id INTEGER,
    UNIQUE (purchase_order_id, attachment_id) ON CONFLICT REPLACE
);

CREATE TABLE purchase_orders_features (
    purchase_order_id INTEGER,
    feature TEXT,
    UNIQUE (purchase_order_id, feature) ON CONFLICT REPLACE
);

CREATE TABLE purchase_orders_learning_modules (
    purchase_order_id INTEGER,
    learning_module_id INTEGER,
    UNIQUE (purchase_order_id, learning_module_id) ON CONFLICT REPLACE
);

CREATE TABLE app_dashboards_dashboard_widgets (
    app_dashboard_id INTEGER,
    dashboard_widget_id INTEGER,
    hidden INTEGER DEFAULT 0,
    sort_order INTEGER,
    UNIQUE (app_dashboard_id, dashboard_widget_id) ON CONFLICT REPLACE
);

CREATE TABLE dashboard_widgets_decks (
    id INTEGER PRIMARY KEY,
    dashboard_widget_id INTEGER,
    deck_id INTEGER,
    sort_order INTEGER
);

-- Search (the provider selects the ids, "docid", whose text is LIKE the search text)

CREATE VIEW mnemonics_fts AS SELECT id AS docid, title, raw_content FROM mnemonics;

CREATE VIEW flashcards_fts AS SELECT id AS docid, question, rationale FROM flashcards;

CREATE VIEW categories_fts AS SELECT id AS docid, name FROM categories;

CREATE VIEW monographs_fts AS SELECT id AS docid, generic_name, trade_names FROM monographs;

CREATE VIEW monograph_drug_names_fts AS SELECT id AS docid, name FROM monograph_drug_names;

CREATE VIEW topics_fts AS SELECT id AS docid, title, content FROM topics;

CREATE VIEW attachments_fts AS SELECT id AS docid, name FROM attachments;

-- User states (every row has the user's id; mobile_created_at, deleted and synced come from model/BaseState)

CREATE TABLE sync_user_history (
    id INTEGER PRIMARY KEY AUTOINCREMENT,
    user_id INTEGER,
    asset_uri TEXT,
    updated_at INTEGER,
    UNIQUE (user_id, asset_uri) ON CONFLICT REPLACE
);

CREATE TABLE user_states (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    user_id INTEGER,
    longest_streak INTEGER DEFAULT 0,
    mobile_created_at INTEGER DEFAULT 0,
    deleted INTEGER DEFAULT 0,
    synced INTEGER DEFAULT 0,
    UNIQUE (user_id) ON CONFLICT REPLACE
);

CREATE TABLE flashcard_states (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    user_id INTEGER,
    flashcard_id INTEGER,
    category_id INTEGER,
    flashcard_status_id INTEGER,
    correct INTEGER,
    raw_answer_data TEXT,
    time_in_seconds INTEGER DEFAULT 0,
    image_id INTEGER,
    image_to_upload INTEGER DEFAULT 0,
    last_reset_at INTEGER,
    mobile_created_at INTEGER DEFAULT 0,
    deleted INTEGER DEFAULT 0,
    synced INTEGER DEFAULT 0,
    UNIQUE (user_id, flashcard_id, category_id) ON CONFLICT REPLACE
);

CREATE TABLE flashcard_states_answers (
    flashcard_state_id INTEGER,
    answer_id INTEGER,
    UNIQUE (flashcard_state_id, answer_id) ON CONFLICT REPLACE
);

CREATE TABLE category_states (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    user_id INTEGER,
    category_id INTEGER,
    category_status_id INTEGER,
    number INTEGER DEFAULT 0,
    longest_streak INTEGER DEFAULT 0,
    mobile_created_at INTEGER DEFAULT 0,
    deleted INTEGER DEFAULT 0,
    synced INTEGER DEFAULT 0,
    UNIQUE (user_id, category_id) ON CONFLICT REPLACE
);

CREATE TABLE bookmarks (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    user_id INTEGER,
    bookmarkable_id INTEGER,
    bookmarkable_type TEXT,
    context_id INTEGER DEFAULT 0,
    context_type TEXT DEFAULT '',
    mobile_created_at INTEGER DEFAULT 0,
    deleted INTEGER DEFAULT 0,
    synced INTEGER DEFAULT 0,
    UNIQUE (user_id, bookmarkable_id, bookmarkable_type, context_id, context_type) ON CONFLICT REPLACE
);

CREATE TABLE highlights (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    user_id INTEGER,
    highlightable_id INTEGER,
    highlightable_type TEXT,
    highlight_id TEXT,
    element_id TEXT,
    start_offset INTEGER,
    end_offset INTEGER,
    highlight_text TEXT,
    mobile_created_at INTEGER DEFAULT 0,
    deleted INTEGER DEFAULT 0,
    synced INTEGER DEFAULT 0,
    UNIQUE (user_id, highlightable_id, highlightable_type, highlight_id) ON CONFLICT REPLACE
);

CREATE TABLE notes (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    user_id INTEGER,
    notable_id INTEGER,
    notable_type TEXT DEFAULT '',
    context_id INTEGER DEFAULT 0,
    context_type TEXT DEFAULT '',
    content TEXT,
    created_at INTEGER,
    updated_at INTEGER,
    mobile_created_at INTEGER DEFAULT 0,
    deleted INTEGER DEFAULT 0,
    synced INTEGER DEFAULT 0,
    UNIQUE (user_id, notable_id, notable_type, context_id, context_type) ON CONFLICT REPLACE
);

CREATE TABLE topic_states (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    user_id INTEGER,
    topic_id INTEGER,
    status TEXT,
    created_at INTEGER,
    updated_at INTEGER,
    mobile_created_at INTEGER DEFAULT 0,
    deleted INTEGER DEFAULT 0,
    synced INTEGER DEFAULT 0,
    UNIQUE (user_id, topic_id, status) ON CONFLICT REPLACE
);

CREATE TABLE asset_association_states (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    user_id INTEGER,
    asset_association_id INTEGER,
    status TEXT,
    timestamp INTEGER,
    mobile_created_at INTEGER DEFAULT 0,
    deleted INTEGER DEFAULT 0,
    synced INTEGER DEFAULT 0,
    UNIQUE (user_id, asset_association_id) ON CONFLICT REPLACE
);

CREATE TABLE attachment_states (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    user_id INTEGER,
    attachment_id INTEGER,
    elapsed_seconds INTEGER DEFAULT 0,
    "current_timestamp" INTEGER,
    total_time INTEGER DEFAULT 0,
    mobile_created_at INTEGER DEFAULT 0,
    deleted INTEGER DEFAULT 0,
    synced INTEGER DEFAULT 0,
    UNIQUE (user_id, attachment_id) ON CONFLICT REPLACE
);

CREATE TABLE questions_answered_count_states (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    user_id INTEGER,
    date TEXT,
    count INTEGER DEFAULT 0,
    mobile_created_at INTEGER DEFAULT 0,
    deleted INTEGER DEFAULT 0,
    synced INTEGER DEFAULT 0,
    UNIQUE (user_id, date) ON CONFLICT REPLACE
);

CREATE TABLE user_profile_states (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    user_id INTEGER,
    "key" TEXT,
    value TEXT,
    mobile_created_at INTEGER DEFAULT 0,
    deleted INTEGER DEFAULT 0,
    synced INTEGER DEFAULT 0,
    UNIQUE (user_id, "key") ON CONFLICT REPLACE
);

CREATE TABLE user_quizzes (
    _id INTEGER PRIMARY KEY,
    user_id INTEGER,
    quiz_id INTEGER,
    quiz_name TEXT,
    category_id INTEGER,
    review_after_finish INTEGER DEFAULT 0,
    mobile_created_at INTEGER DEFAULT 0,
    deleted INTEGER DEFAULT 0,
    synced INTEGER DEFAULT 0
);

CREATE TABLE user_quizzes_flashcards (
    user_quiz_id INTEGER,
    flashcard_id INTEGER,
    sort_order INTEGER,
    UNIQUE (user_quiz_id, flashcard_id) ON CONFLICT REPLACE
);

CREATE TABLE purchase_receipts (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    user_id INTEGER,
    purchase_order_id INTEGER,
    platform TEXT,
    platform_receipt TEXT,
    payment_method TEXT,
    purchased_price TEXT,
    purchased_currency TEXT,
    subscription_data TEXT,
    purchased_at INTEGER,
    starts_at INTEGER,
    expires_at INTEGER,
    trial_mode INTEGER DEFAULT 0,
    auto_renew INTEGER DEFAULT 0,
    mobile_created_at INTEGER DEFAULT 0,
    deleted INTEGER DEFAULT 0,
    synced INTEGER DEFAULT 0,
    UNIQUE (user_id, platform_receipt) ON CONFLICT REPLACE
);
