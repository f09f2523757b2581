package com.qualadex.android.model;

import android.database.Cursor;

import java.util.ArrayList;

/**
 * An asset association whose asset B is a grouping, with the grouping's own asset associations.
 */
public class GroupingAssetAssociation extends AssetAssociation {

    private ArrayList<AssetAssociation> groupingAssetAssociations = new ArrayList<>();

    public GroupingAssetAssociation(Cursor cursor) {
        super(cursor);
    }

    public ArrayList<AssetAssociation> getGroupingAssetAssociations() {
        return groupingAssetAssociations;
    }

    public void setGroupingAssetAssociations(ArrayList<AssetAssociation> groupingAssetAssociations) {
        this.groupingAssetAssociations = groupingAssetAssociations;
    }
}
