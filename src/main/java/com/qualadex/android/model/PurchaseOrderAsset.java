/*
 * Models a purchasable product and its links to categories, navigation items, attachments,
 * features and learning modules, and carries it between the API, the content provider and parcels.
 * Gson fills the exposed fields. createInsertDatabaseOperations turns them into a batch that first
 * deletes the order row and every link row for its id, then inserts the row and one link row per
 * listed id or feature. Reading back goes through the Cursor constructor, which takes whichever
 * projected columns are present. A receipt and the store's product details can be attached
 * afterwards through setters.
 */
package com.qualadex.android.model;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.ProductDetails;
import com.google.gson.annotations.Expose;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.provider.DatabaseContractHelper;

import java.util.ArrayList;

import org.apache.commons.lang3.ArrayUtils;

/**
 * A product the user can own (a tier, a subscription, the free package): the categories, navigation
 * items, attachments, features and learning modules it unlocks. Loaded with the user's receipt for
 * it when owned.
 */
@Api(path = "purchase_orders")
public class PurchaseOrderAsset extends BaseAsset {

    /**
     * Sorts by sort_order and breaks ties by id, so products with equal sort orders still come
     * back in a fixed order.
     */
    public static final String ORDER_BY = "purchase_orders.sort_order ASC, purchase_orders.id ASC";

    /**
     * Each column is aliased to the bare name the Cursor constructor looks up. The type name comes
     * from purchase_order_types, so a query using this projection has to join that table.
     */
    public static final String[] PROJECTION = {
            "purchase_orders.id AS id",
            "purchase_orders.name AS name",
            "purchase_orders.purchase_order_type_id AS purchase_order_type_id",
            "purchase_order_types.name AS purchase_order_type_name",
            "purchase_orders.google_product_id AS google_product_id",
            "purchase_orders.is_free AS is_free",
            "purchase_orders.user_classification AS user_classification",
            "purchase_orders.upgrade_image_url AS upgrade_image_url",
            "purchase_orders.tagline_html AS tagline_html",
            "purchase_orders.description_html AS description_html",
            "purchase_orders.sort_order AS sort_order"};

    /**
     * Appends the receipt columns into a new array and leaves PROJECTION as it is. The aliases are
     * the names PurchaseReceiptAsset(Cursor) looks up, so one joined row can fill both objects.
     */
    public static final String[] PROJECTION_JOIN_RECEIPT = ArrayUtils.addAll(PROJECTION,
            "purchase_receipts._id AS _id",
            "purchase_receipts.mobile_created_at AS mobile_created_at",
            "purchase_receipts.synced AS synced",
            "purchase_receipts.purchase_order_id AS purchase_order_id",
            "purchase_receipts.platform AS platform",
            "purchase_receipts.platform_receipt AS platform_receipt",
            "purchase_receipts.payment_method AS payment_method",
            "purchase_receipts.purchased_price AS purchased_price",
            "purchase_receipts.purchased_currency AS purchased_currency",
            "purchase_receipts.subscription_data AS subscription_data",
            "purchase_receipts.purchased_at AS purchased_at",
            "purchase_receipts.starts_at AS starts_at",
            "purchase_receipts.expires_at AS expires_at",
            "purchase_receipts.trial_mode AS trial_mode",
            "purchase_receipts.auto_renew AS auto_renew");

    public static final Parcelable.Creator<PurchaseOrderAsset> CREATOR = new Parcelable.Creator<PurchaseOrderAsset>() {
        @Override
        public PurchaseOrderAsset createFromParcel(Parcel in) {
            return new PurchaseOrderAsset(in);
        }

        @Override
        public PurchaseOrderAsset[] newArray(int size) {
            return new PurchaseOrderAsset[size];
        }
    };

    @Expose
    private String name;
    @Expose
    private int purchase_order_type_id;
    @Expose
    private String google_product_id;
    @Expose
    private boolean is_free;
    @Expose
    private String user_classification;
    @Expose
    private String upgrade_image_url;
    @Expose
    private String tagline_html;
    @Expose
    private String description_html;
    /**
     * Stored in the sort_order column; getContentValues and the Cursor constructor map between the
     * two names.
     */
    @Expose
    private int order;
    /**
     * The id arrays and features start empty, so an object that never receives them adds no link
     * rows in createInsertDatabaseOperations.
     */
    @Expose
    private int[] category_ids = new int[0];
    @Expose
    private int[] navigation_item_ids = new int[0];
    @Expose
    private int[] attachment_ids = new int[0];
    @Expose
    private int[] learning_module_ids = new int[0];
    @Expose
    private String[] features = new String[0];

    // Non-API data fields.
    private String purchaseOrderTypeName;
    /**
     * Not exposed to Gson; it is set through setPurchaseReceipt and kept across parcels.
     */
    private PurchaseReceiptAsset purchaseReceipt;
    /**
     * Not exposed and not written to the parcel, so a copy read back from a parcel has it null
     * again.
     */
    private ProductDetails productDetails;

    public PurchaseOrderAsset() {
        // Default constructor
    }

    /**
     * Every column is optional: getColumnIndex returns -1 for a column the query did not project,
     * and that field keeps its default. None of the id arrays or features are read here; they stay
     * empty unless set through the setters.
     */
    public PurchaseOrderAsset(Cursor cursor) {
        super(cursor);

        int index = cursor.getColumnIndex("name");
        if (index != -1) {
            name = cursor.getString(index);
        }

        index = cursor.getColumnIndex("purchase_order_type_id");
        if (index != -1) {
            purchase_order_type_id = cursor.getInt(index);
        }

        index = cursor.getColumnIndex("purchase_order_type_name");
        if (index != -1) {
            purchaseOrderTypeName = cursor.getString(index);
        }

        index = cursor.getColumnIndex("google_product_id");
        if (index != -1) {
            google_product_id = cursor.getString(index);
        }

        index = cursor.getColumnIndex("is_free");
        if (index != -1) {
            // getContentValues stores is_free as 1 or 0, so only 1 reads back as true.
            is_free = cursor.getInt(index) == 1;
        }

        index = cursor.getColumnIndex("user_classification");
        if (index != -1) {
            user_classification = cursor.getString(index);
        }

        index = cursor.getColumnIndex("upgrade_image_url");
        if (index != -1) {
            upgrade_image_url = cursor.getString(index);
        }

        index = cursor.getColumnIndex("tagline_html");
        if (index != -1) {
            tagline_html = cursor.getString(index);
        }

        index = cursor.getColumnIndex("description_html");
        if (index != -1) {
            description_html = cursor.getString(index);
        }

        index = cursor.getColumnIndex("sort_order");
        if (index != -1) {
            order = cursor.getInt(index);
        }
    }

    /**
     * Reads fields in the order writeToParcel writes them. navigation_item_ids,
     * learning_module_ids and features are not in the parcel, so they keep their empty initial
     * arrays, and productDetails stays null.
     */
    public PurchaseOrderAsset(Parcel in) {
        super(in);
        name = in.readString();
        purchase_order_type_id = in.readInt();
        purchaseOrderTypeName = in.readString();
        google_product_id = in.readString();
        is_free = in.readByte() != 0;
        user_classification = in.readString();
        upgrade_image_url = in.readString();
        tagline_html = in.readString();
        description_html = in.readString();
        order = in.readInt();
        category_ids = in.createIntArray();
        attachment_ids = in.createIntArray();
        // The class loader lets the parcel create a PurchaseReceiptAsset; a receipt written as
        // null reads back as null.
        purchaseReceipt = in.readParcelable(PurchaseReceiptAsset.class.getClassLoader());
    }

    /**
     * Removes every link row of one purchase order from a join table, whatever those rows point
     * at.
     */
    private static ContentProviderOperation deleteRelations(@NonNull Uri uri, int purchaseOrderId) {
        return ContentProviderOperation.newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(uri))
                .withSelection("purchase_order_id=?", new String[]{String.valueOf(purchaseOrderId)})
                .build();
    }

    /**
     * Builds one link row. The value is stored in its string form, so category id 7 goes in as "7"
     * and a feature string goes in unchanged.
     */
    private static ContentProviderOperation insertRelation(@NonNull Uri uri, int purchaseOrderId, @NonNull String column, @NonNull Object value) {
        ContentValues values = new ContentValues();
        values.put("purchase_order_id", purchaseOrderId);
        values.put(column, String.valueOf(value));
        return ContentProviderOperation.newInsert(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(uri))
                .withValues(values)
                .build();
    }

    @Override
    public ArrayList<ContentProviderOperation> createDeleteDatabaseOperations() {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        operations.add(ContentProviderOperation.newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                .withSelection("id=?", new String[]{String.valueOf(id)})
                .build());
        // Link rows are deleted through each join table's own URI, while
        // createInsertDatabaseOperations inserts them through the purchase order's nested dir
        // URIs.
        operations.add(deleteRelations(DatabaseContract.PurchaseOrdersCategories.CONTENT_URI, id));
        operations.add(deleteRelations(DatabaseContract.PurchaseOrdersNavigationItems.CONTENT_URI, id));
        operations.add(deleteRelations(DatabaseContract.PurchaseOrdersAttachments.CONTENT_URI, id));
        operations.add(deleteRelations(DatabaseContract.PurchaseOrdersFeatures.CONTENT_URI, id));
        operations.add(deleteRelations(DatabaseContract.PurchaseOrdersLearningModules.CONTENT_URI, id));
        return operations;
    }

    /**
     * Inserts (replaces) the purchase order and what it unlocks.
     */
    @Override
    public ArrayList<ContentProviderOperation> createInsertDatabaseOperations() {
        // Starting from the delete operations makes the insert a replacement: the old row and all
        // its links go first, then the new ones, and the batch keeps this order. For id 5 with
        // category_ids {2, 9} and nothing else listed, the list holds 6 deletes, 1 order insert
        // and 2 category inserts, 9 operations in all.
        ArrayList<ContentProviderOperation> operations = createDeleteDatabaseOperations();
        operations.add(ContentProviderOperation.newInsert(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                .withValues(getContentValues())
                .build());
        for (int categoryId : category_ids) {
            // Each link row carries the order id twice, once in the URI and once in the
            // purchase_order_id column.
            operations.add(insertRelation(DatabaseContract.PurchaseOrders.buildCategoriesDirUri(String.valueOf(id)), id, "category_id", categoryId));
        }
        for (int navigationItemId : navigation_item_ids) {
            operations.add(insertRelation(DatabaseContract.PurchaseOrders.buildNavigationItemsDirUri(String.valueOf(id)), id, "navigation_item_id", navigationItemId));
        }
        for (int attachmentId : attachment_ids) {
            operations.add(insertRelation(DatabaseContract.PurchaseOrders.buildAttachmentsDirUri(String.valueOf(id)), id, "attachment_id", attachmentId));
        }
        for (String feature : features) {
            // Features are strings, not ids, and go into the feature column.
            operations.add(insertRelation(DatabaseContract.PurchaseOrders.buildFeaturesDirUri(String.valueOf(id)), id, "feature", feature));
        }
        for (int learningModuleId : learning_module_ids) {
            operations.add(insertRelation(DatabaseContract.PurchaseOrders.buildLearningModulesDirUri(String.valueOf(id)), id, "learning_module_id", learningModuleId));
        }
        return operations;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * @return the ids of the attachments unlocked, when loaded with them.
     */
    @NonNull
    public int[] getAttachmentIds() {
        // Returns the stored array itself, so a caller that changes its elements changes this
        // object.
        return attachment_ids;
    }

    /**
     * @return the ids of the categories unlocked, when loaded with them.
     */
    @NonNull
    public int[] getCategoryIds() {
        return category_ids;
    }

    @Override
    public ContentValues getContentValues() {
        // The link arrays are not columns of this row; createInsertDatabaseOperations writes them
        // to their join tables.
        ContentValues contentValues = super.getContentValues();
        contentValues.put("name", name);
        contentValues.put("purchase_order_type_id", purchase_order_type_id);
        contentValues.put("google_product_id", google_product_id);
        contentValues.put("is_free", is_free);
        contentValues.put("user_classification", user_classification);
        contentValues.put("upgrade_image_url", upgrade_image_url);
        contentValues.put("tagline_html", tagline_html);
        contentValues.put("description_html", description_html);
        contentValues.put("sort_order", order);
        return contentValues;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.PurchaseOrders.CONTENT_URI;
    }

    public String getDescriptionHtml() {
        return description_html;
    }

    public String getGoogleProductId() {
        return google_product_id;
    }

    public String getName() {
        return name;
    }

    /**
     * @return the store's details of the product, once queried from the billing client.
     */
    @Nullable
    public ProductDetails getProductDetails() {
        return productDetails;
    }

    public String getPurchaseOrderTypeName() {
        return purchaseOrderTypeName;
    }

    /**
     * @return the user's receipt, when loaded as an owned purchase order.
     */
    @Nullable
    public PurchaseReceiptAsset getPurchaseReceipt() {
        return purchaseReceipt;
    }

    /**
     * @return the rank of the purchase order among those of its type (tiers: higher is more).
     */
    public int getSortOrder() {
        return order;
    }

    public String getTaglineHtml() {
        return tagline_html;
    }

    public String getUpgradeImageUrl() {
        return upgrade_image_url;
    }

    public String getUserClassification() {
        return user_classification;
    }

    public boolean isFree() {
        return is_free;
    }

    /**
     * Stores the given array itself, so later changes the caller makes to it show through here.
     */
    public void setAttachmentIds(@NonNull int[] attachmentIds) {
        attachment_ids = attachmentIds;
    }

    public void setCategoryIds(@NonNull int[] categoryIds) {
        category_ids = categoryIds;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setProductDetails(@Nullable ProductDetails productDetails) {
        this.productDetails = productDetails;
    }

    /**
     * Attaching a receipt leaves what getContentValues writes unchanged; the receipt is stored
     * through its own asset and the purchase receipts URI.
     */
    public void setPurchaseReceipt(@Nullable PurchaseReceiptAsset purchaseReceipt) {
        this.purchaseReceipt = purchaseReceipt;
    }

    /**
     * Must write in the order the Parcel constructor reads. The receipt is written last and may be
     * null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(name);
        dest.writeInt(purchase_order_type_id);
        dest.writeString(purchaseOrderTypeName);
        dest.writeString(google_product_id);
        dest.writeByte((byte) (is_free ? 1 : 0));
        dest.writeString(user_classification);
        dest.writeString(upgrade_image_url);
        dest.writeString(tagline_html);
        dest.writeString(description_html);
        dest.writeInt(order);
        // Only the category and attachment ids go into the parcel; the other link arrays are left
        // out.
        dest.writeIntArray(category_ids);
        dest.writeIntArray(attachment_ids);
        dest.writeParcelable(purchaseReceipt, flags);
    }
}
