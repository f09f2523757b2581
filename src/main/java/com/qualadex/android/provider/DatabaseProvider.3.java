package com.qualadex.android.provider;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.Debug;
import com.qualadex.android.UserHelper;

import java.util.ArrayList;

public class DatabaseProvider extends ContentProvider {
    
    private DatabaseHelper mOpenHelper;
    private DatabaseProviderUriMatcher mUriMatcher;
    
    @Override
    public boolean onCreate() {
        mOpenHelper = new DatabaseHelper(getContext());
        mUriMatcher = new DatabaseProviderUriMatcher();
        return true;
    }
    
    private String sanitizeQuery(@Nullable final String query) {
        if (query != null) {
            return query.replace("'", "''");
        }

        return null;
    }

    private void deleteDatabase() {
        Debug.v("Deleting and recreating database.");
        // Close the database before deleting it.
        mOpenHelper.close();

        DatabaseHelper.deleteDatabase(getContext());
        mOpenHelper = new DatabaseHelper(getContext());
    }

    private String getCurrentUserId(Uri uri) {
        // Prefer the user id given in the uri, otherwise fall back to the active user.
        String overrideUserId = DatabaseContractHelper.getOverrideUserId(uri);
        return overrideUserId == null ? String.valueOf(UserHelper.getActiveUser(getContext())) : overrideUserId;
    }

    private void notifyChange(Uri uri) {
        if(!DatabaseContractHelper.isUriCalledFromSyncAdapter(uri)) {
            Context context = getContext();
            if (context != null) {
                context.getContentResolver().notifyChange(uri, null);
            }
        }
    }
    
    @NonNull
    @Override
    public ContentProviderResult[] applyBatch(@NonNull ArrayList<ContentProviderOperation> operations) throws OperationApplicationException {
        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            final int numOperations = operations.size();
            final ContentProviderResult[] results = new ContentProviderResult[numOperations];
            for (int i = 0; i < numOperations; i++) {
                results[i] = operations.get(i).apply(this, results, i);
            }
            db.setTransactionSuccessful();
            return results;
        } finally {
            db.endTransaction();
        }
    }
    
    @Override
    public int delete(@NonNull Uri uri, String selection, String[] selectionArgs) {
        if(uri.equals(DatabaseContract.BASE_CONTENT_URI)) {
            // Drop the entire database.
            deleteDatabase();
            
            notifyChange(uri);
            
            return 1;
        }

        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        final int rowCount = buildSimpleSelection(uri).where(selection, selectionArgs).delete(db);
        
        notifyChange(uri);
        
        return rowCount;
    }

    @Override
    public String getType(@NonNull Uri uri) {
        final DatabaseUriEnum matchedUri = mUriMatcher.matchUri(uri);
        return matchedUri.contentType;
    }

    public SQLiteDatabase getWritableDatabase() {
        return mOpenHelper.getWritableDatabase();
    }

    @Override
    public Uri insert(@NonNull Uri uri, ContentValues contentValues) {
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        final DatabaseUriEnum matchedUri = mUriMatcher.matchUri(uri);
        
        // For tables that have a direct uri belonging to it, just straight insert.
        if(matchedUri.table != null) {
            db.insertWithOnConflict(matchedUri.table, null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
            notifyChange(uri);
        }
        
        // Handling of overridden tables, keyed by the position of the matched uri in DatabaseUriEnum.
        switch(matchedUri.ordinal()) {
            case 216: {
                // Grab the user id, overridden from the URI if given.
                String userId = getCurrentUserId(uri);

                // Add the user id to the content values.
                contentValues.put("user_id", userId);

                // Insert using our altered content values.
                long id = db.insertWithOnConflict("category_states", null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);

                notifyChange(uri);

                return DatabaseContract.CategoryStates.buildCategoryStateUri(String.valueOf(id));
            }
            case 210: {
                // Grab the user id, overridden from the URI if given.
                String userId = getCurrentUserId(uri);

                // Add the user id to the content values.
                contentValues.put("user_id", userId);

                // Insert using our altered content values.
                long id = db.insertWithOnConflict("flashcard_states", null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
                
                notifyChange(uri);
                
                return DatabaseContract.FlashcardStates.buildFlashcardStateUri(String.valueOf(id));
            }
            case 51:
                return DatabaseContract.PurchaseOrders.CONTENT_URI;
            case 81:
                return DatabaseContract.NavigationItems.buildPurchaseOrderDirUri(contentValues.getAsString("id"));
            case 0:
                return DatabaseContract.Flashcards.buildFlashcardUri(contentValues.getAsString("id"));
            case 4:
                return DatabaseContract.Images.buildImageUri(contentValues.getAsString("image_id"));
            case 5:
                return DatabaseContract.Mnemonics.buildMnemonicUri(contentValues.getAsString("mnemonic_id"));
            case 6:
                return DatabaseContract.Attachments.buildAttachmentUri(contentValues.getAsString("attachment_id"));
            case 8:
                return DatabaseContract.Categories.buildCategoryUri(contentValues.getAsString("id"));
            case 19:
                return DatabaseContract.Mnemonics.buildMnemonicUri(contentValues.getAsString("mnemonic_id"));
            case 20:
                return DatabaseContract.WebPages.buildWebPageUri(contentValues.getAsString("web_page_id"));
            case 41:
                return DatabaseContract.CategoryTypes.buildCategoryTypeUri(contentValues.getAsString("id"));
            case 22:
                return DatabaseContract.Answers.buildAnswerUri(contentValues.getAsString("id"));
            case 24:
                return DatabaseContract.Images.buildImageUri(contentValues.getAsString("id"));
            case 74:
                return DatabaseContract.MathmlImages.buildMathmlImageUri(contentValues.getAsString("name"));
            case 27:
            case 26:
                return DatabaseContract.SyncHistory.buildSyncHistoryUri(contentValues.getAsString("id"));
            case 87:
            case 86:
                return DatabaseContract.SyncUserHistory.buildSyncUserHistoryUri(contentValues.getAsString("id"));
            case 28:
                return DatabaseContract.Cases.buildCaseUri(contentValues.getAsString("id"));
            case 29:
                return DatabaseContract.Images.buildImageUri(contentValues.getAsString("image_id"));
            case 31:
                return DatabaseContract.Mnemonics.buildMnemonicUri(contentValues.getAsString("id"));
            case 33:
                return DatabaseContract.Images.buildImageUri(contentValues.getAsString("image_id"));
            case 35:
                return DatabaseContract.ProductVarTypes.buildProductVarTypeUri(contentValues.getAsString("key"));
            case 38:
                return DatabaseContract.ProductVars.buildProductVarUri(contentValues.getAsString("id"));
            case 36:
                return DatabaseContract.ProductVarTypes.buildProductVarDirUri(contentValues.getAsString("key"));
            case 40:
                return DatabaseContract.App.CONTENT_URI;
            case 44:
                return DatabaseContract.WebPages.buildWebPageUri(contentValues.getAsString("id"));
            case 47:
                return DatabaseContract.ExamStrategies.buildExamStrategyUri(contentValues.getAsString("id"));
            case 49:
                return DatabaseContract.StudyStrategies.buildStudyStrategyUri(contentValues.getAsString("id"));
            case 64:
                return DatabaseContract.PurchaseOrders.buildCategoriesDirUri(contentValues.getAsString("category_id"));
            case 65:
                return DatabaseContract.PurchaseOrders.buildNavigationItemsDirUri(contentValues.getAsString("navigation_item_id"));
            case 66:
                return DatabaseContract.PurchaseOrders.buildAttachmentsDirUri(contentValues.getAsString("attachment_id"));
            case 67:
                return DatabaseContract.PurchaseOrders.buildFeaturesDirUri(contentValues.getAsString("feature"));
            case 68:
                return DatabaseContract.PurchaseOrders.buildLearningModulesDirUri(contentValues.getAsString("learning_module_id"));
            case 70:
                return DatabaseContract.PurchaseOrderTypes.buildPurchaseOrderTypeUri(contentValues.getAsString("id"));
            case 72:
                return DatabaseContract.CategoryStatuses.CONTENT_URI;
            case 73:
                return DatabaseContract.FlashcardStatuses.CONTENT_URI;
            case 76:
            case 77:
                return DatabaseContract.User.CONTENT_URI;
            case 223: {
                // Grab the user id, overridden from the URI if given.
                String userId = getCurrentUserId(uri);

                // Add the user id to the content values.
                contentValues.put("user_id", userId);

                // Insert using our altered content values.
                long id = db.insertWithOnConflict("purchase_receipts", null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);

                notifyChange(uri);

                return DatabaseContract.PurchaseReceipts.buildPurchaseReceiptUri(String.valueOf(id));
            }
            case 220: {
                // Grab the user id, overridden from the URI if given.
                String userId = getCurrentUserId(uri);

                // Add the user id to the content values.
                contentValues.put("user_id", userId);

                // Insert using our altered content values.
                long id = db.insertWithOnConflict("user_states", null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
                
                notifyChange(uri);
                
                return DatabaseContract.UserStates.buildUserStateUri(String.valueOf(id));
            }
            case 228: {
                // Grab the user id, overridden from the URI if given.
                String userId = getCurrentUserId(uri);

                // Add the user id to the content values.
                contentValues.put("user_id", userId);

                // Insert using our altered content values.
                long id = db.insertWithOnConflict("bookmarks", null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
                
                notifyChange(uri);
                
                return DatabaseContract.Bookmarks.buildBookmarksUri(String.valueOf(id));
            }
            case 233: {
                // Grab the user id, overridden from the URI if given.
                String userId = getCurrentUserId(uri);

                // Add the user id to the content values.
                contentValues.put("user_id", userId);

                // Insert using our altered content values.
                long id = db.insertWithOnConflict("highlights", null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);

                notifyChange(uri);

                return DatabaseContract.Highlights.buildHighlightsUri(String.valueOf(id));
            }
            case 235: {
                // Grab the user id, overridden from the URI if given.
                String userId = getCurrentUserId(uri);

                // Add the user id to the content values.
                contentValues.put("user_id", userId);

                // Insert using our altered content values.
                long id = db.insertWithOnConflict("notes", null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);

                notifyChange(uri);

                return DatabaseContract.Notes.buildNoteUri(String.valueOf(id));
            }
            case 239: {
                // Grab the user id, overridden from the URI if given.
                String userId = getCurrentUserId(uri);

                // Add the user id to the content values.
                contentValues.put("user_id", userId);

                // Insert using our altered content values.
                long id = db.insertWithOnConflict("topic_states", null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
                
                notifyChange(uri);
                
                return DatabaseContract.TopicStates.buildTopicStateUri(String.valueOf(id));
            }
            case 242: {
                // Grab the user id, overridden from the URI if given.
                String userId = getCurrentUserId(uri);

                // Add the user id to the content values.
                contentValues.put("user_id", userId);

                // Insert using our altered content values.
                long id = db.insertWithOnConflict("asset_association_states", null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);

                notifyChange(uri);

                return DatabaseContract.AssetAssociationStates.buildAssetAssociationStateUri(String.valueOf(id));
            }
            case 245: {
                // Grab the user id, overridden from the URI if given.
                String userId = getCurrentUserId(uri);

                // Add the user id to the content values.
                contentValues.put("user_id", userId);

                // Insert using our altered content values.
                long id = db.insertWithOnConflict("questions_answered_count_states", null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);

                notifyChange(uri);

                return DatabaseContract.QuestionsAnsweredCountStates.buildQuestionsAnsweredCountStateUri(String.valueOf(id));
            }
            case 246: {
                // Executes daily count increment via SQL.

                // Define parameters
                String userId = getCurrentUserId(uri);
                String date = DatabaseContract.QuestionsAnsweredCountStates.getQuestionsAnsweredCountStateDate(uri);
                String[] selectionArgs = new String[] {
                        date,
                        userId,
                        date,
                        userId,
                };

                // Perform SQL query
                db.execSQL("" +
                        "INSERT OR REPLACE INTO questions_answered_count_states " +
                        "(date, user_id, count) " +
                        "VALUES(" +
                        "?, " +
                        "?, " +
                        "IFNULL((SELECT count FROM questions_answered_count_states WHERE date=? AND user_id=?), 0) + 1" +
                        ")", selectionArgs);

                // Notify change
                notifyChange(uri);

                // Return uri
                return uri;
            }
            case 249: {
                // Grab the user id, overridden from the URI if given.
                String userId = getCurrentUserId(uri);

                // Add the user id to the content values.
                contentValues.put("user_id", userId);

                // Insert using our altered content values.
                long id = db.insertWithOnConflict("attachment_states", null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
                
                notifyChange(uri);
                
                return DatabaseContract.AttachmentStates.buildAttachmentStateUri(String.valueOf(id));
            }
            case 214:
                return DatabaseContract.FlashcardStatesAnswers.buildFlashcardStateDirUri(String.valueOf(contentValues.getAsString("flashcard_state_id")));
            case 78:
                return DatabaseContract.NavigationIcons.CONTENT_URI;
            case 79:
                return DatabaseContract.NavigationIcons.buildNavigationIconUri(contentValues.getAsString("id"));
            case 84:
                return DatabaseContract.NavigationGroups.CONTENT_URI;
            case 85:
                return DatabaseContract.NavigationGroups.buildNavigationGroupUri(contentValues.getAsString("id"));
            case 80:
                return DatabaseContract.NavigationItems.CONTENT_URI;
            case 83:
                return DatabaseContract.NavigationItems.buildNavigationItemUri(contentValues.getAsString("id"));
            case 88:
                return DatabaseContract.Attachments.CONTENT_URI;
            case 90:
                return DatabaseContract.Attachments.buildAttachmentUri(contentValues.getAsString("id"));
            case 91:
                return DatabaseContract.CrossSells.buildCrossSellUri(contentValues.getAsString("_id"));
            case 93:
                return DatabaseContract.Hotspots.buildHotspotUri(contentValues.getAsString("id"));
            case 97:
                return DatabaseContract.MnemonicSubtopics.buildMnemonicSubtopicUri(contentValues.getAsString("id"));
            case 96:
                return DatabaseContract.Exhibits.buildExhibitItemUri(contentValues.getAsString("exhibit_item_id"));
            case 100: {
                // Grab the user id, overridden from the URI if given.
                String userId = getCurrentUserId(uri);

                // Add the user id to the content values.
                contentValues.put("user_id", userId);

                // Insert, ignoring conflicts with existing rows.
                db.insertWithOnConflict("user_quizzes", null, contentValues, SQLiteDatabase.CONFLICT_IGNORE);
                
                notifyChange(uri);
                
                return DatabaseContract.UserQuiz.buildUserQuizUri(contentValues.getAsString("_id"));
            }
            case 162:
                return DatabaseContract.UserQuizzesFlashcards.buildUserQuizUri(contentValues.getAsString("user_quiz_id"));
            case 107:
                return DatabaseContract.Themes.CONTENT_URI;
            case 108:
                return DatabaseContract.Themes.buildThemeUri(contentValues.getAsString("id"));
            case 109:
                return DatabaseContract.Certifications.buildCertificationUri(contentValues.getAsString("id"));
            case 112:
                return DatabaseContract.UserCertifications.buildUserCertificationUri(contentValues.getAsString("id"));
            case 225:
                return DatabaseContract.CertificationFlashcards.buildCertificationFlashcardUri(contentValues.getAsString("user_certification_id"), contentValues.getAsString("id"));
            case 114:
                return DatabaseContract.Monographs.buildMonographUri(contentValues.getAsString("id"));
            case 116:
                return DatabaseContract.MonographDrugNames.buildMonographDrugNameUri(contentValues.getAsString("name"));
            case 163:
                return DatabaseContract.MonographsCategories.buildMonographUri(contentValues.getAsString("monograph_id"));
            case 119:
                return DatabaseContract.Annotations.buildAnnotationUri(contentValues.getAsString("id"));
            case 122: {
                return DatabaseContract.Topics.buildTopicUri(contentValues.getAsString("id"));
            }
            case 183:
                return DatabaseContract.AssetAssociations.buildAssetAssociationUri(contentValues.getAsString("id"));
            case 184:
                return DatabaseContract.ProductAssociations.buildProductAssociationUri(contentValues.getAsString("id"));
            case 123:
                return DatabaseContract.AppDashboards.buildAppDashboardUri(contentValues.getAsString("id"));
            case 127:
                return DatabaseContract.DashboardWidgets.buildDashboardWidgetUri(contentValues.getAsString("id"));
            case 185:
                return DatabaseContract.AppDashboardsDashboardWidgets.buildAppDashboardUri(contentValues.getAsString("app_dashboard_id"));
            case 130:
                return DatabaseContract.QuestionnaireState.CONTENT_URI;
            case 133: {
                return DatabaseContract.Groupings.buildGroupingUri(contentValues.getAsString("id"));
            }
            case 247:
            case 248: {
                // Grab the user id, overridden from the URI if given.
                String userId = getCurrentUserId(uri);

                // Add the user id to the content values.
                contentValues.put("user_id", userId);

                // Insert using our altered content values.
                long id = db.insertWithOnConflict("user_profile_states", null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);

                // Notify change when inserted or updated
                uri = DatabaseContract.UserProfileStateEntries.buildUserProfileStateEntryUri(String.valueOf(id));
                notifyChange(uri);

                return uri;
            }
            case 135: {
                return DatabaseContract.Classifications.buildClassificationUri(contentValues.getAsString("id"));
            }
            case 138: {
                return DatabaseContract.UserProfileConfigurations.buildUserProfileConfigurationUri(contentValues.getAsString("id"));
            }
            case 139:
                return DatabaseContract.LearningModules.buildLearningModuleUri(contentValues.getAsString("id"));
            case 141:
                return DatabaseContract.ModuleSections.buildModuleSectionUri(contentValues.getAsString("id"));
            case 145:
                return DatabaseContract.Cards.buildCardUri(contentValues.getAsString("id"));
            case 143:
                return DatabaseContract.Decks.buildDeckUri(contentValues.getAsString("id"));
            case 147:
                return DatabaseContract.DashboardWidgetsDecks.buildDashboardWidgetsDeckUri(contentValues.getAsString("id"));
            default:
                // Throw an exception if no match was found.
                throw new UnsupportedOperationException("Unknown insert uri: " + uri);
        }
    }

}
