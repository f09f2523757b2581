package com.qualadex.android.provider;

import android.content.ContentProvider;
import android.net.Uri;

public class DatabaseProvider extends ContentProvider
{
    private DatabaseProviderUriMatcher mUriMatcher;

    /**
     * Build a simple {@link SelectionBuilder} to match the requested
     * {@link Uri}.
     */
    private SelectionBuilder buildSimpleSelection(Uri uri) {
        final SelectionBuilder builder = new SelectionBuilder();
        final DatabaseUriEnum matchedUri = mUriMatcher.matchUri(uri);
        switch (matchedUri) {

            case FLASHCARD_STATES: {
                return builder.table("flashcard_states");
            }
            case FLASHCARD_STATE_ID: {
                String id = DatabaseContract.FlashcardStates.getFlashcardStateId(uri);
                return builder.table("flashcard_states")
                        .where("_id=?", id);
            }
            case FLASHCARD_STATE_FLASHCARD_ID_CATEGORY_ID: {
                String userId = getCurrentUserId(uri);

                String flashcardId = DatabaseContract.FlashcardStates.getFlashcardId(uri);
                String categoryId = DatabaseContract.FlashcardStates.getCategoryId(uri);
                return builder.table("flashcard_states")
                        .where("flashcard_id=? AND category_id=?", flashcardId, categoryId)
                        // only states created after the last reset
                        .where("(last_reset_at IS NULL OR last_reset_at < mobile_created_at)")
                        .where("user_id=?", userId);
            }
            case FLASHCARD_STATES_RESET: {
                String userId = getCurrentUserId(uri);

                return builder.table("flashcard_states")
                        .where("user_id=?", userId);
            }
            case CATEGORY_STATES: {
                return builder.table("category_states");
            }
            case CATEGORY_STATE_ID: {
                String id = DatabaseContract.CategoryStates.getCategoryStateId(uri);
                return builder.table("category_states")
                        .where("_id=?", id);
            }
            case CATEGORY_STATES_RESET: {
                String userId = getCurrentUserId(uri);
                return builder.table("category_states")
                        .where("user_id=?", userId);

            }
            case CATEGORY_STATE_CATEGORY_ID: {
                String categoryId = DatabaseContract.CategoryStates.getCategoryStateCategoryId(uri);

                return builder.table("category_states")
                        .where("category_id=?", categoryId);
            }
            case USER_STATES: {
                return builder.table("user_states");
            }
            case USER_STATE_ID: {
                String id = DatabaseContract.UserStates.getUserStateId(uri);
                return builder.table("user_states")
                        .where("_id=?", id);
            }

            case USER_STATES_RESET: {
                String userId = getCurrentUserId(uri);
                return builder.table("user_states")
                        .where("user_id=?", userId);

            }

            case APP: {
                return builder.table(matchedUri.table);
            }
            case USER: {
                return builder.table(matchedUri.table);
            }
            case USER_ID: {
                String id = DatabaseContract.User.getUserId(uri);
                return builder.table("user")
                        .where("id=?", id);
            }
            case NAVIGATION_ICONS: {
                return builder.table(matchedUri.table);
            }
            case NAVIGATION_ICONS_ID: {
                String id = DatabaseContract.NavigationIcons.getNavigationIconId(uri);
                return builder.table("navigation_icons")
                        .where("id=?", id);
            }
            case NAVIGATION_GROUPS: {
                return builder.table(matchedUri.table);
            }
            case NAVIGATION_GROUPS_ID: {
                String id = DatabaseContract.NavigationGroups.getNavigationGroupId(uri);
                return builder.table("navigation_groups")
                        .where("id=?", id);
            }
            case NAVIGATION_ITEMS: {
                return builder.table(matchedUri.table);
            }
            case NAVIGATION_ITEMS_ID: {
                String id = DatabaseContract.NavigationItems.getNavigationItemId(uri);
                return builder.table("navigation_items")
                        .where("id=?", id);
            }
            case ATTACHMENTS: {
                return builder.table(matchedUri.table);
            }
            case ATTACHMENTS_ID: {
                String id = DatabaseContract.Attachments.getAttachmentId(uri);
                return builder.table("attachments")
                        .where("id=?", id);
            }
            case CATEGORIES: {
                return builder.table(matchedUri.table);
            }
            case CATEGORIES_ID: {
                String id = DatabaseContract.Categories.getCategoryId(uri);
                return builder.table("categories")
                        .where("id=?", id);
            }
            case FLASHCARDS: {
                return builder.table(matchedUri.table);
            }
            case FLASHCARDS_ID: {

                String userId = getCurrentUserId(uri);

                String id = DatabaseContract.Flashcards.getFlashcardId(uri);

                return builder
                        .table("product_associations" +
                                " LEFT OUTER JOIN categories ON " +
                                "product_associations.category_id=categories.id" +
                                " LEFT OUTER JOIN flashcards ON " +
                                "product_associations.asset_id=flashcards.id" +
                                " AND " +
                                "product_associations.asset_type='V3Flashcard'" +
                                " AND " +
                                "product_associations.category_id IS 0")
                        .where("flashcards.id=?", id)
                        // visible flashcards, or any flashcard for a previewer
                        .where("(product_associations.visibility IS 1 OR " +
                                "(SELECT previewer FROM user WHERE user.id=?) IS 1)", userId);
            }

            case FLASHCARDS_IMAGES: {
                return builder.table(matchedUri.table);
            }

            case FLASHCARDS_ID_IMAGES: {

                String id = DatabaseContract.Flashcards.getFlashcardId(uri);

                return builder
                        .table("flashcards_images")
                        .where("flashcard_id=?", id);
            }

            case FLASHCARDS_MNEMONICS: {
                return builder.table(matchedUri.table);
            }

            case FLASHCARDS_ID_MNEMONICS: {

                String id = DatabaseContract.Flashcards.getFlashcardId(uri);

                return builder
                        .table("flashcards_mnemonics")
                        .where("flashcard_id=?", id);
            }

            case FLASHCARDS_ATTACHMENTS: {
                return builder.table(matchedUri.table);
            }

            case FLASHCARDS_ID_ATTACHMENTS: {

                String id = DatabaseContract.Flashcards.getFlashcardId(uri);

                return builder
                        .table("flashcards_attachments")
                        .where("flashcard_id=?", id);
            }

            case USER_QUIZZES: {
                String userId = getCurrentUserId(uri);

                return builder
                        .table("user_quizzes")
                        .where("user_quizzes.user_id=?", userId);
            }

            case USER_QUIZZES_FLASHCARDS: {
                // No constraint on user_id

                return builder
                        .table("user_quizzes_flashcards");
            }

            case USER_QUIZZES_FLASHCARDS_ID: {
                String id = DatabaseContract.Flashcards.getUserQuizzesFlashcardId(uri);
                return builder.table("flashcards")
                        .where("flashcards.id=?", id);
            }

            case FLASHCARD_STATES_ANSWERS_FLASHCARD_STATE_ID: {
                String id = DatabaseContract.FlashcardStatesAnswers.getFlashcardStateId(uri);
                return builder.table("flashcard_states_answers")
                        .where("flashcard_state_id=?", id);
            }

            case CERTIFICATIONS: {
                return builder.table(matchedUri.table);
            }

            case CERTIFICATIONS_ID: {
                String id = DatabaseContract.Certifications.getCertificationId(uri);
                return builder.table("certifications")
                        .where("id=?", id);
            }

            case USER_CERTIFICATIONS: {
                return builder.table("user_certifications");
            }

            case USER_CERTIFICATIONS_ID: {
                String id = DatabaseContract.UserCertifications.getUserCertificationId(uri);
                return builder.table("user_certifications")
                        .where("id=?", id);
            }

            case CERTIFICATION_FLASHCARDS: {
                return builder.table(matchedUri.table);
            }

            case CERTIFICATION_FLASHCARDS_USER_CERTIFICATION_ID_CERTIFICATION_FLASHCARD_ID: {
                String userCertificationId = DatabaseContract.CertificationFlashcards.getUserCertificationId(uri);
                String certificationFlashcardId = DatabaseContract.CertificationFlashcards.getCertificationFlashcardId(uri);
                return builder
                        .table("ase_flashcards")
                        .where("user_certification_id=?", userCertificationId)
                        .where("id=?", certificationFlashcardId);
            }

            case CATEGORY_TYPES: {
                return builder.table(matchedUri.table);
            }
            case CATEGORY_TYPES_ID: {
                String id = DatabaseContract.CategoryTypes.getCategoryTypeId(uri);
                return builder.table("category_types")
                        .where("id=?", id);
            }
            case ANSWERS: {
                return builder.table(matchedUri.table);
            }
            case ANSWERS_ID: {
                String id = DatabaseContract.Answers.getAnswerId(uri);
                return builder.table("answers")
                        .where("id=?", id);
            }
            case CASES: {
                return builder.table(matchedUri.table);
            }
            case CASES_ID: {
                String id = DatabaseContract.Cases.getCaseId(uri);
                return builder.table("cases")
                        .where("id=?", id);
            }
            case IMAGES: {
                return builder.table(matchedUri.table);
            }
            case IMAGES_ID: {
                String id = DatabaseContract.Images.getImageId(uri);
                return builder.table("images")
                        .where("id=?", id);
            }
            case MATHML_IMAGES: {
                return builder.table(matchedUri.table);
            }
            case MATHML_IMAGES_NAME: {
                String name = DatabaseContract.MathmlImages.getMathmlImageName(uri);
                return builder.table("mathml_images")
                        .where("name=?", name);
            }
            case MNEMONICS: {
                return builder.table(matchedUri.table);
            }
            case MNEMONICS_ID: {
                String id = DatabaseContract.Mnemonics.getMnemonicId(uri);
                return builder.table("mnemonics")
                        .where("id=?", id);
            }
            case MNEMONICS_IMAGES: {
                return builder.table(matchedUri.table);
            }
            case MNEMONICS_ID_IMAGES: {
                String id = DatabaseContract.Mnemonics.getMnemonicId(uri);
                return builder.table("mnemonics_images")
                        .where("mnemonic_id=?", id);
            }
            case MNEMONICS_ID_CATEGORIES: {
                String mnemonicId = DatabaseContract.Mnemonics.getMnemonicId(uri);
                return builder.table("categories_mnemonics")
                        .where("mnemonic_id=?", mnemonicId);
            }
            case CATEGORIES_MNEMONICS: {
                return builder.table(matchedUri.table);
            }
            case CATEGORIES_ID_MNEMONICS: {
                String categoryId = DatabaseContract.Categories.getCategoryId(uri);
                return builder.table("categories_mnemonics")
                        .where("category_id=?", categoryId);
            }
            case CATEGORIES_WEB_PAGES: {
                return builder.table(matchedUri.table);
            }
            case CATEGORIES_ID_WEB_PAGES: {
                String categoryId = DatabaseContract.Categories.getCategoryId(uri);
                return builder.table("categories_web_pages")
                        .where("category_id=?", categoryId);
            }
            case PRODUCT_VAR_TYPES: {
                return builder.table(matchedUri.table);
            }
            case PRODUCT_VAR_TYPES_ID: {
                String id = DatabaseContract.ProductVarTypes.getProductVarTypeId(uri);
                return builder.table("product_var_types")
                        .where("id=?", id);
            }
            case PRODUCT_VARS: {
                return builder.table(matchedUri.table);
            }
            case PRODUCT_VARS_ID: {
                String id = DatabaseContract.ProductVars.getProductVarId(uri);
                return builder.table("product_vars")
                        .where("id=?", id);
            }
            case WEB_PAGES: {
                return builder.table(matchedUri.table);
            }
            case WEB_PAGES_ID: {
                String id = DatabaseContract.WebPages.getWebPageId(uri);
                return builder.table("web_pages")
                        .where("id=?", id);
            }
            case WEB_PAGES_ID_CATEGORIES: {
                String webPageId = DatabaseContract.WebPages.getWebPageId(uri);
                return builder.table("categories_web_pages")
                        .where("web_page_id=?", webPageId);
            }
            case EXAM_STRATEGIES: {
                return builder.table(matchedUri.table);
            }
            case EXAM_STRATEGIES_ID: {
                String id = DatabaseContract.ExamStrategies.getExamStrategyId(uri);
                return builder.table("exam_strategies")
                        .where("id=?", id);
            }
            case STUDY_STRATEGIES: {
                return builder.table(matchedUri.table);
            }
            case STUDY_STRATEGIES_ID: {
                String id = DatabaseContract.StudyStrategies.getStudyStrategyId(uri);
                return builder.table("study_strategies")
                        .where("id=?", id);
            }
            case PURCHASE_ORDER_TYPES: {
                return builder.table(matchedUri.table);
            }
            case PURCHASE_ORDER_TYPES_ID: {
                String id = DatabaseContract.PurchaseOrderTypes.getPurchaseOrderTypeId(uri);
                return builder.table("purchase_order_types")
                        .where("id=?", id);
            }
            case PURCHASE_ORDERS: {
                return builder.table(matchedUri.table);
            }
            case PURCHASE_ORDER_ID: {
                String id = DatabaseContract.PurchaseOrders.getPurchaseOrderId(uri);
                return builder.table("purchase_orders")
                        .where("id=?", id);
            }
            case PURCHASE_RECEIPTS: {
                return builder.table("purchase_receipts");
            }
            case PURCHASE_RECEIPT_ID: {
                String id = DatabaseContract.PurchaseReceipts.getPurchaseReceiptId(uri);
                return builder.table("purchase_receipts")
                        .where("_id=?", id);
            }
            case BOOKMARKS: {
                return builder.table("bookmarks");
            }
            case BOOKMARKS_RESET: {
                String userId = getCurrentUserId(uri);
                return builder.table("bookmarks")
                        .where("user_id=?", userId);
            }
            case BOOKMARK_ID: {
                String id = DatabaseContract.Bookmarks.getBookmarkId(uri);
                return builder.table("bookmarks")
                        .where("_id=?", id);
            }
            case HIGHLIGHTS: {
                return builder.table("highlights");
            }
            case HIGHLIGHT_ID: {
                String id = DatabaseContract.Highlights.getHighlightId(uri);
                return builder.table("highlights")
                        .where("_id=?", id);
            }
            case NOTES: {
                return builder.table("notes");
            }
            case NOTE_ID: {
                String id = DatabaseContract.Notes.getNoteId(uri);
                return builder.table("notes")
                        .where("_id=?", id);
            }
            case NOTES_RESET: {
                String userId = getCurrentUserId(uri);
                return builder.table("notes")
                        .where("user_id=?", userId);
            }
            case SYNC_HISTORY_ASSET_URI: {
                final String assetUri = DatabaseContract.SyncHistory.getAssetUri(uri);
                return builder.table("sync_history")
                        .where("asset_uri=?", assetUri);
            }
            case SYNC_USER_HISTORY_ASSET_URI: {
                String userId = getCurrentUserId(uri);

                final String assetUri = DatabaseContract.SyncUserHistory.getAssetUri(uri);
                return builder.table("sync_user_history")
                        .where("asset_uri=?", assetUri)
                        .where("user_id=?", userId);
            }
            case TOPICS: {
                return builder.table(matchedUri.table);
            }
            case TOPICS_ID: {
                String id = DatabaseContract.Topics.getTopicId(uri);
                return builder.table("topics")
                        .where("id=?", id);
            }
            case TOPIC_STATES: {
                return builder.table("topic_states");
            }
            case TOPIC_STATE_ID: {
                String id = DatabaseContract.TopicStates.getTopicStateId(uri);
                return builder.table("topic_states")
                        .where("_id=?", id);
            }
            case TOPIC_STATES_RESET: {
                String userId = getCurrentUserId(uri);

                return builder.table("topic_states")
                        .where("user_id=?", userId);
            }
            case ASSET_ASSOCIATIONS: {
                return builder.table(matchedUri.table);
            }
            case ASSET_ASSOCIATION_STATES: {
                return builder.table("asset_association_states");
            }
            case ASSET_ASSOCIATION_STATES_RESET: {
                String userId = getCurrentUserId(uri);

                return builder.table("asset_association_states")
                        .where("user_id=?", userId);
            }
            case ASSET_ASSOCIATION_STATE_ID: {
                String id = DatabaseContract.AssetAssociationStates.getAssetAssociationStateId(uri);
                return builder.table("asset_association_states")
                        .where("_id=?", id);
            }
            case QUESTIONS_ANSWERED_COUNT_STATES: {
                return builder.table("questions_answered_count_states");
            }
            case PRODUCT_ASSOCIATIONS: {
                return builder.table(matchedUri.table);
            }
            case MNEMONIC_SUBTOPICS: {
                return builder.table(matchedUri.table);
            }
            case MNEMONIC_SUBTOPICS_ID: {
                String id = DatabaseContract.MnemonicSubtopics.getMnemonicSubtopicId(uri);
                return builder.table("mnemonic_subtopics")
                        .where("id=?", id);
            }
            case HOTSPOTS_ID: {
                String id = DatabaseContract.Hotspots.getHotspotId(uri);
                return builder.table("hotspots")
                        .where("id=?", id);
            }
            case MONOGRAPHS: {
                return builder.table(matchedUri.table);
            }
            case MONOGRAPHS_ID: {
                String id = DatabaseContract.Monographs.getMonographId(uri);
                return builder.table("monographs")
                        .where("id=?", id);
            }
            case MONOGRAPH_DRUG_NAMES: {
                return builder.table(matchedUri.table);
            }
            case MONOGRAPH_DRUG_NAMES_ID: {
                String id = DatabaseContract.MonographDrugNames.getMonographDrugName(uri);
                return builder.table("monograph_drug_names")
                        .where("name=?", id);
            }
            case MONOGRAPHS_CATEGORIES: {
                return builder.table(matchedUri.table);
            }
            case ANNOTATIONS: {
                return builder.table(matchedUri.table);
            }
            case ANNOTATIONS_ID: {
                String id = DatabaseContract.Annotations.getAnnotationId(uri);
                return builder.table("annotations")
                        .where("id=?", id);
            }
            case EXHIBITS: {
                return builder.table(matchedUri.table);
            }
            case EXHIBITS_EXHIBIT_ID: {
                final String exhibitId = DatabaseContract.Exhibits.getExhibitId(uri);
                return builder.table("exhibits")
                        .where("exhibit_id=?", exhibitId)
                                .where("exhibit_deleted=?", "0")
                                .where("exhibit_item_deleted=?", "0");
            }
            case EXHIBITS_EXHIBIT_ITEM_ID: {
                final String exhibitItemId = DatabaseContract.Exhibits.getExhibitItemId(uri);
                return builder.table("exhibits")
                        .where("exhibit_item_id=?", exhibitItemId)
                                .where("exhibit_deleted=?", "0")
                                .where("exhibit_item_deleted=?", "0");
            }
            case THEMES: {
                return builder.table(matchedUri.table);
            }
            case THEMES_ID: {
                String id = DatabaseContract.Themes.getThemeId(uri);
                return builder.table("themes")
                        .where("id=?", id);
            }
            case APP_DASHBOARDS: {
                return builder.table(matchedUri.table);
            }
            case APP_DASHBOARDS_ID: {
                String id = DatabaseContract.AppDashboards.getAppDashboardId(uri);
                return builder.table("app_dashboards")
                        .where("id=?", id);
            }
            case DASHBOARD_WIDGETS: {
                return builder.table(matchedUri.table);
            }
            case DASHBOARD_WIDGETS_ID: {
                String id = DatabaseContract.DashboardWidgets.getDashboardWidgetId(uri);
                return builder.table("dashboard_widgets")
                        .where("id=?", id);
            }
            case APP_DASHBOARDS_DASHBOARD_WIDGETS: {
                return builder.table(matchedUri.table);
            }
            case USER_PROFILE_STATE: {
                String userId = getCurrentUserId(uri);

                return builder.table("user_profile_states")
                        .where("user_id=?", userId);
            }
            case USER_PROFILE_STATE_ID: {
                String id = DatabaseContract.UserProfileStateEntries.getUserProfileStateEntryId(uri);
                return builder.table("user_profile_states")
                        .where("_id=?", id);
            }

            case QUESTIONNAIRE_STATES: {
                return builder.table(matchedUri.table);
            }

            case QUESTIONNAIRE_STATES_HLT_USER_ID_QUESTIONNAIRE_ID: {
                String hltUserId = DatabaseContract.QuestionnaireState.getHltUserId(uri);
                String questionnaireId = DatabaseContract.QuestionnaireState.getQuestionnaireId(uri);

                return builder.table("questionnaire_state")
                        .where("hlt_user_id=?", hltUserId)
                        .where("questionnaire_id=?", questionnaireId);
            }

            case QUESTIONNAIRE_STATES_HLT_USER_ID_QUESTIONNAIRE_ID_QUESTION_ID: {
                String hltUserId = DatabaseContract.QuestionnaireState.getHltUserId(uri);
                String questionnaireId = DatabaseContract.QuestionnaireState.getQuestionnaireId(uri);
                String questionId = DatabaseContract.QuestionnaireState.getQuestionId(uri);

                return builder.table("questionnaire_state")
                        .where("hlt_user_id=?", hltUserId)
                        .where("questionnaire_id=?", questionnaireId)
                        .where("question_id=?", questionId);
            }

            case LEARNING_MODULES: {
                return builder.table(matchedUri.table);
            }
            case LEARNING_MODULE_ID: {
                String id = DatabaseContract.LearningModules.getLearningModuleId(uri);
                return builder.table("learning_modules")
                        .where("id=?", id);
            }

            case MODULE_SECTIONS: {
                return builder.table(matchedUri.table);
            }
            case MODULE_SECTION_ID: {
                String id = DatabaseContract.ModuleSections.getModuleSectionId(uri);
                return builder.table("module_sections")
                        .where("id=?", id);
            }

            case CARDS: {
                return builder.table(matchedUri.table);
            }
            case CARDS_ID: {
                String id = DatabaseContract.Cards.getCardId(uri);
                return builder.table("cards")
                        .where("id=?", id);
            }

            case DECKS: {
                return builder.table(matchedUri.table);
            }
            case DECKS_ID: {
                String id = DatabaseContract.Decks.getDeckId(uri);
                return builder.table("decks")
                        .where("id=?", id);
            }

            case DASHBOARD_WIDGETS_DECKS: {
                return builder.table(matchedUri.table);
            }
            case DASHBOARD_WIDGETS_DECKS_ID: {
                String id = DatabaseContract.DashboardWidgetsDecks.getDashboardWidgetsDeckId(uri);
                return builder.table("dashboard_widgets_decks")
                        .where("id=?", id);
            }

            case CLASSIFICATIONS: {
                return builder.table(matchedUri.table);
            }
            case CLASSIFICATIONS_ID: {
                String id = DatabaseContract.Classifications.getClassificationId(uri);
                return builder.table("classifications")
                        .where("id=?", id);
            }

            case GROUPINGS: {
                return builder.table(matchedUri.table);
            }
            case GROUPINGS_ID: {
                String id = DatabaseContract.Groupings.getGroupingId(uri);
                return builder.table("groupings")
                        .where("id=?", id);
            }

            case USER_PROFILE_CONFIGURATIONS: {
                return builder.table(matchedUri.table);
            }
            case USER_PROFILE_CONFIGURATIONS_ID: {
                String id = DatabaseContract.UserProfileConfigurations.getUserProfileConfigurationId(uri);
                return builder.table("user_profile_configuration")
                              .where("id=?", id);
            }

            case USER_QUIZZES_ALL: {
                return builder.table("user_quizzes");
            }

            case USER_QUIZZES_ID: {
                String id = DatabaseContract.UserQuiz.getUserQuizId(uri);
                return builder.table("user_quizzes")
                        .where("_id=?", id);
            }

            case ATTACHMENT_STATES: {
                return builder.table("attachment_states");
            }

            case ATTACHMENT_STATES_RESET: {
                String userId = getCurrentUserId(uri);

                return builder.table("attachment_states")
                        .where("user_id=?", userId);
            }

            case ATTACHMENT_STATES_ID: {
                String id = DatabaseContract.AttachmentStates.getAttachmentStateId(uri);
                return builder.table("attachment_states")
                        .where("_id=?", id);
            }

            case FLASHCARD_STATES_ANSWERS: {
                return builder.table("flashcard_states_answers");
            }

            case FLASHCARD_STATUSES: {
                return builder.table(matchedUri.table);
            }

            case CATEGORY_STATUSES: {
                return builder.table(matchedUri.table);
            }
            case CASES_IMAGES: {
                return builder.table(matchedUri.table);
            }
            case CASES_ID_IMAGES: {
                String id = DatabaseContract.Cases.getCaseId(uri);
                return builder.table("cases_images")
                        .where("case_id=?", id);
            }
            case CROSS_SELLS:
            case HOTSPOTS:
            case PURCHASE_ORDERS_CATEGORIES:
            case PURCHASE_ORDERS_NAVIGATION_ITEMS:
            case PURCHASE_ORDERS_ATTACHMENTS:
            case PURCHASE_ORDERS_FEATURES:
            case PURCHASE_ORDERS_LEARNING_MODULES: {
                return builder.table(matchedUri.table);
            }
            default: {
                throw new UnsupportedOperationException("Unknown uri for " + uri);
            }
        }
    }

}
