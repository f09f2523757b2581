package com.qualadex.android.model;

import androidx.annotation.Nullable;

public interface Syncable {

  /**
   * @return id
   */
  int getId();

  /**
   * @return highlightable
   */
  boolean isHighlightable();

  /**
   * @return type
   */
  @Nullable
  String getType();

  /**
   * @return whether it is deleted
   */
  boolean isDeleted();
}
