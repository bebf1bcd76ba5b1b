/*
 * Maps layout resource ids and layout tags to the generated binding classes of this module's three
 * data-bound layouts. A static table turns each R.layout id into a small local constant,
 * getDataBinder switches on that constant and checks the root view's tag before it builds the
 * binding, and getLayoutId does the reverse lookup from tag string to resource id. BR ids are
 * turned back into names through a one-entry table, and collectDependencies gives the framework
 * the base adapters mapper as a further mapper.
 */
package com.selbetor.ecgvideo;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.selbetor.ecgvideo.databinding.ActivityMultiVideoBindingImpl;
import com.selbetor.ecgvideo.databinding.ActivitySettingLayoutBindingImpl;
import com.selbetor.ecgvideo.databinding.DemoToolbarBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  private static final int LAYOUT_ACTIVITYMULTIVIDEO = 1;

  private static final int LAYOUT_ACTIVITYSETTINGLAYOUT = 2;

  private static final int LAYOUT_DEMOTOOLBAR = 3;

  /**
   * Local constants start at 1 because SparseIntArray.get returns 0 for a missing key, so 0 means
   * the layout id is not one of this module's.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(3);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.selbetor.ecgvideo.R.layout.activity_multi_video, LAYOUT_ACTIVITYMULTIVIDEO);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.selbetor.ecgvideo.R.layout.activity_setting_layout, LAYOUT_ACTIVITYSETTINGLAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.selbetor.ecgvideo.R.layout.demo_toolbar, LAYOUT_DEMOTOOLBAR);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    // Layout ids not in the table skip the switch and return null, meaning this mapper has no
    // binding for them.
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYMULTIVIDEO: {
          // The case is chosen by layout id, but the tag must still match exactly; a root view of
          // activity_multi_video tagged "layout/demo_toolbar_0" throws instead of getting either
          // binding.
          if ("layout/activity_multi_video_0".equals(tag)) {
            return new ActivityMultiVideoBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_multi_video is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYSETTINGLAYOUT: {
          if ("layout/activity_setting_layout_0".equals(tag)) {
            return new ActivitySettingLayoutBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_setting_layout is invalid. Received: " + tag);
        }
        case  LAYOUT_DEMOTOOLBAR: {
          if ("layout/demo_toolbar_0".equals(tag)) {
            return new DemoToolbarBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for demo_toolbar is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // Null or empty arrays return null before views[0] is read.
    if(views == null  || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    // For a known layout only the first view's tag is checked; every path through this overload
    // ends in null.
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // Null and unknown tags both give 0, the same "no layout" value used by the id table.
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Returns null for any id other than 0, the only key stored.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * Static nested holders are initialised by the JVM only when their sKeys field is first read.
   */
  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(1);

    static {
      sKeys.put(0, "_all");
    }
  }

  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(3);

    static {
      sKeys.put("layout/activity_multi_video_0", com.selbetor.ecgvideo.R.layout.activity_multi_video);
      sKeys.put("layout/activity_setting_layout_0", com.selbetor.ecgvideo.R.layout.activity_setting_layout);
      sKeys.put("layout/demo_toolbar_0", com.selbetor.ecgvideo.R.layout.demo_toolbar);
    }
  }
}
