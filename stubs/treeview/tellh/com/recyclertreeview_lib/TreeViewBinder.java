// Stand-in for RecyclerTreeView (tellh.com.recyclertreeview_lib): makes and fills the rows of one
// layout id.
package tellh.com.recyclertreeview_lib;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class TreeViewBinder<VH extends TreeViewBinder.ViewHolder> implements LayoutItemType {

    public abstract VH provideViewHolder(View itemView);

    public abstract void bindView(VH holder, int position, TreeNode node);

    public static class ViewHolder extends RecyclerView.ViewHolder {
        final int startPadding;

        public ViewHolder(View rootView) {
            super(rootView);
            startPadding = rootView.getPaddingStart();
        }
    }
}
