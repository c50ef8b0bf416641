// Stand-in for RecyclerTreeView (tellh.com.recyclertreeview_lib).
package tellh.com.recyclertreeview_lib;

public interface LayoutItemType {
    int getLayoutId();
}
