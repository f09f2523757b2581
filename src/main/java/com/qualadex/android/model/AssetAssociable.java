package com.qualadex.android.model;

/**
 * An asset shown through an asset association (a button on another asset's page, in a context such
 * as "question" or "rationale"), with the association's button text and order.
 */
public interface AssetAssociable {

    int getAssetId();

    String getAssetAssociationAssetAContext();

    String getAssetAssociationButtonText();

    void setAssetAssociationButtonText(String assetAssociationButtonText);

    int getAssetAssociationOrder();

    void setAssetAssociationOrder(int assetAssociationOrder);
}
