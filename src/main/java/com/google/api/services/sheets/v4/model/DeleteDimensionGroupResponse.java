package com.google.api.services.sheets.v4.model;

import com.google.api.client.util.Key;

@SuppressWarnings("javadoc")
public final class DeleteDimensionGroupResponse extends com.google.api.client.json.GenericJson {

  /**
   * All groups of a dimension after deleting a group from such dimension.
   * The value may be {@code null}.
   */
  @Key
  private java.util.List<DimensionGroup> dimensionGroups;
  static {
    // keeps DimensionGroup referenced
    com.google.api.client.util.Data.nullOf(DimensionGroup.class);
  }

  /**
   * All groups of a dimension after deleting a group from such dimension.
   * @return value or {@code null} for none
   */
  public java.util.List<DimensionGroup> getDimensionGroups() {
    return dimensionGroups;
  }

  /**
   * All groups of a dimension after deleting a group from such dimension.
   * @param dimensionGroups dimensionGroups or {@code null} for none
   */
  public DeleteDimensionGroupResponse setDimensionGroups(java.util.List<DimensionGroup> dimensionGroups) {
    this.dimensionGroups = dimensionGroups;
    return this;
  }

  @Override
  public DeleteDimensionGroupResponse set(String fieldName, Object value) {
    // Narrows the return type so calls to set can chain on this class.
    return (DeleteDimensionGroupResponse) super.set(fieldName, value);
  }

  @Override
  public DeleteDimensionGroupResponse clone() {
    // The cast narrows the clone to this class.
    return (DeleteDimensionGroupResponse) super.clone();
  }

}
