// Stand-in for RecyclerTreeView (tellh.com.recyclertreeview_lib): lists the visible nodes, indents
// them by depth, and expands or collapses a branch when its row is clicked.
package tellh.com.recyclertreeview_lib;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class TreeViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final List<? extends TreeViewBinder> binders;
    private final List<TreeNode> displayNodes = new ArrayList<>();
    private OnTreeNodeListener onTreeNodeListener;

    public interface OnTreeNodeListener {
        boolean onClick(TreeNode node, RecyclerView.ViewHolder holder);

        void onToggle(boolean isExpand, RecyclerView.ViewHolder holder);
    }

    public TreeViewAdapter(List<TreeNode> nodes, List<? extends TreeViewBinder> binders) {
        this.binders = binders;
        for (TreeNode node : nodes) addVisible(node, displayNodes);
    }

    public void setOnTreeNodeListener(OnTreeNodeListener listener) {
        this.onTreeNodeListener = listener;
    }

    private static void addVisible(TreeNode node, List<TreeNode> out) {
        out.add(node);
        if (node.isExpand) for (Object child : node.childList) addVisible((TreeNode) child, out);
    }

    @Override
    public int getItemViewType(int position) {
        return displayNodes.get(position).getContent().getLayoutId();
    }

    @Override
    public int getItemCount() {
        return displayNodes.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        return binderFor(viewType).provideViewHolder(view);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        TreeNode node = displayNodes.get(position);
        View item = holder.itemView;
        // The stub indents each row by its depth times 20 dp, added to the row's own start
        // padding. The library instead sets the start padding to depth times its padding setting,
        // which defaults to 30 pixels.
        int indent = (int) (20 * item.getResources().getDisplayMetrics().density);
        item.setPaddingRelative(((TreeViewBinder.ViewHolder) holder).startPadding + node.getHeight() * indent,
                item.getPaddingTop(), item.getPaddingEnd(), item.getPaddingBottom());
        item.setOnClickListener(v -> {
            int pos = holder.getAdapterPosition();
            if (pos == RecyclerView.NO_POSITION) return;
            TreeNode clicked = displayNodes.get(pos);
            if (onTreeNodeListener != null && onTreeNodeListener.onClick(clicked, holder)) return;
            if (clicked.isLeaf()) return;
            if (clicked.isExpand) collapse(clicked);
            else expand(clicked);
        });
        binderFor(holder.getItemViewType()).bindView((TreeViewBinder.ViewHolder) holder, position, node);
    }

    private TreeViewBinder binderFor(int layoutId) {
        for (TreeViewBinder binder : binders) if (binder.getLayoutId() == layoutId) return binder;
        throw new IllegalStateException("No TreeViewBinder for layout " + layoutId);
    }

    private void expand(TreeNode node) {
        node.isExpand = true;
        int start = displayNodes.indexOf(node) + 1;
        List<TreeNode> added = new ArrayList<>();
        for (Object child : node.childList) addVisible((TreeNode) child, added);
        displayNodes.addAll(start, added);
        notifyItemRangeInserted(start, added.size());
    }

    private void collapse(TreeNode node) {
        node.isExpand = false;
        int start = displayNodes.indexOf(node) + 1, end = start;
        while (end < displayNodes.size() && displayNodes.get(end).getHeight() > node.getHeight()) end++;
        displayNodes.subList(start, end).clear();
        notifyItemRangeRemoved(start, end - start);
    }

    public void collapseBrotherNode(TreeNode node) {
        for (TreeNode other : new ArrayList<>(displayNodes)) {
            if (other != node && other.isExpand && other.getParent() == node.getParent()) collapse(other);
        }
    }
}
