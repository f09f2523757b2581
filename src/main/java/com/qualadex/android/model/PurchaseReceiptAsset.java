/*
 * Carries one receipt between the API, the local database and parcels, and extends BaseState
 * rather than BaseAsset. The Cursor constructor reads whichever receipt columns a query projects,
 * getContentValues writes all of them for the purchase receipts URI, and the Parcel constructor
 * and writeToParcel keep the same field order. The price, currency, platform, receipt text,
 * payment method, subscription data, purchase time and order id have setters for filling in
 * locally. The start, expiry, trial and auto-renew fields have none and change only through the
 * cursor, a parcel or Gson.
 */
package com.qualadex.android.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.annotation.ExcludeSerialization;
import com.qualadex.android.provider.DatabaseContract;

/**
 * The receipt of a purchase order the user owns: a store purchase, a free or a trial order. The API
 * decides when it starts and expires (times in milliseconds; 0 expires never) and whether it is a
 * trial, and sends them back with the user's receipts.
 */
@Api(path = "purchase_receipts")
public class PurchaseReceiptAsset extends BaseState {

    public static final Parcelable.Creator<PurchaseReceiptAsset> CREATOR = new Parcelable.Creator<PurchaseReceiptAsset>() {
        @Override
        public PurchaseReceiptAsset createFromParcel(Parcel in) {
            return new PurchaseReceiptAsset(in);
        }

        @Override
        public PurchaseReceiptAsset[] newArray(int size) {
            return new PurchaseReceiptAsset[size];
        }
    };

    /**
     * Links the receipt to its purchase order; PurchaseOrderAsset's joined projection reads it
     * from this table.
     */
    @Expose
    private int purchase_order_id;
    @Expose
    private String platform;
    @Expose
    private String platform_receipt;
    @Expose
    private String payment_method;
    @Expose
    private double purchased_price;
    @Expose
    private String purchased_currency;
    @Expose
    private String subscription_data;
    @Expose
    private long purchased_at;
    /**
     * Marked ExcludeSerialization, as are the next three fields and no others.
     */
    @Expose
    @ExcludeSerialization
    private long starts_at;
    @Expose
    @ExcludeSerialization
    private long expires_at;
    @Expose
    @ExcludeSerialization
    private boolean trial_mode;
    @Expose
    @ExcludeSerialization
    private boolean auto_renew;

    public PurchaseReceiptAsset() {
        super();
    }

    /**
     * Each lookup allows a missing column: -1 leaves the field at its default of 0, null or false,
     * so a projection with only some receipt columns still works.
     */
    public PurchaseReceiptAsset(Cursor cursor) {
        super(cursor);

        // Matches the alias in PurchaseOrderAsset.PROJECTION_JOIN_RECEIPT, so a joined row gives
        // the id of the order this receipt belongs to.
        int index = cursor.getColumnIndex("purchase_order_id");
        if (index != -1) {
            purchase_order_id = cursor.getInt(index);
        }

        index = cursor.getColumnIndex("platform");
        if (index != -1) {
            platform = cursor.getString(index);
        }

        index = cursor.getColumnIndex("platform_receipt");
        if (index != -1) {
            platform_receipt = cursor.getString(index);
        }

        index = cursor.getColumnIndex("payment_method");
        if (index != -1) {
            payment_method = cursor.getString(index);
        }

        index = cursor.getColumnIndex("purchased_price");
        if (index != -1) {
            purchased_price = cursor.getDouble(index);
        }

        index = cursor.getColumnIndex("purchased_currency");
        if (index != -1) {
            purchased_currency = cursor.getString(index);
        }

        index = cursor.getColumnIndex("subscription_data");
        if (index != -1) {
            subscription_data = cursor.getString(index);
        }

        index = cursor.getColumnIndex("purchased_at");
        if (index != -1) {
            purchased_at = cursor.getLong(index);
        }

        index = cursor.getColumnIndex("starts_at");
        if (index != -1) {
            starts_at = cursor.getLong(index);
        }

        index = cursor.getColumnIndex("expires_at");
        if (index != -1) {
            expires_at = cursor.getLong(index);
        }

        index = cursor.getColumnIndex("trial_mode");
        if (index != -1) {
            // Booleans come back as integers; only 1 counts as true, matching the 1 or 0 that
            // getContentValues stores.
            trial_mode = cursor.getInt(index) == 1;
        }

        index = cursor.getColumnIndex("auto_renew");
        if (index != -1) {
            auto_renew = cursor.getInt(index) == 1;
        }
    }

    /**
     * Reads in writeToParcel's order after BaseState's own fields. An added field needs a matching
     * read and write at the same place.
     */
    protected PurchaseReceiptAsset(Parcel in) {
        super(in);
        purchase_order_id = in.readInt();
        platform = in.readString();
        platform_receipt = in.readString();
        payment_method = in.readString();
        purchased_price = in.readDouble();
        purchased_currency = in.readString();
        subscription_data = in.readString();
        purchased_at = in.readLong();
        starts_at = in.readLong();
        expires_at = in.readLong();
        trial_mode = in.readByte() != 0;
        auto_renew = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public ContentValues getContentValues() {
        // Also writes the start, expiry, trial and auto-renew values, so the local row keeps what
        // the API sent.
        ContentValues values = super.getContentValues();
        values.put("purchase_order_id", purchase_order_id);
        values.put("platform", platform);
        values.put("platform_receipt", platform_receipt);
        values.put("payment_method", payment_method);
        values.put("purchased_price", purchased_price);
        values.put("purchased_currency", purchased_currency);
        values.put("subscription_data", subscription_data);
        values.put("purchased_at", purchased_at);
        values.put("starts_at", starts_at);
        values.put("expires_at", expires_at);
        values.put("trial_mode", trial_mode);
        values.put("auto_renew", auto_renew);
        return values;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.PurchaseReceipts.CONTENT_URI;
    }

    /**
     * With expires_at 0, a plain comparison with the current time would read as expired, so test
     * for 0 first.
     */
    public long getExpiresAt() {
        return expires_at;
    }

    public String getPaymentMethod() {
        return payment_method;
    }

    public String getPlatform() {
        return platform;
    }

    public String getPlatformReceipt() {
        return platform_receipt;
    }

    public long getPurchasedAt() {
        return purchased_at;
    }

    public long getStartsAt() {
        return starts_at;
    }

    public String getSubscriptionData() {
        return subscription_data;
    }

    public boolean isAutoRenew() {
        return auto_renew;
    }

    /**
     * A receipt built with the no-argument constructor and setters always reads false here, since
     * no setter changes trial_mode.
     */
    public boolean isTrialMode() {
        return trial_mode;
    }

    public void setPaymentMethod(String paymentMethod) {
        payment_method = paymentMethod;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setPlatformReceipt(String platformReceipt) {
        platform_receipt = platformReceipt;
    }

    /**
     * Ties the receipt to a purchase order's server id, the same id the order's delete and insert
     * operations select on.
     */
    public void setPurchaseOrderId(int purchaseOrderId) {
        purchase_order_id = purchaseOrderId;
    }

    public void setPurchasedAt(long purchasedAt) {
        purchased_at = purchasedAt;
    }

    public void setPurchasedCurrency(String purchasedCurrency) {
        purchased_currency = purchasedCurrency;
    }

    public void setPurchasedPrice(double purchasedPrice) {
        purchased_price = purchasedPrice;
    }

    public void setSubscriptionData(String subscriptionData) {
        subscription_data = subscriptionData;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // BaseState's fields go first. The two booleans are written as single bytes, 1 or 0, and
        // read back with != 0.
        super.writeToParcel(dest, flags);
        dest.writeInt(purchase_order_id);
        dest.writeString(platform);
        dest.writeString(platform_receipt);
        dest.writeString(payment_method);
        dest.writeDouble(purchased_price);
        dest.writeString(purchased_currency);
        dest.writeString(subscription_data);
        dest.writeLong(purchased_at);
        dest.writeLong(starts_at);
        dest.writeLong(expires_at);
        dest.writeByte((byte) (trial_mode ? 1 : 0));
        dest.writeByte((byte) (auto_renew ? 1 : 0));
    }
}
