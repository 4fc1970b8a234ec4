/*
 * Registers three layouts with the data-binding framework under keys 1 to 3, and lists the
 * library's base-adapters mapper as a dependency so bindings from both sources are resolved
 * together.
 */
package com.calralio.riims;

import android.util.SparseIntArray;

import androidx.databinding.DataBinderMapper;

import java.util.ArrayList;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * The initial capacity matches the three entries added in the static block.
   */
  private static final SparseIntArray layoutIds = new SparseIntArray(3);

  static {
    layoutIds.put(com.calralio.riims.R.layout.activity_aadhaar_auth_layout, 1);
    layoutIds.put(com.calralio.riims.R.layout.activity_capture_layout, 2);
    layoutIds.put(com.calralio.riims.R.layout.activity_my_location, 3);
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }
}
